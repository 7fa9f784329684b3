package ralvolia.fsnews.models;

import java.util.List;

/**
 * Categorie delle gallery: ogni categoria elenca le sue sottocategorie.
 */
public class CategorieGalleryBean {

    private List<Categoria> categoria;

    public List<Categoria> getCategoria() {
        return categoria;
    }
}

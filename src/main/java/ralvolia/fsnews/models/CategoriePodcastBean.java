package ralvolia.fsnews.models;

import java.util.List;

/**
 * Categorie delle podcast: la prima e' il Focus, la seconda ha le sezioni.
 */
public class CategoriePodcastBean {

    private List<Categoria> categoria;

    public List<Categoria> getCategoria() {
        return categoria;
    }
}

package ralvolia.fsnews.models;

import java.util.List;

/**
 * Categorie delle notizie: la prima categoria da' le notizie nazionali e le regioni.
 */
public class CategorieNotizieBean {

    private List<Categoria> categoria;

    public List<Categoria> getCategoria() {
        return categoria;
    }
}

package ralvolia.fsnews.models;

import java.util.List;

/**
 * Categorie delle notiziari: ogni categoria da' una lista di NotiziariBean.
 */
public class CategorieNotiziariBean {

    private List<Categoria> categoria;

    public List<Categoria> getCategoria() {
        return categoria;
    }
}

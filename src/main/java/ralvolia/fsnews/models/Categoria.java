package ralvolia.fsnews.models;

import java.util.List;

/**
 * Categoria di notizie, notiziari, podcast o gallery. url e' relativo a base_url; subCategoria
 * resta null quando il JSON non la contiene.
 */
public class Categoria {

    private String nome;
    private String url;
    private String category_share;
    private List<SubCategoria> subCategoria;

    public String getNome() {
        return nome;
    }

    public String getUrl() {
        return url;
    }

    public String getCategory_share() {
        return category_share;
    }

    public List<SubCategoria> getSubCategoria() {
        return subCategoria;
    }
}

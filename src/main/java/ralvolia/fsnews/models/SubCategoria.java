package ralvolia.fsnews.models;

/**
 * Sottocategoria di una categoria (regione delle notizie, sezione dei podcast, sezione della
 * gallery). url e' relativo a base_url, tranne che nella gallery dove e' completo.
 */
public class SubCategoria {

    private String nome;
    private String url;
    private String category_share;

    public String getNome() {
        return nome;
    }

    public String getUrl() {
        return url;
    }

    public String getCategory_share() {
        return category_share;
    }
}

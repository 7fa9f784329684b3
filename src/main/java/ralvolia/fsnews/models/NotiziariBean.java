package ralvolia.fsnews.models;

/**
 * Notiziario audio: titolo per il box e href del file, relativo a base_url.
 */
public class NotiziariBean {

    private String titolo;
    private String href;

    public String getTitolo() {
        return titolo;
    }

    public String getHref() {
        return href;
    }
}

package ralvolia.fsnews.models;

/**
 * Puntata di un podcast. href e thumb possono essere relativi a base_url e contenere spazi.
 */
public class PodcastBean {

    private String id;
    private String titolo;
    private String href;
    private String thumb;

    public String getId() {
        return id;
    }

    public String getTitolo() {
        return titolo;
    }

    public String getHref() {
        return href;
    }

    public String getThumb() {
        return thumb;
    }
}

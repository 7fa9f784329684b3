package ralvolia.fsnews.models;

/**
 * Notizia in evidenza, mostrata nel ticker e nella lista TopNews.
 */
public class TopNewsBean {

    private String titolo;
    private String testo;
    private String luogo;
    private String publishDate;
    private String link;

    public String getTitolo() {
        return titolo;
    }

    public String getTesto() {
        return testo;
    }

    public String getLuogo() {
        return luogo;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getLink() {
        return link;
    }
}

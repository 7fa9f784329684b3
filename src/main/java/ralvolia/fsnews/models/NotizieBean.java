package ralvolia.fsnews.models;

import java.io.Serializable;

/**
 * Notizia nazionale o regionale. Le notizie regionali vengono salvate su disco con
 * ObjectOutputStream (CacheJsonRegionali), per questo la classe e' Serializable.
 */
public class NotizieBean implements Serializable {

    private static final long serialVersionUID = 1L;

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

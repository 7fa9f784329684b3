package ralvolia.fsnews.models;

import java.io.Serializable;

/**
 * Elemento della gallery (immagine, video o testo). thumb e l'href delle immagini sono relativi
 * a base_url; l'href dei video e' completo.
 */
public class Images implements Serializable {

    private String titolo;
    private String didascalia;
    private String thumb;
    private String href;

    public String getTitolo() {
        return titolo;
    }

    public String getDidascalia() {
        return didascalia;
    }

    public String getThumb() {
        return thumb;
    }

    public String getHref() {
        return href;
    }
}

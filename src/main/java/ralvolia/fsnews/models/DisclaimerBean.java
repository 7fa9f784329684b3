package ralvolia.fsnews.models;

/**
 * Nota legale della configurazione: titolo e testo.
 */
public class DisclaimerBean {

    private String titolo;
    private String testo;

    public String getTitolo() {
        return titolo;
    }

    public String getTesto() {
        return testo;
    }
}

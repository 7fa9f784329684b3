/*
 * Holds one broadcast from the schedule as three strings (title, description and time), exposed
 * only through getters, with no setters.
 */
package ralvolia.fsnews.models;

/**
 * Trasmissione del palinsesto.
 */
public class PalinsestoBean {

    private String titolo;
    private String descrizione;
    private String orario;

    public String getTitolo() {
        return titolo;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getOrario() {
        return orario;
    }
}

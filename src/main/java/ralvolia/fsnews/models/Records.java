package ralvolia.fsnews.models;

/**
 * Posizione della classifica: titolo nella forma "Titolo - Etichetta", order da 1 a 10.
 */
public class Records {

    private String titolo;
    private int order;

    public String getTitolo() {
        return titolo;
    }

    public int getOrder() {
        return order;
    }
}

package ralvolia.fsnews.models;

/**
 * Indirizzo completo dello streaming della radio.
 */
public class PlayerRadioBean {

    private String href;

    public String getHref() {
        return href;
    }
}

package ralvolia.fsnews.models;

/**
 * Associa il nome di una sottocategoria della gallery al suo tipo (IMAGES, VIDEOS, TEXT).
 */
public class SottocategorieBean {

    private String nome;
    private String type;

    public String getNome() {
        return nome;
    }

    public String getType() {
        return type;
    }
}

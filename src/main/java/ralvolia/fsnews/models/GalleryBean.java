package ralvolia.fsnews.models;

import java.io.Serializable;
import java.util.List;

/**
 * Contenuto di una sottocategoria della gallery. tipo non arriva dal JSON: lo imposta
 * GalleryMainFragment con il nome della sottocategoria.
 */
public class GalleryBean implements Serializable {

    private String tipo;
    private List<Images> images;

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public List<Images> getImages() {
        return images;
    }
}

/*
 * Wraps one list of Luoghi objects, stored and returned by reference through a plain getter and
 * setter.
 */
package ralvolia.fsnews.models;

import java.util.List;

public class Regioni {

    private List<Luoghi> Luoghi;

    public List<ralvolia.fsnews.models.Luoghi> getLuoghi() {
        return Luoghi;
    }

    public void setLuoghi(List<ralvolia.fsnews.models.Luoghi> luoghi) {
        Luoghi = luoghi;
    }
}

/*
 * Pairs the Regione string with two raw List fields, Province and Capoluoghi, through plain
 * accessors; the lists carry no element type, so anything read from them needs a cast by the
 * caller, and each field stays null until its setter runs.
 */
package ralvolia.fsnews.models;

import java.util.List;

public class Luoghi {

    private String Regione;
    private List Province;
    private List Capoluoghi;

    public List getCapoluoghi() {
        return Capoluoghi;
    }

    public void setCapoluoghi(List capoluoghi) {
        Capoluoghi = capoluoghi;
    }

    public List getProvince() {
        return Province;
    }

    public void setProvince(List province) {
        Province = province;
    }

    public String getRegione() {
        return Regione;
    }

    public void setRegione(String regione) {
        Regione = regione;
    }
}

/*
 * Holds a flat set of configuration values (URL strings, two timeout ints, a refresh int, a
 * campaign id and two lists of nested beans) with a plain getter and setter for each and no logic
 * of its own; every field keeps its Java default, 0 for the ints and null for the rest, until its
 * setter is called.
 */
package ralvolia.fsnews.models;

import java.util.List;

public class ConfigBean {

    /**
     * Stored exactly as given with no unit or range check, so a value that was never set reads
     * back as 0.
     */
    private int refresh_notizie;
    private String url_notizie;
    private String url_notiziari;
    /**
     * Both timeouts are plain ints with no unit fixed or checked here; whatever a setter receives,
     * including 0 or a negative number, is returned unchanged by the matching getter.
     */
    private int timeout_gps;
    private int timeout_http;
    private String url_interviste;
    private String url_palinsesto;
    private String campaign_id;
    private String url_podcast_dettaglio;
    private String url_podcast;
    private String url_gallery;
    private String base_url;
    /**
     * url_top10, url_topNews and url_topten are three independent fields, each with its own
     * accessors, so setting one leaves the others untouched.
     */
    private String url_top10;
    private String url_topNews;
    private String url_topten;
    private String url_cover;
    private String url_player;
    /**
     * The setters for disclaimer and sottocategorie assign the caller's list reference and the
     * getters return that same reference, so a change made to the list through either side is
     * visible to both; each reads as null until set.
     */
    private List<DisclaimerBean> disclaimer;
    private List<SottocategorieBean> sottocategorie;

    /**
     * Declared apart from the other fields but handled the same way: a String that stays null
     * until setUrl_link_share is called.
     */
    private String url_link_share;



    public String getUrl_link_share() {
        return url_link_share;
    }

    public void setUrl_link_share(String url_link_share) {
        this.url_link_share = url_link_share;
    }

    public String getBase_url() {
        return base_url;
    }

    public void setBase_url(String base_url) {
        this.base_url = base_url;
    }

    public String getCampaign_id() {
        return campaign_id;
    }

    public void setCampaign_id(String campaign_id) {
        this.campaign_id = campaign_id;
    }

    public int getRefresh_notizie() {
        return refresh_notizie;
    }

    public void setRefresh_notizie(int refresh_notizie) {
        this.refresh_notizie = refresh_notizie;
    }

    public int getTimeout_gps() {
        return timeout_gps;
    }

    public void setTimeout_gps(int timeout_gps) {
        this.timeout_gps = timeout_gps;
    }

    public int getTimeout_http() {
        return timeout_http;
    }

    public void setTimeout_http(int timeout_http) {
        this.timeout_http = timeout_http;
    }

    public String getUrl_gallery() {
        return url_gallery;
    }

    public void setUrl_gallery(String url_gallery) {
        this.url_gallery = url_gallery;
    }

    public String getUrl_interviste() {
        return url_interviste;
    }

    public void setUrl_interviste(String url_interviste) {
        this.url_interviste = url_interviste;
    }

    public String getUrl_notiziari() {
        return url_notiziari;
    }

    public void setUrl_notiziari(String url_notiziari) {
        this.url_notiziari = url_notiziari;
    }

    public String getUrl_notizie() {
        return url_notizie;
    }

    public void setUrl_notizie(String url_notizie) {
        this.url_notizie = url_notizie;
    }

    public String getUrl_palinsesto() {
        return url_palinsesto;
    }

    public void setUrl_palinsesto(String url_palinsesto) {
        this.url_palinsesto = url_palinsesto;
    }

    public String getUrl_player() {
        return url_player;
    }

    public void setUrl_player(String url_player) {
        this.url_player = url_player;
    }

    public String getUrl_podcast() {
        return url_podcast;
    }

    public void setUrl_podcast(String url_podcast) {
        this.url_podcast = url_podcast;
    }

    public String getUrl_podcast_dettaglio() {
        return url_podcast_dettaglio;
    }

    public void setUrl_podcast_dettaglio(String url_podcast_dettaglio) {
        this.url_podcast_dettaglio = url_podcast_dettaglio;
    }

    public String getUrl_top10() {
        return url_top10;
    }

    public void setUrl_top10(String url_top10) {
        this.url_top10 = url_top10;
    }

    public String getUrl_topNews() {
        return url_topNews;
    }

    public void setUrl_topNews(String url_topNews) {
        this.url_topNews = url_topNews;
    }

    public String getUrl_topten() {
        return url_topten;
    }

    public void setUrl_topten(String url_topten) {
        this.url_topten = url_topten;
    }

    public String getUrl_cover() {
        return url_cover;
    }

    public void setUrl_cover(String url_cover) {
        this.url_cover = url_cover;
    }

    /**
     * Returns null, not an empty list, when setSottocategorie has never been called, so callers
     * that iterate the result must check for that.
     */
    public List<SottocategorieBean> getSottocategorie() {
        return sottocategorie;
    }

    public void setSottocategorie(List<SottocategorieBean> sottocategorie) {
        this.sottocategorie = sottocategorie;
    }

    public List<DisclaimerBean> getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(List<DisclaimerBean> disclaimer) {
        this.disclaimer = disclaimer;
    }

}

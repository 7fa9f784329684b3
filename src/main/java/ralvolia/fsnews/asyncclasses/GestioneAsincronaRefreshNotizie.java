/*
 * Builds one news-feed URL from the configuration held in ModelsSingleton, fetches its JSON on a
 * background thread, and passes the text to the listener on the UI thread. The configuration must
 * already be loaded there before execute.
 */
package ralvolia.fsnews.asyncclasses;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import ralvolia.fsnews.HttpClasses.HttpRetrieveJsons;
import ralvolia.fsnews.models.ConfigBean;
import ralvolia.fsnews.utils.ModelsSingleton;

public class GestioneAsincronaRefreshNotizie extends AsyncTask<Object, Void, String> {
    private Gson gson = new Gson();
    private ConfigBean jsonConf;
    private OnResponseReceiveRicerca onResponseReceiveRicerca;
    private String urlCatNotizie;
    private String tipoNotizie;


    public GestioneAsincronaRefreshNotizie(OnResponseReceiveRicerca onResponseReceiveRicerca, Activity activity,String tipoNotizie) {
        this.onResponseReceiveRicerca = onResponseReceiveRicerca;

        this.tipoNotizie=tipoNotizie;

    }

    @Override
    protected String doInBackground (Object... params){
        HttpRetrieveJsons retrieveJsons = new HttpRetrieveJsons();
        String json="";
        // "Nazionali" uses the first category's path and "TopNews" the configured top-news path,
        // each appended to the base URL.
        if(tipoNotizie.equals("Nazionali"))
        {
             urlCatNotizie = ModelsSingleton.getInstance().getConfig().getBase_url() + ModelsSingleton.getInstance().getCatNotizie().getCategoria().get(0).getUrl();
        }
        else if(tipoNotizie.equals("TopNews"))
        {
             urlCatNotizie = ModelsSingleton.getInstance().getConfig().getBase_url() + ModelsSingleton.getInstance().getConfig().getUrl_topNews();

        }

        try {

            // params[0] from execute is forwarded to the request as is.
            json=retrieveJsons.retrieveJsonCategorie(params[0], urlCatNotizie);
        }
        catch(JsonSyntaxException e){
            // A JSON syntax error yields this fixed text instead of JSON, so listeners must check
            // for it before parsing.
            json= "errore di connessione";
        }
        return json;
    }



    @Override
    protected void onPostExecute ( String  json){
        if (onResponseReceiveRicerca != null) {
            onResponseReceiveRicerca.OnResponseReceiveRicerca(json);
        }
        super.onPostExecute(json);


    }


    public interface OnResponseReceiveRicerca {
        public abstract void OnResponseReceiveRicerca(String json);

    }
}

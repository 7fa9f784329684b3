/*
 * Downloads a JSON payload for each URL in the constructor's list on a background thread and gives
 * the results, in the same order, to the listener on the UI thread. When tipo is non-empty, a
 * progress dialog that outside taps cannot close shows tipo while the task runs. onPostExecute
 * dismisses it before the callback.
 */
package ralvolia.fsnews.asyncclasses;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.Gson;

import ralvolia.fsnews.HttpClasses.HttpRetrieveJsons;
import ralvolia.fsnews.models.ConfigBean;

import java.util.ArrayList;

//Classe per effettuare il download dei JSON delle categorie
public class GestioneAsincronaRecuperoJson extends AsyncTask<Object, Void, ArrayList> {
    private ArrayList url = new ArrayList();
    private Gson gson = new Gson();
    private ConfigBean jsonConf;
    private OnResponseReceiveRicerca onResponseReceiveRicerca;
    private ProgressDialog dialog;
    private String tipo;


    public GestioneAsincronaRecuperoJson(OnResponseReceiveRicerca onResponseReceiveRicerca, ArrayList url, Activity activity,String tipo) {
        this.onResponseReceiveRicerca = onResponseReceiveRicerca;
        this.url = url;
        this.tipo=tipo;

        dialog = new ProgressDialog(activity);
    }


    @Override
    protected ArrayList doInBackground (Object... params){
        HttpRetrieveJsons retrieveJsons = new HttpRetrieveJsons();
        ArrayList li=new ArrayList();
        for(int i=0;i<url.size();i++){
           // params[0] from execute is passed to every request unchanged, so the caller must
           // supply it; the result has exactly one element per URL.
           li.add(retrieveJsons.retrieveJsonCategorie(params[0], url.get(i).toString()));
        }
        return li;
    }



    @Override
    protected void onPostExecute ( ArrayList  json){
        if (dialog.isShowing())
            dialog.dismiss();
        if (onResponseReceiveRicerca != null) {
            onResponseReceiveRicerca.OnResponseReceiveRicerca(json);
        }
        super.onPostExecute(json);

    }
    @Override
    protected void onPreExecute () {
        // An empty tipo means the task runs silently, with no dialog.
        if(!tipo.equals("")){
            dialog.setCanceledOnTouchOutside(false);

            dialog.setMessage(tipo);
            dialog.show();}
    }

    public interface OnResponseReceiveRicerca {
        public abstract void OnResponseReceiveRicerca(ArrayList  json);

    }
}

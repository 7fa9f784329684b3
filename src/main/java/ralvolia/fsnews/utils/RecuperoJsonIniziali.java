/*
 * Downloads the app's startup JSON in two stages with Ion and stores each parsed result in
 * ModelsSingleton. getConfigurations fires five requests at once, in no fixed completion order,
 * and each callback bumps a shared counter and calls checkProcesses. When all five are in and none
 * failed, a second stage loads one bulletin per bulletin category plus the news of the first news
 * category, using the base URL from the stored config. checkProcessesFinished then stores the
 * bulletins in category order and reports the overall outcome through OnResponseReceiveRicerca.
 */
package ralvolia.fsnews.utils;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import ralvolia.fsnews.models.Categoria;
import ralvolia.fsnews.models.CategorieGalleryBean;
import ralvolia.fsnews.models.CategorieNotiziariBean;
import ralvolia.fsnews.models.CategorieNotizieBean;
import ralvolia.fsnews.models.NotiziariBean;
import ralvolia.fsnews.models.NotizieBean;
import ralvolia.fsnews.models.PlayerRadioBean;
import ralvolia.fsnews.models.TopNewsBean;

import java.util.List;

public class RecuperoJsonIniziali {
    private Activity activity;
    private String urlCatNotizie, urlCatNotiziari, urlGallery, urlPlayer, topNewsUrl;
    /**
     * Expected number of first-stage callbacks, compared against the counter in checkProcesses.
     */
    private int numProcesses;
    /**
     * Shared by both stages: counts first-stage callbacks, is reset to zero, then counts
     * second-stage callbacks.
     */
    private int numProcessesFinished;
    private OnResponseReceiveRicerca onResponseReceiveRicerca;
    /**
     * Starts true; any failed callback in either stage sets it false and nothing sets it back, so
     * it ends true only if every request succeeded.
     */
    private boolean checkDownloadJsons = true;
    /** Each bulletin reply kept at its category's index, handed on in that order once all have answered. */
    private NotiziariBean[] notiziariInOrdine;

    public RecuperoJsonIniziali(OnResponseReceiveRicerca onResponseReceiveRicerca, Activity activity, int numProcesses, String urlCatNotizie, String urlCatNotiziari, String urlGallery, String urlPlayer, String topNewsUrl) {
        this.onResponseReceiveRicerca = onResponseReceiveRicerca;
        this.activity = activity;
        this.urlCatNotizie = urlCatNotizie;
        this.urlCatNotiziari = urlCatNotiziari;
        this.urlGallery = urlGallery;
        this.urlPlayer = urlPlayer;
        this.topNewsUrl = topNewsUrl;
        this.numProcesses = numProcesses;
    }

    /**
     * The second stage starts when the counter reaches numProcesses, so numProcesses must equal the
     * five first-stage requests (gallery categories included). With 5 it starts on the fifth
     * callback, once both category results are in ModelsSingleton.
     */
    private void checkProcesses(){
        if(numProcessesFinished == numProcesses && checkDownloadJsons) {
            // The counter restarts here so that checkProcessesFinished can compare it with the
            // second-stage total.
            numProcessesFinished = 0;
            // Reserves one slot per bulletin category so that replies can be placed by position
            // whatever order they arrive in.
            notiziariInOrdine = new NotiziariBean[ModelsSingleton.getInstance().getCatNotiziari().getCategoria().size()];
            for (Categoria catBean : ModelsSingleton.getInstance().getCatNotiziari().getCategoria()) {
                final int indice = ModelsSingleton.getInstance().getCatNotiziari().getCategoria().indexOf(catBean);
                // Each request URL is the config's base_url followed by that category's relative
                // url.
                Ion.with(activity)
                        .load(ModelsSingleton.getInstance().getConfig().getBase_url() + catBean.getUrl())
                        .as(new TypeToken<List<NotiziariBean>>() {
                        })
                        .setCallback(new FutureCallback<List<NotiziariBean>>() {
                            @Override
                            public void onCompleted(Exception e, List<NotiziariBean> result) {
                                numProcessesFinished++;
                                if (e == null && result != null) {
                                    // Only the first bulletin of each reply is kept, in its
                                    // category's slot.
                                    notiziariInOrdine[indice] = result.get(0);
                                } else {
                                    // A failed bulletin leaves its slot null, which the final loop
                                    // skips.
                                    checkDownloadJsons = false;
                                }
                                checkProcessesFinished();
                            }
                        });
            }
            // Started after the loop, without waiting for it, and counted toward the same
            // second-stage total.
            Ion.with(activity)
                    .load(ModelsSingleton.getInstance().getConfig().getBase_url() +
                            ModelsSingleton.getInstance().getCatNotizie().getCategoria().get(0).getUrl())//from the category we load the corrisponding notizie
                    .as(new TypeToken<List<NotizieBean>>() {
                    })
                    .setCallback(new FutureCallback<List<NotizieBean>>() {
                        @Override
                        public void onCompleted(Exception e, List<NotizieBean> result) {
                            numProcessesFinished++;
                            if(e == null && result != null) {
                                ModelsSingleton.getInstance().setNotizie(result);
                            }else{
                                checkDownloadJsons = false;
                            }
                            checkProcessesFinished();
                        }
                    });
        }else if(numProcessesFinished == numProcesses){
            // Every first-stage callback is in and one failed: the failure is reported once.
            if(onResponseReceiveRicerca != null)
                onResponseReceiveRicerca.OnResponseReceiveRicerca(checkDownloadJsons);

        }
    }
    /**
     * Example: with 3 bulletin categories the report happens on the 4th second-stage callback (3
     * bulletins + 1 news).
     */
    private void checkProcessesFinished(){
        // Reports once every second-stage callback (one per notiziari category plus the notizie)
        // has arrived, failed or not. The flag passed says whether all succeeded.
        if(numProcessesFinished == ModelsSingleton.getInstance().getCatNotiziari().getCategoria().size() + 1){
            // Walks the slots in category order, so bulletins reach ModelsSingleton in that order
            // and not in arrival order.
            for (NotiziariBean notiziario : notiziariInOrdine) {
                if (notiziario != null) {
                    ModelsSingleton.getInstance().setNotiziari(notiziario);
                    ModelsSingleton.getInstance().setBoxNotiziario(notiziario);
                }
            }
            if(onResponseReceiveRicerca != null)
                onResponseReceiveRicerca.OnResponseReceiveRicerca(checkDownloadJsons);
        }
    }

    /**
     * Entry point. It needs config in ModelsSingleton for the second stage, and numProcesses must
     * match the five requests fired here.
     */
    public void getConfigurations(){
        // Each completed request is counted; checkProcesses starts the second stage once enough have finished
        Ion.with(activity)
                .load(urlCatNotizie)
                .as(new TypeToken<CategorieNotizieBean>(){})
                .setCallback(new FutureCallback<CategorieNotizieBean>() {
                    @Override
                    public void onCompleted(Exception e, CategorieNotizieBean result) {
                        // The counter is bumped before the success check so a failed request still
                        // counts toward completion.
                        numProcessesFinished++;
                        if(e == null && result != null){
                            ModelsSingleton.getInstance().setCatNotizie(result);
                        }else{
                            checkDownloadJsons = false;
                        }
                        checkProcesses();
                    }
                });
        Ion.with(activity)
                .load(urlCatNotiziari)
                .as(new TypeToken<CategorieNotiziariBean>(){})
                .setCallback(new FutureCallback<CategorieNotiziariBean>() {
                    @Override
                    public void onCompleted(Exception e, CategorieNotiziariBean result) {
                        numProcessesFinished++;
                        if(e == null && result != null){
                            ModelsSingleton.getInstance().setCatNotiziari(result);
                        }else {
                            checkDownloadJsons = false;
                        }
                        checkProcesses();
                    }
                });
        Ion.with(activity)
                .load(urlPlayer)
                .as(new TypeToken<PlayerRadioBean>(){})
                .setCallback(new FutureCallback<PlayerRadioBean>() {
                    @Override
                    public void onCompleted(Exception e, PlayerRadioBean result) {
                        numProcessesFinished++;
                        if (e == null && result != null) {
                            ModelsSingleton.getInstance().setPlayerRadio(result);
                        }else {
                            checkDownloadJsons = false;
                        }
                        checkProcesses();
                    }
                });
        Ion.with(activity)
                .load(topNewsUrl)
                .as(new TypeToken<List<TopNewsBean>>(){})
                .setCallback(new FutureCallback<List<TopNewsBean>>() {
                    @Override
                    public void onCompleted(Exception e, List<TopNewsBean> result) {
                        numProcessesFinished++;
                        if(e == null && result != null){
                            // The same list is stored both as top news and as the ticker.
                            ModelsSingleton.getInstance().setTopNews(result);
                            ModelsSingleton.getInstance().setTicker(result);
                        }else{
                            checkDownloadJsons = false;
                        }
                        checkProcesses();
                    }
                });
        Ion.with(activity)
                .load(urlGallery)
                .as(new TypeToken<CategorieGalleryBean>(){})
                .setCallback(new FutureCallback<CategorieGalleryBean>() {
                    @Override
                    public void onCompleted(Exception e, CategorieGalleryBean result) {
                        numProcessesFinished++;
                        if(e == null && result != null){
                            ModelsSingleton.getInstance().setCatGallery(result);
                        }else{
                            checkDownloadJsons = false;
                        }
                        checkProcesses();
                    }
                });
    }

    public interface OnResponseReceiveRicerca{
        /**
         * Receives the accumulated checkDownloadJsons flag: true only when every request in both
         * stages succeeded.
         */
        void OnResponseReceiveRicerca(Boolean noError);
    }
}

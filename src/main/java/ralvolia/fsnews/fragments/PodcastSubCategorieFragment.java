/*
 * Shows the podcasts of one category in a vertical list and drives their playback through the
 * shared ModelsSingleton. onCreateView restores the category, list url and share name, and reads
 * an optional deep-link target id. It then either fills the list from the cache ModelsSingleton
 * keeps under the url, or starts GestioneAsincronaRecuperoJson, whose reply comes back through
 * OnResponseReceiveRicerca to be parsed and cached. Each path that sets an adapter attaches a
 * click handler that shares a row or pauses, resumes, switches or stops the stream, keeping the
 * current row, category and lock-screen captions in the singleton. Periodic runnables on uiHandler
 * keep running until onDestroyView clears them.
 */
package ralvolia.fsnews.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ralvolia.fsnews.R;
import ralvolia.fsnews.adapters.CardAdapterPodcast;
import ralvolia.fsnews.asyncclasses.GestioneAsincronaRecuperoJson;
import ralvolia.fsnews.models.PodcastBean;
import ralvolia.fsnews.service.SongService;
import ralvolia.fsnews.utils.ModelsSingleton;
import ralvolia.fsnews.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the fetched JSON through OnResponseReceiveRicerca, since onCreateView passes this
 * fragment as the first argument of GestioneAsincronaRecuperoJson.
 */
public class PodcastSubCategorieFragment extends AbsFragment implements GestioneAsincronaRecuperoJson.OnResponseReceiveRicerca{
    private View rootView;
    private String nomeCategoria;
    private String nomeCategoriaShare;
    /**
     * Bundle keys for the three values that onSaveInstanceState stores and onCreateView restores.
     */
    private final String NOME_CAT = "nomeCategoria";
    private final String NOME_CAT_SHARE = "nomeCategoriaShare";
    private final String URL_PODCAST = "url_podcast";
    /**
     * Holds the urls handed to GestioneAsincronaRecuperoJson; onCreateView puts at most the single
     * list url in it.
     */
    private ArrayList urls;
    private String url;
    private Handler uiHandler;
    private RecyclerView recyclerList;
    private Gson gson = new Gson();
    /**
     * List from the last parsed reply; it stays null until OnResponseReceiveRicerca parses one
     * successfully.
     */
    private List<PodcastBean> podcast;
    private LinearLayoutManager layoutRecyler;
    /**
     * Static, so it outlives this instance; each adapter built in onCreateView or
     * OnResponseReceiveRicerca replaces the previous one.
     */
    public static CardAdapterPodcast cardadapt;
    /**
     * Static href of the row last started from a click handler in any instance.
     */
    public static String podcastHref;
    /**
     * Row last clicked while a connection was present; the 200 ms icon loop in onCreateView acts
     * on this row. It starts at 0.
     */
    private int positionGlobal;
    private OnChangeToolBar onChangeToolBar;
    /**
     * Set and cleared by mConnection as the SongService binding comes and goes.
     */
    boolean mBound = false;
    /**
     * Empty means no deep-link target; onCreateView may replace it with the id read from the
     * DYNAMIC_LINK argument.
     */
    private String mSeekPodcastId ="";


    /**
     * Sets the fields directly rather than through arguments, so after the system recreates the
     * fragment they come back only through onSaveInstanceState. A deep-link target is read
     * separately, from the DYNAMIC_LINK argument.
     */
    public static PodcastSubCategorieFragment newInstance(String url, String nomeCategoria, String nomeCategoriaShare) {
        PodcastSubCategorieFragment fragment = new PodcastSubCategorieFragment();
        fragment.url = url;
        fragment.nomeCategoria = nomeCategoria;
        fragment.nomeCategoriaShare = nomeCategoriaShare;
        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnChangeToolBar; otherwise the cast fails and is
            // rethrown with a message naming the activity.
            onChangeToolBar = (OnChangeToolBar) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnChangeToolBar");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because newInstance keeps these values only in fields, and a recreated fragment
        // starts without them.
        outState.putString(NOME_CAT, nomeCategoria);
        outState.putString(NOME_CAT_SHARE, nomeCategoriaShare);
        outState.putString(URL_PODCAST, url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_sub_categorie, container, false);
        if (savedInstanceState != null) {
            // Restored values replace whatever the fields hold, so a recreated fragment keeps its
            // category, share name and list url.
            nomeCategoria = savedInstanceState.getString(NOME_CAT);
            nomeCategoriaShare = savedInstanceState.getString(NOME_CAT_SHARE);
            url = savedInstanceState.getString(URL_PODCAST);
        }

        // A deep link's target id comes from its "id" parameter. If that is absent, it comes from
        // the "id" inside the nested "link" parameter, the form that sharePodcast produces.
        // Without a DYNAMIC_LINK argument, or with no id in either place, mSeekPodcastId is "".
        Bundle bundle = getArguments();
        if(bundle != null) {
            Uri deepLink = bundle.getParcelable("DYNAMIC_LINK");
            if (deepLink != null) {
                mSeekPodcastId = deepLink.getQueryParameter("id");
            }
            if (mSeekPodcastId == null) {
                String link = deepLink.getQueryParameter("link");
                Uri linkUri = link != null ? Uri.parse(link) : null;
                if (linkUri != null) {
                    mSeekPodcastId = linkUri.getQueryParameter("id");
                }
                if (mSeekPodcastId == null) {
                    mSeekPodcastId = "";
                }
            }
        }

        // onAttach has already run by now, so the host receives the category name of this list.
        onChangeToolBar.onChangeToolBar(nomeCategoria);

        //avvio thread con timer

        urls = new ArrayList();
        // Created on the thread running onCreateView, so the runnables posted to it run on the UI
        // thread.
        uiHandler = new Handler();

        recyclerList = (RecyclerView) rootView.findViewById(R.id.cardList);
        recyclerList.setHasFixedSize(true);
        layoutRecyler = new LinearLayoutManager(getActivity());
        layoutRecyler.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerList.setLayoutManager(layoutRecyler);

        // The cache maps each list url to its parsed podcasts. Null means this url was never
        // loaded, so the JSON is fetched and OnResponseReceiveRicerca finishes the setup.
        final List<PodcastBean> podcastBeans = ModelsSingleton.getInstance().podcast.get(url);
        if (podcastBeans == null) {
            urls.add(url);

            // The progress text comes from mess_podcast_subcategory; the reply arrives in this
            // fragment's OnResponseReceiveRicerca.
            task = new GestioneAsincronaRecuperoJson(this, urls, getActivity(), getActivity().getResources().getString(R.string.mess_podcast_subcategory)).execute(getActivity());
        } else {

            boolean trovato = true;

            // la lista in cache è valida solo se contiene almeno un elemento
            try {
                // get(0) throws on an empty list, so trovato turns false. Then no adapter, click
                // handler or fetch is set up, and the list stays blank.
                ModelsSingleton.getInstance().podcast.get(url).get(0).getTitolo();
            } catch (Exception e) {
                trovato = false;
            }

            if (trovato) {
                // The adapter gets the cached list itself, so the click handlers index the same
                // items by position through the cache.
                cardadapt = new CardAdapterPodcast(ModelsSingleton.getInstance().podcast.get(url));
                recyclerList.setAdapter(cardadapt);

                //controllo per vedere se sta ancora suonando un podcast di questa categoria
                if (url.equals(ModelsSingleton.getInstance().getCategoriaPodcastForResume()) && ModelsSingleton.getInstance().isPlayingPodcast) {
                    // oldPositionPodcast is the row last started and lives in the singleton, so
                    // reopening the category brings the playing row into view.
                    recyclerList.scrollToPosition(ModelsSingleton.getInstance().oldPositionPodcast);
                }

                // Runs after the adapter is set, so playPodcast can scroll to the target row and
                // click it.
                if (!mSeekPodcastId.isEmpty()) playPodcast(podcastBeans, mSeekPodcastId, recyclerList);

                //aggiornamento periodico dell'icona play
                Runnable progressRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // While isPlaying is true, each tick sets the icona_play drawable on row
                        // positionGlobal.
                        if (ModelsSingleton.getInstance().isPlaying) {

                            try {
                                if(getActivity() != null) {
                                    // When that row has no view holder, for example when it is off
                                    // screen, the lookup gives null. The exception is caught and
                                    // printed, and the loop keeps going.
                                    ImageView imageView = recyclerList.findViewHolderForAdapterPosition(positionGlobal).itemView.findViewById(R.id.imgPlay);
                                    imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icona_play));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // Reposts itself every 200 ms until onDestroyView removes all callbacks
                        // from uiHandler.
                        uiHandler.postDelayed(this, 200);
                    }
                };

                uiHandler.post(progressRunnable);

                // Set only when the cached list was usable; clicks read items from the cache by
                // url and position.
                cardadapt.setClickListener(new CardAdapterPodcast.PodcastAdapterOnClickHandler() {
                    @Override
                    public void onClick(View view, final int oldPositionPodcast) {

                        // The share button builds a link for this row; any other clicked view
                        // counts as play or pause.
                        if (view.getId() == R.id.btnShare) {
                            sharePodcast(oldPositionPodcast);
                        } else {

                            //controllo per vedere se c'è la connessione ad internet
                            boolean isConnected = false;
                            ConnectivityManager connectivityManager =
                                    (ConnectivityManager) (getActivity().getSystemService(Context.CONNECTIVITY_SERVICE));
                            // getActiveNetworkInfo returns null when there is no active network,
                            // and that counts as disconnected.
                            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                            isConnected = activeNetwork != null &&
                                    activeNetwork.isConnectedOrConnecting();

                            //SE C'è LA CONNESSIONE AD INTERNET NESSUN PROBLEMA
                            if (isConnected) {
                                // Recorded only when connected, so the icon loop follows the row
                                // last clicked online.
                                positionGlobal = oldPositionPodcast;

                                // Same row in the same category toggles between pause and resume.
                                // While startPodcast is true, the click is ignored.
                                if ((ModelsSingleton.getInstance().oldPositionPodcast == oldPositionPodcast) &&  (ModelsSingleton.getInstance().categoriaOldPodcast.equals(url))) {

                                    if (!ModelsSingleton.getInstance().startPodcast) {

                                        if (ModelsSingleton.getInstance().isPlayingPodcast) {

                                            // Pausing keeps the row and category in the singleton,
                                            // so the next click on this row takes the resume
                                            // branch. The lock screen is then refreshed with the
                                            // current captions if the service is bound.
                                            ModelsSingleton.getInstance().pausePodCast();
                                            //icona stop
                                            cardadapt.stop();
                                            if (ModelsSingleton.getInstance().mService != null){
                                                ModelsSingleton.getInstance().mService.onChangeLockScreenPlay(ModelsSingleton.getInstance().getArtista(), ModelsSingleton.getInstance().getCanzone());
                                            }


                                        }else {

                                            // Resume calls startPodCast with the row's href and
                                            // records this url as the category onCreateView
                                            // scrolls back to.
                                            podcastHref = ModelsSingleton.getInstance().podcast.get(url).get(oldPositionPodcast).getHref();
                                            ModelsSingleton.getInstance().startPodCast(ModelsSingleton.getInstance().podcast.get(url).get(oldPositionPodcast).getHref(), getActivity());
                                            ModelsSingleton.getInstance().setArtista(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio));
                                            ModelsSingleton.getInstance().setCanzone(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
                                            ModelsSingleton.getInstance().setCategoriaPodcastForResume(url);
                                            //icona play
                                            if (ModelsSingleton.getInstance().mService != null){
                                                ModelsSingleton.getInstance().mService.onChangeLockScreenPlay(ModelsSingleton.getInstance().getArtista(), ModelsSingleton.getInstance().getCanzone());
                                            }
                                            cardadapt.play(oldPositionPodcast);

                                            ModelsSingleton.getInstance().setCanzone(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
                                        }

                                    }

                                } else {

                                    // A different row or category, unless startPodcast is set,
                                    // stops the current stream and records this row and url before
                                    // starting. A second click on the row then falls into the
                                    // toggle branch. Example: with row 2 of this list playing,
                                    // clicking row 5 stops row 2, stores 5 and this url, and
                                    // starts row 5.
                                    if (!ModelsSingleton.getInstance().startPodcast) {

                                        ModelsSingleton.getInstance().stopPodCast();
                                        ModelsSingleton.getInstance().oldPositionPodcast = oldPositionPodcast;
                                        ModelsSingleton.getInstance().categoriaOldPodcast = url;
                                        podcastHref = ModelsSingleton.getInstance().podcast.get(url).get(oldPositionPodcast).getHref();


                                        ModelsSingleton.getInstance().startPodCast(ModelsSingleton.getInstance().podcast.get(url).get(oldPositionPodcast).getHref(), getActivity());
                                        ModelsSingleton.getInstance().setArtista(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio));
                                        ModelsSingleton.getInstance().setCanzone(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
                                        if (ModelsSingleton.getInstance().mService != null){
                                            ModelsSingleton.getInstance().mService.onChangeLockScreenPlay(ModelsSingleton.getInstance().getArtista(), ModelsSingleton.getInstance().getCanzone());
                                        }
                                        ModelsSingleton.getInstance().setCategoriaPodcastForResume(url);
                                        cardadapt.play(oldPositionPodcast);

                                        ModelsSingleton.getInstance().setCanzone(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
                                    }
                                }
                                //IN CASO NON C'è LA CONNESSIONE AD INTERNET
                            } else {
                                //fermo la riproduzione
                                cardadapt.notifyDataSetChanged();
                                ModelsSingleton.getInstance().stopPodCast();
                                //avviso l'utente che non può andare avanti
                                Toast.makeText(getActivity(), "In assenza di connettività non è possibile ascoltare lo streaming audio", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

        }

        return rootView;
    }

    /**
     * The periodic runnables posted on uiHandler hold this view; onCreateView posts them again
     * with the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending callback and message on uiHandler, stopping the icon
        // loop and the 300 ms loop before the view goes away.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Each element of json is parsed as a JSON array of PodcastBean. Every successful parse is cached
     * under url, so the last valid element is the one shown. A malformed element only raises a
     * toast. If none parse, podcast keeps its previous value, which is null on first load; an
     * empty reply also gives null. A null list shows no rows and plays no deep-link target.
     */
    @Override
    public void OnResponseReceiveRicerca(ArrayList json) {
        for (int i = 0; i < json.size(); i++) {
            try {
                // The anonymous TypeToken subclass carries List<PodcastBean> as its generic type,
                // so Gson builds PodcastBean items instead of generic maps.
                podcast = gson.fromJson((String) json.get(i), new TypeToken<List<PodcastBean>>() {
                }.getType());
                // Cached under url, so the next onCreateView for this list takes the cached branch
                // without fetching.
                ModelsSingleton.getInstance().podcast.put(url, podcast);
            } catch (JsonSyntaxException ex) {
                Toast.makeText(getActivity(), getResources().getString(R.string.errore_recupero_json) + " le categorie podcast", Toast.LENGTH_SHORT).show();
            }
        }

        cardadapt = new CardAdapterPodcast(podcast);
        recyclerList.setAdapter(cardadapt);
        // The deep-link target is looked for only in a parsed list, and only after the adapter is
        // attached.
        if (podcast != null && !mSeekPodcastId.isEmpty()) playPodcast(podcast, mSeekPodcastId, recyclerList);

        Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Reposts itself every 300 ms until onDestroyView clears uiHandler.
                uiHandler.postDelayed(this, 300);
            }
        };

        uiHandler.post(progressRunnable);

        // Makes the same decisions as the click handler in onCreateView: share, toggle the same
        // row, switch to another row, or stop when offline.
        cardadapt.setClickListener(new CardAdapterPodcast.PodcastAdapterOnClickHandler() {
            @Override
            public void onClick(View view, final int oldPositionPodcast) {

                if (view.getId() == R.id.btnShare) {
                    sharePodcast(oldPositionPodcast);
                } else {

                    //controllo per vedere se c'è la connessione ad internet
                    boolean isConnected = false;
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) (getActivity().getSystemService(Context.CONNECTIVITY_SERVICE));
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    isConnected = activeNetwork != null &&
                            activeNetwork.isConnectedOrConnecting();

                    //SE C'è LA CONNESSIONE AD INTERNET NESSUN PROBLEMA
                    if (isConnected) {
                        positionGlobal = oldPositionPodcast;

                        if ((ModelsSingleton.getInstance().oldPositionPodcast == oldPositionPodcast) && (ModelsSingleton.getInstance().categoriaOldPodcast.equals(url))) {

                            if (!ModelsSingleton.getInstance().startPodcast) {

                                if (ModelsSingleton.getInstance().isPlayingPodcast) {

                                    // Unlike the cached path, this pause resets the icon by
                                    // looking up the row's view holder directly instead of calling
                                    // cardadapt.stop().
                                    ModelsSingleton.getInstance().pausePodCast();

                                    //icona stop
                                    ImageView imageView = recyclerList.findViewHolderForPosition(positionGlobal).itemView.findViewById(R.id.imgPlay);
                                    imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icona_play));
                                    if (ModelsSingleton.getInstance().mService != null){
                                        ModelsSingleton.getInstance().mService.onChangeLockScreenPlay(ModelsSingleton.getInstance().getArtista(), ModelsSingleton.getInstance().getCanzone());
                                    }

                                }else {

                                    ModelsSingleton.getInstance().startPodCast(ModelsSingleton.getInstance().podcast.get(url).get(oldPositionPodcast).getHref(), getActivity());
                                    podcastHref = ModelsSingleton.getInstance().podcast.get(url).get(oldPositionPodcast).getHref();
                                    ModelsSingleton.getInstance().setArtista(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio));
                                    ModelsSingleton.getInstance().setCanzone(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
                                    ModelsSingleton.getInstance().setCategoriaPodcastForResume(url);
                                    //icona play
                                    if (ModelsSingleton.getInstance().mService != null){
                                        ModelsSingleton.getInstance().mService.onChangeLockScreenPlay(ModelsSingleton.getInstance().getArtista(), ModelsSingleton.getInstance().getCanzone());
                                    }
                                    cardadapt.play(oldPositionPodcast);

                                    ModelsSingleton.getInstance().setCanzone(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
                                }

                            }

                        } else {

                            if (!ModelsSingleton.getInstance().startPodcast) {

                                ModelsSingleton.getInstance().stopPodCast();
                                // Row and category are stored before starting, so a later click on
                                // this row is handled as pause or resume.
                                ModelsSingleton.getInstance().oldPositionPodcast = oldPositionPodcast;
                                ModelsSingleton.getInstance().categoriaOldPodcast = url;


                                ModelsSingleton.getInstance().startPodCast(ModelsSingleton.getInstance().podcast.get(url).get(oldPositionPodcast).getHref(), getActivity());
                                podcastHref = ModelsSingleton.getInstance().podcast.get(url).get(oldPositionPodcast).getHref();
                                ModelsSingleton.getInstance().setArtista(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio));
                                ModelsSingleton.getInstance().setCanzone(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
                                if (ModelsSingleton.getInstance().mService != null){
                                    ModelsSingleton.getInstance().mService.onChangeLockScreenPlay(ModelsSingleton.getInstance().getArtista(), ModelsSingleton.getInstance().getCanzone());
                                }
                                ModelsSingleton.getInstance().setCategoriaPodcastForResume(url);
                                cardadapt.play(oldPositionPodcast);

                                ModelsSingleton.getInstance().setCanzone(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
                            }
                        }
                        //IN CASO NON C'è LA CONNESSIONE AD INTERNET
                    } else {
                        //fermo la riproduzione
                        cardadapt.notifyDataSetChanged();
                        ModelsSingleton.getInstance().stopPodCast();
                        //avviso l'utente che non può andare avanti
                        Toast.makeText(getActivity(), "In assenza di connettività non è possibile ascoltare lo streaming audio", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }



    /**
     * Finds the first item whose id equals seekPodcastId and scrolls to it. After 50 ms it clicks
     * that row's play icon, so the normal click handler starts playback. If no id matches, nothing
     * happens.
     */
    private static void playPodcast(List<PodcastBean> podcastList, final String seekPodcastId, final RecyclerView recyclerview) {
        // position starts at -1 and is raised before each comparison, so on a match it equals that
        // item's index. Example: ids 7, 42 and 9 with seekPodcastId 42 stop the loop with position
        // 1.
        int position = -1;
        boolean found = false;
        for (PodcastBean podcastBean : podcastList) {
            position++;
            if (podcastBean.getId().equals(seekPodcastId)) {
                found = true;
                break;
            }
        }
        // Scrolling first brings the target row into the layout so it can have a view holder when
        // the delayed click runs.
        if (found) recyclerview.scrollToPosition(position);
        if (found) {
            final int finalPosition = position;
            recyclerview.postDelayed(new Runnable() {
                @Override public void run() {
                    // The click fires only if, after 50 ms, the row has a view holder by both
                    // adapter and layout position; otherwise the deep link plays nothing.
                    if (recyclerview.findViewHolderForAdapterPosition(finalPosition) != null) {
                        if ((finalPosition >= 0) && (recyclerview.findViewHolderForLayoutPosition(finalPosition) != null)) {
                            recyclerview.findViewHolderForAdapterPosition(finalPosition).itemView.findViewById(R.id.imgPlay).performClick();
                        }
                    }
                }
            }, 50);
        }

    }



    /**
     * Builds a long Firebase Dynamic Link for the podcast at pos in the cached list, asks Firebase
     * to shorten it, then offers the short link through a share chooser.
     */
    private void sharePodcast(int pos) {
        String base_url = ModelsSingleton.getInstance().getConfig().getBase_url();
        String detail_url_Enc = UtilFunctions.encodeValue(ModelsSingleton.getInstance().getConfig().getUrl_podcast_dettaglio());
        String podcast_detail_url = base_url + detail_url_Enc;
        PodcastBean podcastBean = ModelsSingleton.getInstance().podcast.get(url).get(pos);
        String categoria = nomeCategoriaShare;
        // st, sd and si set the social title, description and image of the link preview; apn names
        // the Android package and afl sets the fallback link.
        String title = "st=" + UtilFunctions.encodeValue(podcastBean.getTitolo());
        String sub = "sd=podcast";
        // With an empty thumb, no si image parameter is added and sub stays sd=podcast.
        if (!podcastBean.getThumb().isEmpty()) {
            // In the encoded thumb path, every + becomes %20 and every %2F turns back into /,
            // which keeps the path separators.
            String img = "si=" + base_url + UtilFunctions.encodeValue(podcastBean.getThumb()).replace("+", "%20").replace("%2F", "/");
            sub = sub + "&" + img;
        }
        // The & before id is written as %26 so that id stays inside the link value instead of
        // becoming a separate parameter of the long link. Example: category news and id 42 give
        // ?category=news%26id=42, which decodes in the link value to ?category=news&id=42, where
        // onCreateView finds id 42.
        String category = "?category=" + UtilFunctions.encodeValue(categoria) + "%26id=" + UtilFunctions.encodeValue(podcastBean.getId());
        Uri link = Uri.parse("https://sharelinks.example/?" + title + "&" + sub + "&link=" + podcast_detail_url + category + "&apn=ralvolia.fsnews&afl=" + podcast_detail_url + category);
        // Skipped when the fragment is not attached, since the completion listener uses
        // getActivity().
        if (isAdded()) {
            FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(link).buildShortDynamicLink().addOnCompleteListener(getActivity(), new OnCompleteListener<ShortDynamicLink>() {
                @Override
                public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                    // On failure or a null result, nothing is shown.
                    if (task.isSuccessful() && task.getResult() != null) {
                        Uri shortLink = task.getResult().getShortLink();
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                        i.setType("text/plain");
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        getActivity().startActivity(Intent.createChooser(i, "Condividi link"));
                    }
                }
            });
        }
    }


    /**
     * Create connection with Service for playback events
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            //QUI ME PRENDO IL SERVICE DA USARE
            SongService.LocalBinder binder = (SongService.LocalBinder) service;
            // Stores the bound service in the singleton; the click handlers check it for null
            // before updating the lock screen.
            ModelsSingleton.getInstance().mService = binder.getService();
            mBound = true;
            // Pushes the current artist and song captions to the lock screen as soon as the
            // binding exists.
            ModelsSingleton.getInstance().mService.onChangeLockScreenPlay(ModelsSingleton.getInstance().getArtista(), ModelsSingleton.getInstance().getCanzone());

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only mBound changes; the service reference in the singleton is left as it was.
            mBound = false;


        }
    };


    /**
     * Implemented by the host activity and checked in onAttach; onCreateView passes nomeCategoria
     * to it.
     */
    public interface OnChangeToolBar{
        void onChangeToolBar(String nomeCategoria);
    }
}

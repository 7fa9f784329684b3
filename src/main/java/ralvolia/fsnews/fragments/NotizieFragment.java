/*
 * Shows one of three news lists, chosen by tipoNotizie ("Regionali", "Nazionali" or "TopNews"),
 * with tabs to switch between them, pull-to-refresh, and a tap on a card that opens a detail
 * fragment. Regional news is fetched per city from base_url plus each cittaNews entry through
 * GestioneAsincronaRecuperoJson. The replies are merged in the ArrayList callback, written to a
 * file cache and to ModelsSingleton, and that file is read back when there is no network. National
 * and top news are read from ModelsSingleton. Their refresh goes through
 * GestioneAsincronaRefreshNotizie, whose single JSON string comes back in the String callback. The
 * checkPress flags in ModelsSingleton record which tab is showing, so tapping the current tab does
 * not push another copy.
 */
package ralvolia.fsnews.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ralvolia.fsnews.R;
import ralvolia.fsnews.adapters.CardAdapterNotizie;
import ralvolia.fsnews.adapters.CardAdapterNotizieTopNews;
import ralvolia.fsnews.asyncclasses.GestioneAsincronaRecuperoJson;
import ralvolia.fsnews.asyncclasses.GestioneAsincronaRefreshNotizie;
import ralvolia.fsnews.models.NotizieBean;
import ralvolia.fsnews.models.TopNewsBean;
import ralvolia.fsnews.utils.CacheJsonRegionali;
import ralvolia.fsnews.utils.ModelsSingleton;
import ralvolia.fsnews.utils.RecyclerItemClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NotizieFragment extends AbsFragment implements View.OnClickListener, GestioneAsincronaRefreshNotizie.OnResponseReceiveRicerca, GestioneAsincronaRecuperoJson.OnResponseReceiveRicerca {

    private View                                   rootView;
    private SwipeRefreshLayout                     mSwipeRefreshLayout;
    private FragmentManager                        fragmentManager;
    private RecyclerView                           recyclerList;
    private CardAdapterNotizie                     cardadapt;
    private CardAdapterNotizieTopNews              cardadaptTopNews;
    /**
     * Backs the Nazionali cards. The tap listener reads this field when the tap happens, so it
     * must be replaced together with the adapter.
     */
    private List<NotizieBean>                      notizie;
    /**
     * Collects the merged regional items. recuperaNotizie clears it before a fetch, and the
     * ArrayList callback appends to it.
     */
    private List<NotizieBean>                      notizieRegionali = new LinkedList<>();
    private List<TopNewsBean>                      notizieTopNews;
    private Gson                                   gson = new Gson();
    /**
     * The regional request URLs, in cittaNews order. The list is rebuilt on every fetch, and the
     * callback receives the replies in this order.
     */
    private ArrayList                              urls = new ArrayList();
    private CacheJsonRegionali                     cacheJsonRegionali = new CacheJsonRegionali();
    private TextView                               tvNotizieRegionali;
    private TextView                               tvNotizieNazionali;
    private TextView                               tvTopNews;
    private TextView                               tvMsg;
    private View                                   imgBandaRegionali;
    private View                                   imgBandaNazionali;
    private View                                   imgBandaTopNews;
    /**
     * Set only through newInstance and compared with equals in onCreateView, so it must be set
     * before the view is created. A value other than the three known ones shows no band and loads
     * nothing.
     */
    private String                                 tipoNotizie;
    /**
     * True only while a regional pull-to-refresh is starting. It picks the refresh message for the
     * fetch, and recuperaNotizie resets it to false once the task is started.
     */
    private boolean                                messageLoadOff;
    private OnChangeToolBar                        onChangeToolBar;

    public static NotizieFragment newInstance(String tipoNotizie) {
        NotizieFragment fragment = new NotizieFragment();
        fragment.tipoNotizie = tipoNotizie;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onChangeToolBar = (OnChangeToolBar) activity;
        } catch (ClassCastException castException) {
            throw new ClassCastException(activity.toString() + " must implement OnChangeToolBar");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_notizie, container, false);
        onChangeToolBar.onChangeToolBar(getActivity().getResources().getString(R.string.toolbar_notizie));
        mSwipeRefreshLayout =  rootView.findViewById(R.id.swipe_refresh_notizie);
        tvNotizieRegionali  =  rootView.findViewById(R.id.txtNotizieRegionali);
        tvNotizieNazionali  =  rootView.findViewById(R.id.txtNotizieNazionali);
        tvTopNews           =  rootView.findViewById(R.id.txtTopNews);
        tvMsg               =  rootView.findViewById(R.id.txtMsg);
        imgBandaRegionali   =  rootView.findViewById(R.id.imgBandaRegionali);
        imgBandaNazionali   =  rootView.findViewById(R.id.imgBandaNazionali);
        imgBandaTopNews     =  rootView.findViewById(R.id.imgBandaTopNews);
        // Exactly one band is made visible, to mark the active tab. tvMsg stays hidden until a
        // load finds nothing to show.
        if(tipoNotizie.equals("Regionali")){
            imgBandaRegionali.setVisibility(View.VISIBLE);
            imgBandaNazionali.setVisibility(View.GONE);
            imgBandaTopNews.setVisibility(View.GONE);
            tvMsg.setVisibility(View.GONE);
        }
        else if(tipoNotizie.equals("Nazionali")){
            imgBandaRegionali.setVisibility(View.GONE);
            imgBandaNazionali.setVisibility(View.VISIBLE);
            imgBandaTopNews.setVisibility(View.GONE);
            tvMsg.setVisibility(View.GONE);
        }
        else if(tipoNotizie.equals("TopNews")){
            imgBandaRegionali.setVisibility(View.GONE);
            imgBandaNazionali.setVisibility(View.GONE);
            imgBandaTopNews.setVisibility(View.VISIBLE);
            tvMsg.setVisibility(View.GONE);
        }
        tvNotizieRegionali.setOnClickListener(this);
        tvNotizieNazionali.setOnClickListener(this);
        tvTopNews.setOnClickListener(this);

        recyclerList = rootView.findViewById(R.id.cardList);
        recyclerList.setHasFixedSize(true);
        LinearLayoutManager layoutRecyler = new LinearLayoutManager(rootView.getContext());
        layoutRecyler.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerList.setLayoutManager(layoutRecyler);
        // The first load reads from the cache or from ModelsSingleton where it can, and fetches
        // only regional news that is not already held.
        recuperaNotizie(messageLoadOff);

        mSwipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Setting the stored regional list to null forces recuperaNotizie into its
                    // fetch branch instead of reusing the list it already holds.
                    if(tipoNotizie.equals("Regionali")){
                        messageLoadOff = true;
                        ModelsSingleton.getInstance().setNotizieRegionali(null);
                        recuperaNotizie(messageLoadOff);
                    }else{
                        // Nazionali and TopNews refresh with one request, whose reply arrives in
                        // OnResponseReceiveRicerca(String). The task is kept in the inherited task
                        // field.
                        task = new GestioneAsincronaRefreshNotizie(NotizieFragment.this, getActivity(), tipoNotizie).execute(getActivity());
                    }
                }
            }
        );
        return rootView;
    }

    @Override
    public void onClick(View view){
        // Each tab replaces the container only when its own flag is false, that is, when it is not
        // the tab already showing. It then sets its flag and clears the other two, so at most one
        // flag is true. The transaction goes on the back stack as "MAIN", so Back returns to the
        // previous tab.
        if(view.getId() == tvNotizieRegionali.getId()){
            if(ModelsSingleton.getInstance().checkPressNotizieRegionali == false){
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().addToBackStack("MAIN")
                    .replace(R.id.container, newInstance("Regionali"), "FRAG_REGIONALI")
                    .commit();
                ModelsSingleton.getInstance().checkPressNotizieRegionali = true;
                ModelsSingleton.getInstance().checkPressNotizieNazionali = false;
                ModelsSingleton.getInstance().checkPressTopNews = false;
            }
        }else if(view.getId() == tvNotizieNazionali.getId()){
                if(ModelsSingleton.getInstance().checkPressNotizieNazionali == false){
                    fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction().addToBackStack("MAIN")
                            .replace(R.id.container, newInstance("Nazionali"), "FRAG_NAZIONALI")
                            .commit();
                    ModelsSingleton.getInstance().checkPressNotizieNazionali = true;
                    ModelsSingleton.getInstance().checkPressTopNews = false;
                    ModelsSingleton.getInstance().checkPressNotizieRegionali = false;
                }
        }else if(view.getId() == tvTopNews.getId()){
                    if(ModelsSingleton.getInstance().checkPressTopNews == false){
                        fragmentManager = getActivity().getSupportFragmentManager();
                        fragmentManager.beginTransaction().addToBackStack("MAIN")
                                .replace(R.id.container, newInstance("TopNews"), "FRAG_TOP_NEWS")
                                .commit();
                        ModelsSingleton.getInstance().checkPressTopNews = true;
                        ModelsSingleton.getInstance().checkPressNotizieNazionali = false;
                        ModelsSingleton.getInstance().checkPressNotizieRegionali = false;
                    }
        }
    }

    /**
     * The parameter shadows the field of the same name, which is why the reset below is written as
     * this.messageLoadOff.
     */
    private void recuperaNotizie(boolean messageLoadOff){
        if(tipoNotizie.equals("Regionali")) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network counts as offline and leads to the file-cache branch.
            boolean isConnectedNetwork = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
            if (isConnectedNetwork) {
                try {
                    // With no cities configured, tvMsg is shown with its layout text and the
                    // spinner is stopped, with no request made.
                    if (ModelsSingleton.getInstance().cittaNews.size() > 0) {
                        // A null stored list means there is nothing in memory yet, so the URLs are
                        // rebuilt and the merge list is emptied. For example, base_url "B" and
                        // cittaNews [c1, c2] give urls [Bc1, Bc2].
                        if (ModelsSingleton.getInstance().getNotizieRegionali() == null) {
                            notizieRegionali.clear();
                            urls.clear();
                            for (int i = 0; i < ModelsSingleton.getInstance().cittaNews.size(); i++) {
                                urls.add(ModelsSingleton.getInstance().getConfig().getBase_url() + ModelsSingleton.getInstance().cittaNews.get(i));
                            }
                            if (!messageLoadOff)
                                task = new GestioneAsincronaRecuperoJson(this, urls, getActivity(), getActivity().getResources().getString(R.string.mess_notizie)).execute(getActivity());
                            else {
                                task = new GestioneAsincronaRecuperoJson(this, urls, getActivity(), getActivity().getResources().getString(R.string.mess_notizie_regionali_refresh)).execute(getActivity());
                                this.messageLoadOff = false;
                            }
                        } else {
                            // The regional list already held by ModelsSingleton is shown without
                            // any network request.
                            notizieRegionali = ModelsSingleton.getInstance().getNotizieRegionali();
                            cardadapt = new CardAdapterNotizie(notizieRegionali);
                            recyclerList.setAdapter(cardadapt);
                        }

                        // The listener reads notizieRegionali when the tap happens, so the
                        // position indexes whatever list the field refers to at that moment.
                        recyclerList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        fragmentManager = getActivity().getSupportFragmentManager();
                                        fragmentManager.beginTransaction().addToBackStack("MAIN")
                                                .replace(R.id.container, DettaglioNotizieFragment.newInstance(notizieRegionali.get(position)), "FRAG_DETTAGLIO_NOTIZIE")
                                                .commit();
                                    }
                                }
                        ));
                    } else {
                        tvMsg.setVisibility(View.VISIBLE);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    tvMsg.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } else {
                // Offline, the list is read from the "chacheRegionali" file written by the
                // ArrayList callback. If that read throws an IOException or a
                // ClassNotFoundException, the list stays cleared and an empty list is shown.
                notizieRegionali.clear();
                try {
                    notizieRegionali.addAll((List<NotizieBean>) cacheJsonRegionali.readObject(getActivity(), "chacheRegionali"));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // Storing the list here means later visits reuse it without a fetch, until a
                // refresh sets the stored list back to null.
                ModelsSingleton.getInstance().setNotizieRegionali(notizieRegionali);
                cardadapt = new CardAdapterNotizie(notizieRegionali);
                recyclerList.setAdapter(cardadapt);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }else if(tipoNotizie.equals("Nazionali")){
            // National news is not fetched on load. It shows whatever list ModelsSingleton
            // currently holds.
            notizie = ModelsSingleton.getInstance().getNotizie();
            cardadapt = new CardAdapterNotizie(notizie);
            recyclerList.setAdapter(cardadapt);
            recyclerList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction().addToBackStack("MAIN")
                            .replace(R.id.container, DettaglioNotizieFragment.newInstance(notizie.get(position)), "FRAG_DETTAGLIO_NOTIZIE")
                            .commit();
                }
            }));
        }
        else if(tipoNotizie.equals("TopNews")){
            // Top news has its own bean type and adapter, and a tap opens DettaglioTopNewsFragment
            // instead of DettaglioNotizieFragment.
            notizieTopNews = ModelsSingleton.getInstance().getTopNews();
            cardadaptTopNews = new CardAdapterNotizieTopNews(notizieTopNews);
            recyclerList.setAdapter(cardadaptTopNews);
            recyclerList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction().addToBackStack("MAIN")
                            .replace(R.id.container, DettaglioTopNewsFragment.newInstance(notizieTopNews.get(position)), "FRAG_DETTAGLIO_NOTIZIE")
                            .commit();
                }
            }));
        }
    }

    /**
     * Handles the single-JSON refresh for Nazionali and TopNews; only the branch matching
     * tipoNotizie runs. Malformed JSON, or an empty reply, keeps the current list, shows a toast
     * and stops the refresh spinner.
     */
    @Override
    public void OnResponseReceiveRicerca(String json){
        List<NotizieBean> temp;
        List<TopNewsBean> tempTopNews;

        try {
            if (tipoNotizie.equals("Nazionali")) {
                temp = gson.fromJson(json, new TypeToken<List<NotizieBean>>() {}.getType());
                if (temp == null) throw new JsonSyntaxException("empty reply");
                ModelsSingleton.getInstance().setNotizie(temp);
                // The field is replaced as well as the adapter, because the tap listener indexes
                // notizie when the tap happens.
                notizie = temp;
                cardadapt = new CardAdapterNotizie(temp);
                recyclerList.setAdapter(cardadapt);
                mSwipeRefreshLayout.setRefreshing(false);
            }
            if (tipoNotizie.equals("TopNews")) {
                tempTopNews = gson.fromJson(json, new TypeToken<List<TopNewsBean>>() {}.getType());
                if (tempTopNews == null) throw new JsonSyntaxException("empty reply");
                ModelsSingleton.getInstance().setTopNews(tempTopNews);
                // As for Nazionali, the field must follow the new adapter so that taps index the
                // refreshed list.
                notizieTopNews = tempTopNews;
                cardadaptTopNews = new CardAdapterNotizieTopNews(tempTopNews);
                recyclerList.setAdapter(cardadaptTopNews);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }catch (JsonSyntaxException ex) {
                Toast.makeText(getActivity(), getResources().getString(R.string.errore_recupero_json), Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Each element is the JSON of one city, merged in URL order. For example, cities returning 2,
     * 0 and 4 items give 6 cards. A city whose JSON does not parse is skipped with a toast, and
     * the others are still added. A city with an empty reply (null, or parsed to null) is skipped.
     */
    @Override
    public void OnResponseReceiveRicerca(ArrayList json){
        // The items are appended to notizieRegionali, which recuperaNotizie emptied before
        // starting the fetch, so one fetch does not mix with an earlier one.
        for(int i=0; i<json.size(); i++)
            try{
                List<NotizieBean> temp = gson.fromJson((String) json.get(i), new TypeToken<List<NotizieBean>>(){}.getType());
                if (temp != null)
                    for(NotizieBean elem : temp)
                        notizieRegionali.add(elem);
            }catch (JsonSyntaxException ex) {
                Toast.makeText(getActivity(), getResources().getString(R.string.errore_recupero_json), Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }

        try {
            // The merged list is saved under "chacheRegionali", the same name the offline branch
            // reads. A write failure is only logged, and the screen is still updated.
            cacheJsonRegionali.writeObject(getActivity(), "chacheRegionali", notizieRegionali);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ModelsSingleton.getInstance().setNotizieRegionali(notizieRegionali);
        cardadapt = new CardAdapterNotizie(notizieRegionali);
        recyclerList.setAdapter(cardadapt);
        mSwipeRefreshLayout.setRefreshing(false);

        // With no items at all, the empty-result text is shown and the stored list is reset to
        // null, so the next visit fetches again instead of reusing an empty list.
        if(notizieRegionali.size() == 0){
            tvMsg.setText(getActivity().getResources().getText(R.string.testo_regionali_assenti));
            tvMsg.setVisibility(View.VISIBLE);
            ModelsSingleton.getInstance().setNotizieRegionali(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three tab bands are hidden when the fragment is destroyed.
        imgBandaRegionali.setVisibility(View.GONE);
        imgBandaNazionali.setVisibility(View.GONE);
        imgBandaTopNews.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Implemented by the host activity, and called with this screen's title each time the view is
     * created.
     */
    public interface OnChangeToolBar {
        void onChangeToolBar(String title);
    }
}

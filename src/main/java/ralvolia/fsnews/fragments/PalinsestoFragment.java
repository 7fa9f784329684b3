/*
 * Shows PalinsestoBean cards in a vertical list with pull-to-refresh. On creation it reuses the
 * list held in ModelsSingleton. If that list is null, it fetches one URL, base_url plus
 * url_palinsesto, through GestioneAsincronaRecuperoJson. A pull-to-refresh always fetches. The
 * callback parses each reply into a list, stores it in ModelsSingleton, shows it and stops the
 * spinner.
 */
package ralvolia.fsnews.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ralvolia.fsnews.R;
import ralvolia.fsnews.adapters.CardAdapterPalinsesto;
import ralvolia.fsnews.asyncclasses.GestioneAsincronaRecuperoJson;
import ralvolia.fsnews.models.PalinsestoBean;
import ralvolia.fsnews.utils.ModelsSingleton;

import java.util.ArrayList;
import java.util.List;

public class PalinsestoFragment extends AbsFragment implements GestioneAsincronaRecuperoJson.OnResponseReceiveRicerca  {

    private View                    rootView;
    private SwipeRefreshLayout      mSwipeRefreshLayout;
    private RecyclerView            recyclerList;
    private List<PalinsestoBean>    palinsesto;
    private CardAdapterPalinsesto   cardadapt;
    private LinearLayoutManager     layoutRecyler;
    /**
     * Holds the URLs for the next request. The refresh listener clears it before adding, so each
     * refresh sends exactly one URL.
     */
    private ArrayList               urls = new ArrayList();
    private Gson                    gson = new Gson();
    private OnChangeToolBar         onChangeToolBar;

    public static PalinsestoFragment newInstance() {
        return new PalinsestoFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnChangeToolBar, or attaching fails here with a
            // message naming the activity.
            onChangeToolBar = (OnChangeToolBar) activity;
        } catch (ClassCastException castException) {
            throw new ClassCastException(activity.toString() + " must implement OnChangeToolBar");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_palinsesto, container, false);
        onChangeToolBar.onChangeToolBar(getActivity().getResources().getString(R.string.toolbar_palinsesto));
        recyclerList   = rootView.findViewById(R.id.cardList);
        recyclerList.setHasFixedSize(true);
        layoutRecyler = new LinearLayoutManager(getActivity());
        layoutRecyler.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerList.setLayoutManager(layoutRecyler);
        mSwipeRefreshLayout =  rootView.findViewById(R.id.swipe_refresh_notizie);

        // A null stored list means the data has not been loaded yet. Otherwise the cached list is
        // shown with no network request.
        if(ModelsSingleton.getInstance().getPalinsesto() == null) {
            urls.add(ModelsSingleton.getInstance().getConfig().getBase_url() + ModelsSingleton.getInstance().getConfig().getUrl_palinsesto());
            task = new GestioneAsincronaRecuperoJson(this, urls, getActivity(), getActivity().getResources().getString(R.string.mess_palinsesto)).execute(getActivity());
        }
        else{
            cardadapt = new CardAdapterPalinsesto(ModelsSingleton.getInstance().getPalinsesto());
            recyclerList.setAdapter(cardadapt);
        }

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The list is cleared first so that repeated refreshes do not pile up URLs
                        // in the same request.
                        urls.clear();
                        urls.add(ModelsSingleton.getInstance().getConfig().getBase_url() + ModelsSingleton.getInstance().getConfig().getUrl_palinsesto());
                        task = new GestioneAsincronaRecuperoJson(PalinsestoFragment.this, urls, getActivity(), getActivity().getResources().getString(R.string.mess_palinsesto)).execute(getActivity());
                    }
                }
        );
        return rootView;
    }

    @Override
    public void OnResponseReceiveRicerca(ArrayList json){
        // The loop handles each reply in turn, and each good parse replaces the shown list. For
        // example, replies [good1, bad, good2] end with good2 shown and one toast.
        for(int i=0; i<json.size(); i++)
            try{
                palinsesto = gson.fromJson((String) json.get(i), new TypeToken<List<PalinsestoBean>>(){}.getType());
                // An empty reply parses to null: it fails like a malformed one
                if (palinsesto == null) throw new JsonSyntaxException("empty reply");
                ModelsSingleton.getInstance().setPalinsesto(palinsesto);
                cardadapt = new CardAdapterPalinsesto(palinsesto);
                recyclerList.setAdapter(cardadapt);
                mSwipeRefreshLayout.setRefreshing(false);
            }catch (JsonSyntaxException ex) {
                // On failure the previous adapter and the stored list are left unchanged. Only the
                // toast appears and the spinner stops.
                Toast.makeText(getActivity(), getResources().getString(R.string.errore_recupero_json), Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
    }

    public interface OnChangeToolBar {
        void onChangeToolBar(String title);
    }
}

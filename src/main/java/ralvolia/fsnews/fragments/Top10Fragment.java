/*
 * Fetches top-ten JSON from the configured base URL plus the top-ten path through
 * GestioneAsincronaRecuperoJson and shows the records of the first parsed entry as cards in a
 * vertical RecyclerView. The request starts in onCreateView and its result arrives in
 * OnResponseReceiveRicerca, which parses and binds it. The host activity must implement
 * OnChangeToolBar.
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

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ralvolia.fsnews.R;
import ralvolia.fsnews.adapters.CardAdapterTopTen;
import ralvolia.fsnews.asyncclasses.GestioneAsincronaRecuperoJson;
import ralvolia.fsnews.models.Records;
import ralvolia.fsnews.models.TopTenBean;
import ralvolia.fsnews.utils.ModelsSingleton;

import java.util.ArrayList;
import java.util.List;

public class Top10Fragment extends AbsFragment  implements GestioneAsincronaRecuperoJson.OnResponseReceiveRicerca {


    private Gson gson = new Gson();
    private RecyclerView recyclerList;
    private LinearLayoutManager layoutRecyler;
    /**
     * Grows by one URL on each onCreateView of this instance, and the whole list goes to each new
     * request.
     */
    private ArrayList urls = new ArrayList();
    private View rootView;
    private OnChangeToolBar onChangeToolBar;
    private List<Records> topRecords;
    private List<TopTenBean> topTen;
    private CardAdapterTopTen cardadapt;

    /**
     * A new fragment on every call; nothing is cached between instances.
     */
    public static Top10Fragment newInstance() {
        return new Top10Fragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onChangeToolBar = (OnChangeToolBar) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnChangeToolBar");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_top10, container, false);

        onChangeToolBar.onChangeToolBar(getActivity().getResources().getString(R.string.toolbar_top10));

        recyclerList = (RecyclerView) rootView.findViewById(R.id.cardList);
        recyclerList.setHasFixedSize(true);
        layoutRecyler = new LinearLayoutManager(getActivity());
        layoutRecyler.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerList.setLayoutManager(layoutRecyler);

        urls.add(ModelsSingleton.getInstance().getConfig().getBase_url() + ModelsSingleton.getInstance().getConfig().getUrl_topten());

        task = new GestioneAsincronaRecuperoJson(this, urls, getActivity(), "ricerca tpo 10 in corso...").execute(getActivity());

        return rootView;
    }

    @Override
    public void OnResponseReceiveRicerca(ArrayList json) {
        // Entries are parsed in turn, so topTen ends as the last one that parsed: with two
        // responses where the second is malformed, topTen comes from the first and one toast is
        // shown.
        for (int i = 0; i < json.size() ; i++) {
            try {
                topTen = gson.fromJson((String) json.get(i), new TypeToken<List<TopTenBean>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.errore_recupero_json) + " il palinsesto", Toast.LENGTH_SHORT).show();
            }
        }
        // nothing to show when the response could not be parsed
        if (topTen == null || topTen.isEmpty()) {
            return;
        }
        // Only the first TopTenBean's records are shown.
        cardadapt = new CardAdapterTopTen(topTen.get(0).getRecords());
        recyclerList.setAdapter(cardadapt);
    }

    public interface OnChangeToolBar {
        void onChangeToolBar(String titolo);
    }
}

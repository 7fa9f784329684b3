/*
 * Shows the podcast section as six tappable tiles and opens a PodcastSubCategorieFragment for the
 * tile chosen. On each view creation it sets the toolbar title through the host activity. It then
 * either reuses the category tree cached in ModelsSingleton or fetches it with
 * GestioneAsincronaRecuperoJson from the configured base URL plus the podcast path. Tile listeners
 * are attached only once that tree is present, either at once from the cache or in
 * OnResponseReceiveRicerca after a reply parses, so taps before then do nothing. The Focus tile
 * maps to the first category, and the other five map in order to the subcategories of the second
 * category.
 */
package ralvolia.fsnews.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ralvolia.fsnews.R;
import ralvolia.fsnews.asyncclasses.GestioneAsincronaRecuperoJson;
import ralvolia.fsnews.models.Categoria;
import ralvolia.fsnews.models.CategoriePodcastBean;
import ralvolia.fsnews.models.SubCategoria;
import ralvolia.fsnews.utils.ModelsSingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the tiles' click listener and as the fetch callback, so both paths share the layout
 * fields assigned in onCreateView.
 */
public class PodcastMainFragment extends AbsFragment implements View.OnClickListener, GestioneAsincronaRecuperoJson.OnResponseReceiveRicerca{

    private FragmentManager fragmentManager;
    /**
     * Set in onAttach and used unconditionally in onCreateView, so attachment must come first.
     */
    private OnChangeToolBar onChangeToolBar;
    private String mCategoria;
    /**
     * Assigned in onCreateView; onClick compares the tapped view's id against these, which is safe
     * because listeners are never attached before they are found.
     */
    private RelativeLayout loFocus, loAttualita, loCultura, loMusica, loSpettacolo, loSport;
    private View rootView;
    private Gson gson =  new Gson();
    /**
     * URL list handed to the async task; it is recreated empty on every onCreateView, so a
     * repeated view creation queues the podcast URL only once.
     */
    private ArrayList urls;

    public PodcastMainFragment() {
    }

    public static PodcastMainFragment newInstance(String mCategoria) {
        return new PodcastMainFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement OnChangeToolBar fails here at attach time with a message
        // naming the activity, rather than later at the title update.
        try {
            onChangeToolBar = (OnChangeToolBar) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnChangeToolBar");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs on every view creation, so returning from the back stack sets the podcast title
        // again.
        onChangeToolBar.onChangeToolBar(getActivity().getResources().getString(R.string.toolbar_podcast));

        rootView = inflater.inflate(R.layout.fragment_podcast_main, container, false);

        urls = new ArrayList();

        loFocus = (RelativeLayout) rootView.findViewById(R.id.loFocus);
        loAttualita = (RelativeLayout) rootView.findViewById(R.id.loAttualita);
        loCultura = (RelativeLayout) rootView.findViewById(R.id.loCultura);
        loMusica = (RelativeLayout) rootView.findViewById(R.id.loMusica);
        loSpettacolo = (RelativeLayout) rootView.findViewById(R.id.loSpettacolo);
        loSport = (RelativeLayout) rootView.findViewById(R.id.loSport);

        // Null means no category tree has been parsed yet, in this fragment or elsewhere, so a
        // fetch is needed.
        if(ModelsSingleton.getInstance().getCatPodcast() == null){
            // Plain concatenation with no separator added, so the slash between base and path must
            // already be in one of the two config values.
            urls.add(ModelsSingleton.getInstance().getConfig().getBase_url()+ModelsSingleton.getInstance().getConfig().getUrl_podcast());
            GestioneAsincronaRecuperoJson gestioneAsincronaRecuperoJson = new GestioneAsincronaRecuperoJson(PodcastMainFragment.this, urls, getActivity(), getActivity().getResources().getString(R.string.mess_podcast_main));
            // The running task is kept in the inherited task field; the tiles stay inert until
            // OnResponseReceiveRicerca runs.
            task = gestioneAsincronaRecuperoJson.execute(getActivity());
        }else{
            // Cached path: the tree is already in the singleton, so taps can be handled
            // immediately.
            loFocus.setOnClickListener(PodcastMainFragment.this);
            loAttualita.setOnClickListener(PodcastMainFragment.this);
            loCultura.setOnClickListener(PodcastMainFragment.this);
            loMusica.setOnClickListener(PodcastMainFragment.this);
            loSpettacolo.setOnClickListener(PodcastMainFragment.this);
            loSport.setOnClickListener(PodcastMainFragment.this);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        fragmentManager = getActivity().getSupportFragmentManager();

        // Every tap reads the second category's subcategories, so the cached tree must hold at
        // least two categories, and the second must have enough subcategories for the tile tapped
        // (five for Sport).
        List<Categoria> categorie = ModelsSingleton.getInstance().getCatPodcast().getCategoria();
        String attualiata = ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(1).getSubCategoria().get(1).getNome();
        String attualiataShare = ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(1).getSubCategoria().get(1).getCategory_share();

        if(v.getId() == loFocus.getId()) {
            String nome = categorie.get(0).getNome();
            String category_share = categorie.get(0).getCategory_share();
            // Replaces the container and records the step on the back stack as MAIN, so Back
            // restores this fragment and its view is rebuilt through the cached branch. The sub
            // fragment gets the absolute URL, built as base URL plus the category's relative url,
            // with its name and share value.
            fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, PodcastSubCategorieFragment.newInstance(ModelsSingleton.getInstance().getConfig().getBase_url()+ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(0).getUrl(), nome, category_share), "FRAG_SUB_PODCAST").commit();
        }else if(v.getId() == loAttualita.getId()) {
            String nome = ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(1).getSubCategoria().get(0).getNome();
            String category_share = ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(1).getSubCategoria().get(0).getCategory_share();
            // Tile-to-index mapping: Attualita is subcategory 0 of category 1, Cultura 1, Musica
            // 2, Spettacolo 3, Sport 4.
            fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, PodcastSubCategorieFragment.newInstance(ModelsSingleton.getInstance().getConfig().getBase_url()+ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(1).getSubCategoria().get(0).getUrl(), nome, category_share), "FRAG_SUB_PODCAST").commit();
        }else if(v.getId() == loCultura.getId()) {
            fragmentManager = getActivity().getSupportFragmentManager();
            String nome = ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(1).getSubCategoria().get(1).getNome();
            String category_share = ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(1).getSubCategoria().get(1).getCategory_share();
            fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, PodcastSubCategorieFragment.newInstance(ModelsSingleton.getInstance().getConfig().getBase_url()+ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(1).getSubCategoria().get(1).getUrl(), nome, category_share), "FRAG_SUB_PODCAST").commit();
        }else if(v.getId() == loMusica.getId()) {
            String nome = ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(1).getSubCategoria().get(2).getNome();
            String category_share = ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(1).getSubCategoria().get(2).getCategory_share();
            fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, PodcastSubCategorieFragment.newInstance(ModelsSingleton.getInstance().getConfig().getBase_url()+ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(1).getSubCategoria().get(2).getUrl(), nome, category_share), "FRAG_SUB_PODCAST").commit();
        }else if(v.getId() == loSpettacolo.getId()) {
            String nome = ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(1).getSubCategoria().get(3).getNome();
            String category_share = ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(1).getSubCategoria().get(3).getCategory_share();
            fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, PodcastSubCategorieFragment.newInstance(ModelsSingleton.getInstance().getConfig().getBase_url()+ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(1).getSubCategoria().get(3).getUrl(), nome, category_share), "FRAG_SUB_PODCAST").commit();
        }else if(v.getId() == loSport.getId()) {
            String nome = ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(1).getSubCategoria().get(4).getNome();
            String category_share = ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(1).getSubCategoria().get(4).getCategory_share();
            fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, PodcastSubCategorieFragment.newInstance(ModelsSingleton.getInstance().getConfig().getBase_url()+ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(1).getSubCategoria().get(4).getUrl(), nome, category_share), "FRAG_SUB_PODCAST").commit();
        }
    }

    @Override
    public void OnResponseReceiveRicerca(ArrayList pages) {
        // Each element is cast to String, so the task must deliver raw JSON text; a page that
        // fails to parse shows a toast and the loop moves on to the next.
        for(int i=0; i<pages.size(); i++){
            try {
                CategoriePodcastBean categoriePodcastBean = gson.fromJson((String) pages.get(i), new TypeToken<CategoriePodcastBean>() {}.getType());
                // An empty page parses to null: it fails like a malformed one
                if (categoriePodcastBean == null) throw new JsonSyntaxException("empty reply");
                // A later page that parses replaces the bean stored by an earlier one, so the last
                // good page wins.
                ModelsSingleton.getInstance().setCatPodcast(categoriePodcastBean);

                // Listeners are attached only after a successful parse, so if every page fails the
                // tiles never respond to taps.
                loFocus.setOnClickListener(this);
                loAttualita.setOnClickListener(this);
                loCultura.setOnClickListener(this);
                loMusica.setOnClickListener(this);
                loSpettacolo.setOnClickListener(this);
                loSport.setOnClickListener(this);
            } catch (JsonSyntaxException e){
                // Uses getActivity() and getResources(), which need the fragment to still be
                // attached when the reply arrives.
                Toast.makeText(getActivity(), getResources().getString(R.string.errore_recupero_json), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Implemented by the host activity to receive the toolbar title; onAttach enforces this by
     * casting the activity.
     */
    public interface OnChangeToolBar{
        public void onChangeToolBar(String title);
    }
}

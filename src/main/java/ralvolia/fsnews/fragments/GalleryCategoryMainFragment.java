package ralvolia.fsnews.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ralvolia.fsnews.R;
import ralvolia.fsnews.adapters.CardAdapterCategoryGalleryMain;
import ralvolia.fsnews.models.GalleryBean;
import ralvolia.fsnews.utils.ModelsSingleton;
import ralvolia.fsnews.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Fragment contenente la lista di categorie di gallery
 */
public class GalleryCategoryMainFragment extends AbsFragment {

    /**
     * RecyclerView che conterrà la lista delle categorie di gallery
     */
    private RecyclerView recyclerList;
    /**
     * Layout manager verticale del RecyclerView
     */
    private LinearLayoutManager layoutRecyler;

    private List<GalleryBean> galleryFinal;
    /**
     * Parser JSON
     */
    private Gson gson = new Gson();
    /**
     * Adapter per la lista delle categorie gallery
     */
    private CardAdapterCategoryGalleryMain cardadapt;
    private GalleryBean gallery;
    private boolean checkCategorie;
    /**
     * FragmentManager utilizzato per la navigazione tra i fragment
     */
    private FragmentManager fragmentManager;
    /**
     * Main layout dello slide di categoria
     */
    private View rootView;

    private ArrayList urls;
    /**
     * Interfaccia per il cambio della Toolbar
     */
    private OnChangeToolBar onChangeToolBar;

    public static GalleryCategoryMainFragment newInstance() {
        return new GalleryCategoryMainFragment();
    }

    /**
     * The hosting activity must implement OnChangeToolBar. If it does not, attaching fails with a
     * ClassCastException naming the activity.
     */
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery_main, container, false);
        // Clears the flag that SlideshowDialogFragment and GalleryFullImageFragment set, so the
        // full-screen image is no longer recorded as the current screen.
        ModelsSingleton.getInstance().checkProvenienzaFullScreen = false;
        onChangeToolBar.onChangeToolBar(getActivity().getResources().getString(R.string.toolbar_gallery));


        //recupero RecyclerView
        recyclerList = (RecyclerView) rootView.findViewById(R.id.cardList);
        // Improving performance
        recyclerList.setHasFixedSize(true);

        layoutRecyler = new LinearLayoutManager(getActivity());
        layoutRecyler.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerList.setLayoutManager(layoutRecyler);


        urls = new ArrayList();
        galleryFinal = new LinkedList<>();


        // The adapter and the click handler both read the category list from ModelsSingleton, so a
        // row position is an index into that list. The list must be loaded before this view is
        // created.
        cardadapt = new CardAdapterCategoryGalleryMain(ModelsSingleton.getInstance().getCatGallery().getCategoria());

        recyclerList.setAdapter(cardadapt);


        recyclerList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                fragmentManager = getActivity().getSupportFragmentManager();
                // The list is read again when a row is tapped. If it changed since binding, the
                // position may refer to another category or fall out of range.
                fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, GalleryMainFragment.newInstance(ModelsSingleton.getInstance().getCatGallery().getCategoria().get(position)), "FRAG_GRID_GALLERY").commit();

            }
        }));

        return rootView;
    }

    /**
     * Implemented by the host activity to set the toolbar title for this screen.
     */
    public interface OnChangeToolBar {
        void onChangeToolBar(String nameToolbar);
    }
}

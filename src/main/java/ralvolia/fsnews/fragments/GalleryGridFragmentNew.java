/*
 * Shows the thumbnails of one gallery category in a RecyclerView grid and opens a
 * SlideshowDialogFragment at the tapped image. onCreateView builds the full thumbnail URL list and
 * hands it straight to GalleryAdapter. It does no lookup in ModelsSingleton.imagesGalleryGrid and
 * starts no download task. The column count comes from the isTablet boolean resource. Taps are
 * caught by GalleryAdapter.RecyclerTouchListener, which reports the item position used to open the
 * slideshow.
 */
package ralvolia.fsnews.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.Image;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ralvolia.fsnews.R;
import ralvolia.fsnews.adapters.GalleryAdapter;
import ralvolia.fsnews.adapters.ImageAdapter;
import ralvolia.fsnews.asyncclasses.DownloadImageThumb;
import ralvolia.fsnews.models.GalleryBean;
import ralvolia.fsnews.utils.ModelsSingleton;

import java.util.ArrayList;
import java.util.List;

public class GalleryGridFragmentNew extends AbsFragment implements DownloadImageThumb.OnResponseReceiveDrawable {

    /**
     * Adapter delle miniature delle immagini FS News
     */
    private GalleryAdapter mAdapter;
    /**
     * Holds the thumbnail grid; its layout manager and adapter are set in onCreateView.
     */
    private RecyclerView recyclerView;

    private ArrayList<Image> images;

    /**
     * Set only by newInstance and not saved in arguments. An instance the system rebuilds through
     * the empty constructor has it null, and onCreateView then fails on gallery.getImages().
     */
    private GalleryBean gallery;
    private GridView gridview;
    /**
     * FragmentManager utilizzato per la navigazione tra i fragment
     */
    private FragmentManager fragmentManager;


    private int positionCategoria;
    /**
     * Main layout dello slide della lista di immagini relative alla categoria di interesse
     */
    private View rootView;
    /**
     * Interfaccia per il cambio della Toolbar
     */
    private OnChangeToolBar onChangeToolBar;

    /**
     * Textview che contiene il titolo relativo alla gallery all'interno dello slide
     */
    private TextView tvTitolo;

    private String nomeCat;

    /**
     * Crea il fragment
     *
     * @param galleryBean       indica il bean della gallery
     * @param cat               indica il nome della categoria
     * @param positionCategoria indica la posizione della categoria
     * @return l'oggetto GalleryGridFragmentNew
     */
    public static GalleryGridFragmentNew newInstance(GalleryBean galleryBean, String cat, int positionCategoria) {
        GalleryGridFragmentNew f = new GalleryGridFragmentNew();

        f.gallery = galleryBean;

        f.positionCategoria = positionCategoria;
        f.nomeCat = cat;

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casts to this class's nested OnChangeToolBar, which is a different type from the
            // interfaces of the same name in the other gallery fragments. A host lacking it gets a
            // ClassCastException that names the activity.
            onChangeToolBar = (OnChangeToolBar) activity;
        } catch (ClassCastException castException) {
            throw new ClassCastException(activity.toString() + " must implement OnChangeToolBar");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery_grid_new, container, false);
        // The title is set before the grid is built, so the toolbar shows the gallery title even
        // while thumbnails load.
        onChangeToolBar.onChangeToolBar(getActivity().getResources().getString(R.string.toolbar_gallery));
        tvTitolo = (TextView) rootView.findViewById(R.id.txtTitolo);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        ArrayList arrOfUrlPhoto = new ArrayList();
        // URLs are base_url joined to each thumb with no separator; base B and thumb a.jpg give
        // Ba.jpg. They are added in the order of gallery.getImages().
        for (int i = 0; i < gallery.getImages().size(); i++) {
            arrOfUrlPhoto.add(ModelsSingleton.getInstance().getConfig().getBase_url() + gallery.getImages().get(i).getThumb());
        }
        // Set right away, because nothing here waits on a download callback.
        tvTitolo.setText(gallery.getTipo());

        images = new ArrayList<>();
        // The adapter gets URL strings rather than drawables, in the same order as
        // gallery.getImages().
        mAdapter = new GalleryAdapter(getActivity().getApplicationContext(), arrOfUrlPhoto);

        RecyclerView.LayoutManager mLayoutManager;
        // Eight columns when isTablet is true and four otherwise. The value comes from resources,
        // so it can differ with the device configuration.
        if (getActivity().getResources().getBoolean(R.bool.isTablet))
            mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 8);
        else
            mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 4);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(mAdapter);

        // The listener is given the RecyclerView itself so that it can map a touch to an item
        // position. onLongClick is empty, so long presses do nothing.
        recyclerView.addOnItemTouchListener(new GalleryAdapter.RecyclerTouchListener(getActivity().getApplicationContext(), recyclerView, new GalleryAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("images", images);
                bundle.putInt("position", position);

                fragmentManager = getActivity().getSupportFragmentManager();
                // The position indexes both the adapter's URL list and gallery.getImages(), since
                // both come from the same loop. The slideshow receives the whole gallery plus the
                // starting index, and the "MAIN" back stack entry lets Back return to this grid.
                fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, SlideshowDialogFragment.newInstance(gallery, position), "FRAG_GALLERY_FULL_SCREEN").commit();
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        return rootView;
    }


    @Override
    public void OnResponseReceiveDrawable(List<Drawable> drawables, boolean isError) {
        if (!isError) {
            ModelsSingleton.getInstance().imagesGalleryGrid.put(nomeCat, drawables);
            gridview.setAdapter(new ImageAdapter(getActivity(), nomeCat));

            tvTitolo.setText(gallery.getTipo());

            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, GalleryFullImageFragment.newInstance(gallery, position), "FRAG_GALLERY_FULL_SCREEN").commit();
                }
            });
        } else
            Toast.makeText(getActivity(), "Impossibile recuperare il contenuto", Toast.LENGTH_SHORT).show();
    }


    /**
     * Lets the fragment set the toolbar title when its view is created.
     */
    public interface OnChangeToolBar {
        void onChangeToolBar(String nameToolbar);
    }
}

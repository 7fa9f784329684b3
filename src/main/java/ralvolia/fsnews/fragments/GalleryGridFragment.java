/*
 * Shows the thumbnails of one gallery category in a grid and opens a tapped image full screen.
 * onCreateView looks in ModelsSingleton.imagesGalleryGrid under the category name. On a hit it
 * builds the grid at once. On a miss it starts a DownloadImageThumb task, and
 * OnResponseReceiveDrawable caches the returned drawables and then builds the same grid. The cache
 * lives in the singleton, so a later visit to a category already loaded skips the download.
 */
package ralvolia.fsnews.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import ralvolia.fsnews.R;
import ralvolia.fsnews.adapters.ImageAdapter;
import ralvolia.fsnews.asyncclasses.DownloadImageThumb;
import ralvolia.fsnews.models.GalleryBean;
import ralvolia.fsnews.utils.ModelsSingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment contenente la lista di immagini relativi ad una determinata categoria di gallery
 */
public class GalleryGridFragment extends AbsFragment implements DownloadImageThumb.OnResponseReceiveDrawable {

    /**
     * Gridview contente le miniature delle immagini FS News
     */
    private GridView gridview;


    /**
     * Source of both the thumbnail URLs and the full-screen image. It is set only by newInstance
     * and not stored in arguments, so an instance the system rebuilds through the empty
     * constructor has it null and onCreateView fails.
     */
    private GalleryBean gallery;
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

    /**
     * Cache key in ModelsSingleton.imagesGalleryGrid; two categories with the same name share one
     * entry.
     */
    private String nomeCat;

    /**
     * Crea il fragment
     *
     * @param galleryBean       indica il bean della gallery
     * @param cat               indica il nome della categoria
     * @param positionCategoria indica la posizione della categoria
     * @return l'oggetto GalleryGridFragment
     */
    public static GalleryGridFragment newInstance(GalleryBean galleryBean, String cat, int positionCategoria) {
        GalleryGridFragment f = new GalleryGridFragment();

        f.gallery = galleryBean;

        f.positionCategoria = positionCategoria;
        f.nomeCat = cat;

        return f;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery_grid, container, false);
        onChangeToolBar.onChangeToolBar(getActivity().getResources().getString(R.string.toolbar_gallery));
        gridview = (GridView) rootView.findViewById(R.id.gridview);
        tvTitolo = (TextView) rootView.findViewById(R.id.txtTitolo);


        if (ModelsSingleton.getInstance().imagesGalleryGrid.get(nomeCat) == null) {

            ArrayList arrOfUrlPhoto = new ArrayList();
            // Each URL is base_url joined to the thumb with no separator; base B and thumb t.jpg
            // give Bt.jpg. The order follows gallery.getImages(), which is what lets a grid
            // position index that list later.
            for (int i = 0; i < gallery.getImages().size(); i++) {
                arrOfUrlPhoto.add(ModelsSingleton.getInstance().getConfig().getBase_url() + gallery.getImages().get(i).getThumb());
            }
            // task is the inherited field. Until the callback runs, the grid has no adapter and no
            // click listener.
            task = new DownloadImageThumb(this, arrOfUrlPhoto, getActivity(), getActivity().getResources().getString(R.string.mess_immagini_gallery));
            task.execute();
        } else {
            gridview.setAdapter(new ImageAdapter(getActivity(), nomeCat));

            tvTitolo.setText(gallery.getTipo());

            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    fragmentManager = getActivity().getSupportFragmentManager();
                    // The grid position is passed on as the index into gallery.getImages() used by
                    // GalleryFullImageFragment.
                    fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, GalleryFullImageFragment.newInstance(gallery, position), "FRAG_GALLERY_FULL_SCREEN").commit();
                }
            });
        }
        return rootView;
    }

    @Override
    public void OnResponseReceiveDrawable(List<Drawable> drawables, boolean isError) {
        if (!isError) {
            // Cached before the adapter is built, since ImageAdapter receives only nomeCat. On
            // error nothing is cached, so the next creation of the view tries the download again.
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
     * Lets the fragment set the toolbar title. It is called first thing in onCreateView, before
     * any image loading.
     */
    public interface OnChangeToolBar {
        void onChangeToolBar(String nameToolbar);
    }
}

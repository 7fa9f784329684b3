package ralvolia.fsnews.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ralvolia.fsnews.R;
import ralvolia.fsnews.asyncclasses.DownloadImageTask;
import ralvolia.fsnews.models.GalleryBean;
import ralvolia.fsnews.utils.ModelsSingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment relativo alla grandezza massima di un'immagine presa dalla gallery FS News
 */
public class GalleryFullImageFragment extends AbsFragment implements DownloadImageTask.OnResponseReceiveDrawable {
    /**
     * Immagine visualizzata a schermo intero
     */
    private ImageView imgFullScreen;
    /**
     * Contenitore di titolo e descrizione relativa all'immagine
     */
    private LinearLayout loDidascalia;
    /**
     * Textview che contiene il titolo relativo all'immagine a schermo intero
     */
    private TextView titoloDidascalia;
    /**
     * Textview che contiene la descrizione relativa all'immagine a schermo intero
     */
    private TextView descrDidascalia;
    /**
     * Main layout dello slide di grandezza massima dell'immagine
     */
    private View rootView;

    private GalleryBean imageGallery;

    /**
     * Posizione corrente all'interno della gallery relativa all'immagine presa dalla gallery FS News
     */
    private int position;

    public GalleryFullImageFragment() {
    }

    /**
     * pos must be a valid index into the images of imageGalleryBean. Both onCreateView and the
     * download callback index with it.
     */
    public static GalleryFullImageFragment newInstance(GalleryBean imageGalleryBean, int pos) {
        GalleryFullImageFragment f = new GalleryFullImageFragment();

        f.imageGallery = imageGalleryBean;
        f.position = pos;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery_full_image, container, false);
        // Records that the full-screen image is showing. GalleryCategoryMainFragment clears it
        // again.
        ModelsSingleton.getInstance().checkProvenienzaFullScreen = true;
        imgFullScreen = (ImageView) rootView.findViewById(R.id.imgFullScreen);
        loDidascalia = (LinearLayout) rootView.findViewById(R.id.loDidascalia);
        titoloDidascalia = (TextView) rootView.findViewById(R.id.txtTitolo);
        descrDidascalia = (TextView) rootView.findViewById(R.id.txtDescrizione);
        // The caption panel is drawn at 70% opacity over the image.
        loDidascalia.setAlpha(0.7F);
        ArrayList url = new ArrayList();
        // The image href is relative and is appended to the configured base URL, giving a
        // one-element list for the download task.
        url.add(ModelsSingleton.getInstance().getConfig().getBase_url() + imageGallery.getImages().get(position).getHref());
        task = new DownloadImageTask(this, url, getActivity(), getActivity().getResources().getString(R.string.mess_immagine_fullscreen_gallery));
        task.execute();
        return rootView;
    }


    /**
     * Only the first drawable is used, matching the single URL requested. Captions are filled only
     * on success. On error the image stays empty and a toast is shown.
     */
    @Override
    public void OnResponseReceiveDrawable(List<Drawable> drawables, boolean isError) {
        if (!isError) {
            imgFullScreen.setImageDrawable(drawables.get(0));
            titoloDidascalia.setText(imageGallery.getImages().get(position).getTitolo());
            descrDidascalia.setText(imageGallery.getImages().get(position).getDidascalia());
        } else
            Toast.makeText(getActivity(), "Impossibile recuperare il contenuto", Toast.LENGTH_SHORT).show();
    }

}

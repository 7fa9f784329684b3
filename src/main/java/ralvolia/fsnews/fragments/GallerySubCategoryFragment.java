/*
 * Shows the items of a single gallery as a vertical list, either as video cards or as text cards
 * according to the type given at creation. Item thumbnails are downloaded through
 * DownloadImageThumb unless ModelsSingleton already holds images under the gallery's name, and the
 * adapter is built once the images are available. Taps open GalleryTextsFragment for text items or
 * VideoPlayerActivity for video items. The list is set up in onCreateView and the tap handler in
 * onViewCreated, so the view must exist before onViewCreated runs.
 */
package ralvolia.fsnews.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ralvolia.fsnews.R;
import ralvolia.fsnews.activities.VideoPlayerActivity;
import ralvolia.fsnews.adapters.CardAdapterSubCategory;
import ralvolia.fsnews.adapters.CardAdapterTextCategory;
import ralvolia.fsnews.asyncclasses.DownloadImageThumb;
import ralvolia.fsnews.models.GalleryBean;
import ralvolia.fsnews.utils.ModelsSingleton;
import ralvolia.fsnews.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class GallerySubCategoryFragment extends AbsFragment implements DownloadImageThumb.OnResponseReceiveDrawable {

    private GalleryBean gallery;
    /**
     * Key for the sub-category image cache in ModelsSingleton and the name passed to the adapters.
     */
    private String nomeCat;
    /**
     * Expected to be "VIDEOS" or "TEXT"; any other value builds no adapter and makes taps do
     * nothing.
     */
    private String type;

    private OnChangeToolBar onChangeToolBar;

    private View rootView;
    private FragmentManager fragmentManager;

    private RecyclerView recyclerList;
    private LinearLayoutManager layoutRecyler;
    private CardAdapterSubCategory cardadaptImage;
    private CardAdapterTextCategory cardadaptText;

    private boolean checkCategorie;
    private ArrayList urls;

    private Gson gson = new Gson();

    /**
     * gallery and type must be non-null because onCreateView and the tap handler read them without
     * checks.
     */
    public static GallerySubCategoryFragment newInstance(GalleryBean gallery, String nome, String type) {
        GallerySubCategoryFragment fragment = new GallerySubCategoryFragment();
        fragment.gallery = gallery;
        fragment.nomeCat = nome;
        fragment.type = type;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnChangeToolBar; otherwise attaching fails with a
        // message naming it.
        try {
            onChangeToolBar = (OnChangeToolBar) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnChangeToolBar");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_gallery_main, container, false);

        // Clears the shared full-screen flag and sets the gallery toolbar title each time this
        // list is shown.
        ModelsSingleton.getInstance().checkProvenienzaFullScreen = false;
        onChangeToolBar.onChangeToolBar(getActivity().getResources().getString(R.string.toolbar_gallery));

        recyclerList = rootView.findViewById(R.id.cardList);
        recyclerList.setHasFixedSize(true);
        layoutRecyler = new LinearLayoutManager(getActivity());
        layoutRecyler.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerList.setLayoutManager(layoutRecyler);

        urls = new ArrayList();
        // Images are downloaded when the whole cache map is missing or when it has no entry for
        // nomeCat; only an existing entry skips the download.
        if(ModelsSingleton.getInstance().getImagesGallerySubCategory() == null){
            try {
                // One thumbnail URL per item, made from the configured base URL plus the item's
                // thumb path, so a gallery with three items starts three downloads in item order.
                for(int i=0;i<gallery.getImages().size(); i++){
                    urls.add(ModelsSingleton.getInstance().getConfig().getBase_url() + gallery.getImages().get(i).getThumb());
                }
                task = new DownloadImageThumb(GallerySubCategoryFragment.this, urls, getActivity(), getActivity().getResources().getString(R.string.mess_immagini_gallery)).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            if (ModelsSingleton.getInstance().getImagesGallerySubCategory().get(nomeCat) == null){
                try {
                    for(int i=0;i<gallery.getImages().size(); i++){
                        urls.add(ModelsSingleton.getInstance().getConfig().getBase_url() + gallery.getImages().get(i).getThumb());
                    }
                    task = new DownloadImageThumb(GallerySubCategoryFragment.this, urls, getActivity(), getActivity().getResources().getString(R.string.mess_immagini_gallery)).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // Cached path: the adapter for the type is built at once with the stored images.
                if(type.equals("VIDEOS")){
                    cardadaptImage = new CardAdapterSubCategory(gallery, nomeCat);
                    recyclerList.setAdapter(cardadaptImage);
                }else if(type.equals("TEXT")){
                    cardadaptText = new CardAdapterTextCategory(gallery, nomeCat);
                    recyclerList.setAdapter(cardadaptText);
                }
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered on every view creation, whether the list came from the cache or is still
        // downloading, so taps work once the adapter is set.
        recyclerList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (type.equals("TEXT")) {
                    fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction().addToBackStack("MAIN")
                            .replace(R.id.container, GalleryTextsFragment.newInstance(gallery, position), "FRAG_TEXT_GALLERY")
                            .commit();

                }
                if (type.equals("VIDEOS")) {
                    // Below Lollipop (API 21), radio, news bulletin and weather playback are
                    // stopped, both players reset and their playing flags and last-played names
                    // cleared before the video starts.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        ModelsSingleton.getInstance().stopRadio();
                        ModelsSingleton.getInstance().stopNotiziario();
                        ModelsSingleton.getInstance().stopMeteo();
                        ModelsSingleton.getInstance().media.reset();
                        ModelsSingleton.getInstance().mediaMeteo.reset();
                        ModelsSingleton.getInstance().NotiziarioOld = "";
                        ModelsSingleton.getInstance().meteoOld = "";
                        ModelsSingleton.getInstance().isPlayingNotiziario = false;
                        ModelsSingleton.getInstance().isPlayingMeteo = false;
                        ModelsSingleton.getInstance().isPlaying = false;
                    }
                    Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
                    // The player receives the href of the tapped item under the "videoUrl" key.
                    i.putExtra("videoUrl",gallery.getImages().get(position).getHref());
                    getActivity().startActivity(i);
                }
            }
        }));
    }

    @Override
    public void OnResponseReceiveDrawable(List<Drawable> response, boolean errorsImages) {
        // On success the images are cached under nomeCat so a later visit takes the cached path,
        // then the adapter for the type is set.
        if(!errorsImages){
            ModelsSingleton.getInstance().setImagesGallerySubCategory(nomeCat, response);
            if(type.equals("VIDEOS")){
                cardadaptImage = new CardAdapterSubCategory(gallery, nomeCat);
                recyclerList.setAdapter(cardadaptImage);
            }else if(type.equals("TEXT")){
                cardadaptText = new CardAdapterTextCategory(gallery, nomeCat);
                recyclerList.setAdapter(cardadaptText);
            }
            // Adds a tap handler that only handles TEXT items by opening the text screen for the
            // tapped position.
            recyclerList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    if(type.equals("TEXT")){
                        fragmentManager = getActivity().getSupportFragmentManager();
                        fragmentManager.beginTransaction().addToBackStack("MAIN")
                                .replace(R.id.container, GalleryTextsFragment.newInstance(gallery, position), "FRAG_TEXT_GALLERY")
                                .commit();
                    }
                }
            }));
        }else{
            // Shown when any thumbnail failed; nothing is cached and no adapter is set.
            Toast.makeText(getActivity(), "Impossibile recuperare il contenuto", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Host activities implement this so the fragment can set the toolbar title.
     */
    public  interface OnChangeToolBar{
        public void onChangeToolBar(String title);
    }

}

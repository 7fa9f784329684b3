/*
 * Shows one news category as a vertical list of gallery cards, one card per sub-category, and
 * opens the matching detail screen when a card is tapped. On first show it fetches the JSON of
 * every sub-category; OnResponseReceiveRicerca parses the replies and caches them in
 * ModelsSingleton under the category name, then starts a download of one cover thumbnail per
 * gallery. OnResponseReceiveDrawable caches those images, builds the adapter and attaches the tap
 * handler. If the category's galleries are already cached, onCreateView builds the list straight
 * from the cache. In both cases a tap looks up the card's type in the configured sub-categories to
 * pick the next screen.
 */
package ralvolia.fsnews.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ralvolia.fsnews.R;
import ralvolia.fsnews.adapters.CardAdapterGalleryMain;
import ralvolia.fsnews.asyncclasses.DownloadImageThumb;
import ralvolia.fsnews.asyncclasses.GestioneAsincronaRecuperoJson;
import ralvolia.fsnews.models.Categoria;
import ralvolia.fsnews.models.GalleryBean;
import ralvolia.fsnews.models.SottocategorieBean;
import ralvolia.fsnews.models.SubCategoria;
import ralvolia.fsnews.utils.ModelsSingleton;
import ralvolia.fsnews.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Both callbacks fire in order for one load: the JSON callback starts the thumbnail download whose
 * callback then fills the list.
 */
public class GalleryMainFragment extends AbsFragment implements GestioneAsincronaRecuperoJson.OnResponseReceiveRicerca, DownloadImageThumb.OnResponseReceiveDrawable {

    /**
     * Set in onAttach and used in onCreateView, so the host activity must implement
     * OnChangeToolBar before the view is built.
     */
    private OnChangeToolBar onChangeToolBar;

    private View rootView;
    private FragmentManager fragmentManager;

    private RecyclerView recyclerList;
    private LinearLayoutManager layoutRecyler;
    private CardAdapterGalleryMain cardadapt;

    /**
     * Becomes true as soon as any sub-category reply fails to parse, and then stops both the
     * caching and the thumbnail download.
     */
    private boolean checkCategorie;
    private GalleryBean gallery;
    /**
     * Parsed galleries in the same order as subCategorias, so list index, adapter position and
     * sub-category index all refer to the same entry.
     */
    private List<GalleryBean> galleryFinal;
    private ArrayList urls;
    private List<SubCategoria> subCategorias ;

    private Categoria categoria;
    private Gson gson = new Gson();

    /**
     * categoria must be non-null, since its sub-category list is read right here; both values are
     * stored on the instance for onCreateView and the callbacks.
     */
    public static GalleryMainFragment newInstance(Categoria categoria) {
        GalleryMainFragment fragment = new GalleryMainFragment();
        fragment.subCategorias = categoria.getSubCategoria();
        fragment.categoria = categoria;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast fails fast with a message naming the activity when it does not implement the
        // toolbar callback.
        try {
            onChangeToolBar = (OnChangeToolBar) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnChangeToolBar");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_gallery_main, container, false);

        // Clears the shared full-screen flag each time this list is shown.
        ModelsSingleton.getInstance().checkProvenienzaFullScreen = false;
        onChangeToolBar.onChangeToolBar(getActivity().getResources().getString(R.string.toolbar_gallery));

        recyclerList = rootView.findViewById(R.id.cardList);
        recyclerList.setHasFixedSize(true);
        layoutRecyler = new LinearLayoutManager(getActivity());
        layoutRecyler.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerList.setLayoutManager(layoutRecyler);

        urls = new ArrayList();
        galleryFinal = new LinkedList<>();
        // Uses the cache only when both the gallery map and the cover image map exist and the
        // gallery map holds an entry for this category name; otherwise the else branch fetches
        // everything again.
        if(ModelsSingleton.getInstance().getGallery() != null && ModelsSingleton.getInstance().getImagesGalleryMain() != null) {
            if (ModelsSingleton.getInstance().getGallery().get(categoria.getNome()) == null){
                try {
                    // URLs are added in sub-category order, which is the order
                    // OnResponseReceiveRicerca relies on when it pairs reply i with sub-category
                    // i.
                    for(int i=0;i<subCategorias.size(); i++){
                        urls.add(subCategorias.get(i).getUrl());
                    }
                    // Starts the JSON fetch with a progress message and stores the running task in
                    // the inherited task field; failures in setting it up are only printed,
                    // leaving the list empty.
                    task = new GestioneAsincronaRecuperoJson(GalleryMainFragment.this, urls, getActivity(), getActivity().getResources().getString(R.string.mess_gallery)).execute(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // Cached path: the adapter is fed the galleries stored for this category, so no
                // network request is made.
                cardadapt = new CardAdapterGalleryMain(ModelsSingleton.getInstance().getGallery().get(categoria.getNome()), categoria.getNome());
                recyclerList.setAdapter(cardadapt);
                recyclerList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // The card's tipo is compared case-insensitively with each configured
                        // sub-category name, for example "Foto" matches "FOTO", and the first
                        // match's type is used; with no match tipo stays empty.
                        String tipo = "";
                        for(SottocategorieBean temp : ModelsSingleton.getInstance().getConfig().getSottocategorie()){
                            if(ModelsSingleton.getInstance().getGallery().get(categoria.getNome()).get(position).getTipo().toUpperCase().equals(temp.getNome().toUpperCase())){
                                tipo = temp.getType();
                                break;
                            }
                        }
                        // An empty or unknown type matches no case, so the tap does nothing; each
                        // known case replaces the container and pushes the change on the back
                        // stack under "MAIN".
                        switch (tipo.toUpperCase()){
                            case "IMAGES":
                                fragmentManager = getActivity().getSupportFragmentManager();
                                fragmentManager.beginTransaction().addToBackStack("MAIN")
                                        .replace(R.id.container, GalleryGridFragmentNew.newInstance(ModelsSingleton.getInstance().getGallery().get(categoria.getNome()).get(position), categoria.getNome(), position), "FRAG_GRID_GALLERY")
                                        .commit();
                                break;
                            // The title given to the video list is the sub-category name at the
                            // same position, which holds only while the gallery list and the
                            // sub-category list share their order.
                            case "VIDEOS":
                                fragmentManager = getActivity().getSupportFragmentManager();
                                fragmentManager.beginTransaction().addToBackStack("MAIN")
                                        .replace(R.id.container, GallerySubCategoryFragment.newInstance(ModelsSingleton.getInstance().getGallery().get(categoria.getNome()).get(position), categoria.getSubCategoria().get(position).getNome(), "VIDEOS"), "FRAG_GRID_GALLERY")
                                        .commit();
                                break;
                            // Text lists are given the category name rather than the sub-category
                            // name.
                            case "TEXT":
                                fragmentManager = getActivity().getSupportFragmentManager();
                                fragmentManager.beginTransaction().addToBackStack("MAIN")
                                        .replace(R.id.container, GallerySubCategoryFragment.newInstance(ModelsSingleton.getInstance().getGallery().get(categoria.getNome()).get(position), categoria.getNome(), "TEXT"), "FRAG_GRID_GALLERY")
                                        .commit();
                                break;
                        }
                    }
                }));
            }
        }else{
            try {
                for(int i=0;i<subCategorias.size(); i++){
                    urls.add(subCategorias.get(i).getUrl());
                }
                task = new GestioneAsincronaRecuperoJson(GalleryMainFragment.this, urls, getActivity(), getActivity().getResources().getString(R.string.mess_gallery)).execute(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rootView;
    }

    @Override
    public void OnResponseReceiveRicerca(ArrayList response) {
        // Reply i is paired with subCategorias.get(i), so the replies must come back in the order
        // the URLs were sent.
        for(int i=0; i<response.size(); i++){
            try{
                gallery = gson.fromJson((String) response.get(i), new TypeToken<GalleryBean>() {}.getType());
                // An empty reply parses to null: it fails like a malformed one
                if (gallery == null) throw new JsonSyntaxException("empty reply");
                // Tags the gallery with its sub-category name, which the tap handler later matches
                // against the configured sub-categories.
                gallery.setTipo(subCategorias.get(i).getNome());
                galleryFinal.add(gallery);
            }catch (JsonSyntaxException e){
                checkCategorie = true;
            }
        }

        // Only a fully parsed set of replies is cached; one bad reply leaves the cache untouched
        // and shows an error toast instead.
        if(!checkCategorie){
            ModelsSingleton.getInstance().setGallery(categoria.getNome(), galleryFinal);
            ArrayList cover = new ArrayList();
            for(int i=0; i<galleryFinal.size(); i++){
                // Each cover URL is the configured base URL followed by the thumb path of the
                // gallery's first image, so every gallery needs at least one image; base "B" and
                // thumb "t.jpg" give "Bt.jpg".
                cover.add(ModelsSingleton.getInstance().getConfig().getBase_url() + galleryFinal.get(i).getImages().get(0).getThumb());
            }
            // Downloads the covers with a progress message; the result arrives in
            // OnResponseReceiveDrawable.
            task = new DownloadImageThumb(GalleryMainFragment.this, cover, getActivity(), getActivity().getResources().getString(R.string.mess_immagini_gallery)).execute();

        }else{
            Toast.makeText(getActivity(), getResources().getString(R.string.errore_recupero_json), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnResponseReceiveDrawable(List<Drawable> response, boolean errorsImages) {
        // The drawables are cached and the list built only when every cover downloaded; otherwise
        // a toast is shown and the list stays empty.
        if(!errorsImages){
            ModelsSingleton.getInstance().setImagesGalleryMain(categoria.getNome(), response);
            cardadapt = new CardAdapterGalleryMain(galleryFinal, categoria.getNome());
            recyclerList.setAdapter(cardadapt);
            recyclerList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    String tipo = "";
                    for(SottocategorieBean temp : ModelsSingleton.getInstance().getConfig().getSottocategorie()){
                        // Same type lookup as the cached path, but it reads galleryFinal directly
                        // since that list was just filled.
                        if(galleryFinal.get(position).getTipo().toUpperCase().equals(temp.getNome().toUpperCase())){
                            tipo = temp.getType();
                            break;
                        }
                    }
                    switch (tipo.toUpperCase()){
                        case "IMAGES":
                            fragmentManager = getActivity().getSupportFragmentManager();
                            fragmentManager.beginTransaction().addToBackStack("MAIN")
                                    .replace(R.id.container, GalleryGridFragmentNew.newInstance(galleryFinal.get(position), categoria.getNome(), position), "FRAG_GRID_GALLERY")
                                    .commit();
                            break;
                        case "VIDEOS":
                            fragmentManager = getActivity().getSupportFragmentManager();
                            fragmentManager.beginTransaction().addToBackStack("MAIN")
                                    .replace(R.id.container, GallerySubCategoryFragment.newInstance(galleryFinal.get(position), categoria.getSubCategoria().get(position).getNome(), "VIDEOS"), "FRAG_GRID_GALLERY")
                                    .commit();
                            break;
                        case "TEXT":
                            fragmentManager = getActivity().getSupportFragmentManager();
                            fragmentManager.beginTransaction().addToBackStack("MAIN")
                                    .replace(R.id.container, GallerySubCategoryFragment.newInstance(galleryFinal.get(position), categoria.getNome(), "TEXT"), "FRAG_GRID_GALLERY")
                                    .commit();
                            break;
                    }
                }
            }));
        }else{
            // Shown when the cover download reports errors; nothing is cached in that case.
            Toast.makeText(getActivity(), "Impossibile recuperare il contenuto", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Host activities implement this so a fragment can set the toolbar title.
     */
    public  interface OnChangeToolBar{
        public void onChangeToolBar(String title);
    }
}

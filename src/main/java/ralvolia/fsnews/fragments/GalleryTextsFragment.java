package ralvolia.fsnews.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ralvolia.fsnews.R;
import ralvolia.fsnews.models.GalleryBean;

/**
 * Shows the title and caption of one item of a GalleryBean.
 */
public class GalleryTextsFragment extends Fragment {

    private GalleryBean gallery;
    private int position;

    private TextView tvTitolo;
    private TextView tvTesto;

    /**
     * gallery and position go in the arguments, which the system keeps when it recreates the
     * fragment. position must be a valid index into gallery.getImages(), or the lookups in
     * onCreateView throw.
     */
    public static GalleryTextsFragment newInstance(GalleryBean gallery, int position) {
        GalleryTextsFragment fragment = new GalleryTextsFragment();
        Bundle args = new Bundle();
        args.putSerializable("gallery", gallery);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_gallery_texts, container, false);
        tvTitolo = v.findViewById(R.id.tvTitolo);
        tvTesto = v.findViewById(R.id.tvTesto);

        gallery = (GalleryBean) getArguments().getSerializable("gallery");
        position = getArguments().getInt("position");
        // Both texts come from the same item: getTitolo for the title, getDidascalia for the body.
        tvTitolo.setText(gallery.getImages().get(position).getTitolo());
        tvTesto.setText(gallery.getImages().get(position).getDidascalia());

        return v;
    }

}

/*
 * Shows the images of one GalleryBean as card_gallery_main cards. Each card's title comes from its
 * Images entry, and its thumbnail is a drawable from ModelsSingleton's getImagesGallerySubCategory
 * map. That map is looked up by the nome key given to the constructor and then by the same row
 * index. The drawable list stored under nome must therefore be at least as long as the bean's
 * image list, and in the same order. Each new card view plays the slide_up animation.
 */
package ralvolia.fsnews.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ralvolia.fsnews.R;
import ralvolia.fsnews.models.GalleryBean;
import ralvolia.fsnews.models.Images;
import ralvolia.fsnews.utils.ModelsSingleton;


public class CardAdapterSubCategory extends RecyclerView.Adapter<CardAdapterSubCategory.CardViewHolder> {

    public ImageView imgThumbnail;
    private GalleryBean cardList;
    private LinearLayout loCard;
    private TextView txtTitolo, txtSottoTitolo, txtNumFoto;
    private String nome;

    public CardAdapterSubCategory(GalleryBean cardList, String nome) {
        this.nome = nome;
        this.cardList = cardList;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_gallery_main, viewGroup, false);
        // The animation runs only when a holder is created, not on every bind, so recycled rows do
        // not slide in again.
        view.startAnimation(AnimationUtils.loadAnimation(viewGroup.getContext(), R.anim.slide_up));
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder cardViewHolder, final int i) {

        Images images = cardList.getImages().get(i);
        // Any exception is printed and binding stops at that step. Fields set earlier stay set: a
        // missing map entry fails at the thumbnail after the text and visibility have been
        // applied.
        try {
            cardViewHolder.txtTitolo.setText(images.getTitolo());
            // The layout is shared with other card types. Every bind resets the subtitle, hides
            // the photo count and button, and shows the play background, so recycled views never
            // keep other settings.
            cardViewHolder.txtSottoTitolo.setText("");
            cardViewHolder.txtNumFoto.setVisibility(View.GONE);
            cardViewHolder.btnApprofondisci.setVisibility(View.GONE);
            cardViewHolder.play_background.setVisibility(View.VISIBLE);
            // get(nome) gives null for an unknown key, and get(i) needs a drawable at this index.
            // Either failure is caught by the catch below.
            cardViewHolder.imgThumb.setImageDrawable(ModelsSingleton.getInstance().getImagesGallerySubCategory().get(nome).get(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The bean's image list sets the row count and must be non-null.
        return cardList.getImages().size();
    }

    /**
     * A static class, because it holds only view references and needs nothing from the adapter.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {

        protected TextView txtTitolo, txtSottoTitolo, txtNumFoto;
        protected ImageView imgThumb, btnApprofondisci, play_background;

        public CardViewHolder(final View itemView) {
            super(itemView);
            txtTitolo = itemView.findViewById(R.id.txtTitolo);
            txtSottoTitolo = itemView.findViewById(R.id.txtSottoTitolo);
            txtNumFoto = itemView.findViewById(R.id.txtNumFoto);
            imgThumb = itemView.findViewById(R.id.thumbnail);
            btnApprofondisci = itemView.findViewById(R.id.btnApprofondisci);
            play_background = itemView.findViewById(R.id.play_background);
        }
    }
}

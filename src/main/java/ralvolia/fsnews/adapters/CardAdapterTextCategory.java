/*
 * Shows one GalleryBean's images as text-only cards, using the same card_gallery_main layout as
 * the image cards. Each card shows its Images entry's title and caption. The photo count, the
 * button and the thumbnail are hidden. The row count is the size of the bean's image list, and
 * each new card view plays the slide_up animation.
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

public class CardAdapterTextCategory extends RecyclerView.Adapter<CardAdapterTextCategory.CardViewHolder> {
    public ImageView imgThumbnail;
    private GalleryBean cardList;
    private LinearLayout loCard;
    private TextView txtTitolo, txtSottoTitolo, txtNumFoto;
    private String nome;

    public CardAdapterTextCategory(GalleryBean cardList, String nome) {
        this.nome = nome;
        this.cardList = cardList;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_gallery_main, viewGroup, false);
        // Runs once per created holder. Rebinding a recycled view does not replay it.
        view.startAnimation(AnimationUtils.loadAnimation(viewGroup.getContext(), R.anim.slide_up));
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder cardViewHolder, final int i) {

        Images images = cardList.getImages().get(i);
        // An exception from any setter is printed. Steps before the failing one keep their effect.
        try {
            cardViewHolder.txtTitolo.setText(images.getTitolo());
            // The subtitle slot holds the image caption, where the image-card adapter clears it.
            cardViewHolder.txtSottoTitolo.setText(images.getDidascalia());
            cardViewHolder.txtNumFoto.setVisibility(View.GONE);
            cardViewHolder.btnApprofondisci.setVisibility(View.GONE);
            // Hiding the thumbnail makes the card text-only. This holder never looks up
            // play_background, so that view keeps whatever the layout gives it.
            cardViewHolder.imgThumb.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The bean and its image list must be non-null, or layout throws here.
        return cardList.getImages().size();
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {

        protected TextView txtTitolo, txtSottoTitolo, txtNumFoto;
        protected ImageView imgThumb, btnApprofondisci;

        public CardViewHolder(final View itemView) {
            super(itemView);
            txtTitolo = itemView.findViewById(R.id.txtTitolo);
            txtSottoTitolo = itemView.findViewById(R.id.txtSottoTitolo);
            txtNumFoto = itemView.findViewById(R.id.txtNumFoto);
            imgThumb = itemView.findViewById(R.id.thumbnail);
            btnApprofondisci = itemView.findViewById(R.id.btnApprofondisci);
        }
    }
}

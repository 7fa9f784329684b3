/*
 * RecyclerView adapter that shows Categoria items as cards, with only each item's name in the
 * title. It inflates the same card_gallery_main layout as the gallery adapter but hides that
 * layout's thumbnail and button. The adapter keeps the list reference it was given, so changes to
 * that list show only after the adapter is notified.
 */
package ralvolia.fsnews.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ralvolia.fsnews.R;
import ralvolia.fsnews.models.Categoria;

import java.util.List;

public class CardAdapterCategoryGalleryMain extends RecyclerView.Adapter<CardAdapterCategoryGalleryMain.CardViewHolder> {
    private List<Categoria> cardList;

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        protected TextView txtTitolo;
        protected TextView txtSottoTitolo;
        protected TextView txtNumFoto;
        protected ImageView imgThumb;
        protected ImageView btnApprofondisci;

        public CardViewHolder(View v) {
            super(v);
            txtTitolo = (TextView) v.findViewById(R.id.txtTitolo);
            txtSottoTitolo = (TextView) v.findViewById(R.id.txtSottoTitolo);
            txtNumFoto = (TextView) v.findViewById(R.id.txtNumFoto);
            imgThumb = (ImageView) v.findViewById(R.id.thumbnail);
            btnApprofondisci = (ImageView) v.findViewById(R.id.btnApprofondisci);
        }
    }

    public CardAdapterCategoryGalleryMain(List<Categoria> cardList) {
        this.cardList = cardList;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_gallery_main, viewGroup, false);
        // The slide_up animation runs only when a new view is created, so views that are recycled
        // for later positions appear without it.
        itemView.startAnimation( AnimationUtils.loadAnimation(viewGroup.getContext(), R.anim.slide_up) );
        return new CardViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(CardViewHolder viewHolder, int i) {

        final Categoria f = cardList.get(i);

        try {
            viewHolder.txtTitolo.setText(f.getNome());
            // The thumbnail and button are hidden on every bind. The subtitle and photo count are
            // never set, so they keep the layout's own text.
            viewHolder.imgThumb.setVisibility(View.GONE);
            viewHolder.btnApprofondisci.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null, because size() is called on it without a check.
        return cardList.size();
    }

}

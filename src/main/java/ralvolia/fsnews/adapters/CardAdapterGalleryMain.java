/*
 * RecyclerView adapter that shows GalleryBean items as cards with a type title, a photo count and
 * a thumbnail. Thumbnails are not loaded here. They are read from ModelsSingleton's
 * imagesGalleryMain, first by the name given to the constructor and then by list position. That
 * entry must therefore already hold one drawable per item, in the same order as cardList.
 */
package ralvolia.fsnews.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ralvolia.fsnews.R;
import ralvolia.fsnews.models.GalleryBean;
import ralvolia.fsnews.utils.ModelsSingleton;

import java.util.List;

public class CardAdapterGalleryMain extends RecyclerView.Adapter<CardAdapterGalleryMain.CardViewHolder> {
    private List<GalleryBean> cardList;

    public ImageView imgThumbnail;
    private TextView txtTitolo;
    private TextView txtSottoTitolo;
    private TextView txtNumFoto;
    private LinearLayout loCard;

    private String nome;

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        protected TextView txtTitolo;
        protected TextView txtSottoTitolo;
        protected TextView txtNumFoto;
        protected ImageView imgThumb;

        public CardViewHolder(View v) {
            super(v);
            txtTitolo = (TextView) v.findViewById(R.id.txtTitolo);
            txtSottoTitolo = (TextView) v.findViewById(R.id.txtSottoTitolo);
            txtNumFoto = (TextView) v.findViewById(R.id.txtNumFoto);
            imgThumb = (ImageView) v.findViewById(R.id.thumbnail);
        }
    }

    public CardAdapterGalleryMain(List<GalleryBean> cardList, String name) {

        this.nome = name;
        this.cardList = cardList;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_gallery_main, viewGroup, false);
        // The animation starts only for newly created views, not for recycled ones that are bound
        // again.
        itemView.startAnimation( AnimationUtils.loadAnimation(viewGroup.getContext(), R.anim.slide_up) );
        return new CardViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(CardViewHolder viewHolder, int i) {

        final GalleryBean f = cardList.get(i);

        try {
            viewHolder.txtTitolo.setText(f.getTipo());
            // The subtitle is cleared on purpose so that a recycled card never shows text from an
            // earlier row.
            viewHolder.txtSottoTitolo.setText("");
            // The count is the size of the item's image list; for example, a gallery with 12
            // images shows 12.
            viewHolder.txtNumFoto.setText(Integer.toString(f.getImages().size()));
            // If this lookup or an earlier step throws, the exception is printed and the rest of
            // the bind is skipped, so the recycled card keeps its previous image.
            viewHolder.imgThumb.setImageDrawable(ModelsSingleton.getInstance().imagesGalleryMain.get(nome).get(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return cardList.size();
    }

}

/*
 * Shows a ranked list of Records as card_top_ten rows. Each title is split on dashes into a main
 * line and a second line, and the rank image comes from the record's order value. The list order
 * decides row position, while getOrder alone picks the number icon. Each new card view plays the
 * slide_up animation.
 */
package ralvolia.fsnews.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ralvolia.fsnews.R;
import ralvolia.fsnews.models.Records;

import java.util.List;

public class CardAdapterTopTen extends RecyclerView.Adapter<CardAdapterTopTen.CardViewHolder> {

    private List<Records> cardList;
    private TextView txtTitoloNotizia, txtCittaEdata;

    public CardAdapterTopTen(List<Records> cardList) {
        this.cardList = cardList;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_top_ten, viewGroup, false);
        // The slide-in runs when a holder is created, not when it is rebound.
        view.startAnimation(AnimationUtils.loadAnimation(viewGroup.getContext(), R.anim.slide_up));
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder cardViewHolder, final int i) {

        Records records = cardList.get(i);
        // Titles are expected as "title - label". For "Song - Artist" the row shows "Song" and
        // "Artist". Only the first two dash-separated parts are used, so "A - B - C" shows "A" and
        // "B". A title with no dash is shown whole, with an empty label.
        String[] str = records.getTitolo().split("-");
        cardViewHolder.titoloTopTen.setText(str[0].trim());
        // The trims remove the spaces around the dash: "Song - Artist" splits into "Song " and "
        // Artist". Any hyphen splits, so "Jay-Z - Song" shows "Jay" and "Z". split drops trailing
        // empty parts, so "Song -" gives one part and an empty label, while "-Artist" gives an
        // empty title and "Artist". getTitolo must be non-null.
        cardViewHolder.topTen.setText(str.length > 1 ? str[1].trim() : "");

        // Only orders 1 to 10 set an image. Any other value leaves the image the recycled view or
        // the layout already had.
        switch (records.getOrder()){
            case 1:
                cardViewHolder.numTopTen.setImageResource(R.drawable.ico_1);
                break;
            case 2:
                cardViewHolder.numTopTen.setImageResource(R.drawable.ico_2);
                break;
            case 3:
                cardViewHolder.numTopTen.setImageResource(R.drawable.ico_3);
                break;
            case 4:
                cardViewHolder.numTopTen.setImageResource(R.drawable.ico_4);
                break;
            case 5:
                cardViewHolder.numTopTen.setImageResource(R.drawable.ico_5);
                break;
            case 6:
                cardViewHolder.numTopTen.setImageResource(R.drawable.ico_6);
                break;
            case 7:
                cardViewHolder.numTopTen.setImageResource(R.drawable.ico_7);
                break;
            case 8:
                cardViewHolder.numTopTen.setImageResource(R.drawable.ico_8);
                break;
            case 9:
                cardViewHolder.numTopTen.setImageResource(R.drawable.ico_9);
                break;
            case 10:
                cardViewHolder.numTopTen.setImageResource(R.drawable.ico_10);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // The list is used without a null check, so it must be non-null.
        return cardList.size();
    }

    /**
     * A static holder that keeps the three views found once per inflated card.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {

        protected TextView titoloTopTen, topTen;
        protected ImageView numTopTen;

        public CardViewHolder(final View itemView) {
            super(itemView);

            titoloTopTen = itemView.findViewById(R.id.txtTitoloTopTen);
            topTen = itemView.findViewById(R.id.txtTopTen);
            numTopTen = itemView.findViewById(R.id.imgTopTen);

        }
    }
}

/*
 * RecyclerView adapter that shows NotizieBean news items as cards with a title and a
 * place-and-date line. A null list is accepted: getItemCount then reports zero, so
 * onBindViewHolder is never called for it.
 */
package ralvolia.fsnews.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ralvolia.fsnews.R;
import ralvolia.fsnews.models.NotizieBean;

import java.util.List;

public class CardAdapterNotizie extends RecyclerView.Adapter<CardAdapterNotizie.CardViewHolder> {
    private List<NotizieBean> cardList;

    private TextView txtTitoloNotizia;
    private TextView txtCittaEdata;

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        protected TextView titolo;
        protected TextView cittaEdata;

        public CardViewHolder(View v) {
            super(v);
            titolo = (TextView) v.findViewById(R.id.txtTitoloNotizia);
            cittaEdata = (TextView) v.findViewById(R.id.txtCittaEdata);
        }
    }

    public CardAdapterNotizie(List<NotizieBean> cardList) {
        this.cardList = cardList;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_lista_notizie, viewGroup, false);
        // The animation plays only when a view is first created, not when a recycled view is bound
        // to a new position.
        itemView.startAnimation( AnimationUtils.loadAnimation(viewGroup.getContext(), R.anim.slide_up) );
        return new CardViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(CardViewHolder viewHolder, int i) {

        final NotizieBean f = cardList.get(i);
        viewHolder.titolo.setText(f.getTitolo());
        // Place and date are joined with " - ". A null place prints as the text null, giving "null
        // - " followed by the date.
        viewHolder.cittaEdata.setText(f.getLuogo()+" - "+f.getPublishDate());
    }

    @Override
    public int getItemCount() {
        return cardList != null ? cardList.size() : 0;
    }

}

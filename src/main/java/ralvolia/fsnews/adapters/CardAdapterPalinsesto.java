/*
 * RecyclerView adapter that shows PalinsestoBean schedule entries as cards, putting each entry's
 * title, description and time into three text views. The list must not be null, because
 * getItemCount calls size() on it without a check.
 */
package ralvolia.fsnews.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ralvolia.fsnews.R;
import ralvolia.fsnews.models.PalinsestoBean;

import java.util.List;

public class CardAdapterPalinsesto extends RecyclerView.Adapter<CardAdapterPalinsesto.CardViewHolder> {
    private List<PalinsestoBean> cardList;

    private TextView txtTitoloNotizia;
    private TextView txtCittaEdata;

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        protected TextView titolo;
        protected TextView palinsesto;
        protected TextView quando;

        public CardViewHolder(View v) {
            super(v);
            // These ids belong to card_palinsesto, which onCreateViewHolder inflates. A layout
            // without them would leave these fields null, and binding would then fail.
            titolo = (TextView) v.findViewById(R.id.txtTitoloPalinsesto);
            palinsesto = (TextView) v.findViewById(R.id.txtPalinsesto);
            quando = (TextView) v.findViewById(R.id.txtQuando);
        }
    }

    public CardAdapterPalinsesto(List<PalinsestoBean> cardList) {
        this.cardList = cardList;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_palinsesto, viewGroup, false);
        // The animation starts only when a view is created, so views reused for other positions
        // show no slide.
        itemView.startAnimation( AnimationUtils.loadAnimation(viewGroup.getContext(), R.anim.slide_up) );
        return new CardViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(CardViewHolder viewHolder, int i) {
        // Every bind overwrites all three text fields, so a recycled card does not keep text from
        // the entry it showed before.
        final PalinsestoBean f = cardList.get(i);
        viewHolder.titolo.setText(f.getTitolo());
        viewHolder.palinsesto.setText(f.getDescrizione());
        viewHolder.quando.setText(f.getOrario());
    }

    @Override
    public int getItemCount() {
        return cardList.size();
    }

}

/*
 * Shows a list of PodcastBean items as card_podcast rows, each with a title and a play or stop
 * icon. The icon is not kept in the adapter: each bind reads ModelsSingleton's isPlayingPodcast
 * flag and the static PodcastSubCategorieFragment.podcastHref, so playback state lives outside.
 * Clicks on a row's icon, title or share button all go to the one handler given to
 * setClickListener, together with the clicked view and the row position. play and stop rebind
 * every row, so the icons are worked out again from that shared state.
 */
package ralvolia.fsnews.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ralvolia.fsnews.R;
import ralvolia.fsnews.fragments.PodcastSubCategorieFragment;
import ralvolia.fsnews.models.PodcastBean;
import ralvolia.fsnews.utils.ModelsSingleton;

import java.util.List;

public class CardAdapterPodcast extends RecyclerView.Adapter<CardAdapterPodcast.CardViewHolder> {

    private List<PodcastBean> cardList;
    private int currentPlayingPosition = -1; // Keep track of the currently playing item

    public CardAdapterPodcast(List<PodcastBean> cardList) {
        this.cardList = cardList;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_podcast, viewGroup, false);
        return new CardViewHolder(view);
    }

    /**
     * Called by every row's onClick without a null check.
     */
    private PodcastAdapterOnClickHandler mClickHandler;

    public interface PodcastAdapterOnClickHandler {
        void onClick(View v, int position);
    }

    /**
     * Must be called before any row can be clicked, because CardViewHolder.onClick calls the
     * handler directly.
     */
    public void setClickListener(PodcastAdapterOnClickHandler clickHandler) {
        mClickHandler = clickHandler;
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder cardViewHolder, final int i) {
        PodcastBean podcastBean = cardList.get(i);
        cardViewHolder.titoloPodcast.setText(podcastBean.getTitolo());


        // The stop icon needs both conditions: playback is on, and this item's href equals the
        // shared href. Each item therefore needs a non-null href, since equals is called on it.
        if (ModelsSingleton.getInstance().isPlayingPodcast && podcastBean.getHref().equals(PodcastSubCategorieFragment.podcastHref) ) {
            cardViewHolder.play_podcast.setImageResource(R.drawable.icona_stop_podcast);
        } else {
            // Recycled holders keep their last image, so the play icon must be set here
            // explicitly. Without this branch, a row that showed stop could keep showing it.
            cardViewHolder.play_podcast.setImageResource(R.drawable.icona_play);
        }
    }

    /**
     * notifyDataSetChanged rebinds all visible rows, so both the old and the new playing row get
     * their icons refreshed.
     */
    public void play(int position) {
        currentPlayingPosition = position;
        notifyDataSetChanged(); // Update the UI
    }

    public void stop() {
        currentPlayingPosition = -1;
        notifyDataSetChanged(); // Update the UI
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return cardList != null ? cardList.size() : 0;
    }

    /**
     * An inner class rather than static, so onClick can reach the adapter's mClickHandler.
     */
    class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titoloPodcast;
        private ImageView play_podcast, btnShare;

        CardViewHolder(final View itemView) {
            super(itemView);
            titoloPodcast = itemView.findViewById(R.id.txtPodcast);
            play_podcast = itemView.findViewById(R.id.imgPlay);
            btnShare = itemView.findViewById(R.id.btnShare);

            // All three views share one listener, and the handler tells them apart by the View it
            // receives.
            play_podcast.setOnClickListener(this);
            titoloPodcast.setOnClickListener(this);
            btnShare.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a data change is
            // waiting for layout, so the handler gets that value in that case.
            mClickHandler.onClick(v, getAdapterPosition());
        }
    }
}

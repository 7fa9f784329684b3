package ralvolia.fsnews.adapters;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ralvolia.fsnews.utils.SquareImageView;

import java.util.List;

/**
 * Griglia delle miniature di una gallery: ogni cella e' un'immagine quadrata, creata da codice,
 * caricata con Glide dall'URL della miniatura.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {

    private List<String> images;
    private Context mContext;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        protected ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view;
        }
    }

    /**
     * @param context contesto usato da Glide
     * @param images  URL completi delle miniature, nell'ordine delle immagini della gallery
     */
    public GalleryAdapter(Context context, List<String> images) {
        mContext = context;
        this.images = images;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // La larghezza e' quella della colonna della griglia, l'altezza la segue (SquareImageView)
        SquareImageView thumbnail = new SquareImageView(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        thumbnail.setLayoutParams(params);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setAdjustViewBounds(true);
        return new MyViewHolder(thumbnail);
    }

    /**
     * thumbnail(0.5f) mostra prima un'anteprima a meta' risoluzione, DiskCacheStrategy.ALL
     * conserva su disco sia l'originale sia la versione ridimensionata.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String url = images.get(position);

        Glide.with(mContext).load(url)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Riconosce tap e pressione prolungata sulle celle della RecyclerView e li passa al
     * ClickListener con la cella toccata e la sua posizione nell'adapter.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private GalleryAdapter.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final GalleryAdapter.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        int position = recyclerView.getChildAdapterPosition(child);
                        if (position != RecyclerView.NO_POSITION)
                            clickListener.onLongClick(child, position);
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                int position = rv.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION)
                    clickListener.onClick(child, position);
            }
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            // Gli eventi non vengono mai intercettati, quindi qui non arriva nulla da gestire
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            // Nessuno stato da azzerare: il GestureDetector riparte dal prossimo ACTION_DOWN
        }
    }
}

package ralvolia.fsnews.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener di tocco per una RecyclerView: un tap singolo su una riga chiama onItemClick con la
 * vista della riga e la sua posizione nell'adapter, e il tap viene consumato. Lo scroll e gli
 * altri gesti non vengono intercettati.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(childView);
            // Una riga appena rimossa non ha piu' una posizione valida
            if (position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(childView, position);
                // Il tap gestito e' consumato: gli altri listener della lista non lo ricevono
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent motionEvent) {
        // Si intercetta solo il tap gia' gestito in onInterceptTouchEvent: non resta nulla da fare
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Nessuno stato da azzerare: il GestureDetector riparte dal prossimo ACTION_DOWN
    }
}

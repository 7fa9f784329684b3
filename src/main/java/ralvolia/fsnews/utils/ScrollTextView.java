package ralvolia.fsnews.utils;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * TextView a riga singola che fa scorrere il testo da destra a sinistra come un ticker. Il testo
 * entra dal bordo destro, esce dal sinistro e il giro ricomincia finche' la vista esiste.
 */
public class ScrollTextView extends TextView {

    private Scroller mScroller;

    /**
     * Millisecondi impiegati dal testo per percorrere una larghezza della vista.
     */
    private int mRndDuration = 10000;

    /**
     * Posizione (scrollX) da cui parte il giro corrente.
     */
    private int mXPaused = 0;

    private boolean mPaused = true;

    public ScrollTextView(Context context) {
        super(context);
        init();
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Il ticker e' sempre su una riga e non tronca il testo con i puntini.
     */
    private void init() {
        setSingleLine();
        setEllipsize(null);
    }

    /**
     * Fa ripartire il testo dal bordo destro della vista.
     */
    public void startScroll() {
        mXPaused = -1 * getWidth();
        mPaused = true;
        resumeScroll();
    }

    /**
     * Riprende lo scorrimento dalla posizione a cui era rimasto.
     */
    private void resumeScroll() {
        if (!mPaused)
            return;

        int textWidth = calculateTextWidth();
        // Senza testo non c'e' nulla da far scorrere
        if (textWidth <= 0)
            return;

        setHorizontallyScrolling(true);

        mScroller = new Scroller(this.getContext(), new LinearInterpolator());
        setScroller(mScroller);

        int scrollingLen = textWidth + getWidth();
        int distance = scrollingLen - (getWidth() + mXPaused);
        // Velocita' costante: una larghezza della vista ogni mRndDuration millisecondi. Prima del
        // layout la larghezza e' 0 e il primo giro usa la lunghezza del testo.
        int reference = getWidth() > 0 ? getWidth() : textWidth;
        int duration = (int) ((long) mRndDuration * distance / reference);

        mScroller.startScroll(mXPaused, 0, distance, 0, duration);
        invalidate();
        mPaused = false;
    }

    /**
     * Larghezza in pixel del testo corrente, padding compreso.
     */
    private int calculateTextWidth() {
        CharSequence text = getText();
        if (text == null || text.length() == 0)
            return 0;
        TextPaint tp = getPaint();
        return (int) Math.ceil(tp.measureText(text.toString())) + getPaddingLeft() + getPaddingRight();
    }

    /**
     * A fine giro lo scorrimento riparte da destra.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();

        if (null == mScroller)
            return;

        if (mScroller.isFinished() && (!mPaused)) {
            this.startScroll();
        }
    }

    /**
     * Quando la vista riceve la sua larghezza il giro in corso riparte con le misure giuste.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && !mPaused)
            startScroll();
    }

    /**
     * @param duration millisecondi per percorrere una larghezza della vista
     */
    public void setRndDuration(int duration) {
        this.mRndDuration = duration;
    }
}

/*
 * An ImageView that passes its width measure spec for the height too. When the width is exact, the
 * view comes out as a square as wide as that width.
 */
package ralvolia.fsnews.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored and replaced with the width spec.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}

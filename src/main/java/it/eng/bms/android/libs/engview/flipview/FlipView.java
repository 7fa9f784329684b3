package it.eng.bms.android.libs.engview.flipview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Contenitore su cui l'OverFlipper scelto disegna l'effetto di over-flip (oltre la prima o
 * l'ultima pagina), sopra i figli.
 */
public class FlipView extends FrameLayout {

	private OverFlipMode overFlipMode;
	private OverFlipper overFlipper;

	public FlipView(Context context) {
		this(context, null);
	}

	public FlipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOverFlipMode(OverFlipMode.GLOW);
	}

	public OverFlipMode getOverFlipMode() {
		return overFlipMode;
	}

	/**
	 * Sostituisce l'OverFlipper con quello del modo indicato (OverFlipperFactory).
	 */
	public void setOverFlipMode(OverFlipMode overFlipMode) {
		this.overFlipMode = overFlipMode;
		this.overFlipper = OverFlipperFactory.create(this, overFlipMode);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// finché l'effetto non è finito serve un altro fotogramma
		if (overFlipper != null && overFlipper.draw(canvas)) {
			postInvalidateOnAnimation();
		}
	}
}

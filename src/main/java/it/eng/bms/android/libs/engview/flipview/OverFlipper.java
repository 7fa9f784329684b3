/*
 * Contract for an over-flip effect: compute the over-flip amount, draw it on a canvas, and handle
 * its end.
 */
package it.eng.bms.android.libs.engview.flipview;

import android.graphics.Canvas;

public interface OverFlipper {
	boolean draw(Canvas canvas);

	float calculate(float currentOverFlip, float unconsumedX, float maxOverFlipDistance);
	void overFlipEnded();
	float getTotalOverFlip();
}

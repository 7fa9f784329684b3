/*
 * Builds the over-flipper for a mode; only the glow variant needs the flip view.
 */
package it.eng.bms.android.libs.engview.flipview;

public class OverFlipperFactory {
	static OverFlipper create(FlipView flipView, OverFlipMode mode) {
		switch(mode) {
			case GLOW:
				return new GlowOverFlipper(flipView);
			case RUBBER_BAND:
				return new RubberBandOverFlipper();
		}
		return null;
	}
}

package it.eng.bms.android.libs.engview.flipview;

/**
 * Enum defining over flip modes.
 */
public enum OverFlipMode {
	/**
	 * Each constant selects one OverFlipper implementation in OverFlipperFactory.
	 */
	GLOW, RUBBER_BAND
}

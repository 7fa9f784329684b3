/*
 * Checks the two over-flip modes that OverFlipperFactory builds for a FlipView: how calculate
 * moves the page position, how getTotalOverFlip accumulates, and how overFlipEnded resets the
 * total.
 */
package it.eng.bms.android.libs.engview.flipview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.eng.bms.android.libs.LibHarness;

import org.junit.Test;

public class OverFlipperTest extends LibHarness {

    private final FlipView flipView = new FlipView(context);

    @Test
    public void rubberBandDampsOverFlipTowardsMaximumAndResets() {
        OverFlipper rubber = OverFlipperFactory.create(flipView, OverFlipMode.RUBBER_BAND);
        assertTrue(rubber instanceof RubberBandOverFlipper);
        float first = rubber.calculate(0, 40, 100);
        float second = rubber.calculate(first, 40, 100);
        // Starting from rest, the first 40 passes through undamped.
        assertEquals(40, first, 0.001);
        assertTrue(second > first && second - first < 40);
        // Any overshoot is clamped to the maximum of 100, in either direction.
        assertEquals(100, rubber.calculate(second, 1000, 100), 0.001);
        assertEquals(-100, rubber.calculate(-90, -1000, 100), 0.001);
        // The total sums the raw deltas passed in, not the returned positions: 40 + 40 + 1000 -
        // 1000 = 80.
        assertEquals(40 + 40 + 1000 - 1000, rubber.getTotalOverFlip(), 0.001);
        rubber.overFlipEnded();
        assertEquals(0, rubber.getTotalOverFlip(), 0.001);
    }

    @Test
    public void glowKeepsPageStillWhileTrackingOverFlipAndResets() {
        OverFlipper glow = OverFlipperFactory.create(flipView, OverFlipMode.GLOW);
        assertTrue(glow instanceof GlowOverFlipper);
        // With glow, the page never moves, whatever the delta.
        assertEquals(0, glow.calculate(0, -30, 100), 0.001);
        assertEquals(0, glow.calculate(0, -20, 100), 0.001);
        // The total still tracks the deltas: -30 + -20 = -50.
        assertEquals(-50, glow.getTotalOverFlip(), 0.001);
        glow.overFlipEnded();
        assertEquals(0, glow.getTotalOverFlip(), 0.001);
    }
}

package it.eng.bms.android.libs.engview.flipview;

import android.graphics.Canvas;
import android.widget.EdgeEffect;

/**
 * Over-flip a bagliore: la pagina resta ferma e il trascinamento oltre il limite accende un
 * EdgeEffect in alto (prima della prima pagina, over-flip negativo) o in basso (oltre l'ultima,
 * over-flip positivo), disegnato sul canvas della FlipView.
 */
public class GlowOverFlipper implements OverFlipper {

	private final FlipView flipView;
	private final EdgeEffect topEdgeEffect;
	private final EdgeEffect bottomEdgeEffect;
	private float totalOverFlip;

	public GlowOverFlipper(FlipView flipView) {
		this.flipView = flipView;
		topEdgeEffect = new EdgeEffect(flipView.getContext());
		bottomEdgeEffect = new EdgeEffect(flipView.getContext());
	}

	/**
	 * @return true se l'effetto non è finito e serve un altro fotogramma
	 */
	@Override
	public boolean draw(Canvas canvas) {
		int width = flipView.getWidth();
		int height = flipView.getHeight();
		boolean needsMoreDrawing = false;
		if (!topEdgeEffect.isFinished()) {
			int restoreCount = canvas.save();
			topEdgeEffect.setSize(width, height);
			needsMoreDrawing |= topEdgeEffect.draw(canvas);
			canvas.restoreToCount(restoreCount);
		}
		if (!bottomEdgeEffect.isFinished()) {
			int restoreCount = canvas.save();
			// il bordo basso è quello alto ruotato di 180 gradi
			canvas.rotate(180, width / 2f, height / 2f);
			bottomEdgeEffect.setSize(width, height);
			needsMoreDrawing |= bottomEdgeEffect.draw(canvas);
			canvas.restoreToCount(restoreCount);
		}
		return needsMoreDrawing;
	}

	/**
	 * Tira il bordo verso cui va il trascinamento (unconsumedX, la parte non usata dallo
	 * sfogliare) in proporzione all'altezza della FlipView.
	 * @return l'over-flip attuale, invariato: il bagliore non sposta la pagina
	 */
	@Override
	public float calculate(float currentOverFlip, float unconsumedX, float maxOverFlipDistance) {
		totalOverFlip += unconsumedX;
		int height = flipView.getHeight();
		if (height > 0 && unconsumedX != 0) {
			float deltaDistance = Math.abs(unconsumedX) / height;
			if (totalOverFlip < 0 && unconsumedX < 0) {
				topEdgeEffect.onPull(deltaDistance);
			} else if (totalOverFlip > 0 && unconsumedX > 0) {
				bottomEdgeEffect.onPull(deltaDistance);
			}
			flipView.invalidate();
		}
		return currentOverFlip;
	}

	@Override
	public void overFlipEnded() {
		topEdgeEffect.onRelease();
		bottomEdgeEffect.onRelease();
		totalOverFlip = 0;
		flipView.invalidate();
	}

	@Override
	public float getTotalOverFlip() {
		return totalOverFlip;
	}
}

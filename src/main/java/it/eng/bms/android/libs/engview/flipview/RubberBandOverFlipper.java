package it.eng.bms.android.libs.engview.flipview;

import android.graphics.Canvas;

/**
 * Over-flip elastico: la pagina segue il trascinamento oltre il limite con una resistenza che
 * cresce avvicinandosi alla distanza massima, che non viene mai superata. Lo spostamento è
 * applicato dalla FlipView: qui non c'è nulla da disegnare.
 */
public class RubberBandOverFlipper implements OverFlipper {

	private float totalOverFlip;

	/**
	 * @return false: l'elastico non ha un effetto proprio da animare
	 */
	@Override
	public boolean draw(Canvas canvas) {
		return false;
	}

	/**
	 * @param currentOverFlip over-flip mostrato ora (negativo prima della prima pagina, positivo
	 * oltre l'ultima)
	 * @param unconsumedX trascinamento non usato dallo sfogliare
	 * @return il nuovo over-flip da mostrare, entro +/- maxOverFlipDistance
	 */
	@Override
	public float calculate(float currentOverFlip, float unconsumedX, float maxOverFlipDistance) {
		totalOverFlip += unconsumedX;
		if (maxOverFlipDistance <= 0) {
			return 0;
		}
		float delta = unconsumedX;
		// allontanandosi dal limite si smorza in proporzione a quanto manca al massimo;
		// tornando indietro la pagina segue il dito senza resistenza
		if (currentOverFlip == 0 || Math.signum(currentOverFlip) == Math.signum(unconsumedX)) {
			float resistance = 1f - Math.min(Math.abs(currentOverFlip) / maxOverFlipDistance, 1f);
			delta *= resistance;
		}
		float overFlip = currentOverFlip + delta;
		if (currentOverFlip != 0 && Math.signum(overFlip) != Math.signum(currentOverFlip)) {
			// tornato oltre il limite: l'over-flip finisce, il resto è sfogliare normale
			return 0;
		}
		return Math.max(-maxOverFlipDistance, Math.min(maxOverFlipDistance, overFlip));
	}

	@Override
	public void overFlipEnded() {
		totalOverFlip = 0;
	}

	@Override
	public float getTotalOverFlip() {
		return totalOverFlip;
	}
}

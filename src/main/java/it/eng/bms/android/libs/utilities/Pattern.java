package it.eng.bms.android.libs.utilities;

/**
 * Regola di scadenza per gli URL: l'espressione regolare da confrontare (String.matches) con
 * l'URL e il tempo di scadenza che PatternChecker restituisce per gli URL che la soddisfano.
 */
public class Pattern {

	private String pattern;
	private int timeOut;

	public Pattern(String pattern, int timeOut) {
		this.pattern = pattern;
		this.timeOut = timeOut;
	}

	public String getPattern() {
		return pattern;
	}

	public int getTimeOut() {
		return timeOut;
	}
}

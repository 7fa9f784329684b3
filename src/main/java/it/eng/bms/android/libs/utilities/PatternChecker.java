/*
 * Finds the first configured Pattern whose regex matches a URL and returns its timeout, its regex
 * string or the Pattern itself; list order decides which entry wins.
 */
package it.eng.bms.android.libs.utilities;

import java.util.List;

public class PatternChecker {
	
	private List<Pattern> patterns;

	public PatternChecker(List<Pattern> patterns) {
		this.patterns = patterns;
	}
	
	/**
	 * @return the expire time of this url
	 */
	public int getTimeOut(String url) {
		if (patterns!=null) {
			for (Pattern pattern:patterns) {
				if (url.matches(pattern.getPattern())) {
					return pattern.getTimeOut();
				}
			}
		}
		// 0 means no pattern matched or no list was given.
		return 0;
	}
	
	public String getPatternString(String url) {
		if (patterns!=null) {
			for (Pattern pattern:patterns) {
				if (url.matches(pattern.getPattern())) {
					return pattern.getPattern();
				}
			}
		}
		return null;
	}
	public Pattern getPattern(String url) {
		if (patterns!=null) {
			for (Pattern pattern:patterns) {
				if (url.matches(pattern.getPattern())) {
					return pattern;
				}
			}
		}
		return null;
	}

}

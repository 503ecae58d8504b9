package com.ibm.sklm.im.prereq;

public class FixMessageFormat {

	/**
	 * NLS.bind drops a lone apostrophe, so each one is doubled; a doubled one stays as it is.
	 */
	public static String fixPattern(String pattern) {
		return pattern.replaceAll("(?<!')'(?!')", "''");
	}
}

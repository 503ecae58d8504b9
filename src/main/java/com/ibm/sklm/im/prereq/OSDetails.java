/*
 * Defines what each platform details class must supply: host identity, a support verdict and
 * hardware readings. It also holds shared name constants and a filter helper that keeps only
 * digit-like characters.
 */
package com.ibm.sklm.im.prereq;

public abstract class OSDetails {

	public static String OS_NAME_WINDOWS = "Windows";
	public static String OS_NAME_LINUX = "Linux";
	public static String OS_NAME_ZLINUX = "zLinux";
	public static String OS_NAME_AIX = "AIX";
	public static String OS_NAME_PPC = "PPC";
	
	public static String VENDOR_MS = "Microsoft";
	public static String VENDOR_RH = "Red Hat";
	public static String VENDOR_SUSE = "SUSE";
	public static String VENDOR_IBM = "IBM";
	public static String VENDOR_UBUNTU = "Ubuntu"; 
	

	public abstract String getDescription();

	public abstract String getOsName();

	public abstract String getVendor();
	
	

	public abstract String getRevision();

	public abstract String getVersion();

	public abstract boolean isSupportedOS(); // This is an internal validation.
												// Will tell if OS is supported
												// by SKLM Install

	public abstract double getCPUSpeed();

	public abstract double getTotalMemory();
	
	public abstract String getDomainName();

	/**
	 * Keeps characters with codes 46 to 57, which are '.', '/' and the digits, so "cpu MHz :
	 * 2394.454" becomes "2394.454". A null input throws.
	 */
	public static String stripNonDigits(final CharSequence input) {
		final StringBuilder sb = new StringBuilder(input.length());
		for (int i = 0; i < input.length(); i++) {
			final char c = input.charAt(i);
			if (c > 45 && c < 58) {//From ASCII code 46 (.) to 57 (9) 
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
}

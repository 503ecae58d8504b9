/*
 * Detects an AIX host's OS level and hardware figures by running shell commands through
 * CommandExecution and parsing their text output. The constructor runs init, which runs oslevel -s
 * and splits its output into version and revision; getVersion, getRevision, isSupportedOS, equals
 * and hashCode all read those two fields afterwards. CPU speed, memory and domain name are fetched
 * fresh by running a command on each call, and on failure they return 0 or 0 with partial sums, or
 * the command result as is. A main method lets the version pattern be tried by hand.
 */
package com.ibm.sklm.im.prereq;

import com.ibm.sklm.common.installer.SKLMLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AIXDetails extends OSDetails {

	private final String osName = OS_NAME_AIX;
	private final String vendor = VENDOR_IBM;
	private String revision, version;
	private String description;
	private static SKLMLogger logger = SKLMLogger.getLogger();
	public static final String PLUGIN_ID = "com.ibm.sklm.im.prereq";
	private static final String CLASS_NAME = AIXDetails.class.getSimpleName();
	/**
	 * Matches a 72xx level followed by a two-digit revision, each ending in a dash; find is used,
	 * so the match may sit anywhere in the text, e.g. "7200-00-" matches and "7100-04-" does not.
	 */
	public static final String aixVersionPattern = "(72\\d\\d-(\\d\\d)-)";

	/**
	 * Default Constructor which will create the instance of AIX OS details by executing the OS commands.
	 *
	 * @throws Exception
	 *             when the commands give error output or any processing of OS details results into an exception.
	 */
	public AIXDetails() throws Exception {
		init();
	}

	/**
	 * Must run before any getter, since version, revision and description are set only here.
	 */
	private void init() throws Exception {
		try {
			version = CommandExecution.getCommandOutput(new String[] { "bash", "-c", "oslevel -s" });
			logger.log(PLUGIN_ID, CLASS_NAME, "init()", "Bash command execution in AIX", null);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			logger.log(PLUGIN_ID, CLASS_NAME, "init()", "Exception in execution of bash command for AIX", null);
		}
		// spliting into two parts version and release
		String[] split = version.split("-");
		version = split[0];
		revision = split[1];
		// description is still null while toString runs, so the stored text holds only the name,
		// vendor, revision and version parts.
		description = toString();
		logger.log(PLUGIN_ID, CLASS_NAME, "init()", "OS identified is AIX");
		logger.log("OS description is", description, version, revision);

	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.im.prereq.OSDetails#getDescription()
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.im.prereq.OSDetails#getOsName()
	 */
	@Override
	public String getOsName() {
		return osName;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.im.prereq.OSDetails#getVendor()
	 */
	@Override
	public String getVendor() {
		return vendor;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.im.prereq.OSDetails#getRevision()
	 */
	@Override
	public String getRevision() {
		return revision;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.sklm.im.prereq.OSDetails#getVersion()
	 */
	@Override
	public String getVersion() {
		return version;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		// Uses the same four fields as equals; description is left out of both, so objects with
		// equal version data hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((osName == null) ? 0 : osName.hashCode());
		result = prime * result + ((revision == null) ? 0 : revision.hashCode());
		result = prime * result + ((vendor == null) ? 0 : vendor.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final AIXDetails other = (AIXDetails) obj;
		if (osName == null) {
			if (other.osName != null)
				return false;
		} else if (!osName.equals(other.osName))
			return false;
		if (revision == null) {
			if (other.revision != null)
				return false;
		} else if (!revision.equals(other.revision))
			return false;
		if (vendor == null) {
			if (other.vendor != null)
				return false;
		} else if (!vendor.equals(other.vendor))
			return false;
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return "OSDetails [" + (osName != null ? "osName=" + osName + ", " : "")
				+ (vendor != null ? "vendor=" + vendor + ", " : "")
				+ (revision != null ? "revision=" + revision + ", " : "")
				+ (version != null ? "version=" + version + ", " : "")
				+ (description != null ? "description=" + description : "") + "]";
	}

	@Override
	public boolean isSupportedOS() {
		// Rebuilds the "version-revision-" form from the split fields so the pattern's trailing
		// dashes can match, e.g. 7200 and 00 give "7200-00-".
		if ((version != null) && (revision != null)) {
			String aixVersion = this.getVersion() + "-" + this.getRevision() + "-";
			Pattern pat = Pattern.compile(aixVersionPattern);
			Matcher m = pat.matcher(aixVersion);
			if (m.find()) {
				logger.log(CLASS_NAME, "isSupportedOS()", "The os version is supported for AIX", aixVersion);
				return true;
			}
			return false;
		}
		logger.log(PLUGIN_ID, CLASS_NAME, "isSupportedOS()", "Returning null", null);
		return false;
	}

	@Override
	public double getCPUSpeed() {
		// Stays 0 if the command fails: a null output makes split throw, and the catch returns the
		// value as it stands.
		double cpuSpeed = 0;
		String procUsedMhz = "";
		double pmOpsMhz = 0;
		try {
			String procSpeeds = CommandExecution.getCommandOutput(new String[] { "bash", "-c", "pmcycles" });
			logger.log(PLUGIN_ID, CLASS_NAME, "getCPUSpeed()", "Bash command output to determine CPU speed of AIX" + procSpeeds);
			String[] sArray = procSpeeds.split("\n");
			// Adds the figure from every nonblank line, so two lines each yielding 3000 give 6000;
			// a parse error midway returns the sum reached so far.
			for (String result : sArray) {
				procUsedMhz = stripNonDigits(result);
				if (procUsedMhz != null && !procUsedMhz.trim().isEmpty()) {
					cpuSpeed += Double.parseDouble(procUsedMhz);
				}
			}
			logger.log(PLUGIN_ID, CLASS_NAME, "getCPUSpeed()", "Bash command executed to determine CPU speed of AIX in MHz" + cpuSpeed);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			logger.log(PLUGIN_ID, CLASS_NAME, "getCPUSpeed()", "Exception in execution of bash commands for AIX", e);
		}
		return cpuSpeed;
	}

	@Override
	public double getTotalMemory() {
		double totalMemory = 0;
		try {
			String memorySizeString = CommandExecution.getCommandOutput(new String[] { "bash", "-c", "prtconf | grep \"Memory Size\"" });
			logger.log(PLUGIN_ID, CLASS_NAME, "getTotalMemory()", "Bash command output to determine total memory of AIX" + memorySizeString);
			// Only the first matching line of prtconf output is used; if stripNonDigits leaves
			// 8192, the result is 8192000.
			memorySizeString = memorySizeString.split("\n")[0];
			memorySizeString = stripNonDigits(memorySizeString);
			if (memorySizeString != null && !memorySizeString.trim().isEmpty()) {
				totalMemory = Double.parseDouble(memorySizeString);
			}
			totalMemory = totalMemory * 1000; // megabyte to kilobyte
			logger.log(PLUGIN_ID, CLASS_NAME, "getTotalMemory()", "Bash command executed to determine total RAM of AIX in kB" + totalMemory);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			logger.log(PLUGIN_ID, CLASS_NAME, "getTotalMemory()", "Exception in execution of bash commands for AIX", e);
		}
		return totalMemory;
	}

	@Override
	public String getDomainName() {
		String domainName = "";

		try {
			// A null result from getCommandOutput replaces the empty default and is returned as
			// null.
			domainName = CommandExecution.getCommandOutput(
					new String[] { "bash", "-c", "namerslv -s | grep domain | awk '{ print $2 }'" });
			logger.log(PLUGIN_ID, CLASS_NAME, "getDomainName" , "Bash command executed to Domain Name of AIX" + domainName);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			logger.log(PLUGIN_ID, CLASS_NAME, "getDomainName" , "Exception in execution of bash commands for AIX", e);
		}
		return domainName;
	}

	/**
	 * Reads one token from standard input and checks it first against the two fixed lists, then
	 * against aixVersionPattern, adding an unlisted token to whichever list the pattern decides.
	 */
	public static void main(String args[]) {
		List<String> supportedVersion = new ArrayList<>();
		supportedVersion.add("7100-04-");
		supportedVersion.add("7200-00-");
		List<String> unsupportedVersion = new ArrayList<>();
		unsupportedVersion.add("7100-03-");
		unsupportedVersion.add("7100-00-");

		System.out.print("Enter aix full version ");
		Scanner sc = new Scanner(System.in);
		String osversion = sc.next();
		if (supportedVersion.contains(osversion)) {
			System.out.println("The version is supported version" + osversion);
		} else if (unsupportedVersion.contains(osversion)) {
			System.out.println("The version is not supported" + osversion);
		} else {
			Pattern pat = Pattern.compile(aixVersionPattern);
			Matcher m = pat.matcher(osversion);
			if (m.find()) {
				System.out.println("Pattern matched" + osversion);
				supportedVersion.add(osversion);
			} else {
				System.out.println("Pattern not matched");
				unsupportedVersion.add(osversion);
			}
		}
		System.out.println("The supported version List: " + supportedVersion);
		System.out.println("The unsupported version list" + unsupportedVersion);
	}
}

/*
 * Describes the Windows host the installer runs on. The constructor parses the os.name system
 * property into a version (the first run of digits) and a revision (R followed by one digit), and
 * isSupportedOS checks those two against a fixed list of keys. The CPU, memory and domain queries
 * each run a cmd command through CommandExecution and parse its text output. When the command
 * throws, they return 0.0 or an empty string. Equality and hashing use only the name, vendor,
 * revision and version.
 */
package com.ibm.sklm.im.prereq;

import com.ibm.sklm.common.installer.SKLMLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WindowsDetails extends OSDetails
{

	private final String osName = OS_NAME_WINDOWS;
	private String vendor = VENDOR_MS;
	private String revision;
	private String version;
	private String description;

	// --- Logging ---------------------------------------------------------
	private static SKLMLogger logger = SKLMLogger.getLogger();
	public static final String PLUGIN_ID = "com.ibm.sklm.im.prereq"; //$NON-NLS-1$
	private static final String CLASS_NAME = WindowsDetails.class.getSimpleName();

	/**
	 * Supported keys, filled once by init. Each entry is compared verbatim against the two strings
	 * built in isSupportedOS, so an entry matters only if it has exactly the version#revision or
	 * name#version form.
	 */
	private List<String> winOSVersions = new ArrayList<String>();

	public WindowsDetails() throws Exception
	{
		init();
	}

	/**
	 * Fills the key list and derives version and revision from os.name. For example, "Windows
	 * Server 2012 R2" gives version "2012" and revision "R2", while "Windows Server 2016" gives
	 * "2016" and revision "". If os.name holds no digits, version stays null.
	 */
	private void init() throws Exception
	{
		winOSVersions.add("2012#"); //$NON-NLS-1$

		winOSVersions.add("2012#R2"); //$NON-NLS-1$

		winOSVersions.add("2016"); //$NON-NLS-1$

		winOSVersions.add("2016#"); //$NON-NLS-1$

		winOSVersions.add("2019");

		winOSVersions.add("2019#");

		winOSVersions.add("Windows#10"); //$NON-NLS-1$

		this.description = System.getProperty("os.name"); //$NON-NLS-1$
		logger.log(PLUGIN_ID, "WindowsDetails", "init()", "Windows OS identified" + this.description); //$NON-NLS-1$
		// Revision starts as empty rather than null, so a release with no R suffix still passes
		// the null check in isSupportedOS and builds a key such as "2016#".
		this.revision = ""; //$NON-NLS-1$
		// 2012R2, 2016
		Pattern versionPattern = Pattern.compile("\\d+"); //$NON-NLS-1$
		Matcher versionMatcher = versionPattern.matcher(this.description);
		if (versionMatcher.find())
		{
			this.version = versionMatcher.group(0);
			logger.log(CLASS_NAME, "Windows OS version is: ", this.version, " Windows version is base version"); //$NON-NLS-1$
		}

		// Only one digit after R is captured, and the first match anywhere in the name wins.
		Pattern revisionPattern = Pattern.compile("R\\d"); //$NON-NLS-1$
		Matcher revisionMatcher = revisionPattern.matcher(this.description);
		if (revisionMatcher.find())
		{
			this.revision = revisionMatcher.group(0);
			logger.log(CLASS_NAME, "Windows OS version is: ", this.version, this.revision); //$NON-NLS-1$
		}
		logger.log("init()", "OS identified is Windows", this.description); //$NON-NLS-1$ //$NON-NLS-2$

		logger.log(this.version, this.revision, this.osName, this.vendor);

	}

	@Override
	public String getDescription()
	{
		return this.description;
	}

	@Override
	public String getOsName()
	{
		return this.osName;
	}

	@Override
	public String getVendor()
	{
		return this.vendor;
	}

	@Override
	public String getRevision()
	{
		return this.revision;
	}

	@Override
	public String getVersion()
	{
		return this.version;
	}

	/**
	 * The description and the key list are left out, as in equals, so two instances whose os.name
	 * strings parse to the same version and revision are equal and hash alike.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.osName == null) ? 0 : this.osName.hashCode());
		result = prime * result + ((this.revision == null) ? 0 : this.revision.hashCode());
		result = prime * result + ((this.vendor == null) ? 0 : this.vendor.hashCode());
		result = prime * result + ((this.version == null) ? 0 : this.version.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WindowsDetails other = (WindowsDetails) obj;
		if (this.osName == null)
		{
			if (other.osName != null)
				return false;
		}
		else if (!this.osName.equals(other.osName))
			return false;
		if (this.revision == null)
		{
			if (other.revision != null)
				return false;
		}
		else if (!this.revision.equals(other.revision))
			return false;
		if (this.vendor == null)
		{
			if (other.vendor != null)
				return false;
		}
		else if (!this.vendor.equals(other.vendor))
			return false;
		if (this.version == null)
		{
			if (other.version != null)
				return false;
		}
		else if (!this.version.equals(other.version))
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		return "OSDetails [" + (this.osName != null ? "osName=" + this.osName + ", " : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ (this.vendor != null ? "vendor=" + this.vendor + ", " : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ (this.revision != null ? "revision=" + this.revision + ", " : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ (this.version != null ? "version=" + this.version + ", " : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ (this.description != null ? "description=" + this.description : "") + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean isSupportedOS()
	{
		// Version is null only when os.name held no digits; revision is never null after init, so
		// this branch in effect depends on the version alone.
		if (this.version != null && this.revision != null)
		{
			logger.log(PLUGIN_ID, "WindowsDetails", "isSupportedOS()", "Windows release is: " + this.getDescription());
			// Two candidate keys are built, and either may match. Version#revision serves server
			// releases ("2012#R2", "2016#"). OsName#version can reach the entry "Windows#10" only
			// if the inherited OS name constant equals that prefix and the parsed version is "10".
			String osStringWin201X = this.getVersion().trim() + "#" + this.getRevision().trim(); //$NON-NLS-1$

			String osStringWin10 = this.getOsName().trim() + "#" + this.getVersion().trim(); //$NON-NLS-1$
			logger.log(PLUGIN_ID, "WindowsDetails", "isSupportedOS()", "Compare String osStringWin201X : " + osStringWin201X); //$NON-NLS-1$
			logger.log(PLUGIN_ID, "WindowsDetails", "isSupportedOS()", "Compare String osStringWin10 : " + osStringWin10); //$NON-NLS-1$ //$NON-NLS-2$
			if (winOSVersions.contains(osStringWin201X) || winOSVersions.contains(osStringWin10))
			{

				logger.log(PLUGIN_ID, "WindowsDetails", "isSupportedOS()", "Windows release :  " + this.toString() + " is a Supported OS"); //$NON-NLS-1$ //$NON-NLS-2$
				return true;
			}
			else
			{
				logger.log(PLUGIN_ID, "WindowsDetails", "isSupportedOS()", "Windows release " + this.toString() + " not supported."); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}

		}
		else
		{
			logger.log(CLASS_NAME, PLUGIN_ID, "isSupportedOS()", "Returning null", null); //$NON-NLS-1$
			return false;
		}
	}

	@Override
	public double getCPUSpeed()
	{
		String cpuSpeedCommandOutput = ""; //$NON-NLS-1$
		double totalSpeed = 0.0;
		try
		{
			// The output is split into lines, and each line's digits are added to the total. A
			// machine whose command lists two processors at 2400 therefore returns 4800. A line
			// for which stripNonDigits returns null or empty is skipped.
			cpuSpeedCommandOutput = CommandExecution.getCommandOutput(new String[]
			{ "cmd", "/c", "wmic cpu get maxclockspeed" }); //$NON-NLS-1$ //$NON-NLS-2$
			logger.log(PLUGIN_ID, "WindowsDetails", "getCPUSpeed()", "Windows command output to determine clock speed " + cpuSpeedCommandOutput); //$NON-NLS-1$ //$NON-NLS-2$
			String speeds[] = cpuSpeedCommandOutput.split("\n"); //$NON-NLS-1$

			for (String speedLine : speeds)
			{
				String speedText = stripNonDigits(speedLine);

				if (speedText == null || speedText.isEmpty() == true)
				{
					continue;
				}

				totalSpeed += Double.parseDouble(speedText);
			}
			logger.log(PLUGIN_ID, "WindowsDetails", "getCPUSpeed()", "Windows CPU clock speed in Mhz is: " + totalSpeed); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			logger.log(PLUGIN_ID, "WindowsDetails", "getCPUSpeed()", "Exception in execution of command for Windows", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return totalSpeed;
	}

	@Override
	public double getTotalMemory()
	{
		String totalMemCommandOutput = ""; //$NON-NLS-1$
		double totalRAM = 0.0;
		try
		{
			totalMemCommandOutput = CommandExecution.getCommandOutput(new String[]
			{ "cmd", "/c", "systeminfo | findstr /C:\"Total Physical Memory\"" }); //$NON-NLS-1$ //$NON-NLS-2$
			logger.log(PLUGIN_ID, "WindowsDetails", "getTotalMemory()", "Windows command output to determine total memory " //$NON-NLS-1$
					+ totalMemCommandOutput);
			// Only the first line of the filtered systeminfo output is used; if it yields no
			// digits, totalRAM stays 0.0. A parsed 8192 becomes 8192000.
			String memoryText = stripNonDigits(totalMemCommandOutput.split("\n")[0]); //$NON-NLS-1$

			if (memoryText != null && memoryText.isEmpty() == false)
			{
				totalRAM = Double.parseDouble(memoryText) * 1000; // convert from MB -> kB
			}
			logger.log(PLUGIN_ID, "WindowsDetails", "getTotalMemory()", "Windows total RAM in kB is: " + totalRAM); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			logger.log(PLUGIN_ID, "WindowsDetails", "getTotalMemory()", "Exception in execution of command for Windows", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return totalRAM;
	}

	@Override
	public String getDomainName()
	{
		String domain = ""; //$NON-NLS-1$
		try
		{
			// The raw command output is returned with no trimming or line splitting; on failure
			// the empty string set above is returned.
			domain = CommandExecution.getCommandOutput(new String[]
			{ "cmd", "/c", "wmic computersystem get domain" }); //$NON-NLS-1$ //$NON-NLS-2$
			logger.log(PLUGIN_ID, "WindowsDetails", "getDomainName()", "Windows domain name is: " + domain); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			logger.log(PLUGIN_ID, "WindowsDetails", "getDomainName()", "Exception in execution of command for Windows", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return domain;
	}

	/*
	 * For testing purpose.
	 */
	public static void main(String args[])
	{
		// Repeats init's version and revision parsing on the local os.name and prints the result;
		// it builds no WindowsDetails and runs no support check.
		String osName = System.getProperty("os.name"); //$NON-NLS-1$
		String version = "";//$NON-NLS-1$
		String release = "";//$NON-NLS-1$

		Pattern versionPattern = Pattern.compile("\\d+"); //$NON-NLS-1$
		Matcher versionMatcher = versionPattern.matcher(osName);
		if (versionMatcher.find())
		{
			version = versionMatcher.group(0);
		}

		Pattern packNum = Pattern.compile("R\\d"); //$NON-NLS-1$
		Matcher versionMatcher1 = packNum.matcher(osName);
		if (versionMatcher1.find())
		{
			release = versionMatcher1.group(0);
		}
		System.out.println("version " + version + "Revision " + release);
		if (!version.isEmpty())
		{
			System.out.println("Pattern matches");
		}
		else
		{
			if (release.isEmpty())
			{
				System.out.println("Pattern doesnt match ");
			}
		}

	}

}

/*
 * Collects facts about a Linux host for an install prerequisite check by running shell commands
 * and parsing their text output. The constructor calls init once. init sets the architecture name
 * from uname, the vendor from lsb_release, and the version, revision and description from
 * lsb_release or the Red Hat release file. isSupportedOS then tests those stored fields against
 * the static version patterns, choosing the rules by architecture and then by vendor or version.
 * CPU speed, total memory and domain name are read again from the system on each call and are not
 * stored. main is a console check of the same patterns and does not create an instance.
 */
package com.ibm.sklm.im.prereq;

import com.ibm.sklm.common.installer.SKLMLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinuxDetails extends OSDetails {


	/**
	 * Finds the shortest run of text that starts and ends with a digit, so for "Red Hat Enterprise
	 * Linux Server release 7.9" the whole match is "7.9".
	 */
	private static String linuxDescriptionPattern = "\\d(.*?)\\d" ; 
	/**
	 * The version patterns have no anchors and are used with find(), and the unescaped dot matches
	 * any character. So "7.9" and "8.2" match here and "7.0" does not.
	 */
	private static String linuxVersionPatternRH = "(8.[0-9])|(7.[1-9])";
	private static String linuxVersionPatternPPC = "(7.[1-9])";
	/**
	 * The alternatives are tried left to right at each position, so "12.5" matches as "12.5" and a
	 * bare "15" still matches through the plain alternative.
	 */
	private static String linuxVersionPatternSU = "(12.[0-9])|(12)|(15.[0-9])|(15)";
	private static String zlinuxVersionPatternSU = "(12.[0-9])|(12)|(15.[0-9])|(15)";
	private static String zlinuxVersionPatternRH = "(8.[0-9])|(7.[1-9])";
	/**
	 * This is matched as a substring, so any version text that contains "16.04" qualifies.
	 */
	private static String linuxVersionPatternUBUNTU = "16.04";
	private static String zlinuxVersionPatternUBUNTU = "16.04";
	/**
	 * Upper-cased once, so that isSupportedOS can test an upper-cased description with contains
	 * and the test ignores case.
	 */
	private static String supportedRHELOSName = "Red Hat Enterprise Linux Server".toUpperCase();

	/**
	 * Holds one of the OSDetails architecture names. It stays null if uname gave no output or init
	 * failed before this point.
	 */
	private String osName;
	private String vendor;
	/**
	 * Each vendor branch of init sets this to "0". isSupportedOS rejects the host when it is null.
	 */
	private String revision;
	private String version;
	/**
	 * Starts as the toString text, then is replaced by the lsb_release or release file output.
	 * equals and hashCode ignore it.
	 */
	private String description;
	
	private static SKLMLogger logger = SKLMLogger.getLogger();
	public static final String PLUGIN_ID = "com.ibm.sklm.im.prereq";
	private static final String CLASS_NAME = "LinuxDetails";
	
	/**
	 * @throws Exception
	 */
	public LinuxDetails() throws Exception {
		// All command work happens in init, so building an instance starts several shell
		// processes. Failures in the command steps are caught inside init and leave the fields
		// partly set; they do not stop construction.
		init();
	}

	private void init() throws Exception {

		// Every field is still null here, so this stores "OSDetails []".
		description = this.toString();// Default value in case the commands
										// below give no details

		String cmdOutput = "";
		String vendorStr = "";
		String cmd = "";

		try {

			// Check Linux(Intel) or z-linux(Mainframe)
			String[] cshCommand = new String[] { "csh", "-c", "uname -m" };

			// Linux can be categorized as LINUX , zLINUX or PPC

			cmdOutput = CommandExecution.getCommandOutput(cshCommand);

			logger.log(PLUGIN_ID, CLASS_NAME, "init()",
					"Csh command executed to identify type of linux" + cmdOutput);

			// The match is a lowercase contains test: output containing "s390" gives zLinux,
			// "ppc64le" gives PPC, and anything else gives Linux. A null output leaves osName
			// null.
			if (cmdOutput != null) {
				if (cmdOutput.toLowerCase().contains(("s390")))
				
				
					osName = OS_NAME_ZLINUX;

				else if (cmdOutput.toLowerCase().contains("ppc64le")) 
				{
					osName = OS_NAME_PPC;
				}
				else
					osName = OS_NAME_LINUX;
			}

			cshCommand = new String[] { "csh", "-c", "lsb_release -si" };

			vendorStr = CommandExecution.getCommandOutput(cshCommand);

			// The vendor test is an upper-case contains check on the lsb_release ID. Any ID that
			// is neither SUSE nor Ubuntu, including a null one, falls through to the Red Hat
			// branch.
			if (vendorStr != null
					&& vendorStr.toUpperCase().contains(VENDOR_SUSE.toUpperCase())) {
				cmd = "lsb_release -d";
				cshCommand = new String[] { "csh", "-c", cmd };
				description = CommandExecution.getCommandOutput(cshCommand);

				// read release version
				cmd = "lsb_release -sr";
				cshCommand = new String[] { "csh", "-c", cmd };
				// The short release form, such as "15.1", is stored unchanged as the version that
				// isSupportedOS matches.
				version = CommandExecution.getCommandOutput(cshCommand);

				// The revision is not read from the system. The fixed "0" keeps isSupportedOS from
				// rejecting the host for a null revision.
				revision = "0";

				vendor = OSDetails.VENDOR_SUSE;

				logger.log(PLUGIN_ID, CLASS_NAME, "init()", "Identified system is Suse"
				+ description + ";"
				+ version + ";"
				+ revision);
				
			}
			else if (vendorStr != null
					&& vendorStr.toUpperCase().contains(VENDOR_UBUNTU.toUpperCase()))
			{

				cmd = "lsb_release -d";
				cshCommand = new String[] { "csh", "-c", cmd };
				description = CommandExecution.getCommandOutput(cshCommand);

				// read release version
				cmd = "lsb_release -sr";
				cshCommand = new String[] { "csh", "-c", cmd };
				version = CommandExecution.getCommandOutput(cshCommand);

				revision = "0";

				vendor = OSDetails.VENDOR_UBUNTU;

				logger.log(PLUGIN_ID, CLASS_NAME, "init()", "Identified system is Suse"
				+ description + ";"
				+ version + ";"
				+ revision);
				
			}
			else {
				cmd = "cat /etc/redhat-release";
				cshCommand = new String[] { "csh", "-c", cmd };

				description = CommandExecution.getCommandOutput(cshCommand);

				revision = "0";
				vendor = OSDetails.VENDOR_RH;;
				Pattern versionPattern = Pattern.compile(linuxDescriptionPattern);
				// The version is the first digit-to-digit span in the release text. If none is
				// found, version stays null. A null description makes matcher throw, and the catch
				// below absorbs it with version still null.
				Matcher versionMatcher = versionPattern.matcher(description);
				if (versionMatcher.find())
					version = versionMatcher.group(0);
											
				logger.log(PLUGIN_ID, CLASS_NAME, "init()", "Identified system is Red Hat"
				+ description + ";"
				+ version + ";"
				+ revision);
			}
			

		} catch (Exception ex) {
			// Errors are printed and logged but not rethrown, so callers get an object whose
			// fields stop at the step that failed.
			ex.printStackTrace();
			System.out.println(ex.getMessage());
			logger.log(PLUGIN_ID, CLASS_NAME, "init()", "Exception in execution of csh commands for Linux", null);
		}

	}

	public String getDescription() {
		return description;
	}

	public String getOsName() {
		return osName;
	}

	public String getVendor() {
		return vendor;
	}

	public String getRevision() {
		return revision;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Uses the same four fields that equals compares, so equal objects get equal hashes.
	 * Description is left out of both.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((osName == null) ? 0 : osName.hashCode());
		result = prime * result + ((revision == null) ? 0 : revision.hashCode());
		result = prime * result + ((vendor == null) ? 0 : vendor.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because exact classes are compared, an instance of a subclass is never equal to a
		// LinuxDetails.
		if (getClass() != obj.getClass())
			return false;
		LinuxDetails other = (LinuxDetails) obj;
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

	@Override
	public String toString() {
		// Null fields are left out, so an object with nothing set prints "OSDetails []".
		return "OSDetails ["
				+ (osName != null ? "osName=" + osName + ", " : "")
				+ (vendor != null ? "vendor=" + vendor + ", " : "")
				+ (revision != null ? "revision=" + revision + ", " : "")
				+ (version != null ? "version=" + version + ", " : "")
				+ (description != null ? "description=" + description : "")
				+ "]";
	}

	/**
	 * Returns false when osName, version or revision is null. Otherwise the rules are chosen by
	 * osName, then by version pattern or vendor.
	 */
	@Override
	public boolean isSupportedOS() {
			
		
		// After a normal init the revision is "0", so this check mainly rejects hosts where uname
		// or the version lookup produced nothing.
		if (osName != null && version != null && revision != null) {
			// On plain Linux the Red Hat pattern is tried first, whatever the vendor. Any version
			// it matches is decided only by the description: "7.9" with a description that lacks
			// the RHEL Server name returns false, and the SUSE and Ubuntu rules are never tried.
			if (osName.equals(OS_NAME_LINUX)) {
				
				
				
				Pattern versionPatternRH = Pattern.compile(linuxVersionPatternRH);
				Pattern versionPatternSU = Pattern.compile(linuxVersionPatternSU);
				Pattern versionPatternUBUNTU = Pattern.compile(linuxVersionPatternUBUNTU);
				
				
				
				
				Matcher versionMatcherRH = versionPatternRH.matcher(getVersion());
				Matcher versionMatcherSU = versionPatternSU.matcher(getVersion());
				Matcher versionMatcherUbuntu= versionPatternUBUNTU.matcher(getVersion());
				
			
				
				
				
				//Linux Based Redhat 
				if (versionMatcherRH.find()) 
				{

						versionMatcherRH.group(0);
					
						logger.log("Linux version is supported by SKLM", getVersion(),getRevision());
						// A null description gives false here even when the version matched.
						if (description != null && description.toUpperCase().contains(supportedRHELOSName)) 
							return true;
						else
							return false;
				}
				
				
			
				//Suse based Linux
				else if (versionMatcherSU.find()) {

					versionMatcherSU.group(0);
					
					
					
					
						// Reached only when the Red Hat pattern failed. The vendor is not checked,
						// so any version containing 12 or 15 in the listed forms is accepted.
						logger.log("Linux version is supported by SKLM", getVersion(),getRevision());

						return true;
					

				}
			
			
				
				else if (getVendor().equals(OSDetails.VENDOR_UBUNTU) && versionMatcherUbuntu.find())
				{
					
					
					
					versionMatcherUbuntu.group(0);

					// Ubuntu is accepted only when init set the Ubuntu vendor and the version
					// contains "16.04".
					logger.log("Linux version is supported by SKLM", getVersion(),getRevision());
						
					return true;
					
					
					
				}
					
				
				
				else {
					logger.log("isSupportedOS()", "Linux version is not supported ",
							getVersion(),getRevision());
					return false;
				}

			}
			
			else if (osName.equals(OS_NAME_ZLINUX)) {
				logger.log("isSupportedOS()", "Osidentified is zLinux",
						OS_NAME_ZLINUX);
				
				
				
				// On zLinux the vendor picks the pattern, and a vendor other than SUSE, Red Hat or
				// Ubuntu is rejected.
				if (getVendor().equals(VENDOR_SUSE))
				{
					logger.log("isSupportedOS()", "Suse zLinux type is: ",
							getVendor());
					
					
					Pattern versionPatternSUZ = Pattern.compile(zlinuxVersionPatternSU);
					Matcher versionMatcherSUZ = versionPatternSUZ.matcher(getVersion());
					
					if (versionMatcherSUZ.find()) {

						versionMatcherSUZ.group(0);
							
						
						logger.log("zLinux version is supported by SKLM ", getVersion(), getRevision());
						
						return true;

													
					}
					else
					{
						logger.log("Suse zLinux version is: ", getVersion(), "This version is not supported");
						return false;
							
					}
					
					
					
				}
				
				else if (getVendor().equals(VENDOR_RH))
				{
					logger.log("isSupportedOS()", "zLinux type is ",
							getVendor());
					
					Pattern versionPatternRHZ = Pattern.compile(zlinuxVersionPatternRH);
					Matcher versionMatcherRHZ = versionPatternRHZ.matcher(getVersion());
					if (versionMatcherRHZ.find())
					{
						versionMatcherRHZ.group(0);
						logger.log("zLinux version supported by SKLM", getVersion(),getRevision());
						return true;
						
					}
					else
					{
						logger.log("zLinux version is ", getVersion(), "This version is not supported by SKLM");
						return false;
								
					}
					
					
				}
				
				else if (getVendor().equals(VENDOR_UBUNTU))
				{
					logger.log("isSupportedOS()", "zLinux type is ",
							getVendor());
					
					Pattern versionPatternUBUNTUZ = Pattern.compile(zlinuxVersionPatternUBUNTU);
					Matcher versionMatcherUBUNTUZ = versionPatternUBUNTUZ.matcher(getVersion());
					if (versionMatcherUBUNTUZ.find())
					{
						versionMatcherUBUNTUZ.group(0);
						logger.log("zLinux version supported by SKLM", getVersion(),getRevision());
						return true;
						
					}
					else
					{
						logger.log("zLinux version is ", getVersion(), "This version is not supported by SKLM");
						return false;
								
					}
					
					
				}
				
				else
				{
					
					logger.log("isSupportedOS()", "zLinux type is not supported" , getVersion());
					return false;

					
					
				}
				
			}
			
			else if (osName.equals(OS_NAME_PPC)) {
				
				// PPC accepts only versions matching the 7.x pattern. Neither the vendor nor the
				// description is checked.
				Pattern versionPatternPPC = Pattern.compile(linuxVersionPatternPPC);
				Matcher versionMatcherPPC = versionPatternPPC.matcher(getVersion());
				if (versionMatcherPPC.find()) 
				{

						versionMatcherPPC.group(0);
					
						logger.log("PPC Linux version is supported by SKLM", getVersion(),getRevision());
					
						return true;
				}
				
				else
				{
					logger.log("isSupportedOS()", "PPC Linux version is not supported ",
							getVersion(), getRevision());
					return false;
				}
				
				
			}

			else
				return false;
		} else
			logger.log("isSupportedOS()", "Returning null",
					null);
		 // Reached when osName, version or revision is null.
		 return false;
		}

	/**
	 * Returns the sum of every MHz line in /proc/cpuinfo, so two cores at 2394.454 report
	 * 4788.908. Returns 0.0 when nothing parses.
	 */
	public double getCPUSpeed() {
		double bCpuSpeed = 0.0;
		
		String mhz="";
		String[] cpuSpeedStr= {};
		double mhzInDouble=0.0;
		try {

			String[] bashCommand = new String[] { "bash", "-c", "cat /proc/cpuinfo | grep MHz" };

			String cmdOutput = CommandExecution.getCommandOutput(bashCommand);
			
			logger.log(PLUGIN_ID, CLASS_NAME, "getCPUSpeed()", "Bash command output to determine CPU speed of linux" + cmdOutput);
			
			if(cmdOutput != null && !cmdOutput.isEmpty()) {
				
				cpuSpeedStr= cmdOutput.split("\n");
				for(String mhzStr : cpuSpeedStr) {
					
					// stripNonDigits turns "cpu MHz : 2394.454" into "2394.454". If a line fails
					// to parse, control jumps to the catch and the sum built so far is returned.
					mhz= OSDetails.stripNonDigits(mhzStr);
					if(mhz != null && !mhz.trim().isEmpty()) {
						mhzInDouble = Double.parseDouble(mhz);
						bCpuSpeed += mhzInDouble;
					}
				}
				

			}else {
				// Retry with different grep command

				bashCommand = new String[] { "bash", "-c", "cat /proc/cpuinfo | grep bogomips" };
				
				cmdOutput = CommandExecution.getCommandOutput(bashCommand);
				
				logger.log(PLUGIN_ID, CLASS_NAME, "getCPUSpeed()", "Bash command output to determine CPU speed of linux" + cmdOutput);
				
				
				// The fallback reads only the first bogomips line, so here the result is one
				// core's value, not a sum. A null output throws on split and ends in the catch,
				// which returns 0.0.
				cpuSpeedStr= cmdOutput.split("\n");
				
					mhz= OSDetails.stripNonDigits(cpuSpeedStr[0]);
					if(mhz != null && !mhz.trim().isEmpty()) {
						mhzInDouble = Double.parseDouble(mhz);
						bCpuSpeed = mhzInDouble;
					}
					
					
				}
				
			
			
			logger.log(PLUGIN_ID, CLASS_NAME, "getCPUSpeed()", "Bash command executed to determine CPU speed of linux in MHz" + bCpuSpeed);
			

		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			logger.log(PLUGIN_ID, CLASS_NAME, "getCPUSpeed()", "Exception in execution of bash commands for Linux", ex);

		}
		return bCpuSpeed;

	}

	
	
	/**
	 * Static, so this retry count is shared by every instance of the class.
	 */
	private static int ramExecCounter=0;
	
	
	/**
	 * Parses the first line of the command output, so a "MemTotal: 16318540 kB" line gives
	 * 16318540.0 (kB). Returns 0.0 when nothing parses or an exception is caught.
	 */
	public double getTotalMemory() {

		String totalMem = "";
		double bTotalMemDBL = 0.0;
		try {

			String[] bashCommand = new String[] { "bash", "-c", "cat /proc/meminfo", "|", "grep", "MemTotal" };

			String cmdOutput = CommandExecution.getCommandOutput(bashCommand);
			
			logger.log(PLUGIN_ID, CLASS_NAME, "getTotalMemory()", "Bash command output to determine total memory of linux" + cmdOutput);
			
			
			// An empty or null output triggers a recursive call. The counter is tested with <= 20
			// before it is incremented, so up to 21 retries run before it is reset to 0.
			if(cmdOutput == null || cmdOutput.trim().isEmpty()) {
				
				// Retry a limited number of times when no output was returned
				if(ramExecCounter <= 20) {
					ramExecCounter++;
					return getTotalMemory();
					
				}
				// Out of retries: the next call starts its own count.
				ramExecCounter=0;
				
				
			} else
				ramExecCounter=0;
			
			
			

			String[] memInfos = cmdOutput.split("\n");

			totalMem = OSDetails.stripNonDigits(memInfos[0]);
			if (totalMem != null && !totalMem.trim().isEmpty())
				bTotalMemDBL = Double.parseDouble(totalMem);
			
			
			logger.log(PLUGIN_ID, CLASS_NAME, "getTotalMemory()", "Bash command executed to determine total RAM of linux in kB" + bTotalMemDBL);
			

		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			logger.log(PLUGIN_ID, CLASS_NAME, "getTotalMemory()", "Exception in execution of bash commands for Linux", ex);

		}
		return bTotalMemDBL;

	}

	/**
	 * Returns the raw output of hostname -d, or "" if the command call throws.
	 */
	public String getDomainName() {
		
		
		
		
		String domainName = "";
		try {

			String[] bashCommand = new String[] { "bash", "-c", "hostname -d" };

			domainName = CommandExecution.getCommandOutput(bashCommand);
			
			logger.log(PLUGIN_ID, CLASS_NAME, "getDomainName", "Bash command executed to check Domain Name of linux" + domainName);
			

		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			logger.log(PLUGIN_ID, CLASS_NAME, "getDomainName", "Exception in execution of bash commands for Linux", ex);

		}
		return domainName;
	}
	
	// Interactive check of the OS version patterns
	public static void main(String args[] ) throws Exception {
		
	// Each check below first tests exact membership in its list and then tests the matching static
	// pattern, so a version missing from the lists can still pass.
	List<String> linuxVersions= new ArrayList<String>();
	linuxVersions.add("6.7");
	linuxVersions.add("6.9");
	linuxVersions.add("7.1");
	linuxVersions.add("7.9");
	
	
	List<String> zlinuxVersions= new ArrayList<String>();
	zlinuxVersions.add("7.1");
	zlinuxVersions.add("7.9");
	zlinuxVersions.add("12");
	linuxVersions.add("12.1");
	
	List<String> ppcVersions= new ArrayList<String>();
	ppcVersions.add("7.1");
	ppcVersions.add("7.9");

	
	  // Reads two whitespace-separated tokens: the type, then the version. Only exactly "PPC64LE"
	  // or "s390" selects those rules; any other word uses the x86 Red Hat pattern.
	  System.out.println("Mention the linux type");
	  // One Scanner reads both tokens, so piped input is not lost in a first Scanner's buffer.
	  Scanner input = new Scanner(System.in);
	  String linuxType= input.next();
	  
	
		
		
		System.out.print("Enter Linux version ");
	    String linuxVersion= input.next();
	    
	    if(linuxType.equals("PPC64LE"))
	    {
	    	if(ppcVersions.contains(linuxVersion))
	    		System.out.println("Pattern matched for PPC");
	    	
	    	else
	    	{
	    		
	    		Pattern	versionPattern = Pattern.compile(LinuxDetails.linuxVersionPatternPPC);
				Matcher versionMatcher = versionPattern.matcher(linuxVersion);
				
				if (versionMatcher.find())
					System.out.println("Pattern matched for PPC. Os supported");
					
				else
					System.out.println("No match");
	    		
	    		
	    		
	    	}
	    		
	    	
	    	
	    }
	    else if(linuxType.equals("s390"))
	    {
	    	if(zlinuxVersions.contains(linuxVersion))
	    		System.out.println("Pattern matched for zlinux");
	    	
	    	else
	    	{
	    		// For example, "s390" with "15.2" is not in the list but matches the SUSE pattern.
	    		Pattern versionPatternSUZ = Pattern.compile(zlinuxVersionPatternSU);
				Matcher versionMatcherSUZ = versionPatternSUZ.matcher(linuxVersion);
				
				Pattern versionPatternRHZ = Pattern.compile(zlinuxVersionPatternRH);
				Matcher versionMatcherRHZ = versionPatternRHZ.matcher(linuxVersion);
				
				if(versionMatcherSUZ.find())
					System.out.println("Pattern matched for zLinux. Os supported");
								
					
				else if(versionMatcherRHZ.find())
					System.out.println("Pattern matched for zLinux. Os supported");
				
				else
					System.out.println("No match");
	    		
	    	}
	    }

	    else
	    {
	    	if(linuxVersions.contains(linuxVersion))
		    {
		          System.out.println("Pattern matched for linux");
		    }
	    	
	    	else
	    	{
	    		
	    		
	    		Pattern	versionPattern = Pattern.compile(LinuxDetails.linuxVersionPatternRH);
				Matcher versionMatcher = versionPattern.matcher(linuxVersion);
				
				if (versionMatcher.find())
					System.out.println("Pattern matched for linux");
					
				else
					System.out.println("No match");
	    		
	    		
	    		
	    		
	    		
	    	}
					
		    
	    }
	    
	    
	   }

	
	
}

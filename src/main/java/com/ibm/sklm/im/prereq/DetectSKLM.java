/*
 * Finds an installation registry XML file, scans it as plain text for profile blocks whose opening
 * tag starts with either of two product-name prefixes, and turns each block into a Properties map
 * of versions, install location, user settings and a multimaster role. The public entry point is
 * getHighestSKLMVersionDetails. It calls getInstalledSKLMDetails, which gets the path from
 * getRegistryFilePath and the blocks from getSKLMProfileAsString, then fills each map with
 * getFPVersion, getBaseVersion, getPropertyValue and getMMRole. The maps are ranked by their
 * TKLM_VERSION value through the nested SKLMVersion class, and the highest one is returned. No
 * instance state is kept; only the static logger is shared.
 */
package com.ibm.sklm.im.prereq;

import com.ibm.sklm.common.installer.SKLMLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DetectSKLM {
	/**
	 * These pieces build only the Windows path. The non-Windows branch of getRegistryFilePath
	 * spells out its own directories and repeats the file name as a literal, so changing
	 * REGISTRY_FILE_NAME affects Windows alone.
	 */
	private static final String PROGRAM_DATA_PATH = "ProgramData";
	private static final String REGISTRY_FILE_PATH = "IBM"+File.separator+"Installation Manager";
	private static final String REGISTRY_FILE_NAME  = "installRegistry.xml";
	
	private static SKLMLogger logger = SKLMLogger.getLogger();
	private static final String CLASS_NAME = "DetectSKLM";
	/**
	 * Passed as the first argument of every log call in this class.
	 */
	public static final String PLUGIN_ID = "com.ibm.sklm.im.prereq";
	
	/**
	 * Returns a path string without checking that the file exists; callers do that check. On
	 * Windows the path is SYSTEMDRIVE, then ProgramData, then the two registry folders, then the
	 * file name. If SYSTEMDRIVE is unset, getenv returns null and the concatenation begins with
	 * the text "null", so no file is found there.
	 */
	private String getRegistryFilePath() {
		logger.log(PLUGIN_ID,this.getClass().getName(),"getRegistryFilePath()", "entry");
		String registryFullPath = null;

		if (Util.isWindows()) {
			logger.log(PLUGIN_ID,this.getClass().getName(),"getRegistryFilePath()", "getting registry path for windows o/s");
			String sysDrive = System.getenv("SYSTEMDRIVE");
			
			registryFullPath = sysDrive+File.separator+PROGRAM_DATA_PATH+File.separator+REGISTRY_FILE_PATH+
						File.separator+REGISTRY_FILE_NAME;
		} else {
			logger.log(PLUGIN_ID,this.getClass().getName(),"getRegistryFilePath()","getting registry path for non-windows o/s");
			
			String userName = System.getProperty("user.name");
			String userHome = System.getProperty("user.home");
			
			logger.log(PLUGIN_ID,this.getClass().getName(),"getRegistryFilePath()", "user : "+userName+", homeDir : "+userHome);
			// Starts with a separator, so for root it is used as an absolute path under /var.
			registryFullPath = File.separator+"var"+File.separator+"ibm"+File.separator+"InstallationManager" + 
			File.separator+"installRegistry.xml";
			// The match ignores case, so "ROOT" is also treated as root. Any other user gets the
			// same path placed under the home directory: with home "/home/user" the result is
			// "/home/user/var/ibm/InstallationManager/installRegistry.xml".
			if(!(userName.equalsIgnoreCase("root"))){
			     registryFullPath = userHome+registryFullPath;
			}
		}
		
		logger.log(PLUGIN_ID,this.getClass().getName(),"getRegistryFilePath()", "returning registryFullPath: " +registryFullPath);
		logger.log(PLUGIN_ID,this.getClass().getName(),"getRegistryFilePath()", "exit");
		return registryFullPath;
	}

	/**
	 * Returns one string per profile block, in file order. A null argument falls back to
	 * getRegistryFilePath, and a missing file gives an empty list rather than an exception. Each
	 * stored block holds the trimmed lines from the opening tag line through the first line
	 * containing "</profile", each followed by "\n". A block still open at end of file is dropped,
	 * because it is only added when its end tag is seen.
	 */
	private List<String> getSKLMProfileAsString(String irFile) throws IOException {
		logger.log(PLUGIN_ID,this.getClass().getName(),"getSKLMProfileAsString(String irFile)", "entry");
		String START_PROFILE_GUARDIUM = "<profile id='IBM Security Guardium Key Lifecycle Manager v"; 
		String START_PROFILE = "<profile id='IBM Security Key Lifecycle Manager v";
		String END_PROFILE = "</profile";

		boolean isProfileStart = false;
		List<String> returnValue = new ArrayList<String>();
		
		if(irFile==null){
			logger.log(PLUGIN_ID,this.getClass().getName(),"getSKLMProfileAsString(String irFile)",
					"registry path not supplied in input, fetching default path.");
			irFile = getRegistryFilePath();
			logger.log(PLUGIN_ID,this.getClass().getName(),"getSKLMProfileAsString(String irFile)","registry path :" +irFile);
		}
		logger.log(PLUGIN_ID,this.getClass().getName(),"getSKLMProfileAsString(String irFile)","registry path :" +irFile);
		File regFile = new File(irFile);
		BufferedReader bufferReader = null;
		logger.log(PLUGIN_ID,this.getClass().getName(),"getSKLMProfileAsString(String irFile)", "reading profile from registry file.");
		if (regFile !=null && regFile.exists()) {
			// The reader is opened before the try block, so the finally clause only has to close a
			// reader that already exists.
			bufferReader = new BufferedReader(new FileReader(regFile));
			try {
				String line = null;
				boolean append = false;
				StringBuffer stringBuffer = new StringBuffer();
				while ((line = bufferReader.readLine()) != null) {
					line = line.trim();
					// Either prefix opens a block. A second opening line inside a block that is
					// still open does not reset the buffer, so its lines join the same block.
					if (line.contains(START_PROFILE_GUARDIUM) || line.contains(START_PROFILE)) {
						isProfileStart = true;
						append = true;
					}
					if (append) {
						stringBuffer.append(line+"\n");
						if (isProfileStart && append) {
							// The end check also runs on the line that opened the block, so an
							// opening tag and "</profile" on one line make a one-line block.
							if (line.contains(END_PROFILE)) {
								isProfileStart = false;
								append = false;
								// The buffer is replaced after each block is stored, so every list
								// entry holds exactly one profile.
								returnValue.add(stringBuffer.toString());
								stringBuffer = new StringBuffer();
							}
						}
					}
				}
			} finally {
				bufferReader.close();
			}
		}
		logger.log(PLUGIN_ID,this.getClass().getName(),"getSKLMProfileAsString(String irFile)", "returning value : " + returnValue);
		logger.log(PLUGIN_ID,this.getClass().getName(),"getSKLMProfileAsString(String irFile)", "exit");
		return returnValue;
	}

	private String getPropertyValue(String profileText, String propertyName){
		logger.log(PLUGIN_ID,this.getClass().getName(),"getPropertyValue(String profileText,String propertyName)", "entry");
		logger.log(PLUGIN_ID,this.getClass().getName(),"getPropertyValue(String profileText,String propertyName)", "ProfileText : " + profileText);
		logger.log(PLUGIN_ID,this.getClass().getName(),"getPropertyValue(String profileText,String propertyName)", "propertyName : " + propertyName);
		String propertyValue = null; 
		int startIndex = 0;
		int endIndex = 0;
		String toSearch = null;
		
		// A null name skips the search, and the method returns null. profileText must not be null.
		// The name is found as a raw substring, so its first occurrence wins even when it is part
		// of a longer key.
		if(propertyName!=null){
			toSearch = propertyName.trim();
			startIndex = profileText.indexOf(toSearch);
			if(startIndex == -1){
				logger.log(PLUGIN_ID,this.getClass().getName(),"getPropertyValue(String profileText,String propertyName)", "" +
						"Property not found in profile, returning null.");
				logger.log(PLUGIN_ID,this.getClass().getName(),"getPropertyValue(String profileText,String propertyName)", "exit");
				return null;
			}
			// The value runs from the first "value" token after the name up to the next "/>". It
			// is split on "=", and quotes and &quot; are stripped. For example, "installLocation'
			// value='/opt/x'/>" gives "/opt/x". Only the text between the first and second "=" is
			// kept.
			startIndex = profileText.indexOf("value",startIndex+toSearch.length());
			endIndex = profileText.indexOf("/>",startIndex);
			propertyValue = profileText.substring(startIndex, endIndex).trim();
			String[] val = propertyValue.split("=");
			propertyValue = val[1].replaceAll("'", "").replaceAll("&quot;", "").trim();
		}
	
		logger.log(PLUGIN_ID,this.getClass().getName(),"getPropertyValue(String profileText,String propertyName)", "returning "+propertyValue);
		logger.log(PLUGIN_ID,this.getClass().getName(),"getPropertyValue(String profileText,String propertyName)", "exit");
		return propertyValue;
	}
	
	private String getFPVersion(String profileText){
		logger.log(PLUGIN_ID,this.getClass().getName(),"getFPVersion(String)", "entry");
		logger.log(PLUGIN_ID,this.getClass().getName(),"getFPVersion(String)", "ProfileText : " + profileText);
		String fpVersion = null; 
		int startIndex = 0;
		int endIndex = 0;
		String toSearch = null;
		
		toSearch = "extract.files_fp";
		startIndex = profileText.lastIndexOf(toSearch);
		if(startIndex == -1){
			logger.log(PLUGIN_ID,this.getClass().getName(),"getFPVersion(String)", "Fixpack not detected, getting base version.");
			// this means no FP has been installed, return base version
			String baseVersion = getBaseVersion(profileText);
			logger.log(PLUGIN_ID,this.getClass().getName(),"getFPVersion(String)", "returning base version : " + baseVersion);
			logger.log(PLUGIN_ID,this.getClass().getName(),"getFPVersion(String)", "exit");
			return baseVersion;
		}
		startIndex = profileText.indexOf("version",startIndex+toSearch.length());
		endIndex = profileText.indexOf("/>",startIndex);
		fpVersion = profileText.substring(startIndex, endIndex).trim();
		String[] fpVal = fpVersion.split("=");
		fpVersion = fpVal[1].replaceAll("'", "").replaceAll("&quot;", "").trim();
	
		logger.log(PLUGIN_ID,this.getClass().getName(),"getFPVersion(String)", "returning value : " +fpVersion);
		logger.log(PLUGIN_ID,this.getClass().getName(),"getFPVersion(String)", "exit");
		return fpVersion;
	}
	
	private String getBaseVersion(String profileText) {
		logger.log(PLUGIN_ID,this.getClass().getName(),"getBaseVersion(String)", "entry");
		logger.log(PLUGIN_ID,this.getClass().getName(),"getBaseVersion(String)", "ProfileText : " + profileText);
		String baseVersion = null; 
		int startIndex = 0;
		int endIndex = 0;
		String toSearch = null;
		
		toSearch = "<version";
		startIndex = profileText.lastIndexOf(toSearch);
		if(startIndex == -1){
			logger.log(PLUGIN_ID,this.getClass().getName(),"getBaseVersion(String)", "base version not found, returning null");
			return null;
		}
		startIndex = profileText.indexOf("value",startIndex+toSearch.length());
		endIndex = profileText.indexOf(" ",startIndex);
		baseVersion = profileText.substring(startIndex, endIndex).trim();
		String[] val = baseVersion.split("=");
		baseVersion = val[1].replaceAll("'", "").replaceAll("&quot;", "").trim();
		
		logger.log(PLUGIN_ID,this.getClass().getName(),"getBaseVersion(String)", "returning base version value" +baseVersion);
		logger.log(PLUGIN_ID,this.getClass().getName(),"getBaseVersion(String)", "entry");
		return baseVersion;
	}
	
	/**
	 * Always reads the default registry path. If the path is not an existing regular file, it
	 * returns an empty list. Otherwise it returns one Properties per profile block.
	 */
	private List<Properties> getInstalledSKLMDetails() throws IOException {
		logger.log(PLUGIN_ID,this.getClass().getName(),"getInstalledSKLMDetails()", "entry");
		List<Properties> returnValue = new ArrayList<Properties>();
		String irFile = getRegistryFilePath(); 
		File file = new File(irFile);
		if(file!=null && file.exists() && file.isFile()){
		
			// The path is passed in explicitly, so the null fallback inside getSKLMProfileAsString
			// is not used here.
			List<String> profileList = getSKLMProfileAsString(irFile);
			if (profileList == null || profileList.isEmpty()) {	
				return returnValue;
			} else {
				Properties properties = null;
				String installLocation = null;
				String dB2Home = null;
				String instanceHome = null;
				String dB2DBName = null;
				String dB2PortStart = null;
				String dB2AdminId = null;
				String was_home = null;
				String tklm__port = null;
				String tklm_admin_id = null;

				logger.log(PLUGIN_ID,this.getClass().getName(),"getInstalledSKLMDetails()", "Extracting SKLM details.");
				// A fresh Properties is made for each block, so keys never carry over from an
				// earlier profile. The local variables, however, keep the previous loop's value
				// until they are reassigned.
				for (String foundProfile : profileList) {
					properties = new Properties();
					// Properties is a Hashtable and rejects null values, so a looked-up property
					// missing from the profile is left out.
					properties.put("TKLM_INSTALLED","true");
					// TKLM_VERSION holds the fix-pack version when one is recorded and the base
					// version otherwise. BASE_VERSION always holds the base value, so the two are
					// equal when no fix pack exists.
					installLocation = getFPVersion(foundProfile);
					if (installLocation != null) properties.put("TKLM_VERSION", installLocation);
					installLocation = getBaseVersion(foundProfile);
					if (installLocation != null) properties.put("BASE_VERSION", installLocation);
		
					installLocation = getPropertyValue(foundProfile,"installLocation");
					if (installLocation != null) properties.put("SKLM_INSTALL_DIR", installLocation);
					
					instanceHome = getPropertyValue(foundProfile,"user.DB_INSTANCE_HOME");
					if (instanceHome != null) properties.put("INSTANCEHOME", instanceHome);
					
					dB2DBName = getPropertyValue(foundProfile,"user.DB2_DB_NAME");
					if (dB2DBName != null) properties.put("DB2DBNAME", dB2DBName);
					
					dB2PortStart = getPropertyValue(foundProfile,"user.DB2_PORT");
					if (dB2PortStart != null) properties.put("DB2PORTSTART", dB2PortStart);
					
					dB2AdminId = getPropertyValue(foundProfile,"user.DB2_USER");
					// The same value is stored under two keys, DB2ADMIN and DB2ADMINID.
					if (dB2AdminId != null) properties.put("DB2ADMIN", dB2AdminId);
					if (dB2AdminId != null) properties.put("DB2ADMINID", dB2AdminId);
					
					dB2Home = getPropertyValue(foundProfile,"user.DB2_HOME");	
					if (dB2Home != null) properties.put("DB2INSTALLDIR", dB2Home);
					
					was_home = getPropertyValue(foundProfile,"user.WAS_HOME");
					if (was_home != null) properties.put("WAS_HOME", was_home);
					// The same value is stored under WAS_HOME and TKLM_TIP_HOME.
					if (was_home != null) properties.put("TKLM_TIP_HOME", was_home);
				
					tklm__port = getPropertyValue(foundProfile,"user.SKLM_APP_PORT");
					if (tklm__port != null) properties.put("SKLM_PORT", tklm__port);
					
					tklm_admin_id = getPropertyValue(foundProfile,"user.SKLM_ADMIN_USER");
					if (tklm_admin_id != null) properties.put("SKLM_ADMIN_ID", tklm_admin_id);
					
					tklm_admin_id = getPropertyValue(foundProfile,"user.WAS_ADMIN_ID");
					if (tklm_admin_id != null) properties.put("WAS_ADMIN_ID", tklm_admin_id);
					
					// was_home is null here when the profile has no user.WAS_HOME, and that null
					// is passed on unchanged.
					String mmRole = getMMRole(was_home);
					// A missing or blank role becomes "LOCAL", so every map carries MM_ROLE, just
					// as every map carries TKLM_INSTALLED "true".
					if(mmRole==null||mmRole.trim().isEmpty()){
						mmRole="LOCAL";
					}
					properties.put("MM_ROLE", mmRole);
					returnValue.add(properties);
				}
			}
		}else{
			logger.log(PLUGIN_ID,this.getClass().getName(),"getInstalledSKLMDetails()", "Previous version of SKLM not found.");
			logger.log(PLUGIN_ID,this.getClass().getName(),"getInstalledSKLMDetails()", "exit");
			return returnValue;
		}
		logger.log(PLUGIN_ID,this.getClass().getName(),"getInstalledSKLMDetails()", "returning value : " + returnValue);
		logger.log(PLUGIN_ID,this.getClass().getName(),"getInstalledSKLMDetails()", "exit");
		return returnValue;
	}

	/**
	 * Reads the multimaster role from the SKLM config, falling back to the multimaster config.
	 * 
	 * @param tipHome
	 * @return - role of multimaster, or null if it could not be read
	 */
	private String getMMRole(String tipHome) {
		String multimasterRole = null;
		Properties sklmConfig = null;

		// An IOException from the first source is only logged. It is treated like a missing key,
		// so the second source is still tried.
		try {
			sklmConfig = Util.loadSKLMConfig(tipHome);
			if (sklmConfig != null && sklmConfig.containsKey("multimasterRole")) {
				multimasterRole = sklmConfig.getProperty("multimasterRole");
			}
		} catch (IOException ioex) {
			logger.log(PLUGIN_ID, getClass().getName(), "getMMRole(String tipHome)", "Error while reading multimaster role : ", ioex);
		}

		// The second source is read only when the first gave no value at all. A role that is
		// present but empty is kept, and the caller then replaces it with LOCAL.
		if (multimasterRole == null) {
			try {
				sklmConfig = Util.loadMMConfig(tipHome);
				if (sklmConfig != null && sklmConfig.containsKey("multimasterRole")) {
					multimasterRole = sklmConfig.getProperty("multimasterRole");
				}
			} catch (IOException e) {
				logger.log(PLUGIN_ID, getClass().getName(), "getMMRole(String tipHome)", "Error while reading multimaster role : ", e);
			}
		}
		logger.log(PLUGIN_ID, getClass().getName(), "getMMRole(String tipHome)", "Returning MMRole : " + multimasterRole);

		
		return multimasterRole;
	}
 
	/**
	 * Returns null when reading fails or no profile is found. Otherwise it returns the map with
	 * the highest TKLM_VERSION. Each TKLM_VERSION must be dot-separated integers. The SKLMVersion
	 * constructor throws NumberFormatException otherwise, and this method does not catch it.
	 */
	public Properties getHighestSKLMVersionDetails() {
		logger.log(PLUGIN_ID,this.getClass().getName(),"getHighestSKLMVersionDetails()", "entry");
		List<Properties> profileList = null;
		Properties highestversion = null;
		String versionString = null;
		SKLMVersion temp = null;
		try {
			profileList = getInstalledSKLMDetails();
		} catch (IOException e) {
			logger.log(PLUGIN_ID,this.getClass().getName(),"getHighestSKLMVersionDetails()", "Error while detecting SKLM : ", e);
			logger.log(PLUGIN_ID,this.getClass().getName(),"getHighestSKLMVersionDetails()", "returning null");
			logger.log(PLUGIN_ID,this.getClass().getName(),"getHighestSKLMVersionDetails()", "exit");
			return null;
		}
		String tempVersionString = null;
		SKLMVersion tempVersion = null;
		if ((profileList == null || profileList.size() ==0)) {
			logger.log(PLUGIN_ID,this.getClass().getName(),"getHighestSKLMVersionDetails()", "SKLM profile not found.");
			logger.log(PLUGIN_ID,this.getClass().getName(),"getHighestSKLMVersionDetails()", "returning null");
			logger.log(PLUGIN_ID,this.getClass().getName(),"getHighestSKLMVersionDetails()", "exit");
			return null;
		} else {
			highestversion = profileList.get(0);		
			for(Properties p: profileList){
				versionString = highestversion.getProperty("TKLM_VERSION");
				temp = new SKLMVersion(versionString);
				tempVersionString = p.getProperty("TKLM_VERSION");
				tempVersion = new SKLMVersion(tempVersionString);
				if(tempVersion.compareTo(temp)>0){
					highestversion = p;
				}
			}

			logger.log(PLUGIN_ID,this.getClass().getName(),"getHighestSKLMVersionDetails()", "SKLM highest version installed : "+ highestversion);
			logger.log(PLUGIN_ID,this.getClass().getName(),"getHighestSKLMVersionDetails()", "exit");
			return highestversion;
		}
	}
	
	static class SKLMVersion implements Comparable<SKLMVersion>
	{
		private int major = 0;
		private int minor = 0;
		private int refr = 0;
		private int fp = 0;
		
		public SKLMVersion(String version) throws NumberFormatException {
			parseVersion(version);
		}
		
		private void parseVersion(String version) throws NumberFormatException {
			// The character class matches a literal dot. A string made only of dots splits into
			// zero parts and is rejected below. An empty string gives one empty part and fails in
			// Integer.valueOf instead.
			String tmp[] = version.split("[.]");
			
			if(tmp.length<1){
				throw new NumberFormatException("Unable to parse version info "+version);
			}
			this.major = Integer.valueOf(tmp[0]);
			if(tmp.length>=2)
				this.minor = Integer.valueOf(tmp[1]);
			if(tmp.length>=3)
				this.refr = Integer.valueOf(tmp[2]);
			if(tmp.length>3)
				this.fp = Integer.valueOf(tmp[3]);
		}

		/**
		 * @return the major
		 */
		public int getMajor() {
			return major;
		}

		/**
		 * @return the minor
		 */
		public int getMinor() {
			return minor;
		}

		/**
		 * @return the refr
		 */
		public int getRefr() {
			return refr;
		}

		/**
		 * @return the fp
		 */
		public int getFp() {
			return fp;
		}
		
		@Override 
		public String toString(){
			return major+"."+minor+"."+refr+"."+fp;
		}

		@Override
		public int compareTo(SKLMVersion otherVersion) {
			int returnValue = 0;
			
			if(major > otherVersion.getMajor()){
				returnValue = 1;
			}else if(major < otherVersion.getMajor()){
				return -1;
			}else{
				if(minor > otherVersion.getMinor()){
					returnValue = 1;
				}else if(minor < otherVersion.getMinor()){
					return -1;
				}else{
					if(refr > otherVersion.getRefr()){
						returnValue = 1;
					}else if(refr < otherVersion.getRefr()){
						returnValue = -1;
					}else{
						if(fp > otherVersion.getFp()){
							returnValue = 1;
						}else if(fp < otherVersion.getFp()){
							returnValue = -1;
						}
					}
				}
			}
			return returnValue;
		}
	}
}

/*
 * Finds an earlier installation of the product. It runs the platform's deployment-engine listing
 * script, saves the script's output to a temporary file and scans that file for the product's
 * instance entry and its fix names. The version it finds, adjusted to the highest fix number, goes
 * into a Properties object together with the instance home. Database details, read from a file
 * under a directory chosen by version, are then added to the same object. A missing script or no
 * matching instance line yields an empty Properties, while an unreadable database details file
 * yields an exception.
 */
package com.ibm.sklm.im.prereq;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.osgi.util.NLS;

public class DetectTKLM {
	
	private static final String TKLM_VERSION = "TKLM_VERSION";
	private static final String TKLM_TIP_HOME = "TKLM_TIP_HOME";
	private static String TKLM_INSTALLED = "TKLM_INSTALLED";
	
	/**
	 * The first directory name is used for versions beginning with "1." and the second for all
	 * others, as decided by isTKLMV1.
	 */
	private static final String DB_DETAILS_DIR_PATH_V1 =  "tklmtemp";
	private static final String DB_DETAILS_DIR_PATH_V2 =  "tklmV2properties";
	private static final String DB_DETAILS_FILE = "db2srcit.txt";
	private static final String DB_LINUX_DETAILS_FILE = "db2unix.srcit";
	private static final String EXPORT = "export ";

	/**
	 * Detect previous installation information of the product if any.
	 *   A set of java properties containing the following is returned. 
	 * 	 1. TKLM_INSTALLED=true if one instance is installed. An empty Properties is returned otherwise.
	 * 	 2. TKLM_VERSION=?
	 *   3. TKLM_TIP_HOME=?
	 *   4. Database Details properties if the TKLM instance is found to be installed by querying the db2srcit file.
	 */
	public Properties detectInstalledTKLMInstance() throws Exception {
		// Records which branch ran, so that captured output is written to the file only when
		// cmd.exe did not already redirect it there.
		int isWin = 0;
		String[] command = {};
		
		String tempdir = System.getProperty("java.io.tmpdir");
		// A new file of this run's own, so no file or link already in the shared temp directory is
		// written or read.
		File DE_IU = File.createTempFile("DE_IU", ".xml", new File(tempdir));
		DE_IU.deleteOnExit();
		
		// On Windows, cmd.exe itself redirects the output into the DE_IU file. Elsewhere the
		// captured stdout is written to the same file after the process ends.
		if (Util.isWindows()) {
			isWin = 1;
			
			String de_cmd = "C:\\Program Files\\IBM\\Common\\acsi\\bin\\de_lsrootiu.cmd";

			File file = new File(de_cmd);
			// check the file exists
			if (!file.isFile()) {
				de_cmd = "C:\\Program Files (x86)\\ibm\\Common\\acsi\\bin\\de_lsrootiu.cmd";
				
				file = new File(de_cmd);
				if (!file.isFile()) {
					// Neither known location holds the script, so no deployment engine is assumed
					// and an empty Properties is returned to mean "not installed".
					return new Properties();
				}
				
			}	
			// dump to output xml
			 command = new String[] {
				"cmd.exe",
				"/c",
				de_cmd,
				">",
				DE_IU.getPath(),
				};
		} else {
			String de_cmd = "/usr/ibm/common/acsi/bin/de_lsrootiu.sh";
			
			File file = new File(de_cmd);
			// check the file exists
			if (!file.isFile()) {
				return new Properties();
			}
			
			command = new String[] {
					"/bin/sh",
					de_cmd
					};
		}

		ProcessBuilder builder = new ProcessBuilder(Arrays.asList(command));
		Process process = builder.start();

		ProcessStreamReader stdoutStream = new ProcessStreamReader(
				process.getInputStream(), true);
		ProcessStreamReader stderrStream = new ProcessStreamReader(
				process.getErrorStream(), true);
		stdoutStream.start();
		stderrStream.start();

		// Both readers drain their pipes while the child runs, so the child does not block on a
		// full pipe. They are joined after waitFor so their collected content is complete before
		// it is read.
		process.waitFor();
		stdoutStream.join();
		stderrStream.join();
		
		// on non-Windows systems the command output is written to the xml file here
		if (isWin == 0) {
			FileOutputStream fos = new FileOutputStream(DE_IU);
			String output = stdoutStream.getStreamContent();
			// Stderr is used only when stdout gave nothing, so an error message may end up in the
			// file; it simply will not match the instance identifier.
			if (output == null)
	        {
	            output = stderrStream.getStreamContent();
	        }

	        if (output != null) {
	            fos.write(output.getBytes());
	        }
	        fos.close();
		}

		String input = Util.formatPath(DE_IU.getPath());
		return getInstalledTKLMDetails(input);
		}
	
	private Properties getInstalledTKLMDetails(String file) throws Exception {
		
		String identifier = "<instanceID>InstanceID[IU,TKLM";
		String version = null;
		String instancehome = null;
		boolean found = false;
		
		File inputFile = new File(file);
		
		BufferedReader lnReader = null;
		BufferedReader lnFPReader = null;
		try {
			lnReader = new BufferedReader(new FileReader(inputFile));
			Properties installProps = new Properties();
			String line = new String();

			// Every matching line is tokenized, so when several lines match, the last one's tokens
			// win; a line with fewer than five tokens leaves the earlier values in place.
			while ((line = lnReader.readLine()) != null) {
				line = line.trim();
				if (line.contains(identifier)) {
					found = true;
					// comma separated tokens: the 4th is the version, the 5th the instance home
					StringTokenizer stringTokenizer = new StringTokenizer(line, ",");
					
					int i =1;
					String token = null;
					while(stringTokenizer.hasMoreTokens()){
						token = stringTokenizer.nextToken();
						if (i==4)
							version = token;
						if (i==5){
							instancehome = token;
							break;
							}
						i++;
					}
				}
			}
			
			int fprelease = 0;
			// The file is opened again because the first reader is already at its end, and fix
			// names must be scanned from the start.
			inputFile = new File(file);
			lnFPReader = new BufferedReader(new FileReader(inputFile));
			
			fprelease = FPInstalled(lnFPReader);
			// return the output
			if (found){
				if (fprelease != 0) {
					int lastpoint = version.lastIndexOf('.');
					version = version.substring(0, lastpoint);
					version = version + "." + fprelease; 
				}
				installProps.setProperty(TKLM_INSTALLED, "true"); //$NON-NLS-1$
				installProps.setProperty(TKLM_VERSION, version);
				installProps.setProperty(TKLM_TIP_HOME, instancehome);
				
				// The version decides which directory holds the database file, so the details are
				// loaded only when it is not blank.
				if(version != null && version.trim().length() != 0){
					loadInstalledDB2Details(installProps);
				}
				
				return installProps;
			}
			
			return new Properties(); 
		} finally {
			if (lnReader != null) {lnReader.close();}
			if (lnFPReader != null) {lnFPReader.close();}
		}
	}

	/**
	 * Returns the largest non-negative fifth dash-separated token among fix names containing
	 * TKLM-TIP-1 or TKLM-TIP-2, or 0 when there is none. A non-numeric fifth token throws
	 * NumberFormatException to the caller.
	 */
	private int FPInstalled(BufferedReader reader) throws NumberFormatException, IOException {
		
		int j = 0;
		int highest = 0;
		String released = null;
		
		CharSequence cs1 = "TKLM-TIP-1";
		CharSequence cs2 = "TKLM-TIP-2";
		
		String startTag = "<fixName>";
	    String endTag = "</fixName>";

	    int startLen = startTag.length();
	    
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			
			if (line.contains(startTag) && line.contains(endTag)) {
				
				// Because j stays 0, the name is cut from startLen characters into the trimmed
				// line, which is right after the tag when the line begins with it.
				released = line.substring(j + startLen, line.indexOf(endTag));
	        	
	        	if (released.indexOf(cs1.toString()) != -1){
	        		StringTokenizer st= new StringTokenizer(released, "-");
	        		int i = 1;
	        		String token;
	        		while(st.hasMoreTokens()) {
	        			token = st.nextToken();
	        			// Example: TKLM-TIP-1-FP-4 splits into TKLM, TIP, 1, FP and 4, and the
	        			// fifth token, 4, is compared with the highest value so far.
	        			if (i == 5){
	        			int rfVersionNum = Integer.parseInt(token.trim()); 
	        			if ((rfVersionNum >= 0) && (highest < rfVersionNum))
	        				highest = rfVersionNum;  
	        			}
	        			i++;
	        		}
	        	}
	        	
	        	// This is a separate check from the one above, so a name matching both is counted
	        	// twice; that is harmless because only the maximum is kept.
	        	if (released.indexOf(cs2.toString()) != -1){
	                StringTokenizer st= new StringTokenizer(released, "-");
	                int i = 1;
	                String token;
	                while(st.hasMoreTokens()) {
	                    token = st.nextToken();
	                    if (i == 5){
	                    int rfVersionNum = Integer.parseInt(token.trim()); 
	                    if ((rfVersionNum >= 0) && (highest < rfVersionNum))
	                        highest = rfVersionNum;  
	                    }
	                    i++;
	                 }
	             }
	        	
			}
		}	
			
		return highest;	
	}	
	
	
		public static void main(String[] args) throws Exception  {
		
		DetectTKLM detectTKLM = new DetectTKLM();

		// Parses a fixed, already saved listing file directly, without running the script.
		Properties tklmDetails =  detectTKLM.getInstalledTKLMDetails("C:\\DE_IU.xml");
		
		if (tklmDetails.isEmpty()) {
			System.out.println("NO TKLM INSTALLED");
			return;
		}
		
		Enumeration<?> propertyNames = tklmDetails.propertyNames();
		String key;
		while (propertyNames.hasMoreElements()) {
			key = (String) propertyNames.nextElement();
			String value = tklmDetails.getProperty(key);
			System.out.println(key + " = " + value);
		}
		
	}
	
	protected void loadInstalledDB2Details(Properties installedTKLMDetails) throws Exception{
		
		BufferedReader reader = null;
		FileInputStream fis = null;
		
		String db2srcitFile = null;
		
		boolean isTKLMV1 = isTKLMV1(installedTKLMDetails.getProperty(TKLM_VERSION));
		
		if(Util.isWindows()){
				
			// Example: a SystemDrive of C: and a version not starting with "1." give
			// C:/tklmV2properties/db2srcit.txt.
			String systemDrive = System.getenv("SystemDrive");
			String db2srcitFileLocn = systemDrive + "/" + (isTKLMV1 ? DB_DETAILS_DIR_PATH_V1 : DB_DETAILS_DIR_PATH_V2 );
			db2srcitFile = db2srcitFileLocn + "/" + DB_DETAILS_FILE; 
		}else {
			
			String root = "/" + (isTKLMV1 ? DB_DETAILS_DIR_PATH_V1 : DB_DETAILS_DIR_PATH_V2 );
			File tklmdir = new File(root);
			//default
			if(!tklmdir.isDirectory()){
				//user
				String userhomedir = System.getenv("HOME");
				root = userhomedir + "/" + (isTKLMV1 ? DB_DETAILS_DIR_PATH_V1 : DB_DETAILS_DIR_PATH_V2 );
			}
			
			db2srcitFile = root + "/" + DB_LINUX_DETAILS_FILE; 
		}
		
		Properties dbProps = new Properties();
		
		try {
			File file = new File(db2srcitFile);
			FileReader fileReader = new FileReader(file);
			reader = new BufferedReader(fileReader);
			
			StringBuffer tklmdb2Details = new StringBuffer();

			String line = "";
			String property = "";
			String[] values;
			String db2srcitSplitter = "=";
			while ((line = reader.readLine()) != null) {
				// A line without "=", such as a blank one, holds no detail and is passed over.
				// values[1] holds only the text up to any second "=".
				property = line.replaceAll(EXPORT, "");
				values = property.split(db2srcitSplitter);
				if (values.length > 1) dbProps.put(values[0], values[1]);
				tklmdb2Details.append(property);
			}
			// Entries are merged only after the whole file has been read, so a failure while
			// reading leaves the caller's Properties with no database entries.
			installedTKLMDetails.putAll(dbProps);
		} catch (Exception e) {
			// Any failure, including a missing file, is reported as one exception naming the path,
			// and the original cause is not attached.
			throw new Exception(NLS.bind(Messages.ERR_NO_DB2_DETAILS_FILE,
							new String[] { db2srcitFile }));
		} finally {
			if (fis != null) {
				fis.close();
			}
			if (reader != null) {
				reader.close();
			}
		}
		
	}
	
	/**
	 * A null or blank version counts as not V1, so the V2 directory is used.
	 */
	private boolean isTKLMV1(String tklmVersion){
		if(tklmVersion ==null || tklmVersion.trim().length() == 0){
			return false;
		}
		
		return tklmVersion.startsWith("1.");
		
	}

}

/*
 * Validates WAS administrator credentials by running the server's own bin scripts and searching
 * their combined output for known message IDs. validateWASUser probes with serverStatus and
 * validateWASAdminUser with stopServer. When the first run reports WAS_NOT_STARTED_ID, both run
 * startServer and then repeat the same probe. stopWASServer reruns stopServer until the output
 * reports WAS_NOT_STARTED_ID. Every script run goes through execCmd, which returns the output text
 * or an empty string on failure. Failures record a message in the shared errorMsg field, which
 * callers read afterwards through getErrorMessage.
 */
package com.ibm.sklm.im.prereq.ui;

import com.ibm.sklm.common.installer.SKLMLogger;
import com.ibm.sklm.im.prereq.Messages;
import com.ibm.sklm.im.prereq.ProcessStreamReader;
import com.ibm.sklm.im.prereq.Util;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * One instance keeps a single errorMsg across calls, so getErrorMessage returns the message from
 * whichever call last assigned it.
 */
public class WASUserValidator {

	/**
	 * Message IDs are matched with indexOf anywhere in the script output, so an ID that appears
	 * inside any longer line counts as a hit.
	 */
	private final static String INVALID_CREDS_ID = "ADMN0022E";
	private final static String WAS_NOT_STARTED_ID = "ADMU0509I";
	private final static String WAS_STARTED_ID = "ADMU3000I";
	
	private final static String WAS_OK = "ADMU0508I";
	
	
	/**
	 * This pair is tested only by validateWASAdminUser, against stopServer output rather than
	 * serverStatus output.
	 */
	private final static String INVALID_CREDS_ID_WASADMIN = "ADMU4113E";
	
	private final static String VALID_CREDS_ID_WASADMIN = "ADMU4000I";

	private final static int MAX_STOP_PASSES = 3;

	
	/**
	 * Starts as WAS_CANNOT_VALIDATE and is never reset. A successful call leaves the previous
	 * message in place, and branches that return false without assigning it also keep the earlier
	 * value.
	 */
	private String errorMsg = Messages.WAS_CANNOT_VALIDATE;

	public static final String PLUGIN_ID = "com.ibm.sklm.im.prereq";

	private static SKLMLogger logger = SKLMLogger.getLogger();
	private static final String CLASS_NAME = "WASUserValidator";


	/**
	 * This method uses serverStatus command to validate that the given 
	 * WAS username and password combination is good.
	 * 
	 * Required values: wasHome, serverName, user, password.
	 * 
	 * @param wasHome           WAS installation directory
	 * @param serverName        servername 
	 * @param user              Admin username
	 * @param password          Admin password
	 * @return                  true if valid, false otherwise
	 */
	public boolean validateWASUser(
			String wasHome
			, String serverName
			, String user
			, String password) {
		
		logger.log(PLUGIN_ID, CLASS_NAME,
				"validateWASUser(wasHome, setverName,  user, password)",
				"entry");

		logger.log(PLUGIN_ID, CLASS_NAME,
				"validateWASUser(wasHome, setverName,  user, password)",
				"wasHome : " + wasHome + ", serverName : " + serverName + ", user :" + user);
		// Any null or empty argument returns false before a script runs, and errorMsg is left
		// unchanged.
		if( wasHome == null
				|| wasHome.length() == 0
				|| serverName == null
				|| serverName.length() == 0
				|| user == null
				|| user.length() == 0
				|| password == null
				|| password.length() == 0
				) {
			logger.log(PLUGIN_ID, CLASS_NAME,
					"validateWASUser(wasHome, setverName,  user, password)",
					"In sufficient arguments, or values may be null, returning false.");
			logger.log(PLUGIN_ID, CLASS_NAME,
					"validateWASUser(wasHome, setverName,  user, password)",
					"exit");
			return false;
		}
		
		// The script name depends on the platform. With wasHome /opt/WAS on Linux the command
		// becomes /opt/WAS/bin/serverStatus.sh, and on Windows the .bat file of the same name is
		// used.
		String ext=".sh";
		if(Util.isWindows())
			ext=".bat";


		String cmdStr = wasHome + File.separator
				+ "bin" + File.separator + "serverStatus" + ext;

		// Each array element becomes one argument of the process. The log line above lists
		// wasHome, serverName and user but leaves the password out.
		String[] cmdArr = {cmdStr, serverName, "-username", user, "-password", password};
		logger.log(PLUGIN_ID, CLASS_NAME,
				"validateWASUser(wasHome, setverName,  user, password)",
				"executing command.");

		String out = execCmd(cmdArr);

		// The credential error is tested before the not-started ID and WAS_OK, so output
		// containing it fails even if the others also appear.
		if (out.indexOf(INVALID_CREDS_ID) != -1) {
			errorMsg = Messages.ERR_INVALID_WAS_ADMIN_CREDENTIALS;
		    return false;
		} else if (out.indexOf(WAS_NOT_STARTED_ID) != -1) {
			// Server is not started.
			//Now you need to start the server "startServer serverName"
			cmdStr = wasHome + File.separator
					+ "bin" + File.separator + "startServer" + ext;
			// startServer is given no credentials; only the later serverStatus rerun with the
			// original cmdArr checks them.
			String[] cmdArr2 = {cmdStr, serverName};

			out = "";
			out = execCmd(cmdArr2);			

			if (out.indexOf(WAS_STARTED_ID) != -1) {		
				out = "";
				//Run the status command again now that the server is up.
				out = execCmd(cmdArr);				
				// After the restart, output lacking both IDs is treated as bad credentials. The
				// first run's final else instead leaves errorMsg alone.
				if (out.indexOf(INVALID_CREDS_ID) != -1) {
					logger.log(PLUGIN_ID, CLASS_NAME,
							"validateWASUser(wasHome, setverName,  user, password)",
							"Invalid WAS credentials");
					logger.log(PLUGIN_ID, CLASS_NAME,
							"validateWASUser(wasHome, setverName,  user, password)",
							"exit");	
					errorMsg = Messages.ERR_INVALID_WAS_ADMIN_CREDENTIALS;
					return false;
				} else if (out.indexOf(WAS_OK) != -1) {
					logger.log(PLUGIN_ID, CLASS_NAME,
							"validateWASUser(wasHome, setverName,  user, password)",
							"WAS creds valid.");
					logger.log(PLUGIN_ID, CLASS_NAME,
							"validateWASUser(wasHome, setverName,  user, password)",
							"exit");
					return true; 
				} else {
					logger.log(PLUGIN_ID, CLASS_NAME,
							"validateWASUser(wasHome, setverName,  user, password)",
							"Invalid WAS credentials");
					logger.log(PLUGIN_ID, CLASS_NAME,
							"validateWASUser(wasHome, setverName,  user, password)",
							"exit");
					errorMsg = Messages.ERR_INVALID_WAS_ADMIN_CREDENTIALS;
					return false;
				}

			} else {
				logger.log(PLUGIN_ID, CLASS_NAME,
						"validateWASUser(wasHome, setverName,  user, password)",
						"Invalid WAS credentials");
				logger.log(PLUGIN_ID, CLASS_NAME,
						"validateWASUser(wasHome, setverName,  user, password)",
						"exit");
				// The server did not start, so the credentials were never checked.
				errorMsg = Messages.WAS_CANNOT_VALIDATE;
				return false;

			}

		} else if (out.indexOf(WAS_OK) != -1) {
			logger.log(PLUGIN_ID, CLASS_NAME,
					"validateWASUser(wasHome, setverName,  user, password)",
					"WAS credentials valid.");
			logger.log(PLUGIN_ID, CLASS_NAME,
					"validateWASUser(wasHome, setverName,  user, password)",
					"exit");
			return true; 
		} else {
			// Output with none of the IDs ends here, including the empty string from a failed
			// execCmd. In that case errorMsg keeps the exception message that execCmd stored.
			logger.log(PLUGIN_ID, CLASS_NAME,
					"validateWASUser(wasHome, setverName,  user, password)",
					"Invalid WAS credentials");
			logger.log(PLUGIN_ID, CLASS_NAME,
					"validateWASUser(wasHome, setverName,  user, password)",
					"exit");
		}
		return false;
	}

	/**
	 * Stops the server and waits until it is stopped completely, running the stop script at most
	 * MAX_STOP_PASSES times.
	 */
	public void stopWASServer(String wasHome
			, String serverName
			, String user
			, String password) {
		logger.log(PLUGIN_ID, CLASS_NAME,
				"stopWASServer(wasHome, setverName,  user, password)",
				"entry");
		String out = "";

		String ext=".sh";
		if(Util.isWindows())
			ext=".bat";


		String cmdStr = wasHome + File.separator
				+ "bin" + File.separator + "stopServer" + ext;

		String[] cmdArr = {cmdStr, serverName, "-username", user, "-password", password};
		// The loop ends once stopServer output contains WAS_NOT_STARTED_ID, or after
		// MAX_STOP_PASSES passes when it never does (wrong credentials, a missing or failing
		// script). Each pass pauses 5000 ms, so three passes take at least 15 seconds.
		int passes = 0;
		// The indexOf test comes first, so passes is only incremented when another run is being
		// considered. Because out starts empty, at least one run always happens.
		while(out.indexOf(WAS_NOT_STARTED_ID) == -1 && passes++ < MAX_STOP_PASSES) {
			out = execCmd(cmdArr);
			// The pause follows every run, including the one whose output already reports the
			// server as stopped.
			waitFor(5000);
		}

		logger.log(PLUGIN_ID, CLASS_NAME,
				"stopWASServer(wasHome, setverName,  user, password)",
				"exit");
	}

	/**
	 * An interrupt ends the pause early; the exception is dropped, and since Thread.sleep clears
	 * the interrupt status on throwing, the caller cannot see it.
	 */
	private void waitFor(long timeInMillis) {
		try {
			Thread.sleep(timeInMillis);
		} catch(Exception e) {
			//ignore
		}		
	}


	/**
	 * Runs the command and returns its stdout and stderr as one text. If starting or waiting
	 * fails, it returns an empty string and copies the exception message into errorMsg.
	 */
	private String execCmd(String[] cmdArr) {
		logger.log(PLUGIN_ID, CLASS_NAME, "execCmd(String[] cmdArr)", "entry");
		try {

			List<String> command = Arrays.asList(cmdArr);
			Process proc = null;


			ProcessBuilder pb = new ProcessBuilder(command);
			// Merging stderr into stdout lets one reader capture both, so the message IDs are
			// found whichever stream the script writes them to.
			pb.redirectErrorStream(true);

			proc = pb.start();

			ProcessStreamReader outputstreamReader = new ProcessStreamReader(
					proc.getInputStream(), true);
			// The reader thread starts before waitFor so output is drained while the script runs.
			// Otherwise a full pipe buffer could block the script, and waitFor would never return.
			outputstreamReader.start();

			proc.waitFor();
			// Joining after the exit makes sure the reader has consumed all output before
			// getStreamContent is read.
			outputstreamReader.join();

			proc.getInputStream().close();
			proc.destroy();
			proc = null;

			logger.log(PLUGIN_ID, CLASS_NAME,
					"execCmd(String[] cmdArr)",
					"exit");

			return outputstreamReader.getStreamContent();
		} catch (Exception ex) {

			logger.log(PLUGIN_ID, CLASS_NAME,
					"execCmd(String[] cmdArr)",
					"Exception:", ex);
			logger.log(PLUGIN_ID, CLASS_NAME,
					"execCmd(String[] cmdArr)",
					"exit");
			// getMessage can return null, in which case getErrorMessage also returns null.
			errorMsg = ex.getMessage();

		}
		return "";
	}


	/**
	 * 
	 * @return     error message.
	 */
	public String getErrorMessage(){
		return errorMsg;
	}

	/**
	 * Follows the same flow as validateWASUser but probes with the stopServer script. It tests
	 * INVALID_CREDS_ID_WASADMIN, VALID_CREDS_ID_WASADMIN, WAS_NOT_STARTED_ID and WAS_OK in that
	 * order, so the first match decides the result.
	 */
	public boolean validateWASAdminUser(String wasHome,
			String serverName, String user, String passwd) {
		logger.log(PLUGIN_ID, CLASS_NAME,
				"validateWASAdminUser(wasHome, serverName, user, passwd)",
				"entry");
		String out = null;
		
		
		if( wasHome == null
				|| wasHome.length() == 0
				|| serverName == null
				|| serverName.length() == 0
				|| user == null
				|| user.length() == 0
				|| passwd == null
				|| passwd.length() == 0
				) {
			logger.log(PLUGIN_ID, CLASS_NAME,
					"validateWASAdminUser(wasHome, serverName, user, passwd)",
					"In sufficient arguments, or values may be null, returning false.");
			logger.log(PLUGIN_ID, CLASS_NAME,
					"validateWASAdminUser(wasHome, serverName, user, passwd)",
					"exit");
			return false;
		}
		
		String ext=".sh";
		if(Util.isWindows())
			ext=".bat";


		String cmdStr = wasHome + File.separator
				+ "bin" + File.separator + "stopServer" + ext;

		String[] cmdArr = {cmdStr, serverName, "-username", user, "-password", passwd};

		out = execCmd(cmdArr);

		if (out.indexOf(INVALID_CREDS_ID_WASADMIN) != -1) {
			logger.log(PLUGIN_ID, CLASS_NAME,
					"validateWASAdminUser(wasHome, serverName, user, passwd)",
					"Invalid WAS credentials.");

			logger.log(PLUGIN_ID, CLASS_NAME,
					"validateWASAdminUser(wasHome, serverName, user, passwd)",
					"exit");
			errorMsg = Messages.ERR_INVALID_WAS_ADMIN_CREDENTIALS;
			return false;
		} else if(out.indexOf(VALID_CREDS_ID_WASADMIN) != -1) {
			logger.log(PLUGIN_ID, CLASS_NAME,
					"validateWASAdminUser(wasHome, serverName, user, passwd)",
					"WAS credentials valid.");
			logger.log(PLUGIN_ID, CLASS_NAME,
					"validateWASAdminUser(wasHome, serverName, user, passwd)",
					"exit");
			return true;
		} else if (out.indexOf(WAS_NOT_STARTED_ID) != -1) {
			// Server is not started.
			//Now you need to start the server "startServer serverName"
			cmdStr = wasHome + File.separator
					+ "bin" + File.separator + "startServer" + ext;
			String[] cmdArr2 = {cmdStr, serverName};

			out = "";
			out = execCmd(cmdArr2);


			// If the output never shows WAS_STARTED_ID, the credentials stay unchecked and
			// WAS_CANNOT_VALIDATE is set instead of the credential message.
			if (out.indexOf(WAS_STARTED_ID) != -1) {

				out = "";
				// Run the stop command again now that the server is up.
				out = execCmd(cmdArr);

				
				// Only the two WASADMIN IDs are accepted on the rerun. WAS_OK is not checked here,
				// so any other output falls through to the credential failure below.
				if (out.indexOf(INVALID_CREDS_ID_WASADMIN) != -1) {
					logger.log(
							PLUGIN_ID,
							CLASS_NAME,
							"validateWASAdminUser(wasHome, serverName, user, passwd)",
							"Invalid WAS credentials.");
					logger.log(
							PLUGIN_ID,
							CLASS_NAME,
							"validateWASAdminUser(wasHome, serverName, user, passwd)",
							"exit");
					errorMsg = Messages.ERR_INVALID_WAS_ADMIN_CREDENTIALS;
					return false;
					
				} else if (out.indexOf(VALID_CREDS_ID_WASADMIN) != -1) {
					logger.log(
							PLUGIN_ID,
							CLASS_NAME,
							"validateWASAdminUser(wasHome, serverName, user, passwd)",
							"WAS credentials valid.");
					logger.log(
							PLUGIN_ID,
							CLASS_NAME,
							"validateWASAdminUser(wasHome, serverName, user, passwd)",
							"exit");
					return true;
				}

				logger.log(
						PLUGIN_ID,
						CLASS_NAME,
						"validateWASAdminUser(wasHome, serverName, user, passwd)",
						"Invalid WAS credentials.");

				logger.log(PLUGIN_ID, CLASS_NAME,
						"validateWASAdminUser(wasHome, serverName, user, passwd)",
						"exit");
				errorMsg = Messages.ERR_INVALID_WAS_ADMIN_CREDENTIALS;
			return false;
			} else {
				logger.log(PLUGIN_ID, CLASS_NAME,
				"validateWASAdminUser(wasHome, serverName, user, passwd)",
				"Invalid WAS credentials.");

				logger.log(PLUGIN_ID, CLASS_NAME,
				"validateWASAdminUser(wasHome, serverName, user, passwd)",
				"exit");
				errorMsg = Messages.WAS_CANNOT_VALIDATE;
				return false;
	
			}

		} else if (out.indexOf(WAS_OK) != -1) {

			logger.log(PLUGIN_ID, CLASS_NAME,
					"validateWASAdminUser(wasHome, serverName, user, passwd)",
					"WAS credentials valid.");
			logger.log(PLUGIN_ID, CLASS_NAME,
					"validateWASAdminUser(wasHome, serverName, user, passwd)",
					"exit");
			return true;

		}

		// Output matching none of the four IDs, including an empty result from execCmd, returns
		// false without assigning errorMsg.
		logger.log(PLUGIN_ID, CLASS_NAME,
				"validateWASAdminUser(wasHome, serverName, user, passwd)",
				"exit");
		return false;
	}

}

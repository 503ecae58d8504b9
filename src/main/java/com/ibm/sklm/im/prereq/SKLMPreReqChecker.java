/*
 * Decides whether an install, modify or uninstall job may go ahead, and returns the answer as an
 * Eclipse IStatus. evaluate classifies the run from the first agent job, with the INSTALL_MODE
 * environment variable as a fallback in silent mode. For install and modify, it records any
 * earlier version in klmPrev.properties in the temp directory and then runs a chain of permission,
 * OS, version and disk-space checks that stops at the first status other than Status.OK_STATUS. It
 * then requires the offerings in WAS_OFFERING_ID and DB2_OFFERING_IDS to be in the job set, and
 * for uninstall it writes a marker file and runs the agent's stop script. Properties files in the
 * temp directory carry state between steps, so detectPreviousVersion must run before
 * validateTKLMVersion reads its output.
 */
package com.ibm.sklm.im.prereq;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.api.ISelectionExpressionData;
import com.ibm.cic.common.core.api.utils.EncryptionUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.sklm.common.installer.PermissionCheckUtil;
import com.ibm.sklm.common.installer.SKLMLogger;
import com.ibm.sklm.im.prereq.ui.CredentialsWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * This class has all the logic which allows flow if all required PR is passed
 * else returns an error status.
 * 
 */
public class SKLMPreReqChecker implements ISelectionExpression {
	private static final int MIN_FP_LEVEL_1003 = 1003;
	private static final int MIN_FP_LEVEL_2503 = 2503;
	private static final int MIN_FP_LEVEL_2601 = 2601;

	private static final int MIN_FP_LEVEL_2004 = 2004;

	/**
	 * Dotted forms of the same minimum levels, passed to NLS.bind only as the second argument of
	 * the error messages.
	 */
	private static final String MIN_FP_LEVEL_FOR20 = "2.0.0.4";

	private static final String MIN_FP_LEVEL_FOR10 = "1.0.0.3";

	private static final String MIN_FP_LEVEL_FOR25 = "2.5.0.3";

	private static final String MIN_FP_LEVEL_FOR26 = "2.6.0.1";

	public static final String PLUGIN_ID = "com.ibm.sklm.im.prereq";

	/**
	 * Shared by every instance and by the static helpers; evaluate closes it in its finally block
	 * after each evaluation, whichever branch returned.
	 */
	private static SKLMLogger logger = SKLMLogger.getLogger();

	private static final String CLASS_NAME = "SKLMPreReqChecker";

	/**
	 * Matched with exact equals in wasOfferingSelected and isSKLMWASSelected, but ignoring case
	 * when evaluate sets isWASAvailable.
	 */
	private static final String WAS_OFFERING_ID = "com.ibm.websphere.BASE.v90";

	private static final String DB2_OFFERING_ID_WIN = "com.ibm.sklm41.db2.win.ofng";

	/**
	 * On Windows evaluate counts only the first entry toward isDBAvailable, while
	 * db2OfferingSelected accepts any of the three on every platform.
	 */
	private static final String[] DB2_OFFERING_IDS = {
		DB2_OFFERING_ID_WIN,
		"com.ibm.sklm41.db2.aix.ofng",
		"com.ibm.sklm41.db2.lin.ofng"
	};

	/**
	 * Resolved against the parent of the directory passed to updatePRSConfig; the platform picks
	 * which of the two is overwritten.
	 */
	private static final String CONFIG_FILE_PATH_WIN = "Windows/KLM_03000000.cfg";

	private static final String CONFIG_FILE_PATH_LIN = "UNIX_Linux/KLM_03000000.cfg";

	/**
	 * Appended with a GB suffix to the temp-directory disk constraint, giving 2GB.
	 */
	private static final int TMP_DIR_REQ_SPACE_WIN = 2;

	private static final String SKLM_WIN_OFFERING_ID = "com.ibm.sklm41.win";

	private static final String SKLM_LINUX_OFFERING_ID = "com.ibm.sklm41.linux";

	private static final String SKLM_AIX_OFFERING_ID = "com.ibm.sklm41.aix";

	/**
	 * Exact-match list used by isKLMOffering to find the job whose profile holds user data such as
	 * user.WAS_HOME.
	 */
	private static final String[] SKLM_OFFERING_IDS = {
		"com.ibm.sklm41.win",
		"com.ibm.sklm41.linux",
		"com.ibm.sklm41.aix"
	};

	/**
	 * Written by detectPreviousVersion, read by validateTKLMVersion and patched by
	 * updateAdminIdForV40ToV41MigrationOnDomainMachine, always in the directory from getTempDir.
	 */
	private static final String PRE_SKLM_FILE_NAME = "klmPrev.properties";

	/**
	 * Profile user-data key that setInstallModeToProfile sets to "true" or "false" for this
	 * platform's offering id.
	 */
	private static final String IS_SILENT_MODE = "user.IS_SILENT_MODE";

	/**
	 * Set once the credentials window completes without cancel; after that showCredentialsWindow
	 * returns OK for this instance without opening the window again.
	 */
	private boolean validated;

	/**
	 * Static, so showOSWarning produces its warning at most once across all instances in the JVM.
	 */
	private static boolean osWarningShown = false;

	/**
	 * Name of the environment variable that getInstallMode reads; its value counts only in silent
	 * mode, and only when the first job does not already report the flow.
	 */
	private static String INSTALL_MODE_FLAG = "INSTALL_MODE";

	
	/**
	 * Returns the first failing status, or OK. Any exception from the steps below, such as a
	 * missing profile or missing user data, lands in the catch and gives ERR_IN_UNINSTALL,
	 * whatever the flow.
	 */
	public IStatus evaluate(ISelectionExpression.EvaluationContext context) {
		String methodName = "evaluate(EvaluationContext context)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

		try {

			// Each flow test looks only at the first job, so a mixed job set is classified by
			// whichever job comes first.
			boolean isUninstallation = isUninstallFlow(context);
			boolean isRollback = isRollbackFlow(context);
			boolean isInstallFlow = isInstallFlow(context);
			
			boolean isModifyFlow = isModifyFlow(context);
			isUpdateFlow(context);
			isSilentMode();

			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"isInstallFlow value: " + isInstallFlow);
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"isModifyFlow value: " + isModifyFlow);

			// Previous-version detection and the check chain run only when features are added or
			// changed; uninstall and rollback skip them.
			if (isInstallFlow || isModifyFlow) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"Install flow || Modify flow");
				// Detect previous version
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"Detecting previous version.");
				// When sklmInstall.properties has SKIP_PREREQ=true, the previous-version file is
				// not rewritten, and runPrereCheckerTool below also returns OK at once.
				if (!skipPrereqCheck()) {
					detectPreviousVersion();
				}
				// Must follow detectPreviousVersion, which deletes and rewrites
				// klmPrev.properties; if this ran first, the DB2ADMINID override would be lost.
				updateAdminIdForV40ToV41MigrationOnDomainMachine();

				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"Running prereq checker tool.");
				// Reads back the klmPrev.properties written just above, so the order of these
				// three calls matters.
				IStatus result = runPrereCheckerTool();

				if (!result.isOK()) {
					logger.log(PLUGIN_ID, CLASS_NAME, methodName,
							"Prereq check tool executed with errors.");

					return result;
				}

			}
			// Runs for every flow that reaches this point and needs a job whose offering is in
			// SKLM_OFFERING_IDS, because the profile it writes to comes from getSKLMProfile.
			setInstallModeToProfile(context);
			ISelectionExpressionData data = (ISelectionExpressionData) ((IAdaptable) context)
					.getAdapter(ISelectionExpressionData.class);
			IAgentJob[] arrJobs = data.getAllJobs();
			boolean skip = false;
			boolean db2Selected = false;
			boolean isWASAvailable = false;
			boolean isDBAvailable = false;

			List<String> DBOfferingIdList = Arrays.asList(DB2_OFFERING_IDS);

			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"Iterating through all Jobs.");
			// Scans every job, not only the first. isWASAvailable and isDBAvailable record that a
			// matching offering appears at all, while skip and db2Selected record that it was
			// accepted.
			for (int i = 0; i < arrJobs.length; i++) {
				IAgentJob iAgentJob = arrJobs[i];
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"Job : " + iAgentJob.toString());
				String offID = null;
				IOffering offer = iAgentJob.getOffering();
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"Offering : " + (offer == null ? null : offer.getIdentity().getId()));
				if (offer != null) {
					offID = offer.getIdentity().getId();

					if (offID.equalsIgnoreCase(WAS_OFFERING_ID)) {
						isWASAvailable = true;

					}

					if (!isDBAvailable) {
						if (Util.isWindows()) {
							isDBAvailable = offID
									.equalsIgnoreCase(DB2_OFFERING_ID_WIN);
						} else {
							isDBAvailable = DBOfferingIdList.contains(offID);
						}

					}
					logger.log(PLUGIN_ID, CLASS_NAME, methodName,
							"IS WAS Exist : " + isWASAvailable);
					logger.log(PLUGIN_ID, CLASS_NAME, methodName,
							"IS DB2 Exist : " + isDBAvailable);

					// During uninstall the WAS_OFFERING_ID job counts only when its install
					// location equals the user.WAS_HOME stored in the profile. The else-if means
					// one job can set at most one of the two flags.
					if (wasOfferingSelected(offID, isUninstallation, context)) {
						skip = true;

					} else if (db2OfferingSelected(offID)) {
						db2Selected = true;
					}
				}
			}
			// Passes only when both offerings were accepted. Otherwise install fails outright,
			// uninstall fails only if a matching offering was present but not accepted, and modify
			// is not stopped; e.g. an uninstall with neither offering passes.
			if (!(skip && db2Selected)) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"WAS or DB2 not selected, returning error status.");
				if (isInstallFlow(context)) {
					return new Status(IStatus.ERROR, PLUGIN_ID,
							Messages.ERR_IN_PREREQ_NOT_SELECTED);
				} else if (isUninstallFlow(context)) {
					if ((isWASAvailable && !skip || isDBAvailable && !db2Selected)) {
						return new Status(IStatus.ERROR, PLUGIN_ID,
								Messages.ERR_UN_PREREQ_NOT_SELECTED);
					}

				}
			}

			// For uninstall, the profile supplies the install location used to find the agent
			// folder and the user.WAS_HOME value given to the stop script. Without such a profile
			// this block is skipped and control reaches the rollback check.
			if (isUninstallation) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"Uninstall flow.");

				IProfile profile = getSKLMProfile(context);
				String offeringId = getSKLMOfferingIdForPlatform();

				if (profile != null) {
					IStatus status = null;

					String installLocation = profile.getInstallLocation();
					logger.log(PLUGIN_ID, CLASS_NAME, methodName,
							"SKLM Install location : " + installLocation);
					String tmpDir = getTempDir();
					logger.log(PLUGIN_ID, CLASS_NAME, methodName,
							"GettingTemp Dir Location : " + getTempDir());
					String wasHome = profile.getOfferingUserData("user.WAS_HOME", offeringId);
					logger.log(PLUGIN_ID, CLASS_NAME, methodName,
							"WAS Home Location : " + wasHome);
					// Marker file holding Uninstall=true in the temp directory; a failure to write
					// it is printed and does not stop the uninstall.
					File prevInstInfo = new File(tmpDir, "sklmUninstall.properties");

					Properties p = new Properties();
					try (FileOutputStream out = new FileOutputStream(prevInstInfo)) {
						p.setProperty("Uninstall", "true");
						p.store(out, "");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// UI mode asks for credentials first. Its status is kept and returned only
					// after the stop script and the wait, so those steps run even when the window
					// was cancelled.
					if (!isSilentMode()) {
						status = showCredentialsWindow(
								profile.getOfferingUserData("user.WAS_HOME", offeringId));
						logger.log(PLUGIN_ID, CLASS_NAME, methodName,
								"StopAgent executed in UI mode");
						stopAgent(installLocation
								+ File.separator + "agent", wasHome);
						try {
							// Fixed 30-second pause after the stop script, which the log lines
							// treat as the time for the agent process to end; an interruption is
							// only logged.
							Thread.sleep(30000);
							logger.log(
									PLUGIN_ID,
									CLASS_NAME,
									methodName,
									"Agent (java) process successfully stopped in UI Mode");
						} catch (Exception e) {
							logger.log(PLUGIN_ID,
									CLASS_NAME,
									methodName,
									"Exception for stopping Agent (java) process in UI Mode"
											+ e);
						}
						return status;

					} else {
						String wasUser = profile.getOfferingUserData("user.WAS_ADMIN_ID", offeringId);
						String wasPassword = EncryptionUtils
								.decrypt(profile.getOfferingUserData("user.WAS_ADMIN_PASSWORD", offeringId));

						logger.log(PLUGIN_ID, CLASS_NAME, methodName,
								"Executing Stop Agent");
						// Silent mode runs the same stop script without a window and returns OK
						// once the wait ends, whatever stopAgent reported.
						stopAgent(installLocation
								+ File.separator + "agent", wasHome);
						logger.log(PLUGIN_ID, CLASS_NAME, methodName,
								"Stop Agent script executed");
						try {
							Thread.sleep(30000);
							logger.log(PLUGIN_ID, CLASS_NAME, methodName,
									"Agent (java) process successfully stopped");
						} catch (Exception e) {
							logger.log(PLUGIN_ID, CLASS_NAME, methodName,
									"Exception for stopping Agent (java) process"
											+ e);
						}
						logger.log(PLUGIN_ID, CLASS_NAME, methodName,
								"Stop Agent process compeleted");
						return Status.OK_STATUS;

					}

				}
			}
			// Reached only when no earlier branch returned, e.g. the install checks passed or an
			// uninstall found no profile; a rollback is then refused.
			if (isRollback) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "rollback case.");
				return new Status(IStatus.ERROR, PLUGIN_ID, Messages.ERR_NO_SUPPORT_RB);// returning
																			// error
																			// as
																			// no
																			// support
			}
			return Status.OK_STATUS;
		} catch (Exception e) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exception thrown", e);

			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"Please uninstall WAS Ifix and then perform uninstallation.");
			return new Status(IStatus.ERROR, PLUGIN_ID, Messages.ERR_IN_UNINSTALL);
		} finally {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit.");
			logger.close();
		}
	}

	
	/**
	 * Returns the raw value, or null when the variable is unset; callers compare it ignoring case
	 * with INSTALL, UNINSTALL or UPDATE.
	 */
	public String getInstallMode() {

		String methodName = "getInstallMode()";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		String installMode = null;
		

		installMode = System.getenv(INSTALL_MODE_FLAG);
                
		

		logger.log(PLUGIN_ID, CLASS_NAME, methodName,
				"installMode = " + installMode);

		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return installMode;

	}

	/**
	 * Copies DB2ADMINID from sklmInstall.properties into klmPrev.properties under both the
	 * DB2ADMIN and DB2ADMINID keys, so DB2ADMINID=dbuser sets both keys to dbuser. Does nothing
	 * when either file is missing or the key is absent, and logs read or write failures without
	 * passing them on.
	 */
	private void updateAdminIdForV40ToV41MigrationOnDomainMachine() {

		String methodName = "updateAdminIdForMigrationOnDomainMachine()";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

		String tmpDir = getTempDir();
		String dbInstalledUserName = null;
		File inpFile = null;
		File propFile = null;
		Properties inProps = null;
		Properties pStore = null;
		inpFile = new File(tmpDir, "sklmInstall.properties");

		if (!inpFile.isFile()) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return;
		}

		inProps = new Properties();

		try (FileInputStream in = new FileInputStream(inpFile)) {

			inProps.load(in);
			dbInstalledUserName = inProps.getProperty("DB2ADMINID");

			if (dbInstalledUserName == null) {
				return;
			}

			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "DB2ADMINID"
					+ dbInstalledUserName);

			propFile = new File(tmpDir, "klmPrev.properties");
			pStore = new Properties();
			// Only an existing klmPrev.properties is updated; this method never creates it, so
			// when no earlier version was found there is nothing to change.
			if (propFile.isFile()) {
				try (FileInputStream prevIn = new FileInputStream(propFile)) {
					pStore.load(prevIn);
				}

				logger.log(
						PLUGIN_ID,
						CLASS_NAME,
						methodName,
						"updating DB2ADMINID in klmPrev.properties with :"
								+ dbInstalledUserName);

				pStore.setProperty("DB2ADMIN", dbInstalledUserName);
				pStore.setProperty("DB2ADMINID", dbInstalledUserName);

				// Rewrites the whole file from pStore, which keeps the other detected keys that
				// were loaded above.
				try (FileOutputStream prevOut = new FileOutputStream(propFile)) {
					pStore.store(prevOut, "");
				}
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"complete updating the properties");
			}

		} catch (Exception e) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Exception : ", e);
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		}

	}

	/**
	 * Runs the stopAgent script in the agent folder with the user.WAS_HOME value as its only
	 * argument, and returns whether any output came back. Exceptions are logged and give false,
	 * and evaluate ignores the result.
	 */
	private boolean stopAgent(String agentInstallLocation, String wasHome) {

		String methodName = "stopAgent(String agentFolder, String wasHome)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		String[] arrCmd = null;

		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Inputs : "
				+ agentInstallLocation + ", " + wasHome);

		String stopAgentLoc = agentInstallLocation + File.separator
				+ "stopAgent";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName,
				"stop agent file name : " + stopAgentLoc);
		String output = null;

		try {
			// Windows runs the .bat file directly; AIX goes through bash and any other system
			// through /bin/sh, e.g. /bin/sh <agent>/stopAgent.sh <wasHome>.
			if (Util.isWindows()) {
				arrCmd = new String[] {
						stopAgentLoc + ".bat", wasHome
				};
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "cmdArray "
						+ arrCmd);

			} else if (Util.isAIX()) {

				arrCmd = new String[] {
						"bash", stopAgentLoc + ".sh", wasHome
				};
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "cmdArray "
						+ arrCmd);

			} else {
				arrCmd = new String[] {
						"/bin/sh", stopAgentLoc + ".sh", wasHome
				};
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "cmdArray "
						+ arrCmd);

			}
			// The agent folder is passed as the second argument, next to the command array.
			output = CommandExecution.getCommandOutput(arrCmd,
					agentInstallLocation);
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, " output : " + output);

		} catch (Exception e) {

			logger.log(PLUGIN_ID, CLASS_NAME, methodName, " Exception : ", e);
		}

		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		if (output != null)
			return true;
		else
			return false;

	}

	/**
	 * Stores the silent-mode result as a string under IS_SILENT_MODE for this platform's offering
	 * id. A null profile throws here, and evaluate's catch handles it.
	 */
	private void setInstallModeToProfile(
			ISelectionExpression.EvaluationContext context) {

		String methodName = "setInstallModeToProfile(EvaluationContext context)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		boolean isSilentMode = isSilentMode();
		IProfile profile = getSKLMProfile(context);
		String offeringId = getSKLMOfferingIdForPlatform();
		profile.setOfferingUserData(IS_SILENT_MODE,
				String.valueOf(isSilentMode), offeringId);
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");

	}

	/**
	 * Asks DetectSKLM for the highest installed version and saves those properties to
	 * klmPrev.properties in the temp directory for validateTKLMVersion. Every exception is logged
	 * with its stack frames and swallowed, so detection problems never fail the evaluation.
	 */
	private void detectPreviousVersion() {
		String methodName = "detectPreviousVersion()";

		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

		try {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"Detecting prev version");
			Properties props = null;
			String tempDirLoc = getTempDir();

			DetectSKLM sklmDetect = new DetectSKLM();
			props = sklmDetect.getHighestSKLMVersionDetails();

			if (props == null) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"SKLM not installed, props is null or empty");
			} else {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"SKLM props not null, checking if SKLM installed.");
			}

			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"Checking if TKLM/SKLM is installed.");
			if (tempDirLoc != null) {
				File prevInstInfo = new File(tempDirLoc, PRE_SKLM_FILE_NAME);
				/*
				 * First delete the older file and then prepare a new one.
				 */
				if (prevInstInfo.exists()) {
					// Removing the earlier run's file matters: when nothing is found now, no new
					// file is written, and validateTKLMVersion then sees no file and returns OK.
					prevInstInfo.delete();
				}

				if (props == null || props.isEmpty()) {
					logger.log(
							PLUGIN_ID,
							CLASS_NAME,
							methodName,
							"props is null or empty, previous version not found.");
					logger.log(PLUGIN_ID, CLASS_NAME, methodName,
							"No need to write empty property file.");
					return;
				} else {
					logger.log(PLUGIN_ID, CLASS_NAME, methodName,
							"TKLM props not null, writing property to temp.");
					try (FileOutputStream out = new FileOutputStream(prevInstInfo)) {
						// validateTKLMVersion later reads TKLM_INSTALLED and TKLM_VERSION from
						// this file.
						props.store(out, "");
					}
				}

			} else {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"tmpDir loc null");
				return;
			}

		} catch (Exception e) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"Exception ---------------", e);
			StackTraceElement[] stack = e.getStackTrace();
			for (int i = 0; i < stack.length; i++) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						stack[i].toString());
			}
		}

		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Exit");
	}

	/**
	 * Accepts the run unless the recorded earlier version is below the minimum for its release
	 * line. A missing or unreadable file, or a TKLM_INSTALLED value other than true (ignoring
	 * case), gives OK.
	 */
	private IStatus validateTKLMVersion(String prevInstalledfile,
			String tempDirLoc) {

		String methodName = "validateTKLMVersion(String preSklmFileName, String tempDirLoc)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		File prevInstInfo = new File(tempDirLoc, prevInstalledfile);
		Properties p = new Properties();
		Boolean isTKLMInstalled = false;

		if (prevInstInfo.isFile()) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"previous version details found.");
			try (FileInputStream in = new FileInputStream(prevInstInfo)) {
				p.load(in);
				isTKLMInstalled = Boolean.parseBoolean(p
						.getProperty("TKLM_INSTALLED"));
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"isTKLMInstalled : " + isTKLMInstalled);
			} catch (FileNotFoundException e) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"FileNotFoundException : ", e);
				e.printStackTrace();
			} catch (IOException e) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"IOException : ", e);
				e.printStackTrace();
			}

		}

		if (isTKLMInstalled) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"TKLM installed : ");
			String version = p.getProperty("TKLM_VERSION");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"Version detected : " + version);
			
			if (version != null)
				version = version.replace(".", "");
			int tklmVersion = Integer.parseInt(version);

			// The leading digits pick the release line. A version that starts with any other digit
			// skips every branch and reaches the OK at the end.
			if (version.startsWith("1")) {
				if (tklmVersion >= MIN_FP_LEVEL_1003) {
					logger.log(PLUGIN_ID, CLASS_NAME, methodName,
							"Version higher then " + MIN_FP_LEVEL_FOR10
									+ ", returning OK status.");
					logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
					return Status.OK_STATUS;
				} else {
					logger.log(PLUGIN_ID, CLASS_NAME, methodName,
							"Version lower then " + MIN_FP_LEVEL_FOR10
									+ ", returning Error status.");
					logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
					return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(
							FixMessageFormat
									.fixPattern(Messages.VERSIONNOTSUPPORTED),
							version.substring(0, 1) + "."
									+ version.substring(1, 2) + "."
									+ version.substring(2, 3) + "."
									+ version.substring(3),
							MIN_FP_LEVEL_FOR10));

				}

			} else if (version.startsWith("2")) {

				// 2.7 levels pass at any fix level.
				if (version.startsWith("27")) {
					logger.log(PLUGIN_ID, CLASS_NAME, methodName,
							"SKLM version 2.7 detected");
					logger.log(
							PLUGIN_ID,
							CLASS_NAME,
							methodName,
							"SKLM version higher or equal 2.7.0.0 detected, returning OK status");
					logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
					return Status.OK_STATUS;
				} else if (version.startsWith("26")) {
					logger.log(PLUGIN_ID, CLASS_NAME, methodName,
							"SKLM version 2.6 detected");
					logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");

					if (tklmVersion >= MIN_FP_LEVEL_2601) {
						logger.log(
								PLUGIN_ID,
								CLASS_NAME,
								methodName,
								"SKLM version higher or equal "
										+ MIN_FP_LEVEL_FOR26
										+ " detected, returning OK status");
						logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
						return Status.OK_STATUS;
					} else {
						return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(
								FixMessageFormat
										.fixPattern(Messages.SKLMVERSIONNOTSUPPORTED),
								version.substring(0, 1) + "."
										+ version.substring(1, 2) + "."
										+ version.substring(2, 3) + "."
										+ version.substring(3),
								MIN_FP_LEVEL_FOR26));
					}
				} else if (version.startsWith("25")) {
					logger.log(PLUGIN_ID, CLASS_NAME, methodName,
							"SKLM version 2.5 detected.");

					if (tklmVersion >= MIN_FP_LEVEL_2503) {
						logger.log(
								PLUGIN_ID,
								CLASS_NAME,
								methodName,
								"SKLM version higher or equal "
										+ MIN_FP_LEVEL_FOR25
										+ " detected, returning OK status");
						logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
						return Status.OK_STATUS;
					} else {
						logger.log(
								PLUGIN_ID,
								CLASS_NAME,
								methodName,
								"SKLM version lower then "
										+ MIN_FP_LEVEL_FOR25
										+ " detected, returning Error status");
						logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
						return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(
								FixMessageFormat
										.fixPattern(Messages.SKLMVERSIONNOTSUPPORTED),
								version.substring(0, 1) + "."
										+ version.substring(1, 2) + "."
										+ version.substring(2, 3) + "."
										+ version.substring(3),
								MIN_FP_LEVEL_FOR25));

					}
				} else if (version.startsWith("201")) {
					logger.log(PLUGIN_ID, CLASS_NAME, methodName,
							"TKLM version 2.0.1 detected, returning OK status");
					logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
					return Status.OK_STATUS;
				} else {
					if (tklmVersion >= MIN_FP_LEVEL_2004) {
						logger.log(
								PLUGIN_ID,
								CLASS_NAME,
								methodName,
								"TKLM version 2.0.0.4 or higher detected, returning OK status");
						logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
						return Status.OK_STATUS;
					} else {
						logger.log(
								PLUGIN_ID,
								CLASS_NAME,
								methodName,
								"TKLM version lower then 2.0.0.4 detected, returning Error status");
						logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
						return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(
								FixMessageFormat
										.fixPattern(Messages.VERSIONNOTSUPPORTED),
								version.substring(0, 1) + "."
										+ version.substring(1, 2) + "."
										+ version.substring(2, 3) + "."
										+ version.substring(3),
								MIN_FP_LEVEL_FOR20));
					}

				}
			}

		} else {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"No previous version detected, returning OK status");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return Status.OK_STATUS;

		}
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning OK status");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return Status.OK_STATUS;

	}

	/**
	 * An unsupported or unrecognised OS gives an IStatus.WARNING rather than an error. Because
	 * runPrereCheckerTool stops on any non-OK status, that warning still ends the checks.
	 */
	private IStatus isValidOS() {
		// Builds the OSDetails for the running platform and asks it isSupportedOS. A detection
		// exception returns a WARNING with OS_VERSION_NOT_IDENTIFIED directly, bypassing
		// showOSWarning and its once-only flag.
		OSDetails osDetails = null;
		try {
			logger.log(CLASS_NAME, "isValidOS()", "Checking the OS type");
			if (Util.isAIX()) {
				logger.log(CLASS_NAME, "isValidOS()", "Checking AIX OS details");
				osDetails = new AIXDetails();
				logger.log(CLASS_NAME, "isValidOS()", "OS details for AIX",
						osDetails.toString());
			} else if (Util.isWindows()) {
				logger.log(CLASS_NAME, "isValidOS()",
						"Checking Windows OS details");
				osDetails = new WindowsDetails();
				logger.log(CLASS_NAME, "isValidOS()", "OS details for Windows",
						osDetails.toString());
			} else if (Util.isLinux()) {
				logger.log(CLASS_NAME, "isValidOS()",
						"Checking Linux OS details");
				osDetails = new LinuxDetails();
				logger.log(CLASS_NAME, "isValidOS()", "OS details for linux",
						osDetails.toString());
			}
		} catch (Exception e) {
			logger.log(PLUGIN_ID, CLASS_NAME, "isValidOS()",
					"Exception in detecting OS type");
			logger.log(PLUGIN_ID, CLASS_NAME, "isValidOS()",
					"Exception, returning error in OS type detection", e);
			return new Status(IStatus.WARNING, PLUGIN_ID,
					NLS.bind(
							FixMessageFormat
									.fixPattern(Messages.OS_VERSION_NOT_IDENTIFIED),
							null), null);
		}

		// An unrecognised platform leaves osDetails null and is handled like an unsupported one.
		if (osDetails != null && osDetails.isSupportedOS()) {
			return Status.OK_STATUS;
		} else {
			logger.log(CLASS_NAME, "isValidOS()", "Os not supported by SKLM",
					"Executing OS warnings");
			return showOSWarning();
		}
	}

	private IStatus showOSWarning() {
		// osWarningShown is static, so the OS warning is produced at most once per JVM. Later
		// evaluations return OK, and both modes set the flag.
		if (!osWarningShown) {
			// In UI mode the warning travels back as the status. In silent mode it is printed to
			// standard output and OK is returned, so the silent run continues.
			if (!isSilentMode()) {
				try {
					logger.log(PLUGIN_ID, CLASS_NAME, "showOSWarning()",
							"Displaying OS Warning");
					osWarningShown = true;

					return new Status(IStatus.WARNING, PLUGIN_ID,
							NLS.bind(
									FixMessageFormat
											.fixPattern(Messages.OS_VERSION_NOT_SUPPORTED),
									null), null);
				} catch (Throwable t) {

					logger.log(PLUGIN_ID, CLASS_NAME, "showOSWarning()",
							"Exception in displaying unsupported OS message");

					logger.log(PLUGIN_ID, CLASS_NAME, "showOSWarning()",
							"Exception, returning error in unsupported OS.", t);

					return new Status(IStatus.WARNING, PLUGIN_ID,
							NLS.bind(
									FixMessageFormat
											.fixPattern(Messages.OS_VERSION_NOT_IDENTIFIED),
									null));

				}

			} else {
				logger.log(PLUGIN_ID, CLASS_NAME, "showOSWarning()",
						"Running OS Check in silent mode");
				osWarningShown = true;
				System.out
						.println(NLS
								.bind(FixMessageFormat
										.fixPattern(Messages.OS_VERSION_NOT_SUPPORTED_SILENT_WARNING),
										null));

			}

		}

		return Status.OK_STATUS;
	}

	/**
	 * Check for Speed of CPU. If the speed of CPU does not satisfy the
	 * prerequisite, then this method returns a warning status (or prints the
	 * warning in silent mode).
	 */
	private IStatus checkCPUSpeed() {

		// Thresholds differ by platform: AIX needs getCPUSpeed of at least 1500, Windows and Linux
		// at least 1000, in whatever units OSDetails reports. Any other platform passes; e.g. 1200
		// passes on Linux but warns on AIX.
		try {
			logger.log(CLASS_NAME, "checkCPUSpeed()", "Checking CPU Speed");
			if (Util.isAIX()) {
				logger.log(CLASS_NAME, "checkCPUSpeed()",
						"Checking AIX CPU Speed");
				OSDetails osDetails = new AIXDetails();
				if (osDetails == null || osDetails.getCPUSpeed() < 1500)
				{
					logger.log(CLASS_NAME, "checkCPUSpeed()",
							"CPU Speed insufficient for SKLM",
							"Executing CPU warnings");
					return showCPUWarning();
				}
			} else if (Util.isWindows()) {
				logger.log(CLASS_NAME, "checkCPUSpeed()",
						"Checking Windows CPU Speed");
				OSDetails osDetails = new WindowsDetails();
				if (osDetails == null || osDetails.getCPUSpeed() < 1000) {
					logger.log(CLASS_NAME, "checkCPUSpeed()",
							"CPU Speed insufficient for SKLM",
							"Executing CPU warnings");
					return showCPUWarning();
				}
			} else if (Util.isLinux()) {
				logger.log(CLASS_NAME, "checkCPUSpeed()",
						"Checking Linux CPU Speed");
				OSDetails osDetails = new LinuxDetails();
				if (osDetails == null || osDetails.getCPUSpeed() < 1000) {
					logger.log(CLASS_NAME, "checkCPUSpeed()",
							"CPU Speed insufficient for SKLM",
							"Executing CPU warnings");
					return showCPUWarning();
				}
			}
		} catch (Exception e) {
			logger.log(PLUGIN_ID, CLASS_NAME, "checkCPUSpeed()",
					"Exception in detecting CPU Speed");
			logger.log(PLUGIN_ID, CLASS_NAME, "checkCPUSpeed()",
					"Exception, returning error in CPU Speed detection", e);
			// A failure to read the speed gives only a WARNING, whereas checkRAM returns an ERROR
			// when detection fails.
			return new Status(IStatus.WARNING, PLUGIN_ID,
					NLS.bind(
							FixMessageFormat
									.fixPattern(Messages.CPU_SPEED_NOT_IDENTIFIED),
							null), null);
		}

		return Status.OK_STATUS;
	}

	private IStatus showCPUWarning() {
		// Silent mode prints the message and returns OK, so low CPU speed never stops a silent
		// run; UI mode returns the message as a WARNING.
		if (isSilentMode()) {
			logger.log(PLUGIN_ID, CLASS_NAME, "showCPUWarning()",
					"Running CPU Speed  Check in silent mode");
			System.out
					.println(NLS.bind(
							FixMessageFormat
									.fixPattern(Messages.CPU_SPEED_INSUFFICIENT),
							null));

			return Status.OK_STATUS;

		}

		try {
			logger.log(PLUGIN_ID, CLASS_NAME, "showCPUWarning()",
					"Displaying CPU SPEED Warning");
			return new Status(IStatus.WARNING, PLUGIN_ID,
					NLS.bind(
							FixMessageFormat
									.fixPattern(Messages.CPU_SPEED_INSUFFICIENT),
							null), null);
		} catch (Throwable t) {
			logger.log(PLUGIN_ID, CLASS_NAME, "showCPUWarning()",
					"Exception in displaying insufficient CPU speed message");

			logger.log(PLUGIN_ID, CLASS_NAME, "showCPUWarning()",
					"Exception, returning error in insufficient CPU speed.", t);

			return new Status(IStatus.WARNING, PLUGIN_ID, NLS.bind(FixMessageFormat
					.fixPattern(Messages.CPU_SPEED_NOT_IDENTIFIED), null));

		}

	}

	/**
	 * Unlike the CPU check, a failure to detect memory here gives an ERROR status.
	 */
	private IStatus checkRAM() {
		OSDetails osDetails = null;
		try {
			logger.log(CLASS_NAME, "checkRAM()", "Checking RAM");
			if (Util.isAIX()) {
				logger.log(CLASS_NAME, "checkRAM()", "Checking AIX RAM");
				osDetails = new AIXDetails();
			} else if (Util.isWindows()) {
				logger.log(CLASS_NAME, "checkRAM()", "Checking Windows RAM");
				osDetails = new WindowsDetails();
			} else if (Util.isLinux()) {
				logger.log(CLASS_NAME, "checkRAM()", "Checking Linux RAM");
				osDetails = new LinuxDetails();
			}
		} catch (Exception e) {
			logger.log(PLUGIN_ID, CLASS_NAME, "checkRAM()",
					"Exception in detecting RAM");
			logger.log(PLUGIN_ID, CLASS_NAME, "checkRAM()",
					"Exception, returning error in RAM detection", e);
			return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(FixMessageFormat
					.fixPattern(Messages.MEMORY_NOT_IDENTIFIED), null), null);
		}

		// The memory minimum is 4,000,000 in the units returned by getTotalMemory (kB).
		// An unrecognised platform leaves osDetails null and also fails.
		if ((osDetails == null) || (osDetails.getTotalMemory() < 4_000_000)) {
			logger.log(CLASS_NAME, "checkRAM()", "RAM insufficient for SKLM",
					"Executing RAM errors");
			return showRAMError();
		}

		return Status.OK_STATUS;
	}

	/**
	 * Both modes return the same ERROR status and differ only in the log line, so low memory stops
	 * the run either way.
	 */
	private IStatus showRAMError() {
		if (isSilentMode()) {
			logger.log(PLUGIN_ID, CLASS_NAME, "showRAMError()",
					"Running RAM Check in silent mode");
			return new Status(IStatus.ERROR, PLUGIN_ID,
					NLS.bind(
							FixMessageFormat
									.fixPattern(Messages.INSUFFICIENT_MEMORY),
							null), null);
		}
		try {
			logger.log(PLUGIN_ID, CLASS_NAME, "showRAMError()",
					"Displaying RAM Warning");

			return new Status(IStatus.ERROR, PLUGIN_ID,
					NLS.bind(
							FixMessageFormat
									.fixPattern(Messages.INSUFFICIENT_MEMORY),
							null), null);
		} catch (Throwable t) {
			logger.log(PLUGIN_ID, CLASS_NAME, "showRAMError()",
					"Exception in displaying insufficient RAM message");

			logger.log(PLUGIN_ID, CLASS_NAME, "showRAMError()",
					"Exception, returning error in insufficient RAM.", t);

			return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(FixMessageFormat
					.fixPattern(Messages.MEMORY_NOT_IDENTIFIED), null));
		}

	}

	// This method will display the CredentilasWindow UI, which will allow the
	// user to input the WAS User Credentials.
	private IStatus showCredentialsWindow(String wasHome) {

		// Opens CredentialsWindow for the given user.WAS_HOME value and loops on inputReceived
		// until the user answers. Cancel gives ERR_WAS_CREDS_REQD, and any Throwable becomes an
		// ERROR carrying its message.
		String methodName = "showCredentialsWindow(String wasHome)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

		if (!validated) {

			try {
				CredentialsWindow window = new CredentialsWindow(wasHome);
				window.setVisible(true);

				while (!window.inputReceived());

				// Only cancel is tested here; any other answer counts as validated.
				if (!window.isCancelled()) {

					logger.log(PLUGIN_ID, CLASS_NAME, methodName,
							"validating WAS user credentials.");

					validated = true;

					logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");

					return Status.OK_STATUS;

				} else {

					logger.log(PLUGIN_ID, CLASS_NAME, methodName,
							"WAS credentials required, returning error status.");
					logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
					return new Status(IStatus.ERROR, PLUGIN_ID, Messages.ERR_WAS_CREDS_REQD);

				}

			} catch (Throwable t) {
				t.printStackTrace();
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"Exception, returning error status : ", t);
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
				return new Status(IStatus.ERROR, PLUGIN_ID, t.getMessage());
			}

		}

		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning OK status");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return Status.OK_STATUS;

	}

	/**
	 * Checks if the installation is running over a silent mode, or in UI mode.
	 * Checks if -silent or -s is present in the application argumnets. If
	 * present, then return true.
	 */
	private boolean isSilentMode() {
		// Checks the launcher command-line arguments first and the application arguments second; a
		// flag in either is enough. Each call rereads the arguments, and one evaluation makes many
		// calls.
		String methodName = "isSilentMode()";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

		if (hasSilentArg(Platform.getCommandLineArgs())) {

			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"silent mode, returning true.");

			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");

			return true;

		} else if (hasSilentArg(Platform.getApplicationArgs())) {

			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"silent mode, returning true.");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return true;

		}

		logger.log(PLUGIN_ID, CLASS_NAME, methodName,
				"Not a silent mode, returning false.");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return false;
	}

	/**
	 * Compares each argument, trimmed and ignoring case, with -silent and -s, so " -S " matches
	 * but -silentMode does not. A null or empty array gives false.
	 */
	private boolean hasSilentArg(String[] args) {

		String methodName = "hasSilentArg(String[] args)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

		if (args != null && args.length != 0) {

			for (int i = 0; i < args.length; i++) {
				if ("-silent".equalsIgnoreCase(args[i].trim())
						|| "-s".equalsIgnoreCase(args[i].trim())) {
					logger.log(PLUGIN_ID, CLASS_NAME, methodName,
							"argument -silent found, returning true.");
					logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
					return true;
				}
			}

			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"argument -silent NOT found, returning false.");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return false;

		}

		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "args is empty");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return false;
	}

	/**
	 * AIX and Linux get their own ids; every other platform, Windows included, falls back to the
	 * Windows id.
	 */
	private String getSKLMOfferingIdForPlatform() {
		String methodName = "getSKLMOfferingIdForPlatform()";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

		if (Util.isAIX()) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"returning offering id : " + SKLM_AIX_OFFERING_ID);
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return SKLM_AIX_OFFERING_ID;
		} else if (Util.isLinux()) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"returning offering id : " + SKLM_LINUX_OFFERING_ID);
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return SKLM_LINUX_OFFERING_ID;
		} else {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"returning offering id : " + SKLM_WIN_OFFERING_ID);
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return SKLM_WIN_OFFERING_ID;
		}
	}

	/**
	 * Returns the associated profile of the first job whose offering id is in SKLM_OFFERING_IDS,
	 * skipping jobs with no offering. Returns null when no job matches or there are no jobs.
	 */
	private IProfile getSKLMProfile(
			ISelectionExpression.EvaluationContext context) {

		String methodName = "getSKLMProfile(EvaluationContext context)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

		ISelectionExpressionData iSelectionExpressionData = (ISelectionExpressionData) ((IAdaptable) context)
				.getAdapter(ISelectionExpressionData.class);
		IAgentJob[] arrJobs = iSelectionExpressionData.getAllJobs();

		if (arrJobs != null && arrJobs.length > 0) {
			for (int i = 0; i < arrJobs.length; i++) {

				if (arrJobs[i].getOffering() != null
						&& isKLMOffering(arrJobs[i].getOffering().getIdentity()
						.getId())) {

					logger.log(PLUGIN_ID, CLASS_NAME, methodName,
							"returning profile");
					logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
					return arrJobs[i].getAssociatedProfile();
				}

			}
		}

		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning null");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return null;
	}

	/**
	 * Exact, case-sensitive match against the three ids in SKLM_OFFERING_IDS; a null id matches
	 * none of them.
	 */
	private boolean isKLMOffering(String id) {

		String methodName = "isKLMOffering(String offeringId)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

		for (int i = 0; i < SKLM_OFFERING_IDS.length; i++) {
			if (SKLM_OFFERING_IDS[i].equals(id)) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"returning true");
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
				return true;
			}
		}

		logger.log(PLUGIN_ID, CLASS_NAME, methodName,
				"returning false");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return false;

	}

	/**
	 * The first job's isUninstall decides. Only when it is false in a silent run does
	 * INSTALL_MODE=UNINSTALL, in any case, turn the answer to true.
	 */
	private boolean isUninstallFlow(
			ISelectionExpression.EvaluationContext context) {
		String methodName = "isUninstallFlow(EvaluationContext context)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

		ISelectionExpressionData iSelectionExpressionData = (ISelectionExpressionData) ((IAdaptable) context)
				.getAdapter(ISelectionExpressionData.class);
		IAgentJob[] arrJobs = iSelectionExpressionData.getAllJobs();
		boolean returnValue = false;
		if (arrJobs != null && arrJobs.length > 0) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"value :  " + arrJobs[0].isUninstall());
			returnValue = arrJobs[0].isUninstall();
		}
		if (!returnValue && isSilentMode()) {

			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"rechecking value as its silent mode");

			String installMode = getInstallMode();
			if (installMode != null && installMode.equalsIgnoreCase("UNINSTALL")) {

				returnValue = true;
			}

		}
		logger.log(PLUGIN_ID, CLASS_NAME, methodName,
				"returning " + returnValue);
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");

		return returnValue;
	}

	/**
	 * Rollback is taken from the first job alone, with no silent-mode fallback.
	 */
	private boolean isRollbackFlow(
			ISelectionExpression.EvaluationContext context) {

		String methodName = "isRollbackFlow(EvaluationContext context)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		ISelectionExpressionData iSelectionExpressionData = (ISelectionExpressionData) ((IAdaptable) context)
				.getAdapter(ISelectionExpressionData.class);
		IAgentJob[] arrJobs = iSelectionExpressionData.getAllJobs();

		if (arrJobs != null && arrJobs.length > 0) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"returning " + arrJobs[0].isRollback());
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return arrJobs[0].isRollback();
		}

		logger.log(PLUGIN_ID, CLASS_NAME, methodName,
				"returning false");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");

		return false;
	}

	/**
	 * Same pattern as isUninstallFlow with the value INSTALL; e.g. a silent run whose first job is
	 * not an install but has INSTALL_MODE=install counts as an install.
	 */
	private boolean isInstallFlow(
			ISelectionExpression.EvaluationContext context) {

		String methodName = " isInstallFlow(EvaluationContext context)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

		ISelectionExpressionData iSelectionExpressionData = (ISelectionExpressionData) ((IAdaptable) context)
				.getAdapter(ISelectionExpressionData.class);
		IAgentJob[] arrJobs = iSelectionExpressionData.getAllJobs();
		boolean returnValue = false;
		if (arrJobs != null && arrJobs.length > 0) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"value : " + arrJobs[0].isInstall());
			returnValue = arrJobs[0].isInstall();
		}

		if (!returnValue && isSilentMode()) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"rechecking value as its silent mode");
			String installMode = getInstallMode();
			if (installMode != null && installMode.equalsIgnoreCase("INSTALL")) {

				returnValue = true;
			}

		}
		logger.log(PLUGIN_ID, CLASS_NAME, methodName,
				"returning " + returnValue);
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return returnValue;
	}

	/**
	 * Modify comes from the first job only; INSTALL_MODE is not consulted.
	 */
	private boolean isModifyFlow(
			ISelectionExpression.EvaluationContext context) {

		String methodName = " isModifyFlow(EvaluationContext context)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		ISelectionExpressionData iSelectionExpressionData = (ISelectionExpressionData) ((IAdaptable) context)
				.getAdapter(ISelectionExpressionData.class);
		IAgentJob[] arrJobs = iSelectionExpressionData.getAllJobs();
		if (arrJobs != null && arrJobs.length > 0) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"returning " + arrJobs[0].isModify());
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return arrJobs[0].isModify();
		}
		logger.log(PLUGIN_ID, CLASS_NAME, methodName,
				"returning false");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");

		return false;
	}

	/**
	 * Same silent-mode fallback as the other flow tests, using the value UPDATE.
	 */
	private boolean isUpdateFlow(
			ISelectionExpression.EvaluationContext context) {

		String methodName = " isUpdateFlow(EvaluationContext context)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		ISelectionExpressionData iSelectionExpressionData = (ISelectionExpressionData) ((IAdaptable) context)
				.getAdapter(ISelectionExpressionData.class);
		IAgentJob[] arrJobs = iSelectionExpressionData.getAllJobs();
		boolean returnValue = false;
		if (arrJobs != null && arrJobs.length > 0) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"value :  " + arrJobs[0].isUpdate());
			returnValue = arrJobs[0].isUpdate();
		}

		if (!returnValue && isSilentMode()) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"rechecking value as its silent mode");
			String installMode = getInstallMode();
			if (installMode != null && installMode.equalsIgnoreCase("UPDATE")) {

				returnValue = true;
			}

		}
		logger.log(PLUGIN_ID, CLASS_NAME, methodName,
				"returning " + returnValue);
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return returnValue;
	}

	/**
	 * Exact match on any of the three DB2_OFFERING_IDS, whatever the current platform.
	 */
	private boolean db2OfferingSelected(String id) {
		String methodName = "db2OfferingSelected(String offeringId)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

		for (int i = 0; i < DB2_OFFERING_IDS.length; i++) {
			if (DB2_OFFERING_IDS[i].equals(id)) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"returning true");
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
				return true;
			}
		}

		logger.log(PLUGIN_ID, CLASS_NAME, methodName,
				"returning false");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return false;
	}

	/**
	 * Outside uninstall, any job with the WAS_OFFERING_ID id counts. During uninstall the answer
	 * comes from isSKLMWASSelected with user.WAS_HOME from the profile, so that profile and that
	 * value must both exist.
	 */
	private boolean wasOfferingSelected(String id, boolean isUninstallation,
			ISelectionExpression.EvaluationContext context) {

		String methodName = "wasOfferingSelected(offeringId, isUninstallation, context)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		if (WAS_OFFERING_ID.equals(id)) {

			if (!isUninstallation) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"returning true");
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
				return true;

			} else {

				IProfile profile = getSKLMProfile(context);

				String wasHome = profile.getOfferingUserData("user.WAS_HOME",
						getSKLMOfferingIdForPlatform());

				logger.log(
						PLUGIN_ID,
						CLASS_NAME,
						methodName,
						"returning " + isSKLMWASSelected(context, wasHome));
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
				return isSKLMWASSelected(context, wasHome);
			}

		}

		logger.log(PLUGIN_ID, CLASS_NAME, methodName,
				"returning false");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return false;
	}

	/**
	 * Both paths are trimmed and passed through Util.formatPath before an exact equals, so a job
	 * counts only if it is installed where the profile's user.WAS_HOME points. The first such job
	 * returns true.
	 */
	private boolean isSKLMWASSelected(
			ISelectionExpression.EvaluationContext context, String wasHome) {

		String methodName = "isSKLMWASSelected(EvaluationContext context, String wasHome)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "was home : "
				+ wasHome);

		ISelectionExpressionData iSelectionExpressionData = (ISelectionExpressionData) ((IAdaptable) context)
				.getAdapter(ISelectionExpressionData.class);
		IAgentJob[] arrJobs = iSelectionExpressionData.getAllJobs();
		// Throws when wasHome is null; evaluate's catch turns that into ERR_IN_UNINSTALL.
		wasHome = wasHome.trim();
		wasHome = Util.formatPath(wasHome);
		if (arrJobs != null && arrJobs.length > 0) {

			for (int i = 0; i < arrJobs.length; i++) {

				if (arrJobs[i].getOffering() != null
						&& WAS_OFFERING_ID.equals(arrJobs[i].getOffering()
						.getIdentity().getId())) {

					String wasAssociatedProfileHome = arrJobs[i]
							.getAssociatedProfile().getInstallLocation();
					wasAssociatedProfileHome = wasAssociatedProfileHome.trim();
					wasAssociatedProfileHome = Util
							.formatPath(wasAssociatedProfileHome);
					if (wasAssociatedProfileHome.equals(wasHome)) {

						logger.log(PLUGIN_ID, CLASS_NAME, methodName,
								"returning true");
						logger.log(PLUGIN_ID, CLASS_NAME, methodName,
								"entry");
						return true;
					}

				}
			}
		}

		logger.log(PLUGIN_ID, CLASS_NAME, methodName,
				"returning false");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		return false;
	}

	/**
	 * Delegates to PermissionCheckUtil.createAndCheckReadWrite with false as the second argument.
	 * A true result returns the shared OK_STATUS, which runPrereCheckerTool compares by identity;
	 * false returns an ERROR naming the path.
	 */
	public IStatus checkFolderPermission(String prsTmpDir) {

		String methodName = "checkFolderPermission(String path)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

		if (PermissionCheckUtil.createAndCheckReadWrite(prsTmpDir, false)) {

			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"returning OK status.");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return Status.OK_STATUS;
		}

		logger.log(PLUGIN_ID, CLASS_NAME, methodName,
				"returning ERROR status.");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(FixMessageFormat
				.fixPattern(Messages.INSUFFICIENT_PERMISSION), prsTmpDir));

	}

	/**
	 * The folder checked is sklm41properties under SYSTEMDRIVE on Windows or under HOME elsewhere,
	 * e.g. C:\sklm41properties or /root/sklm41properties.
	 */
	public IStatus checkScriptLocPermission() {

		String methodName = "checkScriptLocPermission()";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		String rootDir = null;
		String tmpDir = null;

		if (Util.isWindows()) {
			rootDir = System.getenv("SYSTEMDRIVE");
		} else {
			rootDir = System.getenv("HOME");
		}

		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Script root : "
				+ rootDir);

		tmpDir = rootDir + File.separator + "sklm41properties";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return checkFolderPermission(tmpDir);

	}

	/**
	 * Checks the same directory that getTempDir gives, which is where this class keeps its
	 * properties files.
	 */
	public IStatus checkTempPermission() {

		String methodName = "checkTempPermission()";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		String tempDirLoc = getTempDir();
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "tempDirLoc : "
				+ tempDirLoc);
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return checkFolderPermission(tempDirLoc);

	}

	/**
	 * Runs the checks in a fixed order: temp directory, script and temp folder permissions, OS
	 * support, earlier-version level, then disk space. It returns the first status that is not
	 * OK_STATUS, and the disk-space status is returned as it is.
	 */
	private IStatus runPrereCheckerTool() {

		String methodName = "runPrereCheckerTool()";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

		if (skipPrereqCheck()) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"skiping PRS check");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return Status.OK_STATUS;
		}

		// Non-Windows systems use java.io.tmpdir unchanged; the name TMPDIR appears only in the
		// error message.
		String tmpDir = System.getProperty("java.io.tmpdir");
		String envVar = "TMPDIR";

		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "java.io.tmpdir : "
				+ tmpDir);
		// On Windows the temp variable wins: trailing separators are cut from both paths, and if
		// they still differ ignoring case, tmpDir takes the variable's value. e.g. C:\Temp\ and
		// c:\temp compare equal.
		if (Util.isWindows()) {

			envVar = "TEMP";
			String tempEnv = getTempDir();
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"env variable " + envVar + " : " + tempEnv);
			if (tempEnv == null || tempEnv.trim().isEmpty()) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"temp directory is null, returning error.");
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
				return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(
						FixMessageFormat
								.fixPattern(Messages.TEMP_PATH_NOT_FOUND), envVar));
			}

			if (tmpDir.endsWith(File.separator) || tmpDir.endsWith("/")) {
				tmpDir = tmpDir.substring(0, tmpDir.length() - 1);
			}

			if (tempEnv.endsWith(File.separator) || tempEnv.endsWith("/")) {
				tempEnv = tempEnv.substring(0, tempEnv.length() - 1);
			}

			logger.log(
					PLUGIN_ID,
					CLASS_NAME,
					methodName,
					"result of comparing temp paths : "
							+ (tmpDir == tempEnv || tempEnv
									.equalsIgnoreCase(tmpDir)));

			if (!(tmpDir == tempEnv || tempEnv.equalsIgnoreCase(tmpDir))) {

				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"temp directory by JAVA " + tmpDir
								+ " and from environment " + envVar
								+ " variable " + tempEnv
								+ " are different, returning error, "
								+ "Both must be same, returning error.");
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");

				tmpDir = tempEnv;

			} else {

				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"temp directory by JAVA " + tmpDir
								+ " and from environment variable "
								+ tempEnv
								+ " are same, proceeding further.");

			}
		}

		if (tmpDir == null || tmpDir.trim().isEmpty()) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"temp directory is null, returning error.");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(
					FixMessageFormat
							.fixPattern(Messages.TEMP_PATH_NOT_FOUND), envVar));
		}

		// The resolved temp path must already be an existing directory; otherwise
		// ERR_PRS_PATH_NOT_FOUND ends the chain before any other check.
		File file = new File(tmpDir);

		if (!file.isDirectory()) {

			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					file + " not a directory, returning error.");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return new Status(IStatus.ERROR, PLUGIN_ID, Messages.ERR_PRS_PATH_NOT_FOUND);
		}

		IStatus status = checkScriptLocPermission();

		// Statuses are compared by identity with Status.OK_STATUS, so any other status object
		// stops the chain and is returned as is. This includes the warnings from the OS check.
		if (status != Status.OK_STATUS) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"script location permission check failed");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return status;
		}

		status = checkTempPermission();

		if (status != Status.OK_STATUS) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"temp permission check failed");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return status;
		}

		status = isValidOS();

		if (status != Status.OK_STATUS) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "OS not supported");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return status;
		}

		// tmpDir names the same directory as getTempDir on every path above, so this reads what
		// detectPreviousVersion wrote.
		status = validateTKLMVersion(PRE_SKLM_FILE_NAME, tmpDir);

		if (status != Status.OK_STATUS) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"earlier version validation failed");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return status;
		}

		try {

			// AIX and Linux share one disk-space check, and any other platform ends with OK. An
			// exception here becomes an ERROR carrying its message.
			if (Util.isAIX() || Util.isLinux()) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"returning AIX/Linux diskspace result.");
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
				return PRSUtil.validate_AIXOPT_DiskSpace();
			} else if (Util.isWindows()) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"returning windows diskspace result.");
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
				return PRSUtil.validate_WINDOWS_DiskSpace();
			}

			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"returning OK status");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return Status.OK_STATUS;

		} catch (Exception e) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Exception : ", e);
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage());

		}

	}

	/**
	 * True only when sklmInstall.properties exists in the temp directory and SKIP_PREREQ parses as
	 * true, ignoring case. A missing file, a missing key or a read error gives false.
	 */
	private boolean skipPrereqCheck() {

		String methodName = "skipPrereqCheck()";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

		String tmpDirLoc = getTempDir();
		File inPropertyFile = new File(tmpDirLoc, "sklmInstall.properties");

		if (!inPropertyFile.isFile()) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"Not skiping PRS, returning false");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return false;
		}

		Properties inProps = new Properties();
		try (FileInputStream in = new FileInputStream(inPropertyFile)) {
			inProps.load(in);

			boolean result = Boolean.parseBoolean(inProps
					.getProperty("SKIP_PREREQ"));
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning "
					+ result);
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return result;
		} catch (Exception e) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Exception : ", e);
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return false;
		}

	}

	/**
	 * Overwrites the platform config file under the parent of prsDir with the base check lines
	 * followed by the Windows disk constraints, e.g. /opt/x/PRS gives
	 * /opt/x/UNIX_Linux/KLM_03000000.cfg. Returns without writing when that parent is not a
	 * directory, and logs and prints write errors.
	 */
	private static void updatePRSConfig(String prsDir) {
		String methodName = "updatePRSConfig(String)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

		String constraints = getSpaceCheckConstraints();
		File file = new File(prsDir).getParentFile();
		File configFile = null;
		String constraintName = "";

		if (Util.isWindows()) {
			constraintName = CONFIG_FILE_PATH_WIN;
		} else {
			constraintName = CONFIG_FILE_PATH_LIN;
		}

		if (!file.isDirectory()) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"PRS is not directory.");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return;
		}

		configFile = new File(file, constraintName);

		FileOutputStream fostream = null;

		try {

			String cont = getInitialCfgContent();
			constraints = cont + constraints;
			fostream = new FileOutputStream(configFile);
			// getBytes() encodes with the platform default charset.
			fostream.write(constraints.getBytes());
		} catch (Exception e) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Exception : ", e);
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			e.printStackTrace();
		} finally {
			try {
				if (fostream != null) {
					fostream.close();
				}
			} catch (IOException e) {

			}
		}

	}

	/**
	 * Only Windows gets constraints; elsewhere the result is empty and the config holds only the
	 * base checks. Each drive becomes [Disk=[dir:D]REQD_DISK_SPACE_WIN], joined by |, followed by
	 * a line requiring 2GB in the temp directory. With no drives the result is empty, without even
	 * the temp line.
	 */
	private static String getSpaceCheckConstraints() {
		String methodName = "getSpaceCheckConstraints()";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

		if (Util.isWindows()) {

			String tmpDir = getTempDir();
			String[] localDrives = PRSUtil.loadWritableLocalDrives();

			if (localDrives == null || localDrives.length == 0) {
				logger.log(PLUGIN_ID, CLASS_NAME, methodName,
						"returning <empry String>");
				logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
				return "";
			}

			String validate_drives = "";

			for (int i = 0; i < localDrives.length; i++) {
				validate_drives += "[Disk=[dir:"
						+ localDrives[i]
						+ "]"
						+ PRSUtil.REQD_DISK_SPACE_WIN
								+ "]";
				if (!(i == localDrives.length - 1)) {
					validate_drives += "|";
				}

			}

			validate_drives += "\nDisk=[dir:" + tmpDir
					+ "]" + TMP_DIR_REQ_SPACE_WIN
					+ "GB";

			logger.log(PLUGIN_ID, CLASS_NAME, methodName,
					"returning condition : " + validate_drives);
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return validate_drives;
		}

		logger.log(PLUGIN_ID, CLASS_NAME, methodName,
				"returning <empty string>");
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
		return "";
	}

	/**
	 * Adds a newline after each platform check line, so constraints appended later start on a
	 * fresh line; AIX uses the Linux list.
	 */
	private static String getInitialCfgContent() {

		String methodName = "getInitialCfgContent()";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");

		String[] checks = PRSUtil.LINUX_PR_CHECKS;

		if (Util.isWindows()) {
			checks = PRSUtil.WIN_PR_CHECKS;
		}

		String content = "";

		for (int i = 0; i < checks.length; i++) {

			content += checks[i] + "\n";
		}

		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "content : " + content);
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");

		return content;
	}

	/**
	 * Reads a launcher location file byte by byte, trims it and appends /PRS, so "/opt/launcher\n"
	 * gives /opt/launcher/PRS. Outside Windows the file is always /tmp/launcher_loc.txt and
	 * tmpDirPath is ignored. A missing file or a read error gives null.
	 */
	@SuppressWarnings("unused")
	private String getPRSDir(String tmpDirPath) {

		String methodName = "getPRSDir(String tmpDirPath)";
		logger.log(PLUGIN_ID, CLASS_NAME, methodName, "entry");
		File file = null;
		FileInputStream fiStream = null;

		try {
			if (!Util.isWindows()) {
				file = new File("/tmp/launcher_loc.txt");
			} else {
				file = new File(tmpDirPath, "launcher_loc.txt");
			}

			if (!file.isFile()) {

				return null;
			}

			fiStream = new FileInputStream(file);
			int chr = -1;
			String location = "";

			while ((chr = fiStream.read()) != -1) {

				// Each byte becomes one char, so only single-byte characters come through
				// unchanged.
				location = location + (char) chr;

			}

			fiStream.close();

			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "returning "
					+ location.trim() + "/PRS");
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return location.trim() + "/PRS";
		} catch (Exception e) {
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "Exception : ", e);
			logger.log(PLUGIN_ID, CLASS_NAME, methodName, "exit");
			return null;
		}

	}

	/**
	 * Windows uses the temp environment variable and other systems use java.io.tmpdir, so on
	 * Windows the result is null when that variable is unset. Every properties file in this class
	 * is placed relative to this value.
	 */
	private static String getTempDir() {
		String tmpDir = null;

		if (Util.isWindows()) {
			tmpDir = System.getenv("temp");
		} else {
			tmpDir = System.getProperty("java.io.tmpdir");
		}

		return tmpDir;

	}

	/**
	 * Runs only the check chain, with no evaluation context, and prints the resulting status
	 * message. detectPreviousVersion is not run first, so the version check reads whatever
	 * klmPrev.properties already exists.
	 */
	public static void main(String[] args) {
		SKLMPreReqChecker checker = new SKLMPreReqChecker();

		IStatus status = checker.runPrereCheckerTool();
		System.out.println(status.getMessage());

	}
}

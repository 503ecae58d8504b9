/*
 * Runs an external command given as an argument array and returns its standard output as one
 * string. Standard output and error are drained on two ProcessStreamReader threads while the
 * process runs; the method waits for the process and both readers before reading the collected
 * text. A nonzero exit code or any exception yields null, so callers must handle null in place of
 * output.
 */
package com.ibm.sklm.im.prereq;

import com.ibm.sklm.common.installer.SKLMLogger;

import java.io.File;
import java.util.Arrays;

public class CommandExecution {

	private static SKLMLogger logger = SKLMLogger.getLogger();
	public static final String PLUGIN_ID = "com.ibm.sklm.im.prereq";
	private static final String CLASS_NAME = CommandExecution.class.getSimpleName();

	/**
	 * Passes a null directory, so the command runs in this process's working directory.
	 */
	public static String getCommandOutput(String[] OScommand) {
		return getCommandOutput(OScommand, null);
	}

	public static String getCommandOutput(String[] OScommand, String wd) {
		Process process = null;
		int exitVal = -1;
		ProcessStreamReader outputStreamReader = null;
		ProcessStreamReader errorStreamReader = null;
		File wdFile = null;
		try {
			// A blank directory is ignored, and one that does not exist falls back to the plain
			// exec below.
			if (wd != null && wd.trim().length() > 0) {
				wdFile = new File(wd);
				logger.log(PLUGIN_ID, CLASS_NAME, "getCommandOutput()", "wdFile :" + wdFile.toString());
			}
			logger.log(PLUGIN_ID, CLASS_NAME, "getCommandOutput()", "Command :" + Arrays.toString(OScommand));
			if (wdFile != null && wdFile.exists()) {
				process = Runtime.getRuntime().exec(OScommand, null, wdFile);
			} else {
				process = Runtime.getRuntime().exec(OScommand);
			}
			// Both readers start before waitFor so the pipes keep draining; a command with large
			// output could otherwise block on a full buffer and never finish.
			outputStreamReader = new ProcessStreamReader(process.getInputStream(), true);
			errorStreamReader = new ProcessStreamReader(process.getErrorStream(), true);
			errorStreamReader.start();
			outputStreamReader.start();
			logger.log(PLUGIN_ID, CLASS_NAME, "getCommandOutput()", "waiting for command to complete execution.");
			process.waitFor();
			// Joining the readers after waitFor ensures all output is collected before
			// getStreamContent is read.
			errorStreamReader.join();
			outputStreamReader.join();
			exitVal = process.exitValue();
			logger.log(PLUGIN_ID, CLASS_NAME, "getCommandOutput()", "ExitVal :" + exitVal);
			// The error stream text goes only to the log; callers see just null.
			if (exitVal != 0) {
				logger.log(PLUGIN_ID, CLASS_NAME, "getCommandOutput()", "Returning exit value as null, Error : " + errorStreamReader.getStreamContent());
				return null;
			}
		} catch (Exception e) {
			logger.log(PLUGIN_ID, CLASS_NAME, "Exception in execution of Command Execution class" + e.toString());
			return null;
		}
		logger.log(PLUGIN_ID, CLASS_NAME, "getCommandOutput()", "Returning Stream Content");
		return outputStreamReader.getStreamContent();
	}
}

package com.ibm.sklm.common.installer;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.time.LocalDateTime;

/**
 * The one logger shared by the prereq plug-in. Each call appends one line, the time and the parts
 * given, to a log file in java.io.tmpdir; a Throwable's stack trace follows its line. close()
 * closes the file, and the next log opens it again for appending. Logging never throws to its
 * caller.
 */
public class SKLMLogger {

	private static final String LOG_FILE_NAME = "prereqChecker.log";

	private static final SKLMLogger logger = new SKLMLogger();

	private PrintWriter writer;

	private SKLMLogger() {
	}

	public static SKLMLogger getLogger() {
		return logger;
	}

	public void log(String part1, String part2, String part3) {
		write(null, part1, part2, part3);
	}

	public void log(String pluginId, String className, String methodName, String message) {
		write(null, pluginId, className, methodName, message);
	}

	public void log(String pluginId, String className, String methodName, String message, Throwable t) {
		write(t, pluginId, className, methodName, message);
	}

	private synchronized void write(Throwable t, String... parts) {
		try {
			if (writer == null) {
				File logFile = new File(System.getProperty("java.io.tmpdir"), LOG_FILE_NAME);
				writer = new PrintWriter(new FileWriter(logFile, true));
			}
			writer.println(LocalDateTime.now() + " " + String.join(" : ", parts));
			if (t != null) {
				t.printStackTrace(writer);
			}
			writer.flush();
		} catch (Exception e) {
			// logging must not break the check that logs
		}
	}

	public synchronized void close() {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}
}

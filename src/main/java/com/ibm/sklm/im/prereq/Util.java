package com.ibm.sklm.im.prereq;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Util {

	private static final String CONFIG_DIR = "products" + File.separator + "sklm" + File.separator + "config";

	/**
	 * The platform is read from the os.name property at each call, so -Dos.name selects it.
	 */
	private static String osName() {
		return System.getProperty("os.name", "").toLowerCase();
	}

	public static boolean isWindows() {
		return osName().startsWith("windows");
	}

	public static boolean isAIX() {
		return osName().startsWith("aix");
	}

	public static boolean isLinux() {
		return osName().startsWith("linux");
	}

	/**
	 * Gives one string for one folder however it is written: "/" and "\" become File.separator,
	 * doubled separators become one and a trailing one is dropped.
	 */
	public static String formatPath(String path) {
		String formatted = path.replace('\\', '/').replaceAll("/+", "/");
		if (formatted.length() > 1 && formatted.endsWith("/")) {
			formatted = formatted.substring(0, formatted.length() - 1);
		}
		return formatted.replace("/", File.separator);
	}

	public static Properties loadSKLMConfig(String tipHome) throws IOException {
		return loadConfig(tipHome, "SKLMConfig.properties");
	}

	public static Properties loadMMConfig(String tipHome) throws IOException {
		return loadConfig(tipHome, "MMConfig.properties");
	}

	/**
	 * Returns null when tipHome/products/sklm/config holds no such file.
	 */
	private static Properties loadConfig(String tipHome, String fileName) throws IOException {
		File file = new File(tipHome + File.separator + CONFIG_DIR, fileName);
		if (!file.isFile()) {
			return null;
		}
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			props.load(in);
		}
		return props;
	}
}

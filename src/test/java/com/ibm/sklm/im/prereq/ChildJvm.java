package com.ibm.sklm.im.prereq;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the build's classes in a new JVM, as the README's java -cp commands do, and returns what
 * they print. OSLEVEL is the AIX level setting; null leaves it unset.
 */
public final class ChildJvm {

	public static String run(Path dir, String oslevel, String... javaArgs) throws Exception {
		String classPath = new File("target/classes").getAbsolutePath() + File.pathSeparator
				+ Files.readString(Paths.get("target/classpath")).trim();
		List<String> command = new ArrayList<String>(
				Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classPath));
		command.addAll(Arrays.asList(javaArgs));
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectError(Redirect.DISCARD);
		builder.environment().remove("OSLEVEL");
		if (oslevel != null) {
			builder.environment().put("OSLEVEL", oslevel);
		}
		Process process = builder.start();
		String output = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return output;
	}
}

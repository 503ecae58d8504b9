/*
 * Checks the OS detail classes against this machine's own figures. procFigures reads /proc, so
 * expected values follow the machine: LinuxDetails must match the plain MHz sum and the memory in
 * kB, while AIXDetails and WindowsDetails, whose commands come first on PATH, round them their own
 * way. AIX support by OSLEVEL is checked in child JVMs, Windows support by os.name in-process, and
 * the pattern mains through standard input fed by runMain.
 */
package com.ibm.sklm.im.prereq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Host details: Linux on this Debian machine; AIX and Windows on the command stand-ins of
 * stubs/bin, which the build puts first on PATH, with os.name set as -Dos.name does.
 */
class HostDetailsTest {

	@TempDir
	Path tmp;

	/** This machine's figures, read from /proc as the stand-ins and LinuxDetails read them. */
	private static double[] procFigures() throws Exception {
		// firstMhz stays 0 until the first core is seen; wholeMhzSum adds each core rounded down.
		// Example: cores at 2400.5 and 2399.9 give sum 4800.4, first 2400.5, whole sum 4799.
		double mhzSum = 0, firstMhz = 0, wholeMhzSum = 0;
		for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
			if (line.startsWith("cpu MHz")) {
				double mhz = Double.parseDouble(line.split(":")[1].trim());
				firstMhz = firstMhz == 0 ? mhz : firstMhz;
				mhzSum += mhz;
				wholeMhzSum += Math.floor(mhz);
			}
		}
		// The first meminfo line is MemTotal; dropping every non-digit leaves its kB figure, e.g.
		// "MemTotal: 16318480 kB" gives 16318480.
		double memKB = Double.parseDouble(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", ""));
		return new double[] { mhzSum, firstMhz, memKB, wholeMhzSum };
	}

	@Test
	void linuxOnThisDebianMachine() throws Exception {
		LinuxDetails linux = new LinuxDetails();
		double[] proc = procFigures();
		assertEquals(OSDetails.OS_NAME_LINUX, linux.getOsName());
		// No supported release runs here, so the Linux check must refuse this machine.
		assertFalse(linux.isSupportedOS());
		assertEquals(proc[0], linux.getCPUSpeed(), 0.01);
		assertEquals(proc[2], linux.getTotalMemory());
	}

	@Test
	void aixSupportFollowsTheOSLevel() throws Exception {
		String main = "com.ibm.sklm.im.prereq.SKLMPreReqChecker";
		String tmpDir = "-Djava.io.tmpdir=" + tmp;
		// Each child run sets OSLEVEL and its own tmpdir: level 7200 prints OK, 7100 ends with the
		// not-supported message, and no OSLEVEL ends with not identified.
		assertEquals("OK\n", ChildJvm.run(tmp, "7200-05-03-2148", "-Dos.name=AIX", tmpDir, main));
		assertTrue(ChildJvm.run(tmp, "7100-04-01-1543", "-Dos.name=AIX", tmpDir, main).endsWith(Messages.OS_VERSION_NOT_SUPPORTED + "\n"));
		assertTrue(ChildJvm.run(tmp, null, "-Dos.name=AIX", tmpDir, main).endsWith(Messages.OS_VERSION_NOT_IDENTIFIED + "\n"));
	}

	@Test
	void aixFiguresFromItsCommands() throws Exception {
		AIXDetails aix = new AIXDetails();
		double[] proc = procFigures();
		assertTrue(aix.isSupportedOS());
		assertEquals("7200", aix.getVersion());
		// AIX reports the first core rounded down, and memory as whole MB times 1000: 16318480 kB
		// gives 15936 MB, so 15936000.
		assertEquals(Math.floor(proc[1]), aix.getCPUSpeed());
		assertEquals(Math.floor(proc[2] / 1024) * 1000, aix.getTotalMemory());
	}

	@Test
	void windowsSupportAndFigures() throws Exception {
		String osName = System.getProperty("os.name");
		try {
			// Support is by exact release: these names pass, while 2008 R2, 2022, 7 and bare
			// "Windows" fail even though all start with "Windows".
			String[] supported = { "Windows Server 2012", "Windows Server 2012 R2", "Windows Server 2016", "Windows Server 2019", "Windows 10" };
			for (String name : supported) {
				System.setProperty("os.name", name);
				assertTrue(new WindowsDetails().isSupportedOS(), name);
			}
			for (String name : new String[] { "Windows Server 2008 R2", "Windows Server 2022", "Windows 7", "Windows" }) {
				System.setProperty("os.name", name);
				assertFalse(new WindowsDetails().isSupportedOS(), name);
			}
			WindowsDetails windows = new WindowsDetails();
			double[] proc = procFigures();
			assertEquals(Math.floor(proc[2] / 1024) * 1000, windows.getTotalMemory());
			// Windows speed is the sum of each core's MHz rounded down, proc[3], unlike Linux's
			// unrounded sum.
			assertEquals(proc[3], windows.getCPUSpeed());
			assertTrue(windows.getDomainName().startsWith("Domain\n"));
		} finally {
			System.setProperty("os.name", osName);
		}
	}

	/** Runs a main with this text on standard input and returns what it prints. */
	static String runMain(String input, Runnable main) {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		System.setOut(new PrintStream(captured, true));
		try {
			main.run();
		} finally {
			// Restoring in finally keeps a throwing main from leaving System.in and System.out
			// replaced for later tests.
			System.setIn(in);
			System.setOut(out);
		}
		return captured.toString();
	}

	@Test
	void patternCheckMains() throws Exception {
		// LinuxDetails.main reads the architecture then the release: s390 with 15.2 matches
		// zLinux, x86_64 with 6.9 matches, with 6.5 nothing does.
		assertTrue(runMain("s390\n15.2\n", () -> call(LinuxDetails::main)).endsWith("Pattern matched for zLinux. Os supported\n"));
		assertTrue(runMain("x86_64\n6.9\n", () -> call(LinuxDetails::main)).endsWith("Pattern matched for linux\n"));
		assertTrue(runMain("x86_64\n6.5\n", () -> call(LinuxDetails::main)).endsWith("No match\n"));
		assertTrue(runMain("7200-05-\n", () -> AIXDetails.main(null)).contains("Pattern matched7200-05-\n"));
		assertTrue(runMain("7100-02-\n", () -> AIXDetails.main(null)).contains("Pattern not matched\n"));
		String osName = System.getProperty("os.name");
		System.setProperty("os.name", "Windows Server 2012 R2");
		// WindowsDetails.main ignores input and splits os.name into version and revision; with
		// this machine's own name both parts are empty and the pattern fails.
		assertEquals("version 2012Revision R2\nPattern matches\n", runMain("", () -> WindowsDetails.main(null)));
		System.setProperty("os.name", osName);
		assertEquals("version Revision \nPattern doesnt match \n", runMain("", () -> WindowsDetails.main(null)));
	}

	/**
	 * Lets a main that throws checked exceptions be passed as a method reference; call wraps any
	 * such exception in a RuntimeException so it fits a Runnable.
	 */
	private interface Main {
		void main(String[] args) throws Exception;
	}

	private static void call(Main main) {
		try {
			main.main(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

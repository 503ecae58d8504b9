/*
 * Checks PRSUtil against a result.xml written into the test folder and the disk checks of this
 * machine. writeResults wraps result elements of property, result, expected and found values.
 * getFailedResults must number each failed property once with its display name and clean values,
 * adding a disk item on Windows; checkDiskSpaceStatus must pass when any disk passes; missing
 * files give ERR_CANT_READ_XML_RESULT. The live disk checks are compared with File.getUsableSpace
 * against 16 GiB.
 */
package com.ibm.sklm.im.prereq;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Scan results from a result.xml made for the run, and the disk-space checks on this machine.
 */
class PRSUtilTest {

	/**
	 * 16 GiB in bytes, 17179869184, the space each disk check is expected to demand.
	 */
	private static final long GB16 = 16L * 1024 * 1024 * 1024;

	@TempDir
	Path tmp;

	private static String result(String property, String result, String expected, String found) {
		return "<ResultElement><PropertyName>" + property + "</PropertyName><Result>" + result + "</Result><Expected>"
				+ expected + "</Expected><Found>" + found + "</Found></ResultElement>\n";
	}

	private void writeResults(String... results) throws Exception {
		Files.writeString(tmp.resolve("result.xml"), "<Results><DetailedProductResultsElement>\n" + String.join("", results)
				+ "</DetailedProductResultsElement></Results>\n");
	}

	@Test
	void failedResultsAreListedOnceWithTheirDisplayNames() throws Exception {
		// Traced: os.RAMSize fails twice but is listed once as Memory size, the PASS row is
		// skipped, lowercase "fail" counts, "[dir:root=/opt/]" is dropped from the expected value
		// and "[dir:C:]" from the property name.
		writeResults(result("os.RAMSize", "FAIL", "3.6GB", "2GB"), result("user.isAdmin", "PASS", "True", "True"),
				result("os.RAMSize", "FAIL", "3.6GB", "2GB"), result("custom.check", "fail", "[dir:root=/opt/]1GB", "0GB"),
				result("[dir:C:]Disk#C:", "FAIL", "16GB", "3GB"));
		String failures = "1. Property: Memory size\nExpected: 3.6GB\nFound: 2GB\n\n"
				+ "2. Property: custom.check\nExpected: 1GB\nFound: 0GB\n\n"
				+ "3. Property: Disk#C:\nExpected: 16GB\nFound: 3GB\n\n";
		assertEquals(failures, PRSUtil.getFailedResults(tmp.toString()));

		String osName = System.getProperty("os.name");
		System.setProperty("os.name", "Windows Server 2016");
		try {
			// With a Windows os.name the failed disk adds a fourth item, ERR_NO_DISK_SPACE bound
			// to 16GB, without a trailing blank line.
			assertEquals(failures + "4. " + NLS.bind(Messages.ERR_NO_DISK_SPACE, "16GB"), PRSUtil.getFailedResults(tmp.toString()));
		} finally {
			System.setProperty("os.name", osName);
		}
		assertEquals(Messages.ERR_CANT_READ_XML_RESULT, PRSUtil.getFailedResults(tmp.resolve("missing").toString()));
	}

	@Test
	void diskSpaceStatusPassesWhenOneDiskPasses() throws Exception {
		writeResults(result("[dir:C:]Disk#C:", "FAIL", "16GB", "3GB"), result("[dir:D:]Disk#D:", "PASS", "16GB", "90GB"));
		// Drive C fails but D passes, so the status is OK.
		assertEquals(IStatus.OK, PRSUtil.checkDiskSpaceStatus(tmp.toString()).getSeverity());
		writeResults(result("[dir:C:]Disk#C:", "FAIL", "16GB", "3GB"), result("os.RAMSize", "PASS", "3.6GB", "8GB"));
		// The only disk row fails; a passing RAM row does not count toward disk space.
		assertEquals(NLS.bind(Messages.ERR_NO_DISK_SPACE, "16GB"), PRSUtil.checkDiskSpaceStatus(tmp.toString()).getMessage());
		assertEquals(Messages.ERR_CANT_READ_XML_RESULT, PRSUtil.checkDiskSpaceStatus(tmp.resolve("missing").toString()).getMessage());
	}

	@Test
	void diskSpaceOfThisMachineAndItsWritableDrives() {
		// The AIX check needs 16 GiB on both / and /opt; the Windows one looks at the drive named
		// by SYSTEMDRIVE; / is expected as the only writable local drive.
		boolean rootAndOpt = new File("/").getUsableSpace() >= GB16 && new File("/opt").getUsableSpace() >= GB16;
		assertEquals(rootAndOpt, PRSUtil.validate_AIXOPT_DiskSpace().isOK());
		boolean systemDrive = new File(System.getenv("SYSTEMDRIVE")).getUsableSpace() >= GB16;
		assertEquals(systemDrive, PRSUtil.validate_WINDOWS_DiskSpace().isOK());
		assertArrayEquals(new String[] { "/" }, PRSUtil.loadWritableLocalDrives());
	}
}

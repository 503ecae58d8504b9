package com.ibm.sklm.im.prereq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line check as SKLMPreReqChecker.main runs it, on this Debian machine, and the folder
 * permission check and message patterns it rests on.
 */
class PreReqCheckTest {

	@TempDir
	Path tmp;

	@BeforeEach
	void useOwnTempDir() {
		System.setProperty("java.io.tmpdir", tmp.toString());
	}

	private static String runMain() {
		String[] lines = HostDetailsTest.runMain("", () -> SKLMPreReqChecker.main(new String[0])).split("\n");
		return lines[lines.length - 1];
	}

	@Test
	void mainPrintsOSWarningOnceThenTheChainGoesOn() {
		// The first run in a fresh tmpdir ends with the OS warning; the second in the same tmpdir
		// ends with OK, so the warning is printed once and the checks then go on.
		assertEquals(Messages.OS_VERSION_NOT_SUPPORTED, runMain());
		assertEquals("OK", runMain());
	}

	@Test
	void folderPermissionCreatesMissingFolders() {
		File folder = tmp.resolve("a/b/sklm41properties").toFile();
		IStatus status = new SKLMPreReqChecker().checkFolderPermission(folder.getPath());
		assertTrue(status.isOK());
		assertTrue(folder.isDirectory());
		// Missing parents a and b are created and kept, and the probe file is removed, leaving the
		// folder empty.
		assertEquals(0, folder.list().length);
	}

	@Test
	void folderPermissionErrorNamesTheFolderAndKeepsApostrophes() throws Exception {
		// The parent is a plain file, so the folder can't be created; the error names the path and
		// keeps the apostrophe of "can't".
		File file = Files.writeString(tmp.resolve("plain-file"), "x").toFile();
		String folder = new File(file, "sub").getPath();
		IStatus status = new SKLMPreReqChecker().checkFolderPermission(folder);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage().startsWith("The installer can't read and write in the folder " + folder + "."));
		// The lone apostrophe is doubled and the doubled one kept, so NLS.bind prints one of each.
		assertEquals("Don't x it's", NLS.bind(FixMessageFormat.fixPattern("Don't {0} it''s"), "x"));
	}
}

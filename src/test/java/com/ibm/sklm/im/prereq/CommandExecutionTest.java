/*
 * Runs shell commands through CommandExecution.getCommandOutput and checks three rules: the whole
 * output of a long command comes back on every run, a non-zero exit or an unknown program yields
 * null, and the given working folder is used only when it exists, otherwise the JVM's user.dir.
 */
package com.ibm.sklm.im.prereq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandExecutionTest {

	@TempDir
	Path tmp;

	@Test
	void theWholeOutputComesBackEveryTime() {
		StringBuilder expected = new StringBuilder();
		for (int i = 1; i <= 2000; i++) {
			expected.append(i).append('\n');
		}
		// Fifty runs of a 2000-line output must each return every line, not just the part read
		// before the process ends.
		for (int run = 0; run < 50; run++) {
			assertEquals(expected.toString(), CommandExecution.getCommandOutput(new String[] { "bash", "-c", "seq 1 2000" }));
		}
	}

	@Test
	void failureGivesNull() {
		// The command prints "partial" before exiting with 3, so printed output alone does not
		// count as success.
		assertNull(CommandExecution.getCommandOutput(new String[] { "bash", "-c", "echo partial; exit 3" }));
		assertNull(CommandExecution.getCommandOutput(new String[] { "no-such-command" }));
	}

	@Test
	void runsInTheWorkingFolderWhenItExists() {
		String[] pwd = { "bash", "-c", "pwd" };
		assertEquals(tmp + "\n", CommandExecution.getCommandOutput(pwd, tmp.toString()));
		assertEquals(System.getProperty("user.dir") + "\n", CommandExecution.getCommandOutput(pwd, tmp.resolve("missing").toString()));
	}
}

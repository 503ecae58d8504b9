/*
 * Runs WASUserValidator against the scripts under stubs/was, where the file started/server1 marks
 * server1 as running. Each test starts with that file deleted, so the server counts as stopped.
 * validateWASUser starts the server before it checks the credentials and leaves it running.
 * validateWASAdminUser stops a running server only when the credentials are right.
 */
package com.ibm.sklm.im.prereq.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sklm.im.prereq.Messages;

import java.io.File;
import java.time.Duration;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * WASUserValidator on the application server stand-in in stubs/was, which accepts wasadmin/secret.
 */
class WASUserValidatorTest {

	/**
	 * Relative to the working directory, so the tests must run from the project root.
	 */
	private static final String WAS_HOME = Paths.get("stubs/was").toAbsolutePath().toString();

	private static final File STARTED = new File(WAS_HOME, "started/server1");

	private final WASUserValidator validator = new WASUserValidator();

	@BeforeEach
	void serverStopped() {
		// The returned flag is ignored, so a file that is already absent is fine.
		STARTED.delete();
	}

	@Test
	void serverStatusStartsTheServerThenChecksTheCredentials() {
		// The wrong password fails, yet the server has still been started.
		assertFalse(validator.validateWASUser(WAS_HOME, "server1", "wasadmin", "wrong"));
		assertEquals(Messages.ERR_INVALID_WAS_ADMIN_CREDENTIALS, validator.getErrorMessage());
		assertTrue(STARTED.isFile());
		assertTrue(validator.validateWASUser(WAS_HOME, "server1", "wasadmin", "secret"));
		// Marks the server stopped again, so the next call must start it once more.
		STARTED.delete();
		assertTrue(validator.validateWASUser(WAS_HOME, "server1", "wasadmin", "secret"));
		assertFalse(validator.validateWASUser(WAS_HOME, "server1", "wasadmin", ""));
	}

	@Test
	void stopServerChecksTheCredentials() {
		assertTrue(validator.validateWASAdminUser(WAS_HOME, "server1", "wasadmin", "secret"));
		assertFalse(STARTED.isFile());
		// Starts the server so that the next checks run against a running one.
		validator.validateWASUser(WAS_HOME, "server1", "wasadmin", "secret");
		assertFalse(validator.validateWASAdminUser(WAS_HOME, "server1", "wasadmin", "wrong"));
		assertEquals(Messages.ERR_INVALID_WAS_ADMIN_CREDENTIALS, validator.getErrorMessage());
		assertTrue(STARTED.isFile());
		assertTrue(validator.validateWASAdminUser(WAS_HOME, "server1", "wasadmin", "secret"));
		assertFalse(STARTED.isFile());
	}

	@Test
	void stopWASServerReturnsOnceTheServerIsStopped() {
		// Starts server1 so that the stop calls have a running server.
		validator.validateWASUser(WAS_HOME, "server1", "wasadmin", "secret");
		// wrong credentials never stop it: the passes run out
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> validator.stopWASServer(WAS_HOME, "server1", "wasadmin", "wrong"));
		assertTrue(STARTED.isFile());
		validator.stopWASServer(WAS_HOME, "server1", "wasadmin", "secret");
		assertFalse(STARTED.isFile());
	}

	@Test
	void scriptsThatCantRunGiveFalse() {
		// With no scripts at this home, the call gives false and the message names the path.
		assertFalse(validator.validateWASUser("/nonexistent", "server1", "wasadmin", "secret"));
		assertTrue(validator.getErrorMessage().contains("/nonexistent"));
	}
}

/*
 * Fills the three keys Validator reads and checks that validateUserData returns "OK" or the
 * message for the first field that fails, so later bad fields go unreported.
 */
package com.ibm.sklm.im.prereq.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.sklm.im.prereq.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.junit.jupiter.api.Test;

class ValidatorTest {

	private static String validate(String user, String password, String wasHome) {
		Map<String, String> data = new HashMap<String, String>();
		data.put(Validator.WAS_ADMIN_ID, user);
		data.put(Validator.WAS_ADMIN_PASSWORD, password);
		data.put(Validator.WAS_HOME, wasHome);
		return Validator.validateUserData(data).getMessage();
	}

	@Test
	void theFirstFailingFieldIsReported() {
		// A user name or password over the limit gets this same message, bound with 256.
		String tooLong = NLS.bind(Messages.ERR_USER_NAME_LIMIT_EXCEEDED, "256");
		// Exactly 256 characters still pass, while 257 fail below.
		assertEquals("OK", validate("a".repeat(256), "p".repeat(256), "/opt/was"));
		// A blank user counts as empty even though the password is empty and the home is null.
		assertEquals(Messages.ERR_EMPTY_WAS_ADMIN_USER, validate(" ", "", null));
		assertEquals(Messages.ERR_NO_SPL_CHAR_IN_USER_NAME, validate("was admin", "", null));
		assertEquals(Messages.ERR_NO_SPL_CHAR_IN_USER_NAME, validate("was.admin", "secret", "/opt/was"));
		assertEquals(tooLong, validate("a".repeat(257), "", null));
		assertEquals(Messages.ERR_EMPTY_WAS_ADMIN_PASSWORD, validate("wasadmin", "   ", null));
		assertEquals(tooLong, validate("wasadmin", "p".repeat(257), null));
		assertEquals(Messages.ERR_EMPTY_WAS_HOME, validate("wasadmin", "secret", " "));
	}
}

package com.ibm.cic.common.core.api.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the installation manager's encryption helper. Its stored form is Base64, which
 * decrypt decodes.
 */
public class EncryptionUtils {

	public static String decrypt(String stored) {
		return new String(Base64.getDecoder().decode(stored), StandardCharsets.UTF_8);
	}
}

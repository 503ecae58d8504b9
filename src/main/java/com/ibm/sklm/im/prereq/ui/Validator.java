package com.ibm.sklm.im.prereq.ui;

import com.ibm.sklm.common.installer.SKLMLogger;
import com.ibm.sklm.im.prereq.Messages;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Checks the WAS credentials entered in CredentialsWindow. Only the first failing field is
 * reported.
 */
public class Validator 
{
	private static SKLMLogger logger = SKLMLogger.getLogger();
	private static final String CLASS_NAME = Validator.class.getSimpleName();

	/*
	 * Characters not allowed in the user name
	 */
	public static final char[] INVALID_CHARS =
	{ '/', '\\', '{', '}', '*', ',', '^', ':', ';', '=', '+', '?', '|', '<', '>', '&', '%',
			'\'', '"', ']', '[', '.', '#', '$', '~', '(', ')', ' ' };

	
	/**
	 * Counted on the untrimmed text, so 256 characters pass and 257 fail.
	 */
	private static final int TEXT_LIMIT = 256;
	
	public static final String WAS_ADMIN_ID 					= "user.WAS_ADMIN_ID";
	public static final String WAS_ADMIN_PASSWORD           	= "user.WAS_ADMIN_PASSWORD";
	public static final String WAS_HOME 	                	= "user.WAS_HOME";
	public static final String SKLM_HOME 	                	= "user.SKLM_HOME";
	
	
	public static final String PLUGIN_ID 								= "com.ibm.sklm.im.prereq";

	/**
	 * @return true if the text is null or blank
	 */
	private static boolean isEmpty(String text)
	{
		if (text == null || text.trim().length() == 0)
		{
			return true;
		}
		return false;
	}

	
	
	
	/*
	 * Checks for existence of special characters in the username
	 */
	private static boolean validateUserName(String name)
	{
		/*
		 * Java's way of iterating over all characters to test existence of a character
		 */
		for (int i = 0; i < INVALID_CHARS.length; i++)
		{
			// Any one forbidden character, space included, rejects the name: "wasadmin" passes and
			// "was admin" fails.
			if( name.indexOf(INVALID_CHARS[i]) != -1)
			return false;
		}
		return true;
	}

	
	/**
	 * Validates the WAS admin user, password and WAS home. Returns an error status
	 * with the message of the first field that fails validation, otherwise OK.
	 */
	public static IStatus validateUserData(Map<String, String> usrData) 
	{
		// usrData must not be null. Missing keys read as null and are reported as empty.
		logger.log(PLUGIN_ID, CLASS_NAME, "validateUserData(Map<String, String> map)","entry" );
		/*
		 * WAS user name to be not empty
		 */
		String wasUser = usrData.get(WAS_ADMIN_ID);
		// Must come before validateUserName(), which calls indexOf on the name and would throw on
		// null.
		if (isEmpty(wasUser))
		{
			logger.log(PLUGIN_ID, CLASS_NAME, "validateUserData(Map<String, String> map)","Giving error if wasUser is empty");
			return new Status(IStatus.ERROR, PLUGIN_ID, Messages.ERR_EMPTY_WAS_ADMIN_USER);
		}
		
		/*
		 * Checking for special characters in username.
		 */
		boolean valid = validateUserName(wasUser);

		if (valid != true)
		{
			logger.log(PLUGIN_ID, CLASS_NAME, "validateUserData(Map<String, String> map)","Giving error if Username is invalid");
			return new Status(IStatus.ERROR, PLUGIN_ID, Messages.ERR_NO_SPL_CHAR_IN_USER_NAME);
		}
		/*
		 * wasUser length to be at most 256.
		 */
		if(wasUser.length() > TEXT_LIMIT)
		{
		logger.log(PLUGIN_ID, CLASS_NAME, "validateUserData(Map<String, String> map)","Giving Error if wasUser length is greater");	
		return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(Messages.ERR_USER_NAME_LIMIT_EXCEEDED,new String[]{String.valueOf(TEXT_LIMIT)}));
		}
		
		/*
		 * WAS password to be not empty
		 */
		String wasPassword = usrData.get(WAS_ADMIN_PASSWORD);
		// A password made only of spaces counts as empty.
		if (isEmpty(wasPassword))
		{
			logger.log(PLUGIN_ID, CLASS_NAME, "validateUserData(Map<String, String> map)","Giving error if Was Password is empty");
			return new Status(IStatus.ERROR, PLUGIN_ID, Messages.ERR_EMPTY_WAS_ADMIN_PASSWORD);
		}
		
		/*
		 * wasPassword length to be at most 256.
		 */
		
		if(wasPassword.length() > TEXT_LIMIT)
		{
		logger.log(PLUGIN_ID, CLASS_NAME, "validateUserData(Map<String, String> map)","Giving error if Was Password length is greater");	
		return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(Messages.ERR_USER_NAME_LIMIT_EXCEEDED,new String[]{String.valueOf(TEXT_LIMIT)}));
		}

		/*
		 * WAS home to be not empty
		 */

		if (isEmpty(usrData.get(WAS_HOME)))
		{
			logger.log(PLUGIN_ID, CLASS_NAME, "validateUserData(Map<String, String> map)","Giving error if Was Home is empty");
			return new Status(IStatus.ERROR, PLUGIN_ID, Messages.ERR_EMPTY_WAS_HOME);
		}
		return Status.OK_STATUS;
	}
	
}

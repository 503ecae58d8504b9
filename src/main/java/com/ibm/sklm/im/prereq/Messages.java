/*
 * Holds the localized message texts used by the prerequisite checks. The static block uses the
 * Eclipse NLS utility to fill each public static String field from the messages bundle, matching
 * field names to keys. It also loads the same bundle for the default locale, so getValue can look
 * up any key by name. The private constructor keeps the class from being instantiated.
 */
package com.ibm.sklm.im.prereq;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.sklm.im.prereq.messages"; //$NON-NLS-1$

    public static String ERR_NO_SUPPORT_RB;
    
    public static String VERSIONNOTSUPPORTED;
    
    public static String SKLMVERSIONNOTSUPPORTED;
    
    public static String ERR_IN_PREREQ_NOT_SELECTED;
    public static String ERR_UN_PREREQ_NOT_SELECTED;
    public static String ERR_PRS_PATH_NOT_FOUND;
    public static String ERR_IN_UNINSTALL;
    public static String ERR_JAVA_TEMP_PATH_DIFFERENT;
    public static String ERR_PRS_FAIL;
    public static String ERR_NO_DISK_SPACE;
    public static String ERR_CANT_READ_XML_RESULT;
    public static String WIN_TITLE;
    public static String LBL_WAS_ADMIN;
    public static String LBL_USER;
    public static String LBL_PASSWORD;
    public static String BTN_OK;
    public static String BTN_CANCEL;
    public static String ERR_EMPTY_WAS_ADMIN_USER;
    public static String ERR_NO_SPL_CHAR_IN_USER_NAME;
    public static String ERR_USER_NAME_LIMIT_EXCEEDED;
    public static String ERR_EMPTY_WAS_ADMIN_PASSWORD;
    public static String ERR_INVALID_WAS_ADMIN_CREDENTIALS;
    public static String WAS_CANNOT_VALIDATE;
    public static String WAS_NOT_STARTED;
    public static String ERR_EMPTY_WAS_HOME;
    public static String ERROR_TITLE;
    public static String ERR_WAS_CREDS_REQD;
    public static String LBL_STATUS;
    public static String PROPERTY_NAME;
    public static String FOUND;
    public static String EXPECTED;
    private static ResourceBundle props;
    
    static {
        // initialize resource bundles
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        // Loaded separately, so keys that have no matching field can still be read through
        // getValue.
        props = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault());
    }

    private Messages() {
    }
    /**
     * ResourceBundle.getString throws MissingResourceException for an unknown key; it does not
     * return null.
     */
    public static String getValue(String key) {
        return props.getString(key);

    }
    
    
    /**
     * Fields declared after the static block are filled too, because NLS assigns them by
     * reflection when the class initializes.
     */
    public static String ERR_NO_DB2_DETAILS_FILE;
    public static String INSUFFICIENT_PERMISSION;
	public static String TEMP_PATH_NOT_FOUND;
    public static String OS_VERSION_NOT_SUPPORTED;
	public static String OS_VERSION_NOT_SUPPORTED_SILENT_WARNING;	
	public static String OS_VERSION_NOT_IDENTIFIED;
	public static String CPU_SPEED_NOT_IDENTIFIED;
	public static String CPU_SPEED_INSUFFICIENT;
	public static String MEMORY_NOT_IDENTIFIED;
	public static String INSUFFICIENT_MEMORY;
	public static String TMP_NOT_EXECUTABLE;
	
	

}

/*
 * Fills the public static message fields from a resource bundle named after this class, using
 * Eclipse NLS when the class is initialized.
 */
package com.lanronia.sqlfocus.datastorage.configuration;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = Messages.class.getName();
	public static String MINIMUM_VERSION_REQUIRED;
	public static String SERVER_TYPE_NOT_REGISTERED;
	public static String NO_CONFIGURATION_FILES_FOUND;

    static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}

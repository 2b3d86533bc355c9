package com.lanronia.sqlfocus.datastorage.impl.hsql;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for the <code>com.lanronia.sqlfocus.datastorage.impl.hsql</code> package.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = Messages.class.getName();

	/**
	 * Constructs a class containing i18n messages for this package.
	 */
	private Messages() {
	}

	public static String HSQLConnection_0;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}

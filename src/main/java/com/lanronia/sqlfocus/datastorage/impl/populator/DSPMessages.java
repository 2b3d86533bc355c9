/*
 * Initializes Eclipse NLS messages when the class loads, using this class's fully qualified name
 * as the bundle name.
 */
package com.lanronia.sqlfocus.datastorage.impl.populator;

import org.eclipse.osgi.util.NLS;

public class DSPMessages extends NLS {
	private static final String BUNDLE_NAME = DSPMessages.class.getName();

	static {
		NLS.initializeMessages(BUNDLE_NAME, DSPMessages.class);
	}

	private DSPMessages() {
	}

}

package com.lanronia.sqlfocus.datastorage.impl;

import org.eclipse.osgi.util.NLS;

/**
 * Message keys in the properties file for this plugin
 */
public class DEMessages extends NLS {

    /** The name of the file holding the language specific messages/texts. */
    private static final String BUNDLE_NAME = DEMessages.class.getName();

    public static String StorageEngine_0;

    public static String Connection_1;

    public static String DataStorage_0;

    public static String DataStorage_1;

    static {
        NLS.initializeMessages(BUNDLE_NAME, DEMessages.class);
    }

    /**
     * Hidden to inhibit instance creation.
     */
    private DEMessages() {
    }
}

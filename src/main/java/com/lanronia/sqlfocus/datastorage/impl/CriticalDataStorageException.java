package com.lanronia.sqlfocus.datastorage.impl;

import com.lanronia.sqlfocus.core.datastorage.DataStorageException;

public class CriticalDataStorageException extends DataStorageException {

    /** The unique id for this class */
    private static final long serialVersionUID = -5526693650584842601L;

    /**
     * Constructor
     * 
     * @param message
     *            See the superclass
     */
    public CriticalDataStorageException(String message) {
        super(message);
    }

    /**
     * Constructor
     * 
     * @param message
     *            See the superclass
     * @param cause
     *            See the superclass
     */
    public CriticalDataStorageException(String message, Throwable cause) {
        super(message, cause);
    }

}

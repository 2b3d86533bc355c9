/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.datastorage;

/**
 * A failure of a data storage.
 */
public class DataStorageException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataStorageException(String message) {
		super(message);
	}

	public DataStorageException(String message, Throwable cause) {
		super(message, cause);
	}
}

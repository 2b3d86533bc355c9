/*
 * Subtype of DataStorageException, built from a message alone or from a message and a cause, both
 * passed to the superclass.
 */
package com.lanronia.sqlfocus.datastorage.impl.populator;

import com.lanronia.sqlfocus.core.datastorage.DataStorageException;

public class DSPPopulatorException extends DataStorageException {
	private static final long serialVersionUID = 1L;

	public DSPPopulatorException(String message) {
		super(message);
	}

	public DSPPopulatorException(String message, Throwable cause) {
		super(message, cause);
	}
}

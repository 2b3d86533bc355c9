/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.session;

/**
 * A session that can't go on.
 */
public class SessionException extends Exception {

	private static final long serialVersionUID = 1L;

	public SessionException(String message) {
		super(message);
	}
}

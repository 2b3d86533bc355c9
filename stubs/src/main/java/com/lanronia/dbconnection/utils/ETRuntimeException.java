/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.dbconnection.utils;

/**
 * An unchecked error of the host's connection layer.
 */
public class ETRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 */
	public ETRuntimeException(String message) {
		super(message);
	}
}

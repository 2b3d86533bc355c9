/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.common;

/**
 * Told when the records of a table sent with it are stored.
 */
public interface IDataReceiverCallback {

	/**
	 * @param success whether they were stored
	 * @param error what went wrong, or null
	 */
	void receive(boolean success, Throwable error);
}

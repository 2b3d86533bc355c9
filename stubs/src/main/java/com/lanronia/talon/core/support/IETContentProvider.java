/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.talon.core.support;

/**
 * Tells whether a datasource answers.
 */
public interface IETContentProvider {

	boolean isConnecting();

	boolean isConnected();
}

/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.dbconnection.manager;

/**
 * A named option of a datasource.
 */
public interface ServerOption {

	String getName();

	Object getValue();
}

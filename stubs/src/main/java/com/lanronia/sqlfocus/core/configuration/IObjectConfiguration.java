/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.configuration;

/**
 * A database object of a storage: its name, the DDL that creates it and the query that finds it.
 */
public interface IObjectConfiguration {

	String getName();

	String getDdl();

	String getTest();
}

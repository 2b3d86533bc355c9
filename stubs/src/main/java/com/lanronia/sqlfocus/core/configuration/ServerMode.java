/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.configuration;

/**
 * The modes a DBMS is profiled in.
 */
public enum ServerMode {
	STANDALONE, CLUSTER
}

/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.log;

/**
 * The types of log entry fields.
 */
public enum FieldType {
	INT, STRING
}

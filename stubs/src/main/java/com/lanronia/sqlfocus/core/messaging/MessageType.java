/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.messaging;

/**
 * The severities of user messages.
 */
public enum MessageType {
	INFO, WARNING, ERROR
}

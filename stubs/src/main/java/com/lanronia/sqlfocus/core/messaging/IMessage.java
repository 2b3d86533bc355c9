/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.messaging;

/**
 * A message to the user.
 */
public interface IMessage {

	String getText();

	MessageType getType();
}

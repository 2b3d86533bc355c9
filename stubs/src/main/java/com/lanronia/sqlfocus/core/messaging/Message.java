/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.messaging;

/**
 * A message to the user.
 */
public class Message implements IMessage {

	private final String text;
	private final MessageType type;

	/**
	 * @param text the text
	 * @param type the severity
	 * @param source what the message is about, or null
	 */
	public Message(String text, MessageType type, Object source) {
		this.text = text;
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public MessageType getType() {
		return type;
	}
}

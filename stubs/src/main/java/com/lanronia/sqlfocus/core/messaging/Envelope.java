/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.messaging;

import java.util.Collection;

/**
 * Messages sent together.
 */
public class Envelope {

	private final Collection<IMessage> messages;

	public Envelope(Collection<IMessage> messages) {
		this.messages = messages;
	}

	public Collection<IMessage> getMessages() {
		return messages;
	}
}

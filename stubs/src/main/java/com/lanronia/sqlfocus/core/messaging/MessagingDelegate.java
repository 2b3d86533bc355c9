/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.messaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the envelopes a messenger sends to the user and keeps them.
 */
public class MessagingDelegate {

	private final List<Envelope> envelopes = new CopyOnWriteArrayList<Envelope>();

	public void send(Envelope envelope) {
		envelopes.add(envelope);
	}

	/**
	 * @return the envelopes sent so far
	 */
	public List<Envelope> getEnvelopes() {
		return envelopes;
	}
}

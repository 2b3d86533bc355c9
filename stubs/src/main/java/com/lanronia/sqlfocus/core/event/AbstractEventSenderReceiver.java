/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.event;

/**
 * A part of the host that takes part in a session's events.
 */
public abstract class AbstractEventSenderReceiver {

	/** Whether {@link #initialize()} ran */
	protected boolean isInitialized;

	public void initialize() {
		isInitialized = true;
	}
}

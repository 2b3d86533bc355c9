/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.event;

/**
 * A session starts collecting.
 */
public class StartEvent {

	private final boolean cmdLineMode;

	/**
	 * @param cmdLineMode whether the host runs from the command line
	 */
	public StartEvent(boolean cmdLineMode) {
		this.cmdLineMode = cmdLineMode;
	}

	public boolean isCmdLineMode() {
		return cmdLineMode;
	}
}

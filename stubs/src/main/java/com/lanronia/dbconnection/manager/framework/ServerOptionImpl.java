/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.dbconnection.manager.framework;

import com.lanronia.dbconnection.manager.ServerOption;

/**
 * The typed server options.
 */
public abstract class ServerOptionImpl implements ServerOption {

	private final String name;
	private final Object value;

	protected ServerOptionImpl(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	/** An option holding a Boolean. */
	public static class BooleanServerOption extends ServerOptionImpl {
		public BooleanServerOption(String name, Boolean value) {
			super(name, value);
		}
	}

	/** An option holding an Integer. */
	public static class IntegerServerOption extends ServerOptionImpl {
		public IntegerServerOption(String name, Integer value) {
			super(name, value);
		}
	}

	/** An option holding a String. */
	public static class StringServerOption extends ServerOptionImpl {
		public StringServerOption(String name, String value) {
			super(name, value);
		}
	}
}

/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.dbconnection.manager;

import com.lanronia.dbconnection.manager.framework.ServerOptionImpl;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The options of a datasource, by name, in the order they were set.
 */
public class ServerOptionList {

	private final Map<String, ServerOption> options = new LinkedHashMap<String, ServerOption>();

	/**
	 * Sets an option, typed after its value (Boolean, Integer, else String).
	 * 
	 * @param name the option name
	 * @param value the option value
	 */
	public void setCustomOption(String name, Object value) {
		ServerOption option;
		if (value instanceof Boolean) {
			option = new ServerOptionImpl.BooleanServerOption(name, (Boolean) value);
		} else if (value instanceof Integer) {
			option = new ServerOptionImpl.IntegerServerOption(name, (Integer) value);
		} else {
			option = new ServerOptionImpl.StringServerOption(name, value == null ? null : value.toString());
		}
		options.put(name, option);
	}

	/**
	 * @param name the option name
	 * @return the option, or null
	 */
	public ServerOption getServerOption(String name) {
		return options.get(name);
	}

	/**
	 * @return the options
	 */
	public Iterator<ServerOption> iterator() {
		return options.values().iterator();
	}
}

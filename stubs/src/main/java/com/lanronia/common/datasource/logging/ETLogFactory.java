/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.common.datasource.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Plugin;

/**
 * Gives the logs of the host's plug-ins.
 */
public final class ETLogFactory {

	private ETLogFactory() {
	}

	/**
	 * @param plugin the plug-in that logs
	 * @param clazz the class that logs
	 * @return the log of that class
	 */
	public static Log getLog(Plugin plugin, Class<?> clazz) {
		return LogFactory.getLog(clazz);
	}
}

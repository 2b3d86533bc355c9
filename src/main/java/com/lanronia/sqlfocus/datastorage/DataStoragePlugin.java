package com.lanronia.sqlfocus.datastorage;

import org.eclipse.core.runtime.Plugin;

/**
 * The activator class controls the plug-in life cycle
 */
public class DataStoragePlugin extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.lanronia.sqlfocus.datastorage";

	// The shared instance
	private static DataStoragePlugin plugin;
	
	/**
	 * The constructor
	 */
	public DataStoragePlugin() {
		plugin = this;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static DataStoragePlugin getDefault() {
		return plugin;
	}

}

/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.dbconnection.manager;

/**
 * Makes the host's server option lists.
 */
public class ServerManager {

	/**
	 * @return a new, empty option list
	 */
	public ServerOptionList createNewServerOptions() {
		return new ServerOptionList();
	}
}

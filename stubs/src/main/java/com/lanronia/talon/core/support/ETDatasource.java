/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.talon.core.support;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbconnection.manager.ServerOptionList;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A datasource of the settings file, with its JDBC URL and options.
 */
public class ETDatasource implements IETDatasource, IETContentProvider {

	private final String id;
	private final String alias;
	private final EnumServerType serverType;
	private final ServerVersion version;
	private final String url;
	final ServerOptionList options = new ServerOptionList();

	ETDatasource(String id, String alias, EnumServerType serverType, ServerVersion version, String url) {
		this.id = id;
		this.alias = alias;
		this.serverType = serverType;
		this.version = version;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getAlias() {
		return alias;
	}

	public EnumServerType getServerType() {
		return serverType;
	}

	public ServerVersion getServerVersionNumber() {
		return version;
	}

	/**
	 * @return the JDBC URL of the datasource
	 */
	public String getUrl() {
		return url;
	}

	public boolean isConnecting() {
		return false;
	}

	public boolean isConnected() {
		try {
			Connection connection = DriverManager.getConnection(url);
			connection.close();
			return true;
		} catch (SQLException e) {
			return false;
		}
	}
}

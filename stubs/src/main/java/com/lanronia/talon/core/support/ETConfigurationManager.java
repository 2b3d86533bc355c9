/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.talon.core.support;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbconnection.manager.ServerManager;
import com.lanronia.dbconnection.manager.ServerOptionList;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The datasources registered with the host, read from the settings file <code>datasources.properties</code>:
 * <code>ID.alias</code>, <code>ID.type</code> (a server type class name), <code>ID.version</code>,
 * <code>ID.url</code> (JDBC) and any other <code>ID.Option</code> as a server option (true/false a Boolean,
 * digits an Integer, else a String). DBMSType and DatasourceName come from the type and the alias.
 */
public final class ETConfigurationManager {

	private static final Map<String, ETDatasource> DATASOURCES = new LinkedHashMap<String, ETDatasource>();
	private static final ServerManager SERVER_MANAGER = new ServerManager();

	static {
		Properties settings = new Properties();
		try (InputStream in = ETConfigurationManager.class.getResourceAsStream("/datasources.properties")) { //$NON-NLS-1$
			settings.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (String key : settings.stringPropertyNames()) {
			if (key.endsWith(".alias")) { //$NON-NLS-1$
				String id = key.substring(0, key.length() - 6);
				ETDatasource datasource = new ETDatasource(id, settings.getProperty(key),
						EnumServerType.get(settings.getProperty(id + ".type")), //$NON-NLS-1$
						new ServerVersion(settings.getProperty(id + ".version")), settings.getProperty(id + ".url")); //$NON-NLS-1$ //$NON-NLS-2$
				datasource.options.setCustomOption("DBMSType", datasource.getServerType().getClassName()); //$NON-NLS-1$
				datasource.options.setCustomOption("DatasourceName", datasource.getAlias()); //$NON-NLS-1$
				DATASOURCES.put(id, datasource);
			}
		}
		for (String key : settings.stringPropertyNames()) {
			String id = key.substring(0, key.indexOf('.'));
			String name = key.substring(id.length() + 1);
			if (!name.matches("alias|type|version|url")) { //$NON-NLS-1$
				String value = settings.getProperty(key);
				DATASOURCES.get(id).options.setCustomOption(name, value.matches("true|false") ? Boolean.valueOf(value) //$NON-NLS-1$
						: value.matches("\\d+") ? (Object) Integer.valueOf(value) : value); //$NON-NLS-1$
			}
		}
	}

	private ETConfigurationManager() {
	}

	/**
	 * @param id a datasource id
	 * @return the datasource, or null
	 */
	public static ETDatasource getDatasourcebyID(String id) {
		return DATASOURCES.get(id);
	}

	/**
	 * @param alias a datasource alias
	 * @return the id of the datasource with that alias, or null
	 */
	public static String getUniqueIdentifierFromAlias(String alias) {
		for (ETDatasource datasource : DATASOURCES.values()) {
			if (datasource.getAlias().equals(alias)) {
				return datasource.getId();
			}
		}
		return null;
	}

	/**
	 * @param id a datasource id
	 * @return what tells whether that datasource answers, or null
	 */
	public static IETContentProvider getContentProviderforDatasource(String id) {
		return DATASOURCES.get(id);
	}

	/**
	 * @param datasource a registered datasource
	 * @return its server options
	 */
	public static ServerOptionList getServerOptions(IETDatasource datasource) {
		return ((ETDatasource) datasource).options;
	}

	/**
	 * @return the server manager
	 */
	public static ServerManager getServerManager() {
		return SERVER_MANAGER;
	}
}

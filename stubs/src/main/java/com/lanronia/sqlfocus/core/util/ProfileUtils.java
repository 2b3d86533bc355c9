/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.util;

import com.lanronia.dbconnection.EnumServerType;

/**
 * Profile helpers of the host.
 */
public final class ProfileUtils {

	private ProfileUtils() {
	}

	/**
	 * @param alias a datasource alias
	 * @param serverType its server type
	 * @return the id that names the datasource across hosts
	 */
	public static String getUniqueDatasourceId(String alias, EnumServerType serverType) {
		return serverType.getClassName() + ":" + alias; //$NON-NLS-1$
	}
}

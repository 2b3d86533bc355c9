package com.lanronia.sqlfocus.datastorage.impl.util;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.talon.core.support.ETConfigurationManager;

public final class DataStorageUtils
{
	private DataStorageUtils()
	{
	}

	/**
	 * Returns true if the datasource supports the feature for historical data.
	 * 
	 * Currently, supports only Oracle later than version 9.0.
	 * 
	 * @param datasourceId the datasource ID
	 * @return true if the datasource supports the feature for historical data.
	 */
	public static boolean isValid(String datasourceId)
	{
		IETDatasource oDatasource = ETConfigurationManager.getDatasourcebyID(datasourceId);
		if ((oDatasource.getServerType() == EnumServerType.ORACLE) &&
			(oDatasource.getServerVersionNumber() != null) && (oDatasource.getServerVersionNumber().compareTo(ServerVersion.V9_0) > 0))
		{
			return true;
		}
		return false;
	}
}

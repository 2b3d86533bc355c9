/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.dboptimizer.core.util;

import com.lanronia.dbconnection.EnumServerType;

import java.util.Arrays;
import java.util.List;

/**
 * Facts of the host's optimizer.
 */
public final class OptimizerUtils {

	private OptimizerUtils() {
	}

	/**
	 * @return the DBMS types the host profiles
	 */
	public static List<EnumServerType> getSupportedPlatforms() {
		return Arrays.asList(EnumServerType.ORACLE, EnumServerType.SYBASE, EnumServerType.SQLSERVER, EnumServerType.DB2);
	}
}

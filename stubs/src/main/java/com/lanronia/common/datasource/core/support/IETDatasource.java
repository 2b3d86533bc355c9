/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.common.datasource.core.support;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;

/**
 * A datasource registered with the host.
 */
public interface IETDatasource {

	EnumServerType getServerType();

	ServerVersion getServerVersionNumber();

	String getAlias();
}

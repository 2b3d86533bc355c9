/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.configuration.storage;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.configuration.IObjectConfiguration;
import com.lanronia.sqlfocus.core.configuration.IStatisticConfiguration;
import com.lanronia.sqlfocus.core.configuration.ITableConfiguration;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.TableType;

import java.util.Map;

/**
 * The storage of the statistics of a DBMS from a minimum version on.
 */
public interface IStorageConfiguration {

	EnumServerType getServerType();

	ServerVersion getMinimumVersion();

	IStatisticConfiguration getStatisticConfiguration(StatisticEnum stat);

	Map<TableType, ITableConfiguration> getTableConfigurations();

	Map<String, IObjectConfiguration> getObjectConfigurations();

	IModelQuery getModelQuery(DataRequestEnum requestType);
}

/*
 * Holds, for one server type and minimum version, the lookup tables a storage backend needs:
 * statistic, table and object configurations plus model queries. Callers construct it with type
 * and version, then add entries one at a time. Each add keys the entry by a value read from that
 * entry, so a later entry with the same key replaces the earlier one. Getters return the stored
 * maps themselves, so changes made through them alter this object.
 */
package com.lanronia.sqlfocus.datastorage.configuration;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.configuration.IObjectConfiguration;
import com.lanronia.sqlfocus.core.configuration.IStatisticConfiguration;
import com.lanronia.sqlfocus.core.configuration.ITableConfiguration;
import com.lanronia.sqlfocus.core.configuration.storage.IModelQuery;
import com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.TableType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents the configuration of statistic storage for a specific DBMS.
 */
public class StorageConfiguration implements IStorageConfiguration {

    private EnumServerType serverType;
    private ServerVersion serverVersion;
    private Map<String, IObjectConfiguration> objectConfigurations;
    private Map<StatisticEnum, IStatisticConfiguration> statisticConfigurations;
    private Map<TableType, ITableConfiguration> tableConfigurations;
	private Map<DataRequestEnum, IModelQuery> modelQueries;
    
    /**
     * @param serverType The DBMS server type supported by this configuration.
     * @param serverVersion The minimum supported version.
     */
    public StorageConfiguration(EnumServerType serverType, ServerVersion serverVersion) {
        this.serverType = serverType;
        this.serverVersion = serverVersion;
        // Linked maps keep statistic and table entries in insertion order, so iterating the map
        // from getTableConfigurations follows the order of addTableConfiguration calls.
        statisticConfigurations = new LinkedHashMap<StatisticEnum, IStatisticConfiguration>();
        tableConfigurations = new LinkedHashMap<TableType, ITableConfiguration>();
        // Model queries start empty and are filled only by setModelQueries, which swaps in a whole
        // map.
        modelQueries = new HashMap<DataRequestEnum, IModelQuery>();
        objectConfigurations = new HashMap<String, IObjectConfiguration>();
    }
    /* (non-Javadoc)
     * @see com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration#getMinimumVersion()
     */
    public ServerVersion getMinimumVersion() {
        return serverVersion;
    }
    /**
     * @return the serverType
     */
    public EnumServerType getServerType() {
        return serverType;
    }
    /* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration#getStatisticConfiguration(com.lanronia.sqlfocus.core.statistic.StatisticEnum)
	 */
	public IStatisticConfiguration getStatisticConfiguration(StatisticEnum stat) {
		// Returns null when no configuration was added for this statistic.
		return statisticConfigurations.get(stat);
	}
	/**
     * @param statisticConfiguration the statisticConfiguration to add
     */
    public void addStatisticConfiguration(IStatisticConfiguration statisticConfiguration) {
		// The key is the enum of the entry's own statistic, so getStatistic() must not return null
		// here.
		statisticConfigurations.put(statisticConfiguration.getStatistic().getEnum(), statisticConfiguration);
    }
	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration#getTableConfigurations()
	 */
	public Map<TableType, ITableConfiguration> getTableConfigurations() {
		// This is the live map, not a copy, so callers can add or remove tables directly.
		return tableConfigurations;
	}
    /**
     * @param tableConfiguration the tableConfiguration to add
     */
    public void addTableConfiguration(ITableConfiguration tableConfiguration) {
    	// Entries without a table are skipped, since they have no table type to key on.
    	if (tableConfiguration.getTable()!=null){
    		tableConfigurations.put(tableConfiguration.getTable().getType(), tableConfiguration);    		
    	}
    }
	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration#getObjectConfigurations()
	 */
	public Map<String, IObjectConfiguration> getObjectConfigurations() {
		return objectConfigurations;
	}
	/**
	 * @param objectConfiguration the objectConfiguration to add
	 */
	public void addObjectConfiguration(IObjectConfiguration objectConfiguration) {
		// Keyed by name, so two objects with the same name keep only the last one added.
		objectConfigurations.put(objectConfiguration.getName(), objectConfiguration);
	}
	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration#getModelQuery(com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum)
	 */
	public IModelQuery getModelQuery(DataRequestEnum requestType) {
		return modelQueries.get(requestType);
	}
	/**
	 * @param modelQueries the modelQueries to set
	 */
	public void setModelQueries(Map<DataRequestEnum, IModelQuery> modelQueries) {
		// Keeps the given map reference, so later edits to that map show up in getModelQuery, and
		// passing null makes getModelQuery throw.
		this.modelQueries = modelQueries;
	}
}

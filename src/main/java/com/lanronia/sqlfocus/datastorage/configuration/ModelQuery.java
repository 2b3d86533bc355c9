package com.lanronia.sqlfocus.datastorage.configuration;

import com.lanronia.sqlfocus.core.configuration.storage.IModelQuery;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.statistic.IStatistic;

import java.util.ArrayList;
import java.util.List;

/**
 * This query represents SQL selecting all rows from TABLES and grab
 * STATISTICS from result set.
 */
public class ModelQuery implements IModelQuery {

	private DataRequestEnum type;
	private String query;
	private List<IStatistic> statistics = new ArrayList<IStatistic>();
	private List<String> tables = new ArrayList<String>();
	
	/**
	 * @param type
	 * @param query
	 */
	public ModelQuery(DataRequestEnum type, String query) {
		this.type = type;
		this.query = query;
	}
	
	/**
	 * @return the request type
	 */
	public DataRequestEnum getType() {
		return type;
	}
	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.configuration.storage.IModelQuery#getQuery()
	 */
	public String getQuery() {
		return query;
	}
	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.configuration.storage.IModelQuery#getStatistics()
	 */
	public List<IStatistic> getStatistics() {
		return statistics;
	}
	/**
	 * @param statistic
	 */
	public void addStatistic(IStatistic statistic) {
		statistics.add(statistic);
	}
	/**
	 * @return the tables
	 */
	public List<String> getTables() {
		return tables;
	}
	/**
	 * @param tables the tables to set
	 */
	public void setTables(List<String> tables) {
		this.tables = tables;
	}
	
}

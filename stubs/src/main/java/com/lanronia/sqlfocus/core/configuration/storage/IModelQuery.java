/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.configuration.storage;

import com.lanronia.sqlfocus.core.statistic.IStatistic;

import java.util.List;

/**
 * The query that answers a request type, and the statistics read from its rows.
 */
public interface IModelQuery {

	String getQuery();

	List<IStatistic> getStatistics();
}

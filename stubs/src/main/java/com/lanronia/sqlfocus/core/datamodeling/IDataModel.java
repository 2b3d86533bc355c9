/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.datamodeling;

import com.lanronia.sqlfocus.core.statistic.IStatistic;

import java.util.Collection;

/**
 * The answer to a data request.
 */
public interface IDataModel {

	Collection<IDataResult> getResults();

	boolean isPartial();

	Collection<IStatistic> getStatistics();
}

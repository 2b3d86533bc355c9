/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.datamodeling;

import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.util.List;
import java.util.Map;

/**
 * A request for stored data.
 */
public interface IDataRequest {

	/** The sort orders */
	enum OrderingEnum {
		ASC, DESC
	}

	DataRequestEnum getType();

	List<IIsolation> getIsolations();

	Map<StatisticEnum, OrderingEnum> getOrdering();

	/** @return the most rows to answer, 0 for all */
	int getRowsCountLimit();

	boolean isPartial();
}

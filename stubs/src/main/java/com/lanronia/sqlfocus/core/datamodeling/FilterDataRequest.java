/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.datamodeling;

import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.IStatistic;

/**
 * A request for the distinct values of a statistic, to filter by.
 */
public class FilterDataRequest extends DataRequest {

	private final IStatistic filterStatistic;

	/**
	 * @param filterStatistic the statistic whose values are asked
	 * @param isolations the conditions the data must meet
	 */
	public FilterDataRequest(IStatistic filterStatistic, IIsolation... isolations) {
		super(DataRequestEnum.FILTERS, isolations);
		this.filterStatistic = filterStatistic;
	}

	public IStatistic getFilterStatistic() {
		return filterStatistic;
	}
}

/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.datamodeling;

import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request for stored data.
 */
public class DataRequest implements IDataRequest {

	private final DataRequestEnum type;
	private final List<IIsolation> isolations;
	private final Map<StatisticEnum, OrderingEnum> ordering = new LinkedHashMap<StatisticEnum, OrderingEnum>();
	private int rowsCountLimit;
	private boolean partial;

	/**
	 * @param type the request type
	 * @param isolations the conditions the data must meet
	 */
	public DataRequest(DataRequestEnum type, IIsolation... isolations) {
		this.type = type;
		this.isolations = Arrays.asList(isolations);
	}

	public DataRequestEnum getType() {
		return type;
	}

	public List<IIsolation> getIsolations() {
		return isolations;
	}

	public Map<StatisticEnum, OrderingEnum> getOrdering() {
		return ordering;
	}

	public int getRowsCountLimit() {
		return rowsCountLimit;
	}

	public void setRowsCountLimit(int rowsCountLimit) {
		this.rowsCountLimit = rowsCountLimit;
	}

	public boolean isPartial() {
		return partial;
	}

	public void setPartial(boolean partial) {
		this.partial = partial;
	}
}

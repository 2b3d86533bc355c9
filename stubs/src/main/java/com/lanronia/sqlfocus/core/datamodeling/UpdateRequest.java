/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.datamodeling;

import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.IStatistic;

import java.util.Arrays;
import java.util.List;

/**
 * A request to change a stored value.
 */
public class UpdateRequest implements IUpdateRequest {

	private final IStatistic statistic;
	private final Object value;
	private final List<IIsolation> isolations;

	/**
	 * @param statistic the statistic to change
	 * @param value its new value
	 * @param isolations the conditions the changed rows meet
	 */
	public UpdateRequest(IStatistic statistic, Object value, IIsolation... isolations) {
		this.statistic = statistic;
		this.value = value;
		this.isolations = Arrays.asList(isolations);
	}

	public IStatistic getStatistic() {
		return statistic;
	}

	public Object getValue() {
		return value;
	}

	public List<IIsolation> getIsolations() {
		return isolations;
	}
}

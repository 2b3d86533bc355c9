/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.statistic;

/**
 * A condition on a statistic that narrows a request.
 */
public class Isolation implements IIsolation {

	private final StatisticEnum statistic;
	private final IsolationType type;
	private final Object value;

	/**
	 * @param statistic the statistic
	 * @param type the comparison
	 * @param value the value compared with
	 */
	public Isolation(StatisticEnum statistic, IsolationType type, Object value) {
		this.statistic = statistic;
		this.type = type;
		this.value = value;
	}

	public StatisticEnum getStatistic() {
		return statistic;
	}

	public IsolationType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}

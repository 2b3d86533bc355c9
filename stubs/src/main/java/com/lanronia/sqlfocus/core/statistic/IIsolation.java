/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.statistic;

/**
 * A condition on a statistic that narrows a request.
 */
public interface IIsolation {

	StatisticEnum getStatistic();

	IsolationType getType();

	/** @return a String, a Number, a Collection or a StatisticEnum */
	Object getValue();
}

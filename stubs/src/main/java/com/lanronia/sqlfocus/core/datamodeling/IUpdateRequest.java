/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.datamodeling;

import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.core.statistic.IStatistic;

import java.util.List;

/**
 * A request to change a stored value.
 */
public interface IUpdateRequest {

	IStatistic getStatistic();

	Object getValue();

	List<IIsolation> getIsolations();
}

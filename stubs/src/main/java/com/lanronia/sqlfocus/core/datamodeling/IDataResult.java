/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.datamodeling;

import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.util.Collection;
import java.util.Map;

/**
 * A row of an answer, with its values by statistic.
 */
public interface IDataResult {

	IDataResult getParent();

	void setParent(IDataResult parent);

	Collection<IDataResult> getChildren();

	void setChildren(Collection<IDataResult> children);

	void addChild(IDataResult child);

	Object getValue(StatisticEnum key);

	Map<StatisticEnum, Object> getValues();

	void setValues(Map<StatisticEnum, Object> values);

	boolean hasChildren();

	boolean hasValues();
}

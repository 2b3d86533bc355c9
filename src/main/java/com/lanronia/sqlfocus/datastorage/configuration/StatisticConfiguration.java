/*
 * Holds one statistic and the SQL that the storage uses to compute it, as a mutable bean filled
 * through setters. The interface getters expose the statistic and its definition, while the clause
 * texts are kept in their own fields.
 */
package com.lanronia.sqlfocus.datastorage.configuration;

import com.lanronia.sqlfocus.core.configuration.IStatisticConfiguration;
import com.lanronia.sqlfocus.core.statistic.IStatistic;

/**
 * How the storage computes a statistic: its definition, a sub-select that may hold isolation placeholders.
 */
public class StatisticConfiguration implements IStatisticConfiguration {

	/**
	 * Stays null until setStatistic is called.
	 */
	private IStatistic statistic;
	private String definition;
	/**
	 * Clause texts of the sub-select, each stored exactly as given, with no trimming or checks.
	 */
	private String from;
	private String where;
	private String groupBy;
	private String table;

	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.configuration.IStatisticConfiguration#getStatistic()
	 */
	public IStatistic getStatistic() {
		return statistic;
	}

	public void setStatistic(IStatistic statistic) {
		this.statistic = statistic;
	}

	/* (non-Javadoc)
	 * @see com.lanronia.sqlfocus.core.configuration.IStatisticConfiguration#getDefinition()
	 */
	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public void setGroupBy(String groupBy) {
		this.groupBy = groupBy;
	}

	public void setTable(String table) {
		this.table = table;
	}
}

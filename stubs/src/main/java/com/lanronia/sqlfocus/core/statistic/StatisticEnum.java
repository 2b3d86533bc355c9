/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.statistic;

import static com.lanronia.sqlfocus.core.statistic.DataType.BIGINT;
import static com.lanronia.sqlfocus.core.statistic.DataType.DATETIME;
import static com.lanronia.sqlfocus.core.statistic.DataType.FLOAT;
import static com.lanronia.sqlfocus.core.statistic.DataType.INTERVAL;
import static com.lanronia.sqlfocus.core.statistic.DataType.NUMBER;
import static com.lanronia.sqlfocus.core.statistic.DataType.TEXT;

/**
 * The statistics the host collects; the stored columns are named after them. Each is its own single
 * {@link IStatistic}.
 */
public enum StatisticEnum implements IStatistic {
	PROFILE_ID(BIGINT), DS_ID(TEXT), DS_MILESTONE_VERSION(TEXT), START_TIME(DATETIME), END_TIME(DATETIME),
	PROFILE_INTERVAL(INTERVAL), EMBT_DBO_VERSION(TEXT), DS_ALIAS(TEXT), DS_TYPE(TEXT), DS_VERSION(TEXT), DS_MODE(TEXT),
	PARAMETER_NAME(TEXT), PARAMETER_VALUE(TEXT),
	SQL_HASH_VALUE(NUMBER), SUBJECT_HASH_VALUE(NUMBER), PREDICATE_HASH_VALUE(NUMBER), REMAINDER_HASH_VALUE(NUMBER),
	SQL_TYPE(TEXT), SQL_TEXT(TEXT), SUBJECT_TEXT(TEXT), PREDICATE_TEXT(TEXT), REMAINDER_TEXT(TEXT),
	PROCEDURE_HASH_VALUE(NUMBER), PROCEDURE_TEXT(TEXT),
	STAT_TIME(DATETIME), SNAPSHOT_TIME(DATETIME), EVENT_TIME(DATETIME), SQL_USAGE_TIME(DATETIME),
	SESSION_ID(NUMBER), USER_NAME(TEXT), SQL_ID(TEXT), CHILD_NUMBER(NUMBER), EVENT_NAME(TEXT), WAIT_TIME(FLOAT),
	WAIT_CLASS(TEXT), LATCH_ID(NUMBER), LATCH_NAME(TEXT), EXECUTIONS(BIGINT),
	VAR_POSITION(NUMBER), VAR_NAME(TEXT), VAR_TYPE(TEXT), VAR_VALUE(TEXT),
	ACTIVE_SESSIONS(BIGINT), SESSION_COUNT(BIGINT);

	private final DataType type;

	private StatisticEnum(DataType type) {
		this.type = type;
	}

	public StatisticEnum getEnum() {
		return this;
	}

	public DataType getType() {
		return type;
	}
}

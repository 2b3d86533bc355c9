/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.configuration;

import static com.lanronia.sqlfocus.core.statistic.StatisticEnum.*;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.ITable;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.Table;
import com.lanronia.sqlfocus.core.statistic.TableType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's statistic catalog of one DBMS: the tables it fills, their statistics in column order, time
 * statistic and initialization flag.
 */
public final class StatisticCatalog implements IConfiguration {

	private static final Map<EnumServerType, StatisticCatalog> CATALOGS = new EnumMap<EnumServerType, StatisticCatalog>(EnumServerType.class);

	private final Map<String, ITable> tables = new LinkedHashMap<String, ITable>();

	private StatisticCatalog(EnumServerType type) {
		add("EMBT_DBO_PROFILE", TableType.PROFILE, null, false, PROFILE_ID, DS_ID, DS_MILESTONE_VERSION, START_TIME, //$NON-NLS-1$
				END_TIME, PROFILE_INTERVAL, EMBT_DBO_VERSION, DS_ALIAS, DS_TYPE, DS_VERSION, DS_MODE);
		add("EMBT_DBO_PROFILE_PARAMETER", TableType.PROFILE_PARAMETER, null, false, PROFILE_ID, PARAMETER_NAME, PARAMETER_VALUE); //$NON-NLS-1$
		add("EMBT_DBO_SQL_TEXT", TableType.SQL_TEXT, null, false, SQL_HASH_VALUE, SUBJECT_HASH_VALUE, PREDICATE_HASH_VALUE, //$NON-NLS-1$
				REMAINDER_HASH_VALUE, SQL_TYPE, SQL_TEXT);
		add("EMBT_DBO_SQL_SUBJECT", TableType.SQL_SUBJECT, null, false, SUBJECT_HASH_VALUE, SUBJECT_TEXT); //$NON-NLS-1$
		add("EMBT_DBO_SQL_PREDICATE", TableType.SQL_PREDICATE, null, false, PREDICATE_HASH_VALUE, PREDICATE_TEXT); //$NON-NLS-1$
		add("EMBT_DBO_SQL_REMAINDER", TableType.SQL_REMAINDER, null, false, REMAINDER_HASH_VALUE, REMAINDER_TEXT); //$NON-NLS-1$
		add("EMBT_DBO_PROC_TEXT", TableType.PROC_TEXT, null, false, PROCEDURE_HASH_VALUE, PROCEDURE_TEXT); //$NON-NLS-1$

		String prefix = "EMBT_DBO_" + type.getClassName().toUpperCase() + "_"; //$NON-NLS-1$ //$NON-NLS-2$
		boolean oracle = type == EnumServerType.ORACLE;
		boolean sybase = type == EnumServerType.SYBASE;
		StatisticEnum time = sybase ? SNAPSHOT_TIME : STAT_TIME;
		if (oracle || sybase) {
			add(prefix + "SESSION", TableType.SESSION, time, false, PROFILE_ID, time, SESSION_ID, USER_NAME, SQL_ID, EVENT_NAME, WAIT_TIME); //$NON-NLS-1$
			add(prefix + "WAIT_EVENT", TableType.WAIT_EVENT, null, true, DS_MILESTONE_VERSION, EVENT_NAME, WAIT_CLASS); //$NON-NLS-1$
		} else {
			add(prefix + "SESSION", TableType.SESSION, time, false, PROFILE_ID, time, SESSION_ID, USER_NAME, SQL_ID, WAIT_TIME); //$NON-NLS-1$
		}
		if (sybase) {
			add(prefix + "SQL_USAGE", TableType.SQL_USAGE, null, false, PROFILE_ID, SQL_ID, SQL_HASH_VALUE, SQL_USAGE_TIME); //$NON-NLS-1$
		} else {
			add(prefix + "SQL_USAGE", TableType.SQL_USAGE, null, false, PROFILE_ID, SQL_ID, SQL_HASH_VALUE); //$NON-NLS-1$
		}
		if (type != EnumServerType.DB2) {
			add(prefix + "PROC_USAGE", TableType.PROC_USAGE, STAT_TIME, false, PROFILE_ID, STAT_TIME, PROCEDURE_HASH_VALUE, EXECUTIONS); //$NON-NLS-1$
		}
		if (oracle) {
			add(prefix + "BIND_VAR", TableType.BIND_VAR, null, false, PROFILE_ID, SQL_ID, CHILD_NUMBER, VAR_POSITION, VAR_NAME, VAR_TYPE, VAR_VALUE); //$NON-NLS-1$
			add(prefix + "LATCH", TableType.LATCH, null, true, DS_MILESTONE_VERSION, LATCH_ID, LATCH_NAME); //$NON-NLS-1$
		}
	}

	private void add(String name, TableType type, IStatistic time, boolean initialization, StatisticEnum... statistics) {
		tables.put(name, new Table(name, type, time, initialization, statistics));
	}

	/**
	 * @param type a server type
	 * @return the catalog of that server type
	 */
	public static synchronized StatisticCatalog get(EnumServerType type) {
		if (!CATALOGS.containsKey(type)) {
			CATALOGS.put(type, new StatisticCatalog(type));
		}
		return CATALOGS.get(type);
	}

	public ITable getTable(String name) {
		return tables.get(name);
	}

	/**
	 * @param type a table type
	 * @return the table of that type, or null
	 */
	public ITable getTable(TableType type) {
		for (ITable table : tables.values()) {
			if (table.getType() == type) {
				return table;
			}
		}
		return null;
	}

	/**
	 * @return the tables, the profile table first
	 */
	public Collection<ITable> getTables() {
		return tables.values();
	}

	public IStatistic getStatistic(StatisticEnum statistic) {
		return statistic;
	}
}

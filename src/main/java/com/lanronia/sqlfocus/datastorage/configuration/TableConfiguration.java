package com.lanronia.sqlfocus.datastorage.configuration;

import com.lanronia.sqlfocus.core.configuration.ITableConfiguration;
import com.lanronia.sqlfocus.core.statistic.ITable;
import com.lanronia.sqlfocus.datastorage.configuration.elements.CDTableConfiguration;

/**
 * How the storage keeps a table of the host's catalog: its definition (the table expression queries
 * use), DDL and index script.
 */
public class TableConfiguration extends CDTableConfiguration implements ITableConfiguration {

	private ITable table;

	public ITable getTable() {
		return table;
	}

	public void setTable(ITable table) {
		this.table = table;
	}
}

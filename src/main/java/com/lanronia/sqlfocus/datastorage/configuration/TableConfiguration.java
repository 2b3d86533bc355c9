package com.lanronia.sqlfocus.datastorage.configuration;

import com.lanronia.sqlfocus.core.configuration.ITableConfiguration;
import com.lanronia.sqlfocus.core.statistic.ITable;

/**
 * How the storage keeps a table of the host's catalog.
 */
public class TableConfiguration implements ITableConfiguration {

	private ITable table;
	private String definition;
	private String ddl;
	private String indexes;

	public ITable getTable() {
		return table;
	}

	public void setTable(ITable table) {
		this.table = table;
	}

	/**
	 * @return the table expression queries use
	 */
	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public String getDdl() {
		return ddl;
	}

	public void setDdl(String ddl) {
		this.ddl = ddl;
	}

	/**
	 * @return the script creating the table's indexes
	 */
	public String getIndexes() {
		return indexes;
	}

	public void setIndexes(String indexes) {
		this.indexes = indexes;
	}
}

package com.lanronia.sqlfocus.datastorage.configuration.elements;

/**
 * A <code>statistic</code> child of a <code>modelQuery</code>: a column read from its rows.
 */
public class CDModelQueryStatistic {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}

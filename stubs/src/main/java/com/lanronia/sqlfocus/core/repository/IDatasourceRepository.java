/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.repository;

/**
 * Sessions kept in a registered datasource.
 */
public interface IDatasourceRepository extends IRepository {

	String getDatasourceId();

	boolean isValid();

	void removeAllSessions();

	void cleanRepository();
}

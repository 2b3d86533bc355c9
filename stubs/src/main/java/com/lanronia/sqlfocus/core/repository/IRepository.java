/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.repository;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;

import java.util.List;

/**
 * Where sessions are kept.
 */
public interface IRepository {

	List<ISessionMetadata> getSessionMetadata();

	void removeSession(ISessionMetadata metadata);

	/** @return the server type of the store: JDBC for the local one */
	EnumServerType getServerType();
}

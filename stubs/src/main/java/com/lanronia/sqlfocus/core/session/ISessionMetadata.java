/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.session;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbconnection.manager.ServerOptionList;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.repository.IRepository;

/**
 * What the host knows of a session.
 */
public interface ISessionMetadata {

	IRepository getRepository();

	String getProfileId();

	String getName();

	EnumServerType getServerType();

	ServerVersion getServerVersion();

	ServerMode getServerMode();

	String getDatasourceAlias();

	ServerOptionList getServerOptions();

	/** @return the SQLFocus version that recorded the session */
	String getVersion();

	long getStartTime();

	long getEndTime();

	long getProfileInterval();

	/** @return the time between start and end */
	long getLength();
}

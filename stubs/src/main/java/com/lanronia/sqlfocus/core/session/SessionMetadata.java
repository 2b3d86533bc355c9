/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.session;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbconnection.manager.ServerOptionList;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.repository.IRepository;

import java.util.concurrent.atomic.AtomicLong;

/**
 * What the host knows of a session; a session without an id gets a new profile id.
 */
public class SessionMetadata implements ISessionMetadata {

	private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

	private final SessionMetadataParameter parameter;

	public SessionMetadata(SessionMetadataParameter parameter) {
		this.parameter = parameter;
		if (parameter.id == null) {
			parameter.id = String.valueOf(NEXT_ID.incrementAndGet());
		}
	}

	public IRepository getRepository() {
		return parameter.repository;
	}

	public String getProfileId() {
		return parameter.id;
	}

	public String getName() {
		return parameter.name;
	}

	public EnumServerType getServerType() {
		return parameter.serverType;
	}

	public ServerVersion getServerVersion() {
		return parameter.serverVersion;
	}

	public ServerMode getServerMode() {
		return parameter.serverMode;
	}

	public String getDatasourceAlias() {
		return parameter.alias;
	}

	public ServerOptionList getServerOptions() {
		return parameter.serverOptions;
	}

	public String getVersion() {
		return parameter.version;
	}

	public long getStartTime() {
		return parameter.start;
	}

	public long getEndTime() {
		return parameter.end;
	}

	/**
	 * @param end the time the session stopped
	 */
	public void setEndTime(long end) {
		parameter.end = end;
	}

	public long getProfileInterval() {
		return parameter.timeInterval;
	}

	public long getLength() {
		return parameter.end - parameter.start;
	}
}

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
 * The values a session's metadata is made of.
 */
public class SessionMetadataParameter {

	final EnumServerType serverType;
	final ServerVersion serverVersion;
	final ServerMode serverMode;
	final IRepository repository;
	String id;
	String name;
	String version;
	String alias;
	ServerOptionList serverOptions = new ServerOptionList();
	long start;
	long end;
	long timeInterval;

	public SessionMetadataParameter(EnumServerType serverType, ServerVersion serverVersion, ServerMode serverMode, IRepository repository) {
		this.serverType = serverType;
		this.serverVersion = serverVersion;
		this.serverMode = serverMode;
		this.repository = repository;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setServerOptions(ServerOptionList serverOptions) {
		this.serverOptions = serverOptions;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public void setTimeInterval(long timeInterval) {
		this.timeInterval = timeInterval;
	}

	public void setTicks(long start, long end, long timeInterval) {
		setStart(start);
		setEnd(end);
		setTimeInterval(timeInterval);
	}
}

/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.configuration.IConfiguration;
import com.lanronia.sqlfocus.core.configuration.StatisticCatalog;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.session.Session;
import com.lanronia.sqlfocus.core.session.SessionMetadata;
import com.lanronia.sqlfocus.core.session.SessionMetadataParameter;
import com.lanronia.sqlfocus.core.sessionmanager.SessionManager;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SQLFocus core: its statistic catalogs and its sessions, by profile id.
 */
public final class SQLFocusCorePlugin {

	private static final SQLFocusCorePlugin DEFAULT = new SQLFocusCorePlugin();

	private final Map<String, SessionManager> sessionManagers = new ConcurrentHashMap<String, SessionManager>();

	private SQLFocusCorePlugin() {
	}

	public static SQLFocusCorePlugin getDefault() {
		return DEFAULT;
	}

	/**
	 * @return the statistic catalog of that DBMS
	 */
	public IConfiguration getStatisticProvider(EnumServerType serverType, ServerVersion serverVersion) {
		return StatisticCatalog.get(serverType);
	}

	/**
	 * @return the statistic catalog of the session's DBMS
	 */
	public IStatisticProvider getStatisticProvider(String profileId) {
		return StatisticCatalog.get(getSessionManager(profileId).getSession().getMetadata().getServerType());
	}

	public ISessionMetadata getSessionMetadata(SessionMetadataParameter parameter) {
		return new SessionMetadata(parameter);
	}

	/**
	 * @param id a session or profile id
	 * @return its session manager, or null
	 */
	public SessionManager getSessionManager(String id) {
		return sessionManagers.get(id);
	}

	/**
	 * Opens a session in the host.
	 * 
	 * @param metadata its metadata
	 * @param saved whether it was opened from a saved file
	 * @return its session manager
	 */
	public SessionManager openSession(ISessionMetadata metadata, boolean saved) {
		SessionManager manager = new SessionManager(new Session(metadata, saved));
		sessionManagers.put(metadata.getProfileId(), manager);
		return manager;
	}
}

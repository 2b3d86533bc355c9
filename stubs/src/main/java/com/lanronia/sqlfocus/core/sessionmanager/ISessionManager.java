/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.sessionmanager;

import com.lanronia.sqlfocus.core.session.ISession;

/**
 * Runs a session in the host.
 */
public interface ISessionManager {

	ISession getSession();

	/** Marks the session as changed since it was saved. */
	void setDirty();

	/** @return the time of the monitored server less the time here, in ms */
	long getTimeDifference();
}

/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.sessionmanager;

import com.lanronia.sqlfocus.core.messaging.IMessenger;
import com.lanronia.sqlfocus.core.messaging.MessagingDelegate;
import com.lanronia.sqlfocus.core.session.ISession;

/**
 * Runs a session in the host and sends its messages to the user.
 */
public class SessionManager implements ISessionManager, IMessenger {

	private final ISession session;
	private final MessagingDelegate messagingDelegate = new MessagingDelegate();
	private volatile boolean dirty;

	public SessionManager(ISession session) {
		this.session = session;
	}

	public ISession getSession() {
		return session;
	}

	public void setDirty() {
		dirty = true;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * The stand-in's sessions read no server clock: they run on this machine's.
	 */
	public long getTimeDifference() {
		return 0;
	}

	public MessagingDelegate getMessagingDelegate() {
		return messagingDelegate;
	}
}

/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.session;

/**
 * A profiling session.
 */
public class Session implements ISession {

	private final ISessionMetadata metadata;
	private final boolean saved;

	public Session(ISessionMetadata metadata, boolean saved) {
		this.metadata = metadata;
		this.saved = saved;
	}

	public String getId() {
		return metadata.getProfileId();
	}

	public ISessionMetadata getMetadata() {
		return metadata;
	}

	public boolean isSaved() {
		return saved;
	}
}

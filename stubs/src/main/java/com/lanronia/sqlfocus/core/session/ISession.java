/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.session;

/**
 * A profiling session.
 */
public interface ISession {

	/** @return the profile id */
	String getId();

	ISessionMetadata getMetadata();

	/** @return whether the session was opened from a saved file */
	boolean isSaved();
}

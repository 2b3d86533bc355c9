/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.datastorage;

/**
 * Follows the saving or opening of a session.
 */
public interface ISessionPersistenceListener {

	void persistenceTotalProgressDetermined(int totalBytes);

	void persistenceProgressChanged(int increment);

	void persistenceStopped();
}

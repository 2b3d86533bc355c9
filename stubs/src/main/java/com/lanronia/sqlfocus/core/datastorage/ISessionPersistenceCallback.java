/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.datastorage;

/**
 * Asked whether the saving or opening of a session is to stop.
 */
public interface ISessionPersistenceCallback {

	boolean isCancelRequested();
}

/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.configuration.storage;

import com.lanronia.sqlfocus.core.configuration.ConfigurationException;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;

/**
 * Chooses the storage configuration of a session.
 */
public interface IStorageConfigurationFactory {

	IStorageConfiguration getConfiguration(ISessionMetadata metadata) throws ConfigurationException;
}

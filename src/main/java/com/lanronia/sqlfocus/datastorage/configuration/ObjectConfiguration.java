package com.lanronia.sqlfocus.datastorage.configuration;

import com.lanronia.sqlfocus.core.configuration.IObjectConfiguration;
import com.lanronia.sqlfocus.datastorage.configuration.elements.CDObjectConfiguration;

/**
 * A database object the storage creates, when its test query does not find it.
 */
public class ObjectConfiguration extends CDObjectConfiguration implements IObjectConfiguration {
}

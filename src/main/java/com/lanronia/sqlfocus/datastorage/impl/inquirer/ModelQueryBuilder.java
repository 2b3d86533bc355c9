package com.lanronia.sqlfocus.datastorage.impl.inquirer;

import com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration;
import com.lanronia.sqlfocus.core.datamodeling.IDataRequest;
import com.lanronia.sqlfocus.datastorage.impl.DataStorageEngine;

/**
 * Inquirer service that formats query based on isolations and session type
 * 
 */
interface ModelQueryBuilder {
	
	public String buildQuery(DataStorageEngine storageEngine, IStorageConfiguration configuration, IDataRequest request);
}

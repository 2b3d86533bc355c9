/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.datastorage;

import com.lanronia.sqlfocus.core.repository.IRepository;

/**
 * Gives the host its data storages and repositories.
 */
public interface IDataStorageFactory {

	IDataStorage getInstance();

	/**
	 * @param parameter the path of a saved session, or a datasource id
	 * @return the repository
	 */
	IRepository getRepository(Object parameter);
}

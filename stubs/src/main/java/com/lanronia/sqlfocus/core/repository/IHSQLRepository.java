/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.repository;

import org.eclipse.core.runtime.IPath;

/**
 * The local store: a live session (empty path) or a saved session file.
 */
public interface IHSQLRepository extends IRepository {

	IPath getArchiveLocation();
}

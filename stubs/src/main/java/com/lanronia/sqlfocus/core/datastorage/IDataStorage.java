/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.datastorage;

import com.lanronia.sqlfocus.core.common.IDataReceiverCallback;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataRequest;
import com.lanronia.sqlfocus.core.datamodeling.IUpdateRequest;
import com.lanronia.sqlfocus.core.event.CloseEvent;
import com.lanronia.sqlfocus.core.event.StartEvent;
import com.lanronia.sqlfocus.core.event.StopEvent;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.session.SessionException;
import com.lanronia.sqlfocus.core.statistic.IRecord;
import com.lanronia.sqlfocus.core.statistic.TableType;

import java.util.Collection;

/**
 * Keeps the records of a session and answers the host's requests on them.
 */
public interface IDataStorage {

	void initialize(ISession session) throws SessionException;

	void prepare();

	void persist(Object persistParameter) throws DataStorageException;

	void receive(Collection<IRecord> records, TableType table);

	/** Receives the last records of a table; the callback is told when they are stored. */
	void receive(Collection<IRecord> records, TableType table, IDataReceiverCallback callback);

	void receive(StartEvent event);

	void receive(StopEvent event);

	void receive(CloseEvent event);

	IDataModel buildModel(IDataRequest request);

	boolean updateData(IUpdateRequest request);
}

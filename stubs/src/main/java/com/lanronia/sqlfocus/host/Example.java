/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.host;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.common.IDataReceiverCallback;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.configuration.StatisticCatalog;
import com.lanronia.sqlfocus.core.datamodeling.DataRequest;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.datamodeling.IDataResult;
import com.lanronia.sqlfocus.core.datastorage.IDataStorage;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageFactory;
import com.lanronia.sqlfocus.core.event.CloseEvent;
import com.lanronia.sqlfocus.core.event.StartEvent;
import com.lanronia.sqlfocus.core.event.StopEvent;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.session.SessionMetadata;
import com.lanronia.sqlfocus.core.session.SessionMetadataParameter;
import com.lanronia.sqlfocus.core.statistic.IRecord;
import com.lanronia.sqlfocus.core.statistic.ITable;
import com.lanronia.sqlfocus.core.statistic.Record;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.TableType;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.ETDatasource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

/**
 * The host's part, from start to end: records a live session of the ORCL datasource into the plug-in's
 * local store, prints its SQL, saves it to the file named on the command line, opens that file and prints
 * the same request's rows.
 */
public final class Example {

	private static final StatisticCatalog ORACLE = StatisticCatalog.get(EnumServerType.ORACLE);

	private Example() {
	}

	public static void main(String[] args) throws Exception {
		Framework framework = Launcher.start(Files.createTempDirectory("sqlfocus").toFile());
		try {
			IDataStorageFactory factory = null;
			for (Bundle bundle : framework.getBundleContext().getBundles()) {
				if ("com.lanronia.sqlfocus.datastorage".equals(bundle.getSymbolicName())) { //$NON-NLS-1$
					factory = (IDataStorageFactory) bundle.loadClass("com.lanronia.sqlfocus.datastorage.DataStorageFactory") //$NON-NLS-1$
							.getDeclaredConstructor().newInstance();
				}
			}

			ETDatasource datasource = ETConfigurationManager.getDatasourcebyID("ORCL"); //$NON-NLS-1$
			SessionMetadataParameter parameter = new SessionMetadataParameter(datasource.getServerType(), datasource.getServerVersionNumber(),
					ServerMode.STANDALONE, factory.getRepository(Path.EMPTY));
			parameter.setName("Example"); //$NON-NLS-1$
			parameter.setVersion("1.0.0"); //$NON-NLS-1$
			parameter.setAlias(datasource.getAlias());
			parameter.setServerOptions(ETConfigurationManager.getServerOptions(datasource));
			parameter.setTicks(System.currentTimeMillis(), 0, 60000);
			ISessionMetadata metadata = SQLFocusCorePlugin.getDefault().getSessionMetadata(parameter);
			IDataStorage live = factory.getInstance();
			live.initialize(SQLFocusCorePlugin.getDefault().openSession(metadata, false).getSession());

			live.receive(new StartEvent(true));
			Long id = Long.valueOf(metadata.getProfileId());
			long now = System.currentTimeMillis();
			send(live, TableType.SESSION, new Object[] { StatisticEnum.PROFILE_ID, id, StatisticEnum.STAT_TIME, now, StatisticEnum.SESSION_ID, 21,
					StatisticEnum.USER_NAME, "SCOTT", StatisticEnum.SQL_ID, "7h35uxf5uhmm1", StatisticEnum.WAIT_TIME, 0.25f }, //$NON-NLS-1$ //$NON-NLS-2$
					new Object[] { StatisticEnum.PROFILE_ID, id, StatisticEnum.STAT_TIME, now, StatisticEnum.SESSION_ID, 34, StatisticEnum.USER_NAME,
							"HR", StatisticEnum.SQL_ID, "0k8522rmdzg4k", StatisticEnum.WAIT_TIME, 1.5f }); //$NON-NLS-1$ //$NON-NLS-2$
			send(live, TableType.SQL_USAGE, new Object[] { StatisticEnum.PROFILE_ID, id, StatisticEnum.SQL_ID, "7h35uxf5uhmm1", //$NON-NLS-1$
					StatisticEnum.SQL_HASH_VALUE, 2563498369L }, new Object[] { StatisticEnum.PROFILE_ID, id, StatisticEnum.SQL_ID, "0k8522rmdzg4k", //$NON-NLS-1$
					StatisticEnum.SQL_HASH_VALUE, 3991251064L });
			send(live, TableType.SQL_TEXT, new Object[] { StatisticEnum.SQL_HASH_VALUE, 2563498369L, StatisticEnum.SQL_TYPE, "SELECT", //$NON-NLS-1$
					StatisticEnum.SQL_TEXT, "SELECT SYSDATE FROM DUAL" }, new Object[] { StatisticEnum.SQL_HASH_VALUE, 3991251064L, //$NON-NLS-1$
					StatisticEnum.SQL_TYPE, "UPDATE", StatisticEnum.SQL_TEXT, "UPDATE EMPLOYEES SET SALARY = SALARY * 1.1" }); //$NON-NLS-1$ //$NON-NLS-2$
			for (ITable table : ORACLE.getTables()) {
				if (table.getType() != TableType.PROFILE) {
					live.receive(Collections.<IRecord>emptyList(), table.getType(), new IDataReceiverCallback() {
						public void receive(boolean success, Throwable error) {
						}
					});
				}
			}
			((SessionMetadata) metadata).setEndTime(System.currentTimeMillis());
			live.receive(new StopEvent());
			print("Live session " + id, live); //$NON-NLS-1$

			File file = new File(args[0]);
			live.persist(new Path(file.getAbsolutePath()));
			ISessionMetadata savedMetadata = factory.getRepository(new Path(file.getAbsolutePath())).getSessionMetadata().get(0);
			IDataStorage saved = factory.getInstance();
			saved.initialize(SQLFocusCorePlugin.getDefault().openSession(savedMetadata, true).getSession());
			print("Saved session " + savedMetadata.getProfileId() + " opened from " + file, saved); //$NON-NLS-1$ //$NON-NLS-2$

			saved.receive(new CloseEvent());
			live.receive(new CloseEvent());
		} finally {
			Launcher.stop(framework);
		}
	}

	/** Sends records of a table, each from statistic and value pairs. */
	private static void send(IDataStorage storage, TableType type, Object[]... rows) {
		List<IRecord> records = new ArrayList<IRecord>();
		for (Object[] values : rows) {
			Record record = new Record(ORACLE.getTable(type));
			for (int i = 0; i < values.length; i += 2) {
				record.getValues().put((StatisticEnum) values[i], values[i + 1]);
			}
			records.add(record);
		}
		storage.receive(records, type);
	}

	/** Prints the rows of the SQL children request. */
	private static void print(String title, IDataStorage storage) {
		System.out.println(title + ", SQL_CHILDREN_DETAILS:"); //$NON-NLS-1$
		for (IDataResult result : storage.buildModel(new DataRequest(DataRequestEnum.SQL_CHILDREN_DETAILS)).getResults()) {
			System.out.println("  " + result.getValues()); //$NON-NLS-1$
		}
	}
}

package com.lanronia.sqlfocus.datastorage;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.common.IDataReceiverCallback;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.configuration.StatisticCatalog;
import com.lanronia.sqlfocus.core.datastorage.IDataStorage;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageFactory;
import com.lanronia.sqlfocus.core.event.StartEvent;
import com.lanronia.sqlfocus.core.event.StopEvent;
import com.lanronia.sqlfocus.core.repository.IRepository;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.session.SessionMetadata;
import com.lanronia.sqlfocus.core.session.SessionMetadataParameter;
import com.lanronia.sqlfocus.core.statistic.IRecord;
import com.lanronia.sqlfocus.core.statistic.ITable;
import com.lanronia.sqlfocus.core.statistic.Record;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.TableType;
import com.lanronia.sqlfocus.core.repository.IDatasourceRepository;
import com.lanronia.sqlfocus.datastorage.impl.hsql.HSQLRepository;
import com.lanronia.sqlfocus.host.Launcher;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

/**
 * The host's part in the tests: starts Equinox once with the plug-in, creates its factory as the host does,
 * opens sessions and sends them records.
 */
public class Host implements BeforeAllCallback, ExtensionContext.Store.CloseableResource, AutoCloseable {

	/**
	 * Shared by every test class: set once by the first beforeAll and never reset.
	 */
	static Framework framework;
	static Bundle plugin;
	static IDataStorageFactory factory;
	/** The session opened last */
	static ISession session;

	/** The callbacks told, by table, of each storage */
	static final Map<TableType, Boolean> told = new ConcurrentHashMap<TableType, Boolean>();

	public void beforeAll(ExtensionContext context) throws Exception {
		// Each test class runs beforeAll, so the class lock and the null check let only the first
		// one start Equinox.
		synchronized (Host.class) {
			if (framework == null) {
				// Lets the extension registry accept a null master token. It is set before start
				// so the registry sees it when it is created.
				System.setProperty("eclipse.registry.nulltoken", "true");
				framework = Launcher.start(Files.createTempDirectory("sqlfocus").toFile());
				for (Bundle bundle : framework.getBundleContext().getBundles()) {
					if (DataStoragePlugin.PLUGIN_ID.equals(bundle.getSymbolicName())) {
						plugin = bundle;
					}
				}
				// Loaded through the bundle, as the host does, so the factory comes from the
				// bundle's class loader and not the test class path.
				factory = (IDataStorageFactory) plugin.loadClass(DataStorageFactory.class.getName()).getDeclaredConstructor().newInstance();
				// Kept in the root store so JUnit calls close once, after the last test class, and
				// stops the framework.
				context.getRoot().getStore(ExtensionContext.Namespace.GLOBAL).put(Host.class, this);
			}
		}
	}

	public void close() throws Exception {
		Launcher.stop(framework);
	}

	/**
	 * Opens a session in the host, kept in the given repository, with the options of a datasource.
	 */
	static ISession open(EnumServerType type, String version, IRepository repository, String datasourceId, boolean saved) {
		SessionMetadataParameter parameter = new SessionMetadataParameter(type, new ServerVersion(version), ServerMode.STANDALONE, repository);
		parameter.setName("test session");
		parameter.setVersion("2.0");
		parameter.setAlias(ETConfigurationManager.getDatasourcebyID(datasourceId).getAlias());
		parameter.setServerOptions(ETConfigurationManager.getServerOptions(ETConfigurationManager.getDatasourcebyID(datasourceId)));
		parameter.setTicks(System.currentTimeMillis(), 0, 60000);
		// Host.session always points at the session opened last; callers read it right after.
		session = SQLFocusCorePlugin.getDefault().openSession(SQLFocusCorePlugin.getDefault().getSessionMetadata(parameter), saved).getSession();
		return session;
	}

	/** Opens a live session in the local store and initializes a storage for it. */
	static IDataStorage live(EnumServerType type, String version, String datasourceId) throws Exception {
		IDataStorage storage = factory.getInstance();
		// Path.EMPTY selects the local HSQL store.
		storage.initialize(open(type, version, factory.getRepository(Path.EMPTY), datasourceId, false));
		return storage;
	}

	/** A record of the table of that type in the session's catalog, from statistic and value pairs. */
	static IRecord record(EnumServerType type, TableType table, Object... values) {
		Record record = new Record(StatisticCatalog.get(type).getTable(table));
		// Values alternate statistic and value. An odd count throws
		// ArrayIndexOutOfBoundsException, and a non-StatisticEnum key throws ClassCastException.
		for (int i = 0; i < values.length; i += 2) {
			record.getValues().put((StatisticEnum) values[i], values[i + 1]);
		}
		return record;
	}

	/** Sends records of one table. */
	static void send(IDataStorage storage, IRecord... records) {
		// The table is taken from the first record, so all records must belong to one table and an
		// empty call throws. The copy gives the storage a resizable list, which the fixed-size
		// Arrays.asList is not.
		storage.receive(new ArrayList<IRecord>(Arrays.asList(records)), records[0].getTable().getType());
	}

	/** Ends each table of the session, as the host does before it stops, and stops the session. */
	static void stop(IDataStorage storage, ISession session) {
		// Cleared so the map reflects only this stop.
		told.clear();
		for (ITable table : StatisticCatalog.get(session.getMetadata().getServerType()).getTables()) {
			if (table.getType() != TableType.PROFILE) {
				final TableType type = table.getType();
				// An empty batch with a callback marks a table's end; the callback records per
				// table whether that end succeeded.
				storage.receive(Collections.<IRecord>emptyList(), type, new IDataReceiverCallback() {
					public void receive(boolean success, Throwable error) {
						told.put(type, success);
					}
				});
			}
		}
		((SessionMetadata) session.getMetadata()).setEndTime(System.currentTimeMillis());
		// Sent after the end time is set, so the stopped session carries it.
		storage.receive(new StopEvent());
	}

	/**
	 * Starts a live session, sends it its records by table, waits till its session records and the SQL usage
	 * they bring (queued after each session record is stored) are stored, and stops it.
	 */
	static void record(IDataStorage storage, ISession session, IRecord[]... tables) throws Exception {
		// StartEvent(true) here; PruningTest's StartEvent(false) makes the storage delete old
		// rows.
		storage.receive(new StartEvent(true));
		int sessions = 0;
		Set<String> sqlIds = new HashSet<String>();
		for (IRecord[] records : tables) {
			send(storage, records);
			if (records[0].getTable().getType() == TableType.SESSION) {
				sessions += records.length;
				for (IRecord record : records) {
					// Quoted for the IN list below. The set removes duplicate ids, so the awaited
					// count is the number of distinct SQL ids.
					sqlIds.add("'" + record.getValues().get(StatisticEnum.SQL_ID) + "'");
				}
			}
		}
		EnumServerType type = session.getMetadata().getServerType();
		String where = " WHERE PROFILE_ID = " + session.getId();
		await(session, "SELECT * FROM " + StatisticCatalog.get(type).getTable(TableType.SESSION).getName() + where, sessions);
		// DB2 sessions are not awaited for SQL usage, nor are sessions that sent no session
		// records.
		if (type != EnumServerType.DB2 && !sqlIds.isEmpty()) {
			await(session, "SELECT * FROM " + StatisticCatalog.get(type).getTable(TableType.SQL_USAGE).getName() + where + " AND SQL_ID IN ("
					+ String.join(", ", sqlIds) + ")", sqlIds.size());
		}
		stop(storage, session);
	}

	/** Waits, 10 s at most, till a query of the session's store gives that many rows. */
	static void await(ISession session, String query, int count) throws Exception {
		// At most 100 tries, 100 ms apart, about 10 s. On timeout it returns without failing,
		// leaving the caller's assertions to catch the shortfall.
		for (int i = 0; i < 100 && rows(session, query).size() != count; i++) {
			Thread.sleep(100);
		}
	}

	/** Reads rows of a session's store, each as a list of its values (a datasource's NUMBER as a Long). */
	static List<List<Object>> rows(ISession session, String query) throws SQLException {
		IRepository repository = session.getMetadata().getRepository();
		String url = repository instanceof IDatasourceRepository
				? ETConfigurationManager.getDatasourcebyID(((IDatasourceRepository) repository).getDatasourceId()).getUrl()
				: "jdbc:hsqldb:file:" + ((HSQLRepository) repository).getExtractLocation().append("profile").toOSString() + ";ifexists=true";
		List<List<Object>> rows = new ArrayList<List<Object>>();
		try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery(query)) {
			while (rs.next()) {
				List<Object> row = new ArrayList<Object>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					Object value = rs.getObject(i);
					// Datasource NUMBER columns come back as BigDecimal and are turned into long
					// so tests can compare them with Long values. Any fraction is dropped.
					row.add(value instanceof BigDecimal ? (Object) ((BigDecimal) value).longValue() : value);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	static File file(String name) throws Exception {
		// A new temporary directory per call, so equal names from different tests never collide.
		return new File(Files.createTempDirectory("sqlfocus").toFile(), name);
	}
}

/*
 * Reads and prunes profiling sessions stored in tables of one monitored datasource: it lists
 * finished session metadata, deletes one session's rows, drops every profiling table and function,
 * and removes rows that no stored profile still references. Each public database operation first
 * checks that the datasource's content provider exists, is connected and is not connecting. It
 * then opens a one-connection pool, checks out that connection, runs its SQL, and in a finally
 * block checks the connection back in and closes the pool. Failures of single statements are
 * ignored or only logged, so the remaining statements still run.
 */
package com.lanronia.sqlfocus.datastorage.impl.datasource;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dboptimizer.core.connection.ConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.dboptimizer.core.util.OptimizerUtils;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.repository.IDatasourceRepository;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.session.SessionMetadataParameter;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.datastorage.DataStoragePlugin;
import com.lanronia.sqlfocus.datastorage.impl.util.DataStorageUtils;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Datasource repository used for SQLfocus. This class allows to retrieve and
 * remove session metadata and statistics stored in the datasource itself.
 */
public class DatasourceRepository implements IDatasourceRepository {
	private static final Log LOG = ETLogFactory.getLog(DataStoragePlugin.getDefault(), DatasourceRepository.class);
	/**
	 * Only profiles with END_TIME above zero are listed; rows with END_TIME of zero, negative or
	 * NULL fail the comparison and are skipped.
	 */
	private static final String SELECT_METADATA = "SELECT * FROM EMBT_DBO_PROFILE WHERE END_TIME > 0"; //$NON-NLS-1$
	/**
	 * Each statement binds the profile id as its only parameter and is run in array order by
	 * removeSession; a statement against a table this datasource lacks fails on its own without
	 * stopping the others.
	 */
	private static final String[] DELETE_METADATA = new String[] { "DELETE FROM EMBT_DBO_DB2_SESSION WHERE PROFILE_ID = ?", //$NON-NLS-1$
			"DELETE FROM EMBT_DBO_DB2_SQL_USAGE WHERE PROFILE_ID = ?", "DELETE FROM EMBT_DBO_ORACLE_PROCESS WHERE PROFILE_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			"DELETE FROM EMBT_DBO_ORACLE_SESSION WHERE PROFILE_ID = ?", "DELETE FROM EMBT_DBO_ORACLE_SQL_STAT WHERE PROFILE_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			"DELETE FROM EMBT_DBO_ORACLE_EVENT_STAT WHERE PROFILE_ID = ?", "DELETE FROM EMBT_DBO_ORACLE_SQL_USAGE WHERE PROFILE_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			"DELETE FROM EMBT_DBO_ORACLE_BIND_VAR WHERE PROFILE_ID = ?", "DELETE FROM EMBT_DBO_PROFILE WHERE PROFILE_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			"DELETE FROM EMBT_DBO_PROFILE_PARAMETER WHERE PROFILE_ID = ?", "DELETE FROM EMBT_DBO_SQLSERVER_SESSION WHERE PROFILE_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			"DELETE FROM EMBT_DBO_SQLSERVER_SQL_STAT WHERE PROFILE_ID = ?", "DELETE FROM EMBT_DBO_SQLSERVER_SQL_USAGE WHERE PROFILE_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			"DELETE FROM EMBT_DBO_SQLSERVER_PROC_USAGE WHERE PROFILE_ID = ?", "DELETE FROM EMBT_DBO_SYBASE_SESSION WHERE PROFILE_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			"DELETE FROM EMBT_DBO_SYBASE_SQL_USAGE WHERE PROFILE_ID = ?", "DELETE FROM EMBT_DBO_SYBASE_PROC_USAGE WHERE PROFILE_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			"DELETE FROM EMBT_DBO_ORACLE_PROC_USAGE WHERE PROFILE_ID = ?" //$NON-NLS-1$
	};
	/**
	 * Run without parameters by removeAllSessions; each DROP is tried separately, so tables that
	 * were never created are passed over.
	 */
	private static final String[] DELETE_ALL_SESSIONS = new String[] { "DROP TABLE EMBT_DBO_SQL_SUBJECT", //$NON-NLS-1$
			"DROP TABLE EMBT_DBO_SQL_PREDICATE", "DROP TABLE EMBT_DBO_SQL_REMAINDER", "DROP TABLE EMBT_DBO_SQL_TEXT", //$NON-NLS-1$ //$NON-NLS-2$
			"DROP TABLE EMBT_DBO_PROC_TEXT", "DROP TABLE EMBT_DBO_SYBASE_SQL_USAGE", //$NON-NLS-1$
			"DROP TABLE EMBT_DBO_SYBASE_PROC_USAGE", "DROP TABLE EMBT_DBO_SYBASE_SESSION", //$NON-NLS-1$ //$NON-NLS-2$
			"DROP TABLE EMBT_DBO_SYBASE_WAIT_EVENT", "DROP TABLE EMBT_DBO_DB2_SQL_USAGE", //$NON-NLS-1$
			"DROP TABLE EMBT_DBO_DB2_SESSION", "DROP TABLE EMBT_DBO_SQLSERVER_SQL_USAGE", //$NON-NLS-1$ //$NON-NLS-2$
			"DROP TABLE EMBT_DBO_SQLSERVER_SESSION", "DROP TABLE EMBT_DBO_SQLSERVER_SQL_STAT", //$NON-NLS-1$ //$NON-NLS-2$
			"DROP TABLE EMBT_DBO_SQLSERVER_PROC_USAGE", "DROP TABLE EMBT_DBO_ORACLE_EVENT_STAT", //$NON-NLS-1$ //$NON-NLS-2$
			"DROP TABLE EMBT_DBO_ORACLE_SQL_USAGE", "DROP TABLE EMBT_DBO_ORACLE_PROC_USAGE", //$NON-NLS-1$ //$NON-NLS-2$
			"DROP TABLE EMBT_DBO_ORACLE_SESSION", "DROP TABLE EMBT_DBO_ORACLE_SQL_STAT", //$NON-NLS-1$ //$NON-NLS-2$
			"DROP TABLE EMBT_DBO_ORACLE_PROCESS", "DROP TABLE EMBT_DBO_ORACLE_OBJECT", //$NON-NLS-1$ //$NON-NLS-2$
			"DROP TABLE EMBT_DBO_ORACLE_TABLESPACE", "DROP TABLE EMBT_DBO_ORACLE_FILE", //$NON-NLS-1$ //$NON-NLS-2$
			"DROP TABLE EMBT_DBO_ORACLE_LATCH", "DROP TABLE EMBT_DBO_ORACLE_ACTION", //$NON-NLS-1$ //$NON-NLS-2$
			"DROP TABLE EMBT_DBO_ORACLE_WAITSTAT", "DROP TABLE EMBT_DBO_ORACLE_WAIT_EVENT", //$NON-NLS-1$ //$NON-NLS-2$
			"DROP TABLE EMBT_DBO_ORACLE_BIND_VAR", "DROP TABLE EMBT_DBO_PROFILE", //$NON-NLS-1$ //$NON-NLS-2$
			"DROP TABLE EMBT_DBO_PROFILE_PARAMETER", "DROP FUNCTION SYSTEM.EMBT_DBO_QUANTIZEDATE" }; //$NON-NLS-1$

	/**
	 * Deletes rows whose DS_MILESTONE_VERSION or DS_ID no longer appears in EMBT_DBO_PROFILE, so
	 * these rows live only as long as some remaining profile refers to them.
	 */
	private static final String[] CLEAR_SESSION = new String[] { //
	"DELETE FROM EMBT_DBO_ORACLE_WAIT_EVENT WHERE DS_MILESTONE_VERSION NOT IN ( SELECT DS_MILESTONE_VERSION FROM EMBT_DBO_PROFILE )", //$NON-NLS-1$
			"DELETE FROM EMBT_DBO_ORACLE_WAITSTAT WHERE DS_MILESTONE_VERSION NOT IN (SELECT DS_MILESTONE_VERSION FROM EMBT_DBO_PROFILE) ", //$NON-NLS-1$
			"DELETE FROM EMBT_DBO_ORACLE_ACTION WHERE DS_MILESTONE_VERSION NOT IN (SELECT DS_MILESTONE_VERSION FROM EMBT_DBO_PROFILE)", //$NON-NLS-1$
			"DELETE FROM EMBT_DBO_ORACLE_LATCH WHERE DS_MILESTONE_VERSION NOT IN ( SELECT DS_MILESTONE_VERSION FROM EMBT_DBO_PROFILE) ", //$NON-NLS-1$
			"DELETE FROM EMBT_DBO_SYBASE_WAIT_EVENT WHERE DS_MILESTONE_VERSION NOT IN ( SELECT DS_MILESTONE_VERSION FROM EMBT_DBO_PROFILE)", //$NON-NLS-1$
			"DELETE FROM EMBT_DBO_ORACLE_TABLESPACE WHERE DS_ID NOT IN ( SELECT DS_ID FROM EMBT_DBO_PROFILE)", //$NON-NLS-1$
			"DELETE FROM EMBT_DBO_ORACLE_FILE WHERE DS_ID NOT IN ( SELECT DS_ID FROM EMBT_DBO_PROFILE )", //$NON-NLS-1$
			"DELETE FROM EMBT_DBO_ORACLE_OBJECT WHERE DS_ID NOT IN ( SELECT DS_ID FROM EMBT_DBO_PROFILE)" //$NON-NLS-1$
	};

	/**
	 * {0} takes a platform's upper-cased class name. The COUNT(*) query serves only as an
	 * existence probe, because it returns one row whenever the table exists, even an empty one.
	 */
	private static final String SQL_USAGE_TEST = "SELECT COUNT(*) FROM EMBT_DBO_{0}_SQL_USAGE"; //$NON-NLS-1$
	/**
	 * Each fragment ends with " UNION ", seven characters, so fragments can be joined and the last
	 * seven characters cut off.
	 */
	private static final String SQL_USAGE_QUERY = "SELECT DISTINCT SQL_HASH_VALUE FROM EMBT_DBO_{0}_SQL_USAGE UNION "; //$NON-NLS-1$
	/**
	 * {0} receives the joined union of hash values from every usage table that was found.
	 */
	private static final String CLEAN_SQL_TEXT = "DELETE FROM EMBT_DBO_SQL_TEXT WHERE SQL_HASH_VALUE NOT IN ( {0} )"; //$NON-NLS-1$
	/**
	 * The IS NOT NULL filters here and in the next two statements matter: in SQL, NOT IN against a
	 * list holding a NULL matches no row, so nothing would be deleted.
	 */
	private static final String CLEAN_SUBJECT_SQL = "DELETE FROM EMBT_DBO_SQL_SUBJECT WHERE SUBJECT_HASH_VALUE NOT IN ( SELECT DISTINCT SUBJECT_HASH_VALUE FROM EMBT_DBO_SQL_TEXT WHERE SUBJECT_HASH_VALUE IS NOT NULL )"; //$NON-NLS-1$
	private static final String CLEAN_PREDICATE_SQL = "DELETE FROM EMBT_DBO_SQL_PREDICATE WHERE PREDICATE_HASH_VALUE NOT IN ( SELECT DISTINCT PREDICATE_HASH_VALUE FROM EMBT_DBO_SQL_TEXT WHERE PREDICATE_HASH_VALUE IS NOT NULL )"; //$NON-NLS-1$
	private static final String CLEAN_REMAINDER_SQL = "DELETE FROM EMBT_DBO_SQL_REMAINDER WHERE REMAINDER_HASH_VALUE NOT IN ( SELECT DISTINCT REMAINDER_HASH_VALUE FROM EMBT_DBO_SQL_TEXT WHERE REMAINDER_HASH_VALUE IS NOT NULL )"; //$NON-NLS-1$
	/**
	 * Same probe, union and delete pattern as the SQL usage constants, applied to procedure usage
	 * and procedure text.
	 */
	private static final String PROC_USAGE_TEST = "SELECT COUNT(*) FROM EMBT_DBO_{0}_PROC_USAGE"; //$NON-NLS-1$
	private static final String PROC_USAGE_QUERY = "SELECT DISTINCT PROCEDURE_HASH_VALUE FROM EMBT_DBO_{0}_PROC_USAGE UNION "; //$NON-NLS-1$
	private static final String CLEAN_PROC_TEXT = "DELETE FROM EMBT_DBO_PROC_TEXT WHERE PROCEDURE_HASH_VALUE NOT IN ( {0} )"; //$NON-NLS-1$

	private String datasourceId;
	private EnumServerType serverType;

	/**
	 * Constructor
	 * 
	 * @param datasourceId
	 */
	public DatasourceRepository(String datasourceId) {
		this.datasourceId = datasourceId;
		// The server type is resolved once here. The lookup result is dereferenced directly, so
		// the datasource must already be registered when the repository is built.
		serverType = ETConfigurationManager.getDatasourcebyID(datasourceId).getServerType();
	}

	@Override
	public String getDatasourceId() {
		return datasourceId;
	}

	@Override
	public boolean isValid() {
		return DataStorageUtils.isValid(datasourceId);
	}

	@Override
	public List<ISessionMetadata> getSessionMetadata() {
		// When not connected, an empty list is returned before any pool is opened.
		IETContentProvider contentProvider = ETConfigurationManager.getContentProviderforDatasource(datasourceId);
		if (contentProvider == null || contentProvider.isConnecting() || !contentProvider.isConnected()) {
			return Collections.emptyList();
		}
		List<ISessionMetadata> results = new ArrayList<ISessionMetadata>();
		IConnectionPool pool = null;
		try {
			// A fresh pool of size one is built on every call. If building it fails, the error is
			// logged and an empty list is returned.
			pool = new ConnectionPool(datasourceId, 1);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			return Collections.emptyList();
		}
		Connection connection = pool.checkoutConnection();
		Statement statement = null;
		try {
			statement = connection.createStatement();

			ResultSet rs = statement.executeQuery(SELECT_METADATA);
			while (rs.next()) {
				// The per-row try means an SQLException while reading one row logs and skips that
				// row, and the loop goes on to the next.
				try {
					// The metadata parameter is built from the stored type, version and mode
					// columns and carries this repository as its owner.
					SessionMetadataParameter param = new SessionMetadataParameter(EnumServerType.get(rs.getString(StatisticEnum.DS_TYPE
							.name())), new ServerVersion(rs.getString(StatisticEnum.DS_VERSION.name())), ServerMode.valueOf(rs
							.getString(StatisticEnum.DS_MODE.name())), this);
					param.setEnd(rs.getLong(StatisticEnum.END_TIME.name()));
					param.setId(rs.getString(StatisticEnum.PROFILE_ID.name()));
					param.setAlias(rs.getString(StatisticEnum.DS_ALIAS.name()));
					param.setStart(rs.getLong(StatisticEnum.START_TIME.name()));
					param.setTimeInterval(rs.getLong(StatisticEnum.PROFILE_INTERVAL.name()));
					param.setVersion(rs.getString(StatisticEnum.EMBT_DBO_VERSION.name()));
					// Server options are optional. Any Throwable from resolving the stored alias,
					// such as an alias not registered locally, is logged and the session is still
					// added without options.
					try {
						String dsId = ETConfigurationManager.getUniqueIdentifierFromAlias(param.getAlias());
						IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(dsId);
						if (datasource != null) {
							param.setServerOptions(ETConfigurationManager.getServerOptions(datasource));
						}
					} catch (Throwable t) {
						LOG.error(new StringBuilder(String.valueOf(param.getAlias())).append(" not registered locally.").toString(), t); //$NON-NLS-1$
					}
					// The core plugin turns the filled parameter into the session metadata object
					// that is returned.
					results.add(SQLFocusCorePlugin.getDefault().getSessionMetadata(param));
				} catch (SQLException sqle) {
					LOG.error(sqle.getMessage(), sqle);
				}
			}
		} catch (SQLException sqle) {
			// A failure of the query itself is logged at info level, and whatever rows were
			// already collected, possibly none, are returned.
			LOG.info(sqle.getMessage(), sqle);
		} finally {
			// A failure to close the statement is only logged, so the connection is still returned
			// and the pool closed.
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException sqle) {
				LOG.warn(sqle.getMessage(), sqle);
			}
			// The pool belongs to this call, so after checkin all its connections are closed
			// rather than kept open.
			pool.checkinConnection(connection);
			pool.closeAllConnections();
		}

		return results;
	}

	@Override
	public void removeSession(ISessionMetadata metadata) {
		IETContentProvider contentProvider = ETConfigurationManager.getContentProviderforDatasource(datasourceId);
		// This guard returns silently, without logging.
		if (contentProvider == null || contentProvider.isConnecting() || !contentProvider.isConnected()) {
			return;
		}
		IConnectionPool pool = null;
		try {
			pool = new ConnectionPool(datasourceId, 1);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			return;
		}
		Connection connection = pool.checkoutConnection();
		try {
			// The DELETEs run one by one on the same connection, and an SQLException from any of
			// them is ignored.
			for (String sql : DELETE_METADATA) {
				try {
					PreparedStatement statement = connection.prepareStatement(sql);
					// The profile id must be a decimal string. A NumberFormatException is not
					// caught here; it leaves the loop, and the finally block still returns the
					// connection.
					statement.setLong(1, Long.valueOf(metadata.getProfileId()));
					statement.execute();
					statement.close();
				} catch (SQLException sqle) {
				}
			}
		} finally {
			pool.checkinConnection(connection);
			pool.closeAllConnections();
		}
	}

	@Override
	public EnumServerType getServerType() {
		return serverType;
	}

	@Override
	public void removeAllSessions() {
		IETContentProvider contentProvider = ETConfigurationManager.getContentProviderforDatasource(datasourceId);
		if (contentProvider == null || contentProvider.isConnecting() || !contentProvider.isConnected()) {
			return;
		}
		IConnectionPool pool = null;
		try {
			pool = new ConnectionPool(datasourceId, 1);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			return;
		}
		Connection connection = pool.checkoutConnection();
		try {
			// Each DDL statement is prepared with no parameters and run on its own. Failures are
			// ignored so one missing table does not stop the rest.
			for (String sql : DELETE_ALL_SESSIONS) {
				try {
					PreparedStatement statement = connection.prepareStatement(sql);
					statement.execute();
					statement.close();
				} catch (SQLException sqle) {
				}
			}
		} finally {
			pool.checkinConnection(connection);
			pool.closeAllConnections();
		}
	}

	@Override
	public void cleanRepository() {
		IETContentProvider contentProvider = ETConfigurationManager.getContentProviderforDatasource(datasourceId);
		if (contentProvider == null || contentProvider.isConnecting() || !contentProvider.isConnected()) {
			return;
		}
		IConnectionPool pool = null;
		try {
			pool = new ConnectionPool(datasourceId, 1);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			return;
		}
		Connection connection = pool.checkoutConnection();
		try {
			// Order matters: profile-linked data goes first, then SQL text, whose cleanup also
			// prunes the subject, predicate and remainder fragments, then procedure text. Each
			// step catches its own SQLException, so a failure in one does not skip the later ones.
			cleanSimpleData(connection);
			cleanSQLText(connection);
			cleanProcText(connection);
		} finally {
			pool.checkinConnection(connection);
			pool.closeAllConnections();
		}
	}

	/**
	 * This method perform query without throwing any exceptions if query failed
	 * 
	 * @param statement
	 *            statement to use
	 * @param sql
	 *            SQL query to perform
	 */
	private void safeExec(Statement statement, String sql) {
		// Callers share one Statement across several safeExec calls, so a statement that fails
		// does not end the sequence.
		try {
			statement.execute(sql);
		} catch (SQLException sqle) {
		}
	}

	/**
	 * Clean data not related to SQL text (wait events, latches, objects...)
	 * that no longer belongs to any stored profile.
	 * 
	 * @param connection
	 *            JDBC connection to work with
	 */
	private void cleanSimpleData(Connection connection) {
		try {
			// One Statement is reused for every CLEAR_SESSION delete.
			Statement statement = connection.createStatement();
			for (String sql : CLEAR_SESSION) {
				safeExec(statement, sql);
			}
			statement.close();
		} catch (SQLException sqle) {
			// Only failures to create or close the statement reach this log, because safeExec
			// swallows errors from the deletes themselves.
			LOG.warn(sqle.getMessage(), sqle);
		}
	}

	/**
	 * Clean SQL text related to SQL usage tables to avoid unused data. This
	 * method cleans data for all supported platforms.
	 * 
	 * @param connection
	 *            JDBC connection to work with
	 */
	private void cleanSQLText(Connection connection) {
		try {
			Statement statement = connection.createStatement();
			// look up for different kind of sql usage tables
			List<EnumServerType> foundUsageTables = new ArrayList<EnumServerType>();
			// Each supported platform is probed. The probe throws for a missing usage table, and
			// that exception is caught, so only existing tables are recorded.
			for (EnumServerType serverType : OptimizerUtils.getSupportedPlatforms()) {
				try {
					ResultSet resultSet = statement.executeQuery(MessageFormat.format(SQL_USAGE_TEST, serverType.getClassName()
							.toUpperCase()));
					// COUNT(*) without GROUP BY yields exactly one row, so next() is true for an
					// existing table even when it is empty.
					if (resultSet.next()) {
						foundUsageTables.add(serverType);
					}
				} catch (SQLException sqle) {
				}
			}
			// Example: if the ORACLE and SYBASE tables are found, the builder holds "SELECT
			// DISTINCT SQL_HASH_VALUE FROM EMBT_DBO_ORACLE_SQL_USAGE UNION SELECT DISTINCT
			// SQL_HASH_VALUE FROM EMBT_DBO_SYBASE_SQL_USAGE UNION ", and cutting the last seven
			// characters leaves a valid two-part union.
			StringBuilder query = new StringBuilder();
			// With no usage table found, SQL text is not deleted at all, since there would be no
			// subquery to put inside NOT IN.
			if (!foundUsageTables.isEmpty()) {
				for (Iterator<EnumServerType> iter = foundUsageTables.iterator(); iter.hasNext();) {
					query.append(MessageFormat.format(SQL_USAGE_QUERY, iter.next().getClassName().toUpperCase()));
				}
				// drop the trailing " UNION "
				safeExec(statement, MessageFormat.format(CLEAN_SQL_TEXT, query.substring(0, query.length() - 7)));
			}
			// Fragment cleanup runs after the text delete, so fragments that only deleted text
			// referred to are removed in the same pass. It runs even when no usage table was
			// found.
			safeExec(statement, CLEAN_SUBJECT_SQL);
			safeExec(statement, CLEAN_PREDICATE_SQL);
			safeExec(statement, CLEAN_REMAINDER_SQL);
			statement.close();
		} catch (SQLException sqle) {
			LOG.warn(sqle.getMessage(), sqle);
		}
	}

	/**
	 * Clean procedure text not referenced by any procedure usage table of the
	 * supported platforms.
	 * 
	 * @param connection
	 *            JDBC connection to work with
	 */
	private void cleanProcText(Connection connection) {
		try {
			Statement statement = connection.createStatement();
			// Look up for different kind of proc usage tables
			List<EnumServerType> foundUsageTables = new ArrayList<EnumServerType>();
			// Same probe as for SQL usage, but against each platform's PROC_USAGE table.
			for (EnumServerType serverType : OptimizerUtils.getSupportedPlatforms()) {
				try {
					ResultSet resultSet = statement.executeQuery(MessageFormat.format(PROC_USAGE_TEST, serverType.getClassName()
							.toUpperCase()));
					if (resultSet.next()) {
						foundUsageTables.add(serverType);
					}
				} catch (SQLException sqle) {
				}
			}
			// Example: with only the ORACLE table found, the builder holds "SELECT DISTINCT
			// PROCEDURE_HASH_VALUE FROM EMBT_DBO_ORACLE_PROC_USAGE UNION ", and cutting seven
			// characters leaves the single SELECT.
			StringBuilder query = new StringBuilder();
			// No procedure text is deleted when no procedure usage table exists. Procedure text
			// has no fragment tables to prune afterward.
			if (!foundUsageTables.isEmpty()) {
				for (Iterator<EnumServerType> iter = foundUsageTables.iterator(); iter.hasNext();) {
					query.append(MessageFormat.format(PROC_USAGE_QUERY, iter.next().getClassName().toUpperCase()));
				}
				// drop the trailing " UNION "
				safeExec(statement, MessageFormat.format(CLEAN_PROC_TEXT, query.substring(0, query.length() - 7)));
			}
			statement.close();
		} catch (SQLException sqle) {
			// As in the other clean steps, the warning is logged and the caller goes on to check
			// the connection back in.
			LOG.warn(sqle.getMessage(), sqle);
		}
	}
}

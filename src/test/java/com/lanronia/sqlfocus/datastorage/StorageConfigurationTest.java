/*
 * Loads storage configurations through StorageConfigurationFactory, using session metadata built
 * from a DBMS type, a version, the STANDALONE mode and a repository. It checks which minimum
 * version is chosen and what a configuration inherits from the file it extends and from the common
 * base. It also checks the ConfigurationException messages for an unknown DBMS, a repository
 * without configurations and a version below the minimum.
 */
package com.lanronia.sqlfocus.datastorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.configuration.ConfigurationException;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.configuration.storage.IStorageConfiguration;
import com.lanronia.sqlfocus.core.datamodeling.DataRequestEnum;
import com.lanronia.sqlfocus.core.session.SessionMetadataParameter;
import com.lanronia.sqlfocus.core.statistic.TableType;
import com.lanronia.sqlfocus.datastorage.configuration.Messages;
import com.lanronia.sqlfocus.datastorage.configuration.StorageConfigurationFactory;

import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The storage configuration of a session, by repository, DBMS and version, with inheritance.
 */
@ExtendWith(Host.class)
class StorageConfigurationTest {

	/**
	 * Uses the repository at the empty path of Host.factory, and ServerVersion compares versions
	 * part by part.
	 */
	private static IStorageConfiguration configuration(EnumServerType type, String version) throws ConfigurationException {
		return StorageConfigurationFactory.singleton().getConfiguration(SQLFocusCorePlugin.getDefault().getSessionMetadata(
				new SessionMetadataParameter(type, new ServerVersion(version), ServerMode.STANDALONE, Host.factory.getRepository(Path.EMPTY))));
	}

	@Test
	void choosesTheHighestMinimumVersionNotAboveTheSessionsWithWhatItExtends() throws Exception {
		// 12.5.4 is above 12.5 but below 15.0.2, so the 12.5 configuration is chosen.
		assertEquals("12.5", configuration(EnumServerType.SYBASE, "12.5.4").getMinimumVersion().toString());
		assertEquals("15.0.2", configuration(EnumServerType.SYBASE, "15.0.2").getMinimumVersion().toString());
		IStorageConfiguration sybase15 = configuration(EnumServerType.SYBASE, "15.5");
		// 15.5 is above 15.0.2 because its second part is 5 against 0, and 15.0.2 is still the
		// chosen minimum.
		assertEquals("15.0.2", sybase15.getMinimumVersion().toString());

		// inherited from the Sybase 12.5 file and from the common base file
		assertNotNull(sybase15.getTableConfigurations().get(TableType.SESSION));
		assertNotNull(sybase15.getTableConfigurations().get(TableType.PROFILE));
		assertNotNull(sybase15.getObjectConfigurations().get("EMBT_DBO_QUANTIZEDATE"));
		assertNotNull(sybase15.getModelQuery(DataRequestEnum.CHART));
		// redefined: keeps its own indexes, inherits the DDL
		assertTrue(sybase15.getTableConfigurations().get(TableType.SQL_USAGE).getIndexes().contains("SQL_USAGE_TIME"));
		assertTrue(sybase15.getTableConfigurations().get(TableType.SQL_USAGE).getDdl().startsWith("CREATE TABLE EMBT_DBO_SYBASE_SQL_USAGE"));
	}

	@Test
	void refusesADbmsWithoutConfigurationAndAVersionBelowTheMinimum() {
		// JDBC has no configuration, so the message names it as not registered.
		ConfigurationException unknown = assertThrows(ConfigurationException.class, () -> configuration(EnumServerType.JDBC, "1.0"));
		assertEquals(NLS.bind(Messages.SERVER_TYPE_NOT_REGISTERED, EnumServerType.JDBC), unknown.getMessage());
		// kept in a Sybase datasource: no configuration is loaded for that repository
		ConfigurationException noRepository = assertThrows(ConfigurationException.class, () -> StorageConfigurationFactory.singleton().getConfiguration(SQLFocusCorePlugin.getDefault()
				.getSessionMetadata(new SessionMetadataParameter(EnumServerType.SYBASE, new ServerVersion("15.0.3"), ServerMode.STANDALONE, Host.factory.getRepository("SYB")))));
		// A known DBMS in a repository that loads no configuration fails with the same message as
		// an unknown DBMS.
		assertEquals(NLS.bind(Messages.SERVER_TYPE_NOT_REGISTERED, EnumServerType.SYBASE), noRepository.getMessage());
		// 8.1.7 is below the Oracle minimum of 9.2, since 8 < 9 in the first part, and the message
		// names that minimum.
		ConfigurationException old = assertThrows(ConfigurationException.class, () -> configuration(EnumServerType.ORACLE, "8.1.7"));
		assertEquals(NLS.bind(Messages.MINIMUM_VERSION_REQUIRED, EnumServerType.ORACLE, "9.2"), old.getMessage());
	}
}

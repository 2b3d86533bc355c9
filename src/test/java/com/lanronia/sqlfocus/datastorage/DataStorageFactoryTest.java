/*
 * Checks that the factory, loaded from the plug-in bundle by Host, returns its own DataStorage
 * unless the provider extension point holds a contribution, and how getRepository picks a
 * repository by argument type. The first test adds a provider to the extension registry at run
 * time and removes it in a finally block, so that later calls, in this test and in others sharing
 * the same framework, see the default storage again. The second test expects a Path to give an
 * HSQL repository and a datasource id to give one shared datasource repository.
 */
package com.lanronia.sqlfocus.datastorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.sqlfocus.core.common.IDataReceiverCallback;
import com.lanronia.sqlfocus.core.datamodeling.IDataModel;
import com.lanronia.sqlfocus.core.datamodeling.IDataRequest;
import com.lanronia.sqlfocus.core.datamodeling.IUpdateRequest;
import com.lanronia.sqlfocus.core.datastorage.IDataStorage;
import com.lanronia.sqlfocus.core.event.CloseEvent;
import com.lanronia.sqlfocus.core.event.StartEvent;
import com.lanronia.sqlfocus.core.event.StopEvent;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.statistic.IRecord;
import com.lanronia.sqlfocus.core.statistic.TableType;
import com.lanronia.sqlfocus.datastorage.impl.DataStorage;
import com.lanronia.sqlfocus.datastorage.impl.datasource.DatasourceRepository;
import com.lanronia.sqlfocus.datastorage.impl.hsql.HSQLRepository;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.Bundle;

/**
 * The factory and its provider extension point: the host gets its storage and repositories from the running bundle.
 */
@ExtendWith(Host.class)
class DataStorageFactoryTest {

	/** A storage that another plug-in contributes. */
	public static class ContributedStorage implements IDataStorage {
		/**
		 * Every method is empty or returns a constant because the test only checks which class
		 * getInstance returns and never calls them.
		 */
		public void initialize(ISession session) {}
		public void prepare() {}
		public void persist(Object persistParameter) {}
		public void receive(Collection<IRecord> records, TableType table) {}
		public void receive(Collection<IRecord> records, TableType table, IDataReceiverCallback callback) {}
		public void receive(StartEvent event) {}
		public void receive(StopEvent event) {}
		public void receive(CloseEvent event) {}
		public IDataModel buildModel(IDataRequest request) { return null; }
		public boolean updateData(IUpdateRequest request) { return false; }
	}

	@Test
	void givesTheStorageOfAContributedProviderElseItsOwn() throws Exception {
		// The bundle must be active: Host.beforeAll loaded the factory class through it, and the
		// registry contribution below names it as contributor.
		assertEquals(Bundle.ACTIVE, Host.plugin.getState());
		assertTrue(Host.factory.getInstance() instanceof DataStorage);

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// The contribution declares one provider whose class attribute is this test's
		// ContributedStorage, resolved through the plug-in bundle passed as contributor.
		String xml = "<plugin><extension point=\"com.lanronia.sqlfocus.datastorage.provider\"><provider id=\"contributed\" class=\""
				+ ContributedStorage.class.getName() + "\"/></extension></plugin>";
		// Passing false for persist keeps the extension in memory only; the null tokens are
		// accepted because Host sets eclipse.registry.nulltoken before starting the framework.
		assertTrue(registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactoryOSGi.createContributor(Host.plugin), false, "test", null, null));
		try {
			assertTrue(Host.factory.getInstance() instanceof ContributedStorage);
		} finally {
			// Removes the first extension of the point, which is the one added above as long as
			// nothing else contributes a provider; without this, every later getInstance would
			// keep giving ContributedStorage.
			registry.removeExtension(registry.getExtensionPoint("com.lanronia.sqlfocus.datastorage.provider").getExtensions()[0], null);
		}
		// With the contribution gone, the factory falls back to its own DataStorage.
		assertTrue(Host.factory.getInstance() instanceof DataStorage);
	}

	@Test
	void givesARepositoryByPathOrDatasourceAndRefusesAnythingElse() {
		assertTrue(Host.factory.getRepository(Path.EMPTY) instanceof HSQLRepository);
		assertTrue(Host.factory.getRepository("ORCL") instanceof DatasourceRepository);
		// A datasource id yields the same repository object on each call, so sessions and state
		// seen through it are shared by all callers.
		assertSame(Host.factory.getRepository("ORCL"), Host.factory.getRepository("ORCL"));
		// An Integer is neither a Path nor a String, and the factory throws for it rather than
		// returning null.
		assertThrows(RuntimeException.class, () -> Host.factory.getRepository(Integer.valueOf(1)));
	}
}

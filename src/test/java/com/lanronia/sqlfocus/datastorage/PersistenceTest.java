/*
 * Saves a recorded Oracle session from the local HSQL store to a jar archive and opens it again
 * through the factory. The first test checks the archive's entries, which server options the saved
 * metadata keeps, that reading the metadata leaves no descriptor open on the file, and that a
 * storage over the reopened session answers every request type. The second test drives
 * SessionInserter and SessionExtracter directly: a Progress listener follows byte counts, and a
 * callback returning true cancels both directions. It also expects an archive entry that points
 * outside the target folder to be refused, and a missing archive to list no sessions.
 */
package com.lanronia.sqlfocus.datastorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.datastorage.DataStorageException;
import com.lanronia.sqlfocus.core.datastorage.IDataStorage;
import com.lanronia.sqlfocus.core.datastorage.ISessionPersistenceListener;
import com.lanronia.sqlfocus.core.event.CloseEvent;
import com.lanronia.sqlfocus.core.repository.IRepository;
import com.lanronia.sqlfocus.core.session.ISession;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.datastorage.impl.hsql.HSQLRepository;
import com.lanronia.sqlfocus.datastorage.impl.hsql.HSQLStorageEngine;
import com.lanronia.sqlfocus.datastorage.impl.hsql.persistence.SessionExtracter;
import com.lanronia.sqlfocus.datastorage.impl.hsql.persistence.SessionInserter;
import com.lanronia.sqlfocus.datastorage.impl.hsql.persistence.SessionPersister;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * A session saved to a file and opened again.
 */
@ExtendWith(Host.class)
class PersistenceTest {

	/** Follows a persister: the total, the sum of the progress and whether it stopped. */
	static class Progress implements ISessionPersistenceListener {
		/**
		 * total is set once from the byte count announced, done adds up each increment, and
		 * stopped records a cancel; the test compares all three with the 3000 bytes written.
		 */
		int total;
		int done;
		boolean stopped;

		public void persistenceTotalProgressDetermined(int totalBytes) {
			total = totalBytes;
		}

		public void persistenceProgressChanged(int increment) {
			done += increment;
		}

		public void persistenceStopped() {
			stopped = true;
		}
	}

	@Test
	void savesAStoppedSessionToAFileAndOpensItAgain() throws Exception {
		// A live session kept in the local store, which the factory gives for Path.EMPTY.
		IDataStorage live = Host.live(EnumServerType.ORACLE, "11.2", "ORCL");
		ISession session = Host.session;
		Host.record(live, session, QueryTest.records(EnumServerType.ORACLE, Long.valueOf(session.getId())));
		File file = Host.file("session.foc");
		// persist takes the archive path; the second save and the queries after it check that
		// saving leaves the live storage usable.
		live.persist(new Path(file.getPath()));
		live.persist(new Path(Host.file("again.foc").getPath()));
		QueryTest.answersEachRequestType(live);

		try (JarFile jar = new JarFile(file)) {
			// The archive holds the metadata entry and the store's profile.script.
			assertTrue(jar.getEntry("metadata.foc") != null && jar.getEntry("profile.script") != null);
			String metadata = new String(jar.getInputStream(jar.getEntry("metadata.foc")).readAllBytes(), "UTF-8");
			assertTrue(metadata.contains("\"Host\"") && metadata.contains("\"Port\""));
			// Host and Port are saved, while the datasource's password, user id, auto-connect flag
			// and description are left out.
			assertFalse(metadata.contains("DefaultPassword") || metadata.contains("DefaultUserId") || metadata.contains("AutoConnect")
					|| metadata.contains("Description"));
		}

		// A Path repository reads the sessions kept in that archive.
		IRepository repository = Host.factory.getRepository(new Path(file.getPath()));
		ISessionMetadata saved = repository.getSessionMetadata().get(0);
		// the metadata is read without leaving the file open
		for (File descriptor : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(file.getCanonicalFile(), descriptor.getCanonicalFile());
		}
		ISessionMetadata original = session.getMetadata();
		assertEquals(EnumServerType.ORACLE, saved.getServerType());
		assertEquals("11.2", saved.getServerVersion().toString());
		assertEquals(ServerMode.STANDALONE, saved.getServerMode());
		assertEquals(original.getName(), saved.getName());
		assertEquals(original.getProfileId(), saved.getProfileId());
		assertEquals("ORCL", saved.getDatasourceAlias());
		assertEquals(1521, saved.getServerOptions().getServerOption("Port").getValue());
		// The password option is absent from the reopened metadata, not just empty.
		assertNull(saved.getServerOptions().getServerOption("DefaultPassword"));
		assertEquals(original.getStartTime(), saved.getStartTime());
		assertEquals(original.getEndTime(), saved.getEndTime());
		assertEquals(original.getProfileInterval(), saved.getProfileInterval());

		IDataStorage opened = Host.factory.getInstance();
		// Opening with true marks the session as saved; initializing the storage extracts the
		// archive.
		opened.initialize(SQLFocusCorePlugin.getDefault().openSession(saved, true).getSession());
		// The archive is extracted under the stores location into a folder named by the profile id
		// with the suffix _1.
		assertEquals(HSQLStorageEngine.STORES_LOCATION.append(saved.getProfileId() + "_1"), ((HSQLRepository) repository).getExtractLocation());
		QueryTest.answersEachRequestType(opened);
		opened.receive(new CloseEvent());
		live.receive(new CloseEvent());
	}

	@Test
	void reportsProgressStopsOnCancelAndRefusesBadArchives() throws Exception {
		File folder = Files.createTempDirectory("store").toFile();
		// A single store file of 3000 zero bytes, so every expected progress figure is 3000 or 0.
		Files.write(new File(folder, "profile.data").toPath(), new byte[3000]);
		File archive = Host.file("store.foc");
		// Runs the save and the extraction once without cancelling and once with a cancel
		// callback.
		for (boolean cancel : new boolean[] { false, true }) {
			Progress saving = new Progress();
			Progress opening = new Progress();
			SessionPersister inserter = new SessionInserter("1", new Path(folder.getPath()));
			SessionExtracter extracter = new SessionExtracter("1");
			inserter.addPersistenceListener(saving);
			extracter.addPersistenceListener(opening);
			// The callback returns the loop's flag; when it is true the save reports the total but
			// no progress and ends stopped.
			inserter.addSessionPersistenceCallback(() -> cancel);
			((SessionInserter) inserter).persistSession(new Path(archive.getPath()));
			assertEquals(3000, saving.total);
			assertEquals(cancel ? 0 : 3000, saving.done);
			assertEquals(cancel, saving.stopped);
			extracter.addSessionPersistenceCallback(() -> cancel);
			if (cancel) {
				// A cancelled extraction throws DataStorageException instead of returning a
				// folder.
				assertThrows(DataStorageException.class, () -> extracter.extractSession(new Path(archive.getPath())));
			} else {
				// Without cancelling, the extracted folder holds profile.data with all 3000 bytes.
				assertEquals(3000, extracter.extractSession(new Path(archive.getPath())).append("profile.data").toFile().length());
			}
			assertEquals(cancel ? 0 : 3000, opening.done);
			assertEquals(cancel, opening.stopped);
		}

		File outside = Host.file("outside.foc");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(outside))) {
			// The entry name "../escaped" would resolve outside the extraction folder, and
			// extractSession must refuse it with DataStorageException.
			out.putNextEntry(new JarEntry("../escaped"));
			out.write(1);
		}
		assertThrows(DataStorageException.class, () -> new SessionExtracter("2").extractSession(new Path(outside.getPath())));
		// A missing archive gives an empty session list rather than an error.
		assertTrue(Host.factory.getRepository(new Path(Host.file("missing.foc").getPath())).getSessionMetadata().isEmpty());
	}
}

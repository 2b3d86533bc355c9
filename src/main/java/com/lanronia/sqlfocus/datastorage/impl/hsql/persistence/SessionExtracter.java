package com.lanronia.sqlfocus.datastorage.impl.hsql.persistence;

import com.lanronia.sqlfocus.core.datastorage.DataStorageException;
import com.lanronia.sqlfocus.datastorage.impl.hsql.HSQLStorageEngine;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.IPath;

/**
 * Helper class which handle session extraction. The session archive (a jar)
 * is extracted into a separate folder under the storage engine's stores location.
 */
public final class SessionExtracter extends SessionPersister {
	
	/**
	 * A mutex to synchronize the extraction process
	 */
	private static Object lock = new Object();
	
	/**
	 * Constructs a new instance of this class.
	 * @param sessionId The session id which is to be extracted
	 */
	public SessionExtracter(String sessionId) {
		super(sessionId);
	}
	
	/**
	 * Extracts the session located at the given archive location and put the files 
	 * into a different folder specific to this session.
	 * Synchronized operation as all the other extractions must wait current one to finish.
	 * @param location The location where the session archive is located.
	 * @return The location where the given session archive was extracted. 
	 * @throws DataStorageException Thrown if any errors occur during extract. 
	 */
	public IPath extractSession(IPath location) throws DataStorageException {
		IPath extractLocation = null;
		
		// use a mutex to synchronize the extraction process, 
		// the method is called more than one time and we want to avoid the race conditions
		// by setting another id for a session
		synchronized (lock) {
			// get a folder where to extract this session's database
			extractLocation = getExtractionLocation (sessionId);
			// open jar file for this session
			JarFile archive = getSessionArchive (location);
			boolean stopDetected = false;
			
			try {
				Enumeration<JarEntry> entries = archive.entries();
				
				// calculate the exact bytes to be uncompressed
				long uncompressedSize  = 0;
				// The first pass adds up the declared sizes. An entry whose size is unknown
				// reports -1.
				while(entries.hasMoreElements()) {
					JarEntry file = entries.nextElement();
					uncompressedSize = uncompressedSize + file.getSize();
				}
				
				int totalProgress = 0;
				// For extract operation, the setTotal is settled here, 
				// since we need to calculate the uncompressed size in advance
				if (uncompressedSize <= Integer.MAX_VALUE) {
					// The listeners take an int, so e.g. 3,000,000,000 bytes is reported as
					// Integer.MAX_VALUE.
					totalProgress = (int)uncompressedSize;
				} else {
					totalProgress = Integer.MAX_VALUE;
				}
				
				// notify timer listeners of the total size
				notifyListenersOnTotal(totalProgress);

				// now iterate over all saved tables
				entries = archive.entries();
				// The first entry that fails ends the loop. Entries after it are not extracted,
				// and the files already written stay in place.
				while (entries.hasMoreElements() && !stopDetected) {
					JarEntry file = entries.nextElement();
					// An entry whose name resolves outside extractLocation stops the whole
					// extraction.
					if (!extractLocation.isPrefixOf(extractLocation.append(file.getName()))) {
						// refuse entries pointing outside the extraction folder
						stopDetected = true;
					} else if (file.isDirectory()) {
						// nothing to do, just create an empty folder
						stopDetected = ! extractLocation.append(file.getName()).toFile().mkdir();
					} else {
						// unarchive this entry (db file) to the extraction location
						File destinationFile = extractLocation.append(file.getName()).toFile();
						
						// The file's parent folder must already exist. SessionInserter writes each
						// folder entry before the files in it.
						stopDetected = ! extractEntry(archive, file, destinationFile, uncompressedSize, totalProgress);
					}
				}
			} finally {
				if (archive != null) {
					try {
						archive.close();
					} catch (IOException e) {
						
						e.printStackTrace();
					}
				}
			}
			
			if (stopDetected) {
				// Also thrown when the user stopped the extraction, not only on errors.
				throw new DataStorageException("Session extraction has failed"); //$NON-NLS-1$
			}
		}
		
		return extractLocation;
	}
	
	/**
	 * Returns the path of the folder where to unzip the session.
	 * @param sessionId THe session id where it has to be unzip.
	 * @return The path of the folder where to unzip the session.
	 */
	private synchronized IPath getExtractionLocation (String sessionId) {
		
		IPath defaultLocation = HSQLStorageEngine.STORES_LOCATION;
		
		// try to find a folder name that is not already used for saving a session
		IPath sessionLocation = defaultLocation.append(sessionId);
		int i = 0;
		while (sessionLocation.toFile().exists()) {
			// With "p" and "p_1" present, this yields "p_2". The result is null if the folder
			// cannot be created.
			sessionLocation = defaultLocation.append(sessionId + "_" + ++i); //$NON-NLS-1$
		}
		
		// this folder name is used from now on
		return sessionLocation.toFile().mkdirs() ? sessionLocation : null;
	}
	
	/**
	 * Returns the archived (jar) file of the session.
	 * @param archiveLocation The location of the jar file.
	 * @return The <code>JarFile</code> identifier.
	 * @throws DataStorageException Thrown if any errors occurs during file accessing.
	 */
	private JarFile getSessionArchive (IPath archiveLocation) throws DataStorageException{
		File file =  archiveLocation.toFile();
		try {
			return new JarFile(file);
		} catch (IOException e) {
			// Only the path goes into the message; the IOException is not attached.
			throw new DataStorageException("Access denied to this session: " + file.toString()); //$NON-NLS-1$
		}
	}

	/**
	 * Extracts the JarEntrry from the given <code>JarFile</code> into a different location 
	 * of the file system.
	 * @param archive The archive acces.
	 * @param entry The entry to extract.
	 * @param destinationFile The file where the extract will happen.
	 * @param uncompressedSize The total size of the extraction.
	 * @param totalProgress The progress total.
	 * @return true if there was no errors, no stop tries, else otherwise.
	 */
	private boolean extractEntry(JarFile archive, JarEntry entry,
			File destinationFile, long uncompressedSize, int totalProgress) {
		
		boolean succeeded = false;
		InputStream is = null;
		OutputStream os = null;
		
		try {
			is = archive.getInputStream(entry);

			// An existing file at this path is overwritten.
			os = new BufferedOutputStream(new FileOutputStream(destinationFile));
			boolean stopDetected = false;
			int len = 0;

			// keep copying (and updating the progress) unless stop detected
			// or we run out of entry length
			
			while (!(stopDetected = stopRequested()) &&
	           (len = is.read(BUFFER)) >= 0) {
				os.write(BUFFER, 0, len);
				
				// This chunk's share of totalProgress, e.g. total 1,000 and a chunk of 100 bytes
				// gives 100. When the total was clamped, each share shrinks by the same factor.
				int ratio = (int) ((double) totalProgress * len / uncompressedSize);
				
				notifyListenersOnProgress(ratio);
			}

			// if we stopped, notify listeners
			if (stopDetected) {
				notifyListenersOnStop();
			} else {
				// the final extraction was successful if we are here
				succeeded = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// I/O errors yield false, which stops the extraction in the caller.
			return succeeded;
		} finally {
			// close the streams
			close(is);
			close(os);
		}
		
		return succeeded;
	}

}

package com.lanronia.sqlfocus.datastorage.impl.hsql.persistence;

import com.lanronia.sqlfocus.core.datastorage.DataStorageException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IPath;

/**
 * Helper class which handle session insertion. The session is
 * archived as a jar at the given destination location.
 */
public class SessionInserter extends SessionPersister {

	/** The source location where session is located */
	private IPath sourceLocation;
	/** The total uncompressed size to compute the ration */
	private long uncompressedSize; 
	/** The total progress to set */
	private int totalProgress;
	
	/**
	 * Constructs an instance of this class.
	 * @param sessionId The id of the session that is about to archive.
	 * @param sourceLocation The location where the session is stored.
	 */
	public SessionInserter(String sessionId, IPath sourceLocation) {
		super(sessionId);
		this.sourceLocation = sourceLocation;
	}

	/**
	 * Archives the session to the given location.
	 * @param destinationLocation The location to where to persist the session.
	 * @throws DataStorageException Thrown if any errors occur during insert. 
	 */
	public void persistSession(IPath destinationLocation) throws DataStorageException {
		
		// we open the addressed folder
		File sourceFolder = sourceLocation.toFile();
		
		// now we add all files from the folder to the jar
		JarOutputStream out = null;
		try {
			// open a stream to the output file
			out = new JarOutputStream(new FileOutputStream(
					destinationLocation.toFile()));
			// The size is computed before any entry is written, so listeners get the total before
			// the first progress event.
			this.uncompressedSize = computeFolderSize(sourceFolder, ""); //$NON-NLS-1$
			// The listeners take an int, so larger totals are clamped to Integer.MAX_VALUE.
			if (uncompressedSize <= Integer.MAX_VALUE) {
				totalProgress = (int)uncompressedSize;
			} else {
				totalProgress = Integer.MAX_VALUE;
			}
			
			// notify timer listeners of the total size
			notifyListenersOnTotal(totalProgress);
			
			// After a stop request this returns normally, and the destination holds a jar with
			// only the entries written so far.
			pack(out, sourceFolder, ""); //$NON-NLS-1$
		} catch (IOException e) {
			e.printStackTrace();
			throw new DataStorageException("Error while saving the session " + sessionId, e); //$NON-NLS-1$
		} finally {
			// Runs after errors too, so the destination file is not left open.
			close(out);
			out = null;
		}

	}
	
	/**
	 * Packs all the directories and files existent in the given source folder,
	 * in order to add them to the session archive.
	 * @param out Output Stream to write to.
	 * @param source Source directory.
	 * @param folderName Folder name.
	 * @throws IOException Thrown if any errors occur during file accessing.
	 */
	private void pack(JarOutputStream out, File source, String folderName) throws IOException {
		String entryName;
		
		// Top-level entries get no prefix, e.g. "profile.script", while nested ones get one, e.g.
		// "sub/profile.script".
		if (StringUtils.isEmpty(folderName)) {
			entryName = ""; //$NON-NLS-1$
		} else {
			entryName = folderName + "/"; //$NON-NLS-1$
		}
		
		// iterate over files and folders
		for (File file : source.listFiles()) {
			// in case it is a folder we iterate recursively
			if (file.isDirectory()) {
				// create a jar entry for this folder
				JarEntry entry = new JarEntry(entryName + file.getName() + "/"); //$NON-NLS-1$
				
				// The folder entry comes before its contents, so the extractor can create the
				// folder before writing files into it.
				out.putNextEntry(entry);
				// flush the entry stream so that next data appear inside its borders
				out.flush();
				// close this entry
				out.closeEntry();
				
				// enter next level
				pack(out, file, entryName + file.getName());
			} else { // add this file to the jar file
				
				// Jar entry names always use "/", whatever the OS separator is.
				JarEntry entry = new JarEntry(entryName + file.getName());
				// add this jar entry
				out.putNextEntry(entry);
				
				BufferedInputStream reader = new BufferedInputStream(
					new FileInputStream(file));
				
				boolean stopDetected = false;
				try {
					// iterate up to EOF unless we have to stop
					int len;
					// A stop request is checked before every read, so at most one buffer is
					// written after it.
					while (!(stopDetected = stopRequested()) && (len = reader.read(BUFFER)) > -1) {
						out.write(BUFFER, 0, len);
		
						// update the progress
						int ratio = (int) ((double) totalProgress * len / uncompressedSize);
						// notify listeners of the increase
						notifyListenersOnProgress(ratio);
					}
				} finally {
					// close the reader
					reader.close();
				}
			
				// notify listeners of the stop if any
				if (stopDetected) {
					// The entry is still closed below, so the jar stays readable up to this point.
					notifyListenersOnStop();
				}
				
				// close the entry
				out.closeEntry();
				out.flush();
				
				// pack no more once the user stopped
				if (stopDetected) {
					// Returns from this folder level only.
					return;
				}
			}
		}
	}
	
	/**
	 * Computes the total size of the files in a folder and its sub-folders.
	 * @param source The folder to compute the size of.
	 * @param folderName The folder name relative to the session folder.
	 * @return The total size of the files, in bytes.
	 * @throws IOException Thrown if any errors occur during computation.
	 */
	private long computeFolderSize (File source, String folderName) throws IOException {
		String entryName;
		long result = 0;
		
		if (StringUtils.isEmpty(folderName)) {
			entryName = ""; //$NON-NLS-1$
		} else {
			entryName = folderName + "/"; //$NON-NLS-1$
		}
		
		for (File file : source.listFiles()) {
			// in case it is a folder iterate recursively
			if (file.isDirectory()) {
				// Only file lengths are counted; folders add nothing to the total.
				result = result + computeFolderSize(file, entryName + file.getName());
			} else {
				result = result + file.length();
			}
		}
		
		return result;
	}
}

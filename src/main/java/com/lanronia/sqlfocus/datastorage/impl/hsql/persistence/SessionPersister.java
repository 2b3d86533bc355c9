package com.lanronia.sqlfocus.datastorage.impl.hsql.persistence;

import com.lanronia.sqlfocus.core.datastorage.ISessionPersistenceCallback;
import com.lanronia.sqlfocus.core.datastorage.ISessionPersistenceListener;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for classes responsible for session persistence
 */
public abstract class SessionPersister {
	
	/**
	 * BUFFER is one static array shared by every persister, so two copies must not run through it
	 * at once.
	 */
	protected static final int BUFFER_SIZE = 1024;
	
	protected static final byte[] BUFFER = new byte[BUFFER_SIZE];
	
	/**
	 * Jar entry names always use "/", whatever the platform separator.
	 */
	protected static final String JARENTRY_SEPARATOR = "/";
	
	/**
	 * Session ID
	 */
	protected String sessionId;
	
	/**
	 * Plain lists: adding or removing a listener or callback while a notification loops over them
	 * throws ConcurrentModificationException.
	 */
	private List<ISessionPersistenceListener> listeners;
	private List<ISessionPersistenceCallback> callbacks;
	
	
	/**
	 * Creates a new instance of SessionPersister
	 * @param sessionId ID of the session which will be persisted
	 */
	protected SessionPersister(String sessionId) {
		this.sessionId = sessionId;
		this.listeners = new ArrayList<ISessionPersistenceListener>();
		this.callbacks = new ArrayList<ISessionPersistenceCallback>();
	}

	/**
	 * Duplicates are kept, so a listener added twice is notified twice; remove drops one
	 * occurrence.
	 */
	public void addPersistenceListener(final ISessionPersistenceListener listener) {
		this.listeners.add(listener);
	}
	
	public void removePersistenceListener(final ISessionPersistenceListener listener) {
		this.listeners.remove(listener);
	}
	
	public void addSessionPersistenceCallback(final ISessionPersistenceCallback callback) {
		this.callbacks.add(callback);
	}
	
	public void removeSessionPersistenceCallback(final ISessionPersistenceCallback callback) {
		this.callbacks.remove(callback);
	}
	
	/**
	 * Checks whether session persisting is stopped by an user.
	 * <p><code>
	 * if(stopRequested()){
	 * 	/****
	 * }
	 * </code></p>
	 * @return session persistence stop flag
	 */
	protected boolean stopRequested(){
		// One cancelling callback is enough to stop; with no callbacks this is always false.
		boolean isStopRequest = false;
		for(ISessionPersistenceCallback callback:this.callbacks){
			if(callback.isCancelRequested()){
				isStopRequest = true;
				break;
			}
		}
		
		return isStopRequest;
	}
	
	/**
	 * Notifies all listeners when a size of the persisted session is (un)determined. This method should be called at the beginning of persisting
	 * @param totalbytes session size
	 */
	protected void notifyListenersOnTotal(final int totalbytes){
		for(ISessionPersistenceListener listener:this.listeners){
			listener.persistenceTotalProgressDetermined(totalbytes);
		}
	}
	
	/**
	 * Notifies all listeners when user interrupted persisting
	 */
	protected void notifyListenersOnStop(){
		for(ISessionPersistenceListener listener:this.listeners){
			listener.persistenceStopped();
		}
	}
	
	/**
	 * Notifies all listeners about persisting progress (amount of saved or loaded bytes)
	 * @param increment number of saved (loaded) bytes
	 */
	protected void notifyListenersOnProgress(final int increment){
		for(ISessionPersistenceListener listener:this.listeners){
			listener.persistenceProgressChanged(increment);
		}
	}
	
	/**
	 * Closes the specified resource holder, if there is one
	 * @param resourceHolder entity which holds resources which requires closing
	 * @return true if the resources were closed successfully
	 */
	protected static boolean close(Closeable resourceHolder) {
		// Returns false for null or when close throws; the IOException is only printed, never
		// rethrown.
		boolean closed = false;
		if (resourceHolder != null) { //resources were created			
			try {
				resourceHolder.close();
				closed = true;
			} catch (IOException ioex) {  
				ioex.printStackTrace();
			}
		}
		return closed;
	}
	
}

package com.lanronia.sqlfocus.datastorage.impl.hsql;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.datastorage.DataStorageException;
import com.lanronia.sqlfocus.core.repository.IHSQLRepository;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.datastorage.DataStoragePlugin;
import com.lanronia.sqlfocus.datastorage.impl.hsql.persistence.SessionMetadataPersister;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IPath;

/**
 * HSQL specific implementation of a data profile repository. This implementation
 * is used when opening saved offline sessions.
 */
public class HSQLRepository implements IHSQLRepository {

	private static final Log LOG = ETLogFactory.getLog(DataStoragePlugin.getDefault(), HSQLRepository.class);
    /**
     * Metadata associated to this session
     */
    private ArrayList<ISessionMetadata> sessionMetadata;
    /**
     * The file where this session's database is located
     */
    private IPath archiveLocation;
    /**
     * The location where the database is extracted on local disk to be accessed 
     */
    private IPath extractLocation;

    /**
     * Creates a new instance of this class.
     * @param location The file where this session's database is located
     */
    public HSQLRepository(IPath location) {
        archiveLocation = location;
    }
    
    /**
     * Returns the metadata of the archived session, read lazily from the archive.
     */
    public synchronized List<ISessionMetadata> getSessionMetadata() {
        
        if (sessionMetadata == null && !archiveLocation.isEmpty()) {
        	
            sessionMetadata = new ArrayList<ISessionMetadata>(1);
            
            try {
                // read the metadata from the file to the list of sessions
                sessionMetadata.add(SessionMetadataPersister.readSessionMetadata(archiveLocation, this));
            } catch (DataStorageException dse) {
            	LOG.error(dse.getMessage(), dse);
            }
        }
        
        return sessionMetadata;
    }
    
    /**
     * Returns the location to where the database used by this class is archived
     */
    public IPath getArchiveLocation() {
		return archiveLocation;
	}
    
    /**
     * Sets the location to where the database used by this class is archived
     */
    public void setArchiveLocation (IPath location) {
    	archiveLocation = location;
    }
    
    /**
     * Returns the location where the database is extracted to be accessed
     */
    public IPath getExtractLocation() {
		return extractLocation;
	}
    
    /**
     * Set the location where the database is extracted to be accessed
     */
    public void setExtractLocation (IPath location) {
    	extractLocation = location;
    }
    
    /* (non-Javadoc)
     * @see com.lanronia.sqlfocus.core.repository.IHSQLRepository#getServerType()
     */
    @Override
    public EnumServerType getServerType () {
    	return EnumServerType.JDBC;
    }
    
    public synchronized void removeSession(ISessionMetadata metadata) {
    	
    }
}

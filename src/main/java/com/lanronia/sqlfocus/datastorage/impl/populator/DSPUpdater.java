/*
 * Writes statistic records into one storage table through cached prepared statements on the
 * connection inherited from DSPOperator. insert() binds every statistic of a record as a column of
 * an INSERT generated from the table's statistic names. update() rewrites either the SQL hash of a
 * usage row or the details of a bind-variable row, keyed by profile, SQL id and more. Both lazily
 * prepare their statement, rebuild it when it carries warnings or its connection has closed, and
 * report failure as false instead of throwing. finish() closes both statements before the parent's
 * cleanup.
 */
package com.lanronia.sqlfocus.datastorage.impl.populator;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.datastorage.IDataStorageConnectionPool;
import com.lanronia.sqlfocus.core.statistic.IRecord;
import com.lanronia.sqlfocus.core.statistic.IStatistic;
import com.lanronia.sqlfocus.core.statistic.IStatisticProvider;
import com.lanronia.sqlfocus.core.statistic.ITable;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;
import com.lanronia.sqlfocus.core.statistic.TableType;
import com.lanronia.sqlfocus.datastorage.DataStoragePlugin;
import com.lanronia.sqlfocus.datastorage.impl.DataStorageEngine;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;

class DSPUpdater extends DSPOperator {
    private static final Log LOG = ETLogFactory.getLog( DataStoragePlugin.getDefault(), DSPOperator.class );
    
    private static final String SQL_INSERT_VALUE = "INSERT INTO {0} ( {1} ) VALUES ( {2} )";
    /**
     * Placeholders 1 to 3 bind SQL_HASH_VALUE, PROFILE_ID and SQL_ID in that order, matching the
     * populate indexes in update().
     */
    private static final String SQL_USAGE_SQL = "UPDATE {0} SET SQL_HASH_VALUE = ? WHERE PROFILE_ID = ? AND SQL_ID = ?";
    private static final String UPDATE_BIND_VAR_SQL = "UPDATE {0} SET VAR_NAME = ?, VAR_TYPE = ?, VAR_VALUE = ? " +
    		"WHERE PROFILE_ID = ? AND SQL_ID = ? AND CHILD_NUMBER = ? AND VAR_POSITION = ?";
    
    private PreparedStatement insertStatement;
    /**
     * One cached statement serves both update kinds; its SQL is fixed by the table type of the
     * call that prepares it, so an updater should serve a single table type.
     */
    private PreparedStatement updateStatement;
    
    /**
     * Supplies the column types used to bind update parameters, looked up for the session's
     * profile.
     */
    private IStatisticProvider statisticProvider;
    private final ITable table;

    DSPUpdater(IDataStorageConnectionPool connectionPool, DataStorageEngine storageEngine, ITable table) {
        super( connectionPool, storageEngine );
        this.statisticProvider = SQLFocusCorePlugin.getDefault().
                            getStatisticProvider( storageEngine.getSessionMetadata().getProfileId() );
        this.table = table;
    }
    
    public boolean insert(IRecord record){
    	PreparedStatement ps = this.getInsertStatement();
    	int idx = 1;
    	StringBuilder errorMsg = new StringBuilder( 
    			new StringBuilder( String.valueOf( record.getTable().getName() ) ).append( ":\n" ).toString() );
    	
    	if( ( ps != null ) ){
    		try { 
				// Binds from the record's own table, while the statement's column list comes from
				// this.table, so both must list the same statistics in the same order.
				for ( IStatistic statistic : record.getTable().getStatistics() ){
					Object value = record.getValues().get( statistic.getEnum() );
					
					// A missing value is bound through the value-less populate overload rather
					// than by passing null.
					if ( value == null ) {
						populate( ps, statistic.getType(), idx++ );
					} else {
						populate( ps, statistic.getType(), idx++, value );
					}
					// Collects each column and value so that a failed insert can be logged with
					// the full row.
					errorMsg.append( new StringBuilder( statistic.getEnum().name() )
					.append( " [" ).append( value == null ? "NULL" : value ).append( "]\n" ).toString() );
				}
				
				ps.executeUpdate();
			} catch ( SQLException sqle ) {
				// Failures that isAcceptableException accepts are still reported as false but are
				// not logged.
				if ( !isAcceptableException( sqle ) ) {
					LOG.error( new StringBuilder( String.valueOf( sqle.getMessage() ) ).append( "\n" ).append( errorMsg ).toString(), sqle );
				}
				return false;
			}
    	}
    	// False only when no insert statement could be prepared.
    	return ps != null;
    }
    
    public boolean update( IRecord record, TableType tableType){
    	try {
			PreparedStatement ps = getUpdateStatement( tableType );
			
			if ( ps != null ) {
				if ( tableType == TableType.SQL_USAGE ){
					populate( ps, statisticProvider.getStatistic( StatisticEnum.SQL_HASH_VALUE ).getType(),
							1, record.getValues().get( StatisticEnum.SQL_HASH_VALUE ) );
					populate( ps, statisticProvider.getStatistic( StatisticEnum.PROFILE_ID ).getType(), 
							2, record.getValues().get( StatisticEnum.PROFILE_ID ) );
					populate( ps, statisticProvider.getStatistic( StatisticEnum.SQL_ID ).getType(), 
							3, record.getValues().get( StatisticEnum.SQL_ID ) );
					
					ps.executeUpdate();
				} else if ( tableType == TableType.BIND_VAR ){
					populate( ps, statisticProvider.getStatistic( StatisticEnum.VAR_NAME ).getType(), 
							1, record.getValues().get( StatisticEnum.VAR_NAME ) );
					populate( ps, statisticProvider.getStatistic( StatisticEnum.VAR_TYPE ).getType(), 
							2, record.getValues().get( StatisticEnum.VAR_TYPE ) );
					populate( ps, statisticProvider.getStatistic( StatisticEnum.VAR_VALUE ).getType(), 
							3, record.getValues().get( StatisticEnum.VAR_VALUE ) );
					populate( ps, statisticProvider.getStatistic( StatisticEnum.PROFILE_ID ).getType(), 
							4, record.getValues().get( StatisticEnum.PROFILE_ID ) );
					populate( ps, statisticProvider.getStatistic( StatisticEnum.SQL_ID ).getType(), 
							5, record.getValues().get( StatisticEnum.SQL_ID ) );
					populate( ps, statisticProvider.getStatistic( StatisticEnum.CHILD_NUMBER ).getType(), 
							6, record.getValues().get( StatisticEnum.CHILD_NUMBER ) );
					populate( ps, statisticProvider.getStatistic( StatisticEnum.VAR_POSITION ).getType(), 
							7, record.getValues().get( StatisticEnum.VAR_POSITION ) );
					
					ps.executeUpdate();
				}
			}

    		// Also true when no statement was obtained or the table type is neither SQL_USAGE nor
    		// BIND_VAR, since then nothing is executed.
    		return true;
    	} catch( SQLException sqle ){
    		if ( !isAcceptableException( sqle ) ) {
				LOG.error( sqle.getMessage(), sqle );
			}
    	}
    	return false;
    }
    
	private PreparedStatement getInsertStatement() {
		if ( this.insertStatement != null ) {
			try {
				// A statement that reports warnings or whose connection has closed is discarded
				// and prepared again below.
				if ( this.insertStatement.getWarnings() != null
						|| this.insertStatement.getConnection().isClosed() ) {
					try {
						insertStatement.close();
					} catch ( SQLException sqle ) {
						LOG.warn( sqle.getMessage(), sqle );
					} finally {
						this.insertStatement = null;
					}
				}
			} catch ( final SQLException e ) {
				// If the check itself fails, the reference is dropped without closing, which
				// forces a fresh statement.
				this.insertStatement = null;
			}
		}
		if ( this.insertStatement == null ) {
			try {
				StringBuffer fields = new StringBuffer();
				StringBuffer values = new StringBuffer();
				 
				for ( final IStatistic statistic : this.table.getStatistics() ) {
					fields.append( new StringBuilder( statistic.getEnum().name() ).append( ", " ).toString() );
					values.append( "?, " );
				}
				
				// Strips the trailing ", " from both lists; for statistics A and B on table T this
				// yields INSERT INTO T ( A, B ) VALUES ( ?, ? ). With no statistics there is
				// nothing to strip.
				if ( this.table.getStatistics().size() > 0 ) {
					fields.delete( fields.length() - 2, fields.length() );
					values.delete( values.length() - 2, values.length() );
				}

				this.insertStatement = this.getConnection().prepareStatement(
						MessageFormat.format( SQL_INSERT_VALUE,
						this.table.getName(), fields.toString(), values.toString() ) );
			} catch ( final SQLException sqle ) {
				// On failure the field stays null and insert() returns false.
				LOG.error( sqle.getMessage(), sqle );
			}
		}		
		return this.insertStatement;
	}
    
    private PreparedStatement getUpdateStatement( TableType tableType ) throws SQLException {
		if ( this.updateStatement != null ) {
			try {
				if ( this.updateStatement.getWarnings() != null
						|| this.updateStatement.getConnection().isClosed() ) {
					try {
						this.updateStatement.close();
					} catch ( SQLException sqle ) {
						LOG.warn( sqle.getMessage(), sqle );
					} finally {
						this.updateStatement = null;
					}
				}
			} catch ( final SQLException e ) {
				this.updateStatement = null;
			}
		}
		// Prepare failures here propagate to update(), which logs them and returns false.
		if ( this.updateStatement == null ) {
			if (tableType == TableType.SQL_USAGE){
				this.updateStatement = this.getConnection().prepareStatement(
						MessageFormat.format( SQL_USAGE_SQL, this.table.getName() ) );
			} else {
				this.updateStatement = this.getConnection().prepareStatement(
						MessageFormat.format( UPDATE_BIND_VAR_SQL, this.table.getName() ) );
			}
		}
		return this.updateStatement;
	}
    
   
	@Override
    public void finish() {
		if ( this.updateStatement != null ) {
			try {
				this.updateStatement.close();
			} catch ( SQLException sqle ) {
				LOG.warn( sqle.getMessage(), sqle );
			}
		}
		if ( this.insertStatement != null ) {
			try {
				this.insertStatement.close();
			} catch ( SQLException sqle ) {
				LOG.warn( sqle.getMessage(), sqle );
			}
		}
        // The parent's cleanup runs after both statements are closed; the fields themselves are
        // left set.
        super.finish();
    }
    
}

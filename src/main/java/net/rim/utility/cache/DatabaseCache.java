/*
 * Abstract cache that keeps its data in a database table, reached through pooled JDBC sessions
 * from a JdbcService. Every operation follows one pattern: openConnection acquires a session, a
 * statement is prepared, bound by a SqlQuery or SqlStatement and run, and closeResources closes
 * the statement and result set and returns the session in a finally block. query and execute
 * choose select, update or batch by argument type. Any Throwable on the way is logged and rethrown
 * as CacheStorageException carrying the SQL, and subclasses supply the SQL strings and init.
 */
package net.rim.utility.cache;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;

import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.jdbc.JdbcService;
import net.rim.shared.service.jdbc.JdbcSession;
import net.rim.utility.cache.exception.CacheStorageException;
import net.rim.utility.persistence.ChangeRecord;
import net.rim.utility.persistence.SqlQuery;
import net.rim.utility.persistence.SqlStatement;

public abstract class DatabaseCache extends AbstractCache {
  /**
   * Text of the EV_MDS_DISC_DB resource before its first '#'; it is empty when there is no '#' or
   * the '#' is the first character. It is published as the DatabaseConnections status when a
   * session cannot be released.
   */
  protected static String resourcePrefix;
  static {
    String msg = SharedLogger.getResource("EV_MDS_DISC_DB");
    int index = msg.indexOf('#');
    if (index > 0) {
      resourcePrefix = msg.substring(0, index);
    } else {
      resourcePrefix = "";
    }
  }
  
  protected static final String tableNameKey = "table_name";
  
  /**
   * SQL texts read by the methods below, such as createTableSql in createTable and sizeSql in
   * size; they are protected so subclasses can set them.
   */
  protected String insertSql = "";
  protected String selectSql = "";
  protected String updateSql = "";
  protected String deleteSql = "";
  protected String clearSql = "";
  protected String sizeSql = "";
  protected String tableName = "";
  protected String createTableSql = "";
  protected String dropTableSql = "";
	
	
	/**
	 * provider of pooled jdbc sessions
	 */
	private JdbcService connectionProvider;
	
	protected DatabaseCache(JdbcService connectionProvider,String tableName) {
		this.connectionProvider=connectionProvider;
		this.tableName=tableName;
	}
		

	@Override
	public abstract void init();
	
	/**
	 * create the table
	 */
	public void createTable() throws CacheStorageException {
		JdbcSession conn = null;
		try {
			conn = openConnection();

			// execute the create table statement
			int retVal = conn.executeUpdate(createTableSql);
			// A count other than 1 is only logged; createTable throws only when opening the
			// session or executeUpdate fails.
			if(retVal != 1) {
				SharedLogger.log(1,"Failed to create table " + createTableSql);
			} 
		} catch(Throwable t) {
        
			SharedLogger.log(1, "Failed to create table "+tableName+" exception=" + t);
			// The finally block still returns the session on this path; if none was opened,
			// closeResources ignores the null.
			throw new CacheStorageException(tableName+" failed to create "+t,t);
		} finally {
			releaseConnection(conn);
		}
	}
	
	
	/**
	 * Throws ServiceException2 when there is no provider or the pool fails, but a null session
	 * from the pool is only logged and returned, so callers then fail on first use of it inside
	 * their own try block.
	 */
	protected JdbcSession openConnection() throws ServiceException2 { 
    	if ( connectionProvider == null ) {
    		throw new ServiceException2(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE")); 
    	}
    	
    	JdbcSession conn = null;
    	try {
    		conn = connectionProvider.acquireSession();
    	} catch ( ObjectPoolException e ) {
    		SharedLogger.log(2, SharedLogger.getResource("EV_JDBC_CONF_RETRIEVAL"));
    		throw new ServiceException2( e.getMessage());
    	}
    	if ( conn == null ) {
    		SharedLogger.log(2, SharedLogger.getResource("EV_JDBC_CONF_RETRIEVAL"));
    	}
    	return conn;
    } 
    
    protected void releaseConnection(JdbcSession conn) {
    	closeResources(null, null, conn);
    }
    
    /**
     * Close the statement, then the result set, and finally release the session.
     * Only a failure to release the session is logged.
     */
    protected void closeResources(PreparedStatement stmt, ResultSet rset, JdbcSession conn) {
    	// Nothing is closed when there is no session or no provider.
    	if (conn == null) {
    		return;
    	}
    	if (connectionProvider == null) {
    		return;
    	}
    	
    	// Close failures of the statement and result set are ignored so that the session is still
    	// released below.
    	if (stmt != null) {
    		try {
    			stmt.close();
    		} catch (Exception e) {
    			//Don't care
    		}
    	}
    	if (rset != null) {
    		try {
    			conn.closeResultSet(rset);
    		} catch (Exception e) {
    			//Don't care
    		}
    	}
    	try {
    		connectionProvider.releaseSession(conn);
    	} catch(Throwable t) {
    		StatisticsLogger.setStatusVariable("DatabaseConnections", resourcePrefix);
    		// Falls back to the class name when the throwable has no message.
    		String errStr = t.getMessage() == null ? t.getClass().getName() : t.getMessage();
    		SharedLogger.log(4, SharedLogger.getResource("JDBC_CONN_ERR") + ": " + errStr);
    	}
    	
    }
    
    public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
    
    
    @Override
    public Collection query(Object _query) throws CacheStorageException {
    	// Only SqlQuery arguments are run; anything else returns null.
    	if(_query instanceof SqlQuery)
    		return select((SqlQuery )_query);
    		
    	return null;
    }
    
	public Collection select(SqlQuery query) throws CacheStorageException {
    	JdbcSession conn = null;
    	ResultSet resultSet = null;
    	PreparedStatement preparedStatement=null;
		try {
			// open connection
			conn = openConnection();
			
			// create jdbc prepared statement and bind
			preparedStatement=conn.prepareStatement(query.getSql());
			query.bind(preparedStatement);
			
			// execute and map rows
			resultSet = conn.executeQueryPrepared(preparedStatement);
			// Rows are mapped while the result set is still open; the finally block closes it
			// right after.
			return query.mapRows(resultSet);
		} catch (Throwable th) {
			SharedLogger.log(2, "Got exception " + th + " while executing [" + query.getSql() + "]");
			throw new CacheStorageException(th + " on " + query.getSql(), th);
		} finally {
			// close the prepared statement, result set and jdbc session
			closeResources(preparedStatement, resultSet, conn);
		}
    }
	
	public Object update(SqlStatement sqlStatement) throws CacheStorageException {
    	JdbcSession conn = null;
    	PreparedStatement preparedStatement=null;
    	
    	int rows=0;
		try {
			// open connection
			conn = openConnection();
			
			// create jdbc prepared statement
			preparedStatement=conn.prepareStatement(sqlStatement.getSql());
			
			// bind data
			sqlStatement.bind(preparedStatement);
			
			// execute 
			rows=conn.executeUpdatePrepared(preparedStatement);
			
			// The affected row count is boxed so execute can return it as an Object.
			return new Integer(rows);
		} catch (Throwable th) {
			SharedLogger.log(2, "Got exception " + th + " while executing [" + sqlStatement.getSql() + "]");
			throw new CacheStorageException(th + " on " + sqlStatement.getSql(), th);
		} finally {
			// close the prepared statement and jdbc session
			closeResources(preparedStatement, null, conn);
		}
  }
        
    public int[] batch(ChangeRecord batch) throws CacheStorageException {
    	JdbcSession conn = null;
    	int[] results;
		
    	try {
			// open connection
			conn = openConnection();
			
			// commitWork is called on the session before the batch runs and completeWork after it;
			// if any of these throws, releaseLocks is attempted with its own failure swallowed
			// before the original error is wrapped.
			conn.commitWork();
			
			// run the batch on the session
			results = batch.resolveIndexes(conn);
			
			conn.completeWork();
        } catch (Throwable th) {
			if (conn!=null) {
				try {
					conn.releaseLocks();
				} catch (Throwable th_) {};
			}
			throw new CacheStorageException(th + " on " + batch.toString(), th);
		} finally {
			// release the jdbc session
			releaseConnection(conn);
		}
    	return results;
	}
    
    @Override
    public Object execute(Object execution) throws CacheStorageException {
    	// SqlStatement gives an Integer row count, ChangeRecord an int[] from batch, and any other
    	// argument null.
    	if(execution instanceof SqlStatement)
    		return update((SqlStatement )execution);
    	else if(execution instanceof ChangeRecord)
    		return batch((ChangeRecord)execution);
    	return null;
    }
    
    @Override
    public int size() throws CacheStorageException {
		int total = 0;
    	JdbcSession conn = null;
    	ResultSet resultSet = null;
    	PreparedStatement preparedStatement=null;
		
		try {
			// open connection
			conn = openConnection();
			
			// create jdbc prepared statement
			preparedStatement=conn.prepareStatement(sizeSql);
			
			// execute
			resultSet = conn.executeQueryPrepared(preparedStatement);
			
			// get row count
			if(resultSet.next())
				total=resultSet.getInt(1);
			
			// The first column of the first row is the count; a result with no rows gives 0.
			return total;
		} catch (Throwable th) {
							
			SharedLogger.log(2, "Got exception " + th + " while executing [" + sizeSql + "]");
			throw new CacheStorageException(th + " on [" + sizeSql + "]", th);
		} finally {
			// close the prepared statement, result set and jdbc session
			closeResources( preparedStatement, resultSet, conn);
		}
	}

	
}

package net.rim.ippp.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import net.rim.ippp.pool.ManagementException;
import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;

/**
 * Implements connections to a database.  Transaction related methods mirror those of java.sql.Connection.
 * The management section partially implements ManagedObject.
 */
public class JdbcConnection implements DbConnection {

    /**
     * Opened lazily by connect(). Set back to null by disconnect(), so the next call that needs it
     * reconnects.
     */
    private Connection connection;
    /**
     * Holds at most one plain Statement. Each executeUpdate(String) or executeQuery(String) closes
     * the previous one first.
     */
    private Statement statement;

    private Properties properties;
    private boolean connected;
    private Hashtable preparedStatements; //Cache of prepared statements keyed by SQL
    public String url;
    public String user;
    public String password;
    public Properties connectionProperties;

    /**
     * Only read in connect(). While true, connect() logs the database product, driver and URL at
     * level 4.
     */
    private static boolean logDetails = true;

    private JdbcService listener = null;

    /**
     * Create a new instance.
     * @param url  Database URL
     * @param user Username
     * @param password  Password
     */
    public JdbcConnection(String url, String user, String password) {
        this.url = url;
        this.user = user;
        // A null password becomes "", so a non-null user always connects through the user/password
        // overload of getConnection.
        this.password = password == null ? "" : password;
        this.connectionProperties = null;
    }

    /**
     * Leaves user and password null, so connect() uses the properties overload, or the URL-only
     * overload if properties is null.
     */
    public JdbcConnection(String url, Properties properties) {
        this.url = url;
        this.user = null;
        this.password = null;
        this.connectionProperties = properties;
    }

    public void setListener(JdbcService service){
        this.listener = service;
    }


    /**
     * Open database connection.
     * @throws SQLException SQLException thrown by java.sql.DriverManager
     */
    public void connect() throws SQLException {

        // The branch order decides which DriverManager overload is used. Connection properties win
        // over user/password. With neither set, only the URL is passed.
        if( user != null && password != null && connectionProperties==null )
            connection = DriverManager.getConnection( url, user, password );
        else if (connectionProperties!=null)
            connection = DriverManager.getConnection( url,  connectionProperties);
        else
            connection = DriverManager.getConnection( url );
            
        DatabaseMetaData metadata = connection.getMetaData();                        
        SharedLogger.log( 0,System.getProperty("MDSType")+" "+SharedLogger.getResource("EV_MDS_CONN_DB"));
        if ( logDetails ) {
            SharedLogger.log( 4,SharedLogger.getResource("JDBC_DATABASE_PRODUCT")+" "+metadata.getDatabaseProductName() + " " + metadata.getDatabaseProductVersion() );
            SharedLogger.log( 4,SharedLogger.getResource("JDBC_DRIVER")+" "+metadata.getDriverName() + " " + metadata.getDriverVersion() );
            SharedLogger.log( 4,SharedLogger.getResource("JDBC_URL")+" "+url );          
        }
        // The statement cache exists only after the first connect. Each connect starts with an
        // empty cache, and disconnect() has already closed the old one.
        preparedStatements = new Hashtable();
        StatisticsLogger.setStatusVariable("DatabaseConnections", url);
        // The listener starts as null, so setListener must be called before connect() or
        // disconnect().
        listener.setConnected(true);
    }

    /**
     * Set up a new object with the given parameters.
     * @param properties Properties for this object
     */
    public void setup( Properties properties ) throws ManagementException {
        this.properties = properties;
    }

    /**
     * Apply new properties to the object.
     * @param properties Properties for this object
     */
    public void reconfigure( Properties properties ) throws ManagementException {
        this.properties = properties;
    }

    /**
     * Get properties for this object.
     * @return Properties for this object
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Start a new transaction.  
     * @throws SQLException SQLException thrown by java.sql.Connection
     */
    public synchronized void beginTransaction() throws SQLException
    {

        //Connect if not connected
        if( connection == null ){
            // A transaction may start on a connection that is not yet open. The connection is
            // opened here on demand.
            connect();
        }

        //Set autocommit false
        if( connection != null )
            connection.setAutoCommit( false );
    }

    /**
     * Commit current transaction.  
     * @throws SQLException SQLException thrown by java.sql.Connection
     */
    public synchronized void commit() throws SQLException {

        // Without a connection there is nothing to commit, so this is a no-op.
        if( connection == null ){
            return;
        }
        connection.commit();
        // Autocommit is restored so that later plain statements commit one by one again.
        connection.setAutoCommit( true );        
    }

    /**
     * Rollback current transaction.  
     * @throws SQLException SQLException thrown by java.sql.Connection
     */
    public synchronized void rollback() throws SQLException {
        if( connection == null ){
            return;
        }
        connection.rollback();
        connection.setAutoCommit( true );
    }

    /**
     * Execute update statement.
     * @throws SQLException SQLException thrown by java.sql.Statement
     */
    public int executeUpdate( String query ) throws SQLException 
    {        
        // Closing the previous statement also closes any ResultSet that an earlier
        // executeQuery(String) returned.
        closeStatement();
        
        try 
        {                    
                              
            if( connection == null ){
                connect();
            }

            statement = connection.createStatement();
            if( statement == null ) throw new SQLException( SharedLogger.getResource("JDBC_CONN") );
            int updateCount = statement.executeUpdate( query );
            SharedLogger.log(5, Thread.currentThread().getName()+": executeUpdate : "+updateCount+"(s) affected ");     
            // Byte counts are divided by 1000, so 2,048,000 bytes is logged as 2048kb.
            SharedLogger.log(5, "Total Memory:"+(Runtime.getRuntime().totalMemory())/1000+"kb");  
            SharedLogger.log(5, "Free Memory:"+(Runtime.getRuntime().freeMemory())/1000+"kb");               
            return updateCount;
        } catch( SQLException e ) {
            // Any SQL failure drops the whole connection, along with its cached prepared
            // statements and any open transaction. The next call reconnects.
            disconnect();
            throw e;
        }
        

    }
             
    /**
     * Execute query.
     * @return ResultSet from java.sql.Statement
     * @throws SQLException SQLException thrown by java.sql.Statement 
     */
    public ResultSet executeQuery( String query ) throws SQLException {
   
        closeStatement();        

        ResultSet rs = null;
        
        try {
            if( connection == null ){
                connect();
            }

            statement = connection.createStatement();
            if( statement == null ) throw new SQLException( SharedLogger.getResource("JDBC_CONN") );
            // The returned ResultSet stays usable only until the next plain execute call or a
            // disconnect, because both close its statement.
            rs = statement.executeQuery( query );          
            SharedLogger.log(5, Thread.currentThread().getName()+": executeQuery");                      
            SharedLogger.log(5, "Total Memory:"+(Runtime.getRuntime().totalMemory())/1000+"kb");
            SharedLogger.log(5, "Free Memory:"+(Runtime.getRuntime().freeMemory())/1000+"kb");
            return rs;
            
        } catch( SQLException e ) {
            try {
                // Errors while draining the ResultSet are ignored so that the original exception
                // is the one rethrown.
                if ( rs!=null ) closeResultSet(rs);
            } catch ( SQLException ex ){};
            disconnect();
            throw e;
        }
    }

    /**
     * Execute update using prepared statement.
     * @throws SQLException SQLException thrown by java.sql.Statement
     */
    public int executeUpdate(PreparedStatement statement) throws SQLException {
        int updateCount = 0;
        try {            
            // Each call runs in its own transaction. If the caller already began a transaction,
            // its pending work is committed here too.
            beginTransaction();
            // The null check comes after beginTransaction, so a null statement still opens the
            // connection, then rolls back and disconnects.
            if( statement == null )
                throw new SQLException("PreparedStatement is null");
            updateCount = statement.executeUpdate();
            commit();            
            return updateCount;
        } catch( SQLException e ) {
            // The rollback restores autocommit, so disconnect() finds no pending transaction to
            // roll back again.
            try {
                rollback();
            } catch( SQLException ex ) {
            }
            disconnect();
            throw e;
        }
    }

    /**
     * Execute query using prepared statement.
     * @return ResultSet from java.sql.PreparedStatement
     * @throws SQLException SQLException thrown by java.sql.PreparedStatement
     */
    public ResultSet executeQuery(PreparedStatement statement) throws SQLException {
        try {            
            if( statement == null )
                throw new SQLException("PreparedStatement is null");
            // This does not connect on demand. The statement runs on whatever connection prepared
            // it.
            return statement.executeQuery();
        } catch( SQLException e ) {
            disconnect();
            throw e;
        }
    }

    /**
     * Prepare a new statement or return a cached statement of the same SQL.
     * @param query SQL statement
     * @return Prepared statement
     * @throws SQLException SQLException thrown by java.sql.Connection
     */
    public PreparedStatement prepareStatement( String query ) throws SQLException {

        try {
            if( connection == null ){
                connect();
            }

            PreparedStatement statement;
            // The cache is keyed by exact SQL text, and Hashtable rejects a null query. Callers
            // preparing the same SQL get the same object, with its parameters cleared.
            if( preparedStatements.containsKey( query ) ){

                statement = (PreparedStatement)preparedStatements.get( query );
                statement.clearParameters();
            }
            else {
                statement = connection.prepareStatement( query );
                preparedStatements.put( query, statement );
            }
            return statement;
        } catch( SQLException e ) {
            disconnect();
            throw e;
        }        
    }

    /**
     * Close currently executing statement.
     */
    public void closeStatement() throws SQLException {        
        try 
        {
            // Close errors are ignored. The field is always reset, so the next statement starts
            // fresh.
            if( statement != null )
                statement.close();
        } catch( SQLException e ) {
        } finally {
            statement = null;
        }      
        
    }

    /**
     * Close all prepared statements.
     */
    private void closePreparedStatements() throws SQLException {        
        // The cache is null until the first connect(), so disconnecting earlier skips this step.
        if( preparedStatements != null ) {
            
            Iterator statementIter = preparedStatements.values().iterator();
            PreparedStatement tempstatement;
            while( statementIter.hasNext() ){
                try 
                {
                    tempstatement = (PreparedStatement)statementIter.next();
                    tempstatement.close();
                } catch( SQLException e ) {
                }        
            }            
            // The cache is cleared so a reconnect never hands out statements that belong to the
            // closed connection.
            preparedStatements.clear();
        }        
        
    }

    /**
     * Disconnect connection.
     */
    public void disconnect() throws SQLException
    {

        // The status and listener are updated even when no connection was open.
        StatisticsLogger.setStatusVariable("DatabaseConnections", SharedLogger.getResource("EV_MDS_DISC_DB"));     
        listener.setConnected(false);
        closeStatement();        
        closePreparedStatements();
        if( connection != null )
        {            
            try{
                // Pending work is rolled back before closing. rollback() also turns autocommit
                // back on.
                if(connection.getAutoCommit()==false)
                    rollback();
            }catch( SQLException e ){                
            }

            try 
            {
                connection.close();
                
            } catch( SQLException e ) {
            }
            
            connection = null;            
        }
    }

    /**
     * Disconnect the connection and release resources.
     */
    public void destroy() throws ManagementException {

        try {
            disconnect();
        } catch( Exception e ){
            // Only the message is carried over into the ManagementException; the original
            // exception is not attached.
            throw new ManagementException( e.getMessage() );
        }
    }

    /**
     * Set if this connection is considered a member of the pool or not.
     * @param connected True for connected, false for disconnected
     */
    public void setConnected( boolean connected )
    {
        // This flag tracks pool membership only. It is independent of whether a database
        // connection is open.
        this.connected = connected;
    }

    /**
     * Check if this connection is considered a member of the pool or not.
     * @return True for connected, false for disconnected
     */
    public boolean isConnected()
    {
        return connected;
    }
    
    public boolean isClosed() throws SQLException{
        try{
            
            // With no connection yet, or after disconnect(), this reports closed.
            if( connection == null )
                return true;
            else
                return connection.isClosed();
            
        }catch( SQLException e ) {
            throw e;
        }
    }
    
    public void closeResultSet( ResultSet rs ) throws SQLException{
        
        if ( rs!=null ){
            // Remaining rows are read to the end before closing, so the cost grows with the rows
            // left unread.
            while (rs.next()){              
            }
            rs.close();
        }      
    }

}

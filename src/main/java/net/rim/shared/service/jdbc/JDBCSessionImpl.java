package net.rim.shared.service.jdbc;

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

import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.management.ManagementException;

/**
 * A Logical connection to the database.
 */
public class JDBCSessionImpl implements JDBCSession {
  /**
   * Holds one lazily opened connection. Every execute path opens it on first use, and any
   * SQLException tears the whole session down through close().
   */
  private Connection connection;
  private Statement statement;
  private Properties properties;
  private boolean pooled;
  private Hashtable preparedStatements;
  String url, userId, password;
  Properties connectionProperties;
  private static boolean printProduct = true;
  private JDBCService _service = null;

  JDBCSessionImpl( String dbURL, String dbUserId, String dbPassword ) {
    url = dbURL;
    userId = dbUserId;
    // A null password becomes "", so initConnection uses the user/password form whenever a user id
    // is given.
    password = ( dbPassword == null ) ? "" : dbPassword;
    connectionProperties = null;
  }

  JDBCSessionImpl( String dbURL, Properties dbProps ) {
    url = dbURL;
    userId = null;
    password = null;
    connectionProperties = dbProps;
  }

  public void setJDBCService( JDBCService service ) {
    _service = service;
  }

  /**
   * setJDBCService must be called first, because the last step calls _service.
   */
  void initConnection() throws SQLException {
    // Properties take precedence over credentials. With neither, the URL alone must carry the
    // login.
    if ( ( userId != null ) && ( password != null ) && ( connectionProperties == null ) ) {
      connection = DriverManager.getConnection( url , userId , password );
    } else if ( connectionProperties != null ) {
      connection = DriverManager.getConnection( url , connectionProperties );
    } else {
      connection = DriverManager.getConnection( url );
    }

    DatabaseMetaData dmd = connection.getMetaData();

    SharedLogger.log( 0, System.getProperty( "MDSType" ) + " " + SharedLogger.getResource( "EV_MDS_CONN_DB" ) );

    if ( printProduct ) {
      SharedLogger.log( 4 , SharedLogger.getResource( "JDBC_DATABASE_PRODUCT" ) + " " +
                        dmd.getDatabaseProductName() + " " + dmd.getDatabaseProductVersion() );
      SharedLogger.log( 4 , SharedLogger.getResource( "JDBC_DRIVER" ) + " " +
                        dmd.getDriverName() + " " + dmd.getDriverVersion() );
      SharedLogger.log( 4 , SharedLogger.getResource( "JDBC_URL" ) + " " + url );
    }

    // Starts an empty statement cache for the new connection, because cached PreparedStatements
    // belong to the connection that prepared them.
    preparedStatements = new Hashtable();
    // update to statistics registry
    StatisticsLogger.setStatusVariable( "DatabaseConnections", url );
    _service.setDBConnected( true );
  }

  /**
   * Initialize the dbConnectionObject
   *
   * @param props connection properties
   * @exception ManagementException
   *
   */
  public void init( Properties props ) throws ManagementException {
    properties = props;
  }

  /**
   * Updates the connection properties.
   *
   * @param props connection properties.
   * @exception ManagementException
   *
   */
  public void update( Properties props ) throws ManagementException {
    properties = props;
  }

  /**
   * Gets Connection Properties
   *
   */
  public Properties getProperties() {
    return properties;
  }

  /**
   * Begins Transaction
   *
   * @exception SQLException
   *
   */
  public synchronized void beginTransaction() throws SQLException {
    if ( connection == null ) {
      initConnection();
    }

    if ( connection != null ) {
      connection.setAutoCommit( false );
    }

  }

  /**
   * Commits Transaction
   *
   * @exception SQLException
   *
   */
  public synchronized void commitTransaction() throws SQLException {
    // Without a connection there is nothing to commit, so this returns silently instead of
    // failing.
    if ( connection == null ) {
      return;
    }

    connection.commit();

    // Restoring auto-commit ends the transaction. close() treats auto-commit being off as a
    // transaction still open.
    connection.setAutoCommit( true );
  }

  /**
   * Rolls back Transaction
   *
   * @exception SQLException
   *
   */
  public synchronized void rollbackTransaction() throws SQLException {
    if ( connection == null ) {
      return;
    }

    connection.rollback();

    connection.setAutoCommit( true );
  }

  public int executeUpdate( String statementString ) throws SQLException {
    int result;
    // Only one plain Statement is kept. Closing it also closes any ResultSet from an earlier call,
    // so callers must finish reading before executing again.
    flush();
    try {
      if ( connection == null ) {
        initConnection();
      }

      statement = connection.createStatement();

      if ( statement != null ) {
        result = statement.executeUpdate( statementString );
        SharedLogger.log( 5, Thread.currentThread().getName() +
                          ": executeUpdate : " + result + "(s) affected " );
        SharedLogger.log( 5 , "Total Memory:" + ( Runtime.getRuntime().totalMemory() / 1000 ) +
                          "kb" );
        SharedLogger.log( 5 , "Free Memory:" + ( Runtime.getRuntime().freeMemory() / 1000 ) + "kb" );
      } else {
        throw new SQLException( SharedLogger.getResource( "JDBC_CONN" ) );
      }
    } catch ( SQLException sqlEx ) {
      close();
      throw sqlEx;
    }
    return result;
  }

  /**
   * Executes a Query
   *
   * @param statementString the SQL statement
   * @return ResultSet the query results
   * @exception SQLException
   *
   */
  public ResultSet executeQuery( String statementString ) throws SQLException {
    flush();

    ResultSet resultSet = null;

    try {
      if ( connection == null ) {
        initConnection();
      }

      statement = connection.createStatement();

      if ( statement != null ) {
        resultSet = statement.executeQuery( statementString );
        SharedLogger.log( 5, Thread.currentThread().getName() + ": executeQuery" );
        SharedLogger.log( 5 , "Total Memory:" + ( Runtime.getRuntime().totalMemory() / 1000 ) +
                          "kb" );
        SharedLogger.log( 5 , "Free Memory:" + ( Runtime.getRuntime().freeMemory() / 1000 ) + "kb" );
      } else {
        throw new SQLException( SharedLogger.getResource( "JDBC_CONN" ) );
      }
    } catch ( SQLException sqlEx ) {
      // Errors while closing are ignored so the original query exception is the one rethrown.
      try {
        if ( resultSet != null ) {
          closeResultSet( resultSet );
        }
      } catch ( SQLException ex ) {}

      close();
      throw sqlEx;
    }
    return resultSet;
  }

  /**
   * Executes an update within a transaction
   *
   * @param ps prepared statement the SQL statement
   * @return the number of rows affected
   * @exception SQLException
   *
   */
  public int executeUpdate( PreparedStatement ps ) throws SQLException {

    int result = 0;

    try {
      beginTransaction();
      // Checked after beginTransaction, so a null statement still goes through rollback and close.
      if ( ps == null ) {
        throw new java.sql.SQLException( "PreparedStatement is null" );
      }
      result = ps.executeUpdate();
      commitTransaction();
    } catch ( SQLException sqlEx ) {
      try {
        rollbackTransaction();
      } catch ( SQLException ex ) {}
      close();
      throw sqlEx;
    }

    return result;
  }

  /**
   * Executes a Query
   *
   * @param ps prepared statement the SQL statement
   * @return ResultSet the query results
   * @exception SQLException
   *
   */
  public ResultSet executeQuery( PreparedStatement ps ) throws SQLException {
    // Not wrapped in a transaction. The statement should come from prepareStatement on this
    // session, since close() closes it.
    try {
      if ( ps == null ) {
        throw new java.sql.SQLException( "PreparedStatement is null" );
      }
      return ps.executeQuery();
    } catch ( SQLException sqlEx ) {
      close();
      throw sqlEx;
    }
  }

  /**
   * Prepares a Statement
   *
   * @param theStatement the statement to be prepared
   * @return PreparedStatement
   * @exception SQLException
   *
   */
  public PreparedStatement prepareStatement( String theStatement ) throws SQLException {
    PreparedStatement ps = null;
    try {
      if ( connection == null ) {
        initConnection();
      }

      // The cache is keyed by SQL text. The same string returns the same object with its
      // parameters cleared, so callers preparing identical SQL share one statement.
      if ( preparedStatements.containsKey( theStatement ) ) {
        ps = ( (PreparedStatement) preparedStatements.get( theStatement ) );
        ps.clearParameters();
      } else {
        ps = connection.prepareStatement( theStatement );
        preparedStatements.put( theStatement, ps );
      }
    } catch ( SQLException sqlEx ) {
      close();
      throw sqlEx;
    }
    return ps;
  }

  /**
   * Closes the current statement and sets it to null.
   *
   * @exception SQLException
   *
   */
  public void flush() throws SQLException {
    // Close errors are ignored, and statement is always reset to null.
    try {

      // Close normal statements
      if ( statement != null ) {
        statement.close();
      }
    }
    //except so we don't throw an SQLException woule result in connection pool dropping
    //this db connection
    catch ( SQLException sqlEx ) {}
    finally {
      statement = null;
    }
  }

  private void closePreparedStatements() throws SQLException {
    if ( preparedStatements != null ) {
      Iterator it = preparedStatements.values().iterator();
      while ( it.hasNext() ) {
        try {
          ( (PreparedStatement) it.next() ).close();
        }
        //except so we don't throw an SQLException that would result in connection pool dropping
        //this db connection
        catch ( SQLException sqlEx ) {}
      }
      preparedStatements.clear();
    }
  }

  /**
   * Closes database connection
   *
   * @exception SQLException
   */
  public void close() throws SQLException {
    // update to statistics registry
    StatisticsLogger.setStatusVariable( "DatabaseConnections", SharedLogger.getResource( "EV_MDS_DISC_DB" ) );
    // The service is marked disconnected before cleanup, even when no connection was open.
    _service.setDBConnected( false );

    flush();
    closePreparedStatements();

    if ( connection != null ) {
      try {
        // Auto-commit off means a transaction was left open. It is rolled back, never committed.
        if ( ! connection.getAutoCommit() ) {
          rollbackTransaction();
        }
      }
      //except so we don't throw an SQLException that would result in connection pool dropping
      //this db connection
      catch ( SQLException sqlEx ) {}

      try {
        connection.close();
      }
      //except so we don't throw an SQLException that would result in connection pool dropping
      //this db connection
      catch ( SQLException sqlEx ) {}
      // A null connection lets the next call reconnect.
      connection = null;
    }

  }

  /**
   * Releases resources held by this object
   *
   * @exception ManagementException
   */
  public void finalizeObject() throws ManagementException {
    try {
      close();
    } catch ( Exception e ) {
      throw new ManagementException( e.getMessage() );
    }
  }

  /**
   * Sets pool attribute
   */
  public void setPooled( boolean pool ) {
    pooled = pool;
  }

  /**
   * Inquires if pooled
   *
   * @return boolean
   */
  public boolean isPooled() {
    return pooled;
  }

  public boolean isClosed() throws SQLException {

    try {
      if ( connection == null ) {
        // A session that never connected, or that went through close(), reports closed.
        return true;
      } else {
        return connection.isClosed();
      }
    } catch ( SQLException sqlEx ) {
      throw sqlEx;
    }

  }

  public void closeResultSet( ResultSet resultSet ) throws SQLException {
    if ( resultSet != null ) {
      while ( resultSet.next() ) ;
      resultSet.close();
    }
  }
}

/*
 * Contract for a database session that the JDBC service hands out: it runs plain or prepared SQL,
 * groups work in transactions and can be closed. When the service hands a session out, it marks it
 * as pooled or not and links it to itself.
 */
package net.rim.shared.service.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.rim.shared.management.ManagedObject;

public interface JDBCSession extends ManagedObject {


    public void close() throws SQLException;
    
    public void flush() throws SQLException ;
	public void rollbackTransaction() throws SQLException;
	public void commitTransaction() throws SQLException;
	public void beginTransaction() throws SQLException;
	public int executeUpdate( final String sqlStmt ) throws SQLException;
	public ResultSet executeQuery( final String sqlStmt ) throws SQLException;	
    public int executeUpdate( final PreparedStatement preparedStmt ) throws SQLException;
    public ResultSet executeQuery( final PreparedStatement preparedStmt ) throws SQLException;		
	public PreparedStatement prepareStatement( final String sqlStmt ) throws SQLException;
	public void closeResultSet( ResultSet rs ) throws SQLException;
	/**
	 * The service sets this flag on each acquire, and releaseSession reads it to choose between
	 * returning the session to the pool and freeing the single shared session.
	 */
	public boolean isPooled();
	public void setPooled( boolean pooled);
	public boolean isClosed() throws SQLException;
	public void setJDBCService( JDBCService jdbcs );
	
}

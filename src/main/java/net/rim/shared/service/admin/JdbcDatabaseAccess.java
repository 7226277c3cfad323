package net.rim.shared.service.admin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.jdbc.JdbcService;
import net.rim.shared.service.jdbc.JdbcSession;
import net.rim.utility.TemplateFormatter;

/**
 * Base class giving admin back-ends access to the configuration database through the JDBC service.
 */
public abstract class JdbcDatabaseAccess implements AdminBackend
{
    /**
     * Text before the first '#' of the EV_MDS_DISC_DB resource. It is empty when the resource has
     * no '#' or starts with one. It is recorded as the DatabaseConnections status whenever a
     * connection error is logged.
     */
    protected static String databaseName;

    /**
     * String values are rendered by QuotedFormatter and Number values by PlainFormatter.
     */
    protected static final TemplateFormatter typeHandlers;

    /**
     * True only when Database.Driver names a driver other than sun.jdbc.odbc.JdbcOdbcDriver. An
     * unset property counts as that ODBC driver.
     */
    protected static final boolean usesNonOdbcDriver;

    private JdbcService jdbcService;

    static
    {
        String message = SharedLogger.getResource( "EV_MDS_DISC_DB" );
        int index = message.indexOf( '#' );
        if( index > 0 )
        {
            databaseName = message.substring( 0, index );
        }
        else
        {
            databaseName = "";
        }

        typeHandlers = new TemplateFormatter();
        typeHandlers.registerConverter( "java.lang.String", new QuotedFormatter() );
        typeHandlers.registerConverter( "java.lang.Number", new PlainFormatter() );

        // Check the configuration database property.
        usesNonOdbcDriver = !RimPublicProperties.getInstance().getProperty( "Database.Driver",
          "sun.jdbc.odbc.JdbcOdbcDriver" ).equals( "sun.jdbc.odbc.JdbcOdbcDriver" );
    }

    /**
     * Without the "db" feature, or when the broker fails to hand out the JDBC service, jdbcService
     * stays null. Then hasJdbcService returns false, getConnection throws, and closeResources does
     * nothing.
     */
    protected JdbcDatabaseAccess()
    {
        if( !Features.hasFeature( "db" ) )
        {
            return;
        }

        ServiceBroker broker = IPProxyServiceApplication.getServiceBroker();
        try
        {
            jdbcService = (JdbcService)broker.acquireService( "JDBC" );
        }
        catch( Exception e )
        {
        }
    }

    protected boolean hasJdbcService()
    {
        return jdbcService != null;
    }

    /**
     * Acquires a JdbcSession from the JDBC service. Throws a ServiceException2 if the service is unavailable or the
     * session cannot be acquired; returns null if the service hands out no session.
     * 
     * @throws ServiceException2
     */
    protected JdbcSession getConnection() throws ServiceException2
    {
        if( jdbcService == null )
        {
            throw new ServiceException2( SharedLogger.getResource( "EV_JDBC_DB_UNAVAILABLE" ) );
        }

        JdbcSession connection = null;
        try
        {
            connection = jdbcService.acquireSession();
        }
        catch( ObjectPoolException e )
        {
            SharedLogger.log( LogService.LEVEL_WARN, SharedLogger.getResource( "EV_JDBC_CONF_RETRIEVAL" ) );
            throw new ServiceException2( e.getMessage() );
        }

        // A null session is logged but still returned, so callers must check for null before using
        // it.
        if( connection == null ) // Did not get a connection.
        {
            SharedLogger.log( LogService.LEVEL_WARN, SharedLogger.getResource( "EV_JDBC_CONF_RETRIEVAL" ) );
        }

        return connection;
    }

    /**
     * This only commits the session's work. The session is not handed back to the service;
     * cleanupConnection or closeResources does that.
     */
    protected void releaseConnection( JdbcSession connection )
    {
        try
        {
            connection.commitWork();
        }
        catch( SQLException e )
        {
            // A failed commit is recorded and logged but not thrown, so a finally block calling
            // this cannot replace the exception already in flight.
            recordConnectionError( e );
        }
    }

    /**
     * Release the passed JdbcSession back to the JdbcService.
     * 
     * @param connection object to return to the JdbcService.
     */
    protected void cleanupConnection( JdbcSession connection )
    {
        closeResources( null, null, connection );
    }

    /**
     * Closes the statement, then the result set through the session, then returns the session to
     * the service. It returns before touching anything when the session or the service is null.
     * Close failures are swallowed so that the release step is still reached.
     */
    protected void closeResources( Statement statement, ResultSet resultSet, JdbcSession connection )
    {
        if( connection == null )
        {
            return;
        }

        if( jdbcService == null )
        {
            return;
        }

        if( statement != null )
        {
            try
            {
                statement.close();
            }
            catch( Exception e )
            {
                // Ignore.
            }
        }

        if( resultSet != null )
        {
            try
            {
                connection.closeResultSet( resultSet );
            }
            catch( Exception e )
            {
                // Ignore.
            }
        }

        try
        {
            jdbcService.releaseSession( connection );
        }
        catch( Throwable t )
        {
            // A failed release is recorded and logged but not thrown, so a finally block calling
            // this cannot replace the exception already in flight.
            recordConnectionError( t );
        }
    }

    /**
     * Always throws. When the exception has no message, its class name is used as the message, and
     * the original is kept as the cause.
     */
    protected void rethrowConnectionError( Throwable exception ) throws ServiceException
    {
        throw new ServiceException( recordConnectionError( exception ), exception );
    }

    /**
     * Records the connection failure in the statistics and logs it. Returns the message logged:
     * the exception's message, or its class name when it has none.
     */
    private static String recordConnectionError( Throwable exception )
    {
        StatisticsLogger.setStatusVariable( "DatabaseConnections", databaseName );

        String message = (exception.getMessage() == null) ? exception.getClass().getName() : exception.getMessage();
        SharedLogger.log( LogService.LEVEL_DEBUG, SharedLogger.getResource( "JDBC_CONN_ERR" ) + ": " + message );
        return message;
    }
}

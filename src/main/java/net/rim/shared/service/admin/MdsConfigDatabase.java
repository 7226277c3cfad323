/*
 * Reads this server's SIP connector settings and one SIP user's settings from database views,
 * storing each mapped, non-null column as a configuration property. It also writes the local host
 * names and the running version into the SIPConnector row picked by the bbsip.Id property. Each
 * database method acquires a JDBC session, runs one prepared statement and releases the session in
 * a finally block. The server load, run through checkConfiguration, sets machineNameMissing when
 * the row lacks a machine name, and loadProperties reads that flag to decide whether to write the
 * name back. The other AdminBackend methods do nothing or return null.
 */
package net.rim.shared.service.admin;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.Version;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.jdbc.JdbcSession;

public class MdsConfigDatabase extends JdbcDatabaseAccess
{
    /**
     * Filled with property key and column name pairs; loadServerConfiguration looks it up by
     * column name and uses the result as the property key.
     */
    private static BidirectionalMap serverColumnMap = new BidirectionalMap();

    /**
     * Same arrangement for the vSIPUserServer columns read by loadUserServerConfiguration.
     */
    private static BidirectionalMap userColumnMap = new BidirectionalMap();

    /**
     * Set when the connector row has no MachineName; loadProperties writes the host names back
     * only while it is true.
     */
    private boolean machineNameMissing = false;

    /**
     * Static, so all instances share it: only the first row read by the first load updates
     * AdminService2.mdsName and the SRP address.
     */
    private static boolean firstLoad = true;

    /**
     * Properties that may come from several rows, one row per SRP; their values are collected per
     * UID instead of overwriting a single property.
     */
    private static final HashSet multiValuedKeys = new HashSet();

    static
    {
        multiValuedKeys.add( "BESName" );
        multiValuedKeys.add( "BesID" );
        multiValuedKeys.add( "SRP.AuthenticationString" );
        multiValuedKeys.add( "SRP.InetAddress" );
        multiValuedKeys.add( "SRP.Port" );
        multiValuedKeys.add( "SRP.UID" );

        // Map MDS property keys to database column names.
        serverColumnMap.put( "BESName", "BESServerName" );
        serverColumnMap.put( "SRP.AuthenticationString", "SRPAuthentication" );
        serverColumnMap.put( "SRP.InetAddress", "SRPInetAddress" );
        serverColumnMap.put( "SRP.Port", "SRPPort" );
        serverColumnMap.put( "SRP.UID", "SRPuId" );
        serverColumnMap.put( "BesID", "BESId" );

        serverColumnMap.put( "bbsip.Id", "Id" );
        serverColumnMap.put( "bbsip.Version", "Version" );
        serverColumnMap.put( "bbsip.DisplayName", "DisplayName" );
        serverColumnMap.put( "bbsip.MachineName", "MachineName" );
        // Both bbsip.MachineName and CurrentHostName are paired with the MachineName column; the
        // host name fallback below applies only when the lookup yields CurrentHostName.
        serverColumnMap.put( "CurrentHostName", "MachineName" );
        serverColumnMap.put( "bbsip.HostName", "HostName" );
        serverColumnMap.put( "bbsip.pingtimeout", "PingTimeout" );
        serverColumnMap.put( "bbsip.pinginterval", "PingInterval" );
        serverColumnMap.put( "bbsip.listenport", "ListenPort" );
        serverColumnMap.put( "bbsip.datagrambuffersize", "BuffSize" );
        serverColumnMap.put( "bbsip.primsipservername", "PrimarySIPServerHostname" );
        serverColumnMap.put( "bbsip.primsipserverport", "PrimarySIPServerPort" );
        serverColumnMap.put( "bbsip.primsipservertranspot", "PrimarySIPServerTransport" );

        // ServerName is also the column that the server query filters on.
        serverColumnMap.put( "MDSName", "ServerName" );

        userColumnMap.put( "bbsip.vSipUSerServer.Id", "Id" );
        userColumnMap.put( "bbsip.vSipUSerServer.UserConfigId", "UserConfigId" );
        userColumnMap.put( "bbsip.vSipUSerServer.SIPUserGroupId", "SIPUserGroupId" );
        userColumnMap.put( "bbsip.vSipUSerServer.Extension", "Extension" );
        userColumnMap.put( "bbsip.vSipUSerServer.Password", "Password" );
        userColumnMap.put( "bbsip.vSipUSerServer.SIPAuthenticationUserID", "SIPAuthenticationUserID" );
        userColumnMap.put( "bbsip.vSipUSerServer.DisplayName", "DisplayName" );
        userColumnMap.put( "bbsip.vSipUSerServer.PSTN", "PSTN" );
        userColumnMap.put( "bbsip.vSipUSerServer.SIPServerType", "SIPServerType" );
        userColumnMap.put( "bbsip.vSipUSerServer.EmergencyNumber", "EmergencyNumber" );
        userColumnMap.put( "bbsip.vSipUSerServer.LocalRTPMediaPort", "LocalRTPMediaPort" );
        userColumnMap.put( "bbsip.vSipUSerServer.LocalSIPSignallyPort", "LocalSIPSignallyPort" );
        userColumnMap.put( "bbsip.vSipUSerServer.VoiceMailAddress", "VoiceMailAddress" );
        userColumnMap.put( "bbsip.vSipUSerServer.VoiceMailUserID", "VoiceMailUserID" );
        userColumnMap.put( "bbsip.vSipUSerServer.VoiceMailPassword", "VoiceMailPassword" );
        userColumnMap.put( "bbsip.vSipUSerServer.VoIPAllowed", "VoIPAllowed" );
        userColumnMap.put( "bbsip.vSipUSerServer.EntApprovedVoIPenabledESSID", "EntApprovedVoIPenabledESSID" );
        userColumnMap.put( "bbsip.vSipUSerServer.UserApprovedVoIPEnabledESSID", "UserApprovedVoIPEnabledESSID" );
        userColumnMap.put( "bbsip.vSipUSerServer.PrimarySIPServerHostName", "PrimarySIPServerHostName" );
        userColumnMap.put( "bbsip.vSipUSerServer.PrimarySIPServerIPAddress", "PrimarySIPServerIPAddress" );
        userColumnMap.put( "bbsip.vSipUSerServer.PrimarySIPServerPort", "PrimarySIPServerPort" );
        userColumnMap.put( "bbsip.vSipUSerServer.PrimarySIPServerTransport", "PrimarySIPServerTransport" );
        userColumnMap.put( "bbsip.vSipUSerServer.PrimarySIPRegistrationTimeout", "PrimarySIPRegistrationTimeout" );
        userColumnMap.put( "bbsip.vSipUSerServer.PrimarySIPRealm", "PrimarySIPRealm" );
        userColumnMap.put( "bbsip.vSipUSerServer.PrimarySIPDomainName", "PrimarySIPDomainName" );
    }

    MdsConfigDatabase()
    {
    }

    @Override
    public String[] getConfiguredServers( Properties server_properties )
    {
        // Returns null; this backend offers no server list.
        return null;
    }

    @Override
    public synchronized boolean checkConfiguration( MDSConfiguration config )
    {
        // A ServiceException2 from loading is reported as false instead of propagating.
        try
        {
            loadServerConfiguration( config );
        }
        catch( ServiceException2 e )
        {
            return false;
        }

        return true;
    }

    @Override
    public synchronized String describeConfiguration( MDSConfiguration config )
    {
        // Returns null; no description is built.
        return null;
    }

    @Override
    public void unloadMappings()
    {}

    /**
     * Update properties in the MDS based on those in the BES.
     * 
     * @param config The MDSConfiguration object to apply these settings in/to.
     */
    private void loadServerConfiguration( MDSConfiguration config ) throws ServiceException2
    {
        ResultSet resultSet = null;
        JdbcSession connection = null;
        PreparedStatement stmt = null;

        try
        {
            // Only rows whose ServerName equals the MDSName property are read, and each row's
            // mapped columns are applied in turn.
            String sql = "SELECT * from vSIPConnectorServer WHERE ServerName = ?";
            connection = getConnection();
            stmt = connection.prepareStatement( sql );
            stmt.setString( 1, config.getMDSProperty( "MDSName" ).getValue() );
            resultSet = connection.executeQueryPrepared( stmt );

            // SRP.UID is set to null before the rows are read, so the comma-separated list built
            // below holds only this load's UIDs.
            config.setPropertyValue( "SRP.UID", null, true );

            // Each row can describe a different SRP; single-valued properties are overwritten row
            // by row, so the last row's value wins.
            while( (resultSet != null) && resultSet.next() )
            {
                String key, value = null;
                ResultSetMetaData meta = resultSet.getMetaData();
                String mdsName = null;
                String uid = null;
                // Holds this row's multi-valued settings until the row's SRP.UID is known,
                // whatever order the columns come in.
                HashMap map = new HashMap();
                // JDBC columns are numbered from 1 to getColumnCount() inclusive.
                for( int i = 1; i <= meta.getColumnCount(); i++ )
                {
                    key = meta.getColumnName( i );
                    // A null result means the column has no property, so the column is skipped.
                    String vstr = (String)serverColumnMap.get( key );

                    if( vstr != null )
                    {
                        // Map the column name to the bes property name.
                        String bes_property = vstr;
                        try
                        {
                            // getString returns null for SQL NULL, and the branches below treat
                            // that as no value.
                            value = resultSet.getString( i );

                            // Single-valued keys are set directly; multi-valued ones are handled below.
                            if( !multiValuedKeys.contains( bes_property ) )
                            {
                                // A null MachineName is replaced by the local host name and
                                // flagged, so that loadProperties can store the name in the
                                // database later.
                                if( value == null && "CurrentHostName".equals( bes_property ) )
                                {
                                    machineNameMissing = true;
                                    config.setPropertyValue( bes_property, InetAddress.getLocalHost().getHostName() );
                                }
                                else if( value != null )
                                {
                                    // Kept for AdminService2.mdsName, which only the first loaded
                                    // row sets.
                                    if( "MDSName".equals( bes_property ) )
                                    {
                                        mdsName = value;
                                    }

                                    config.setPropertyValue( bes_property, value, true );

                                    // A failure in Integer.parseInt is not caught by the inner
                                    // catch, so a non-numeric value aborts the whole load through
                                    // the outer catch.
                                    if( "application.handler".equals( bes_property ) )
                                    {
                                        AdminService2.setLoggingFlags( config, Integer.parseInt( value ) );
                                    }

                                    if( "IPPP.Request.queuesize".equals( bes_property ) )
                                    {
                                        IPLayerRegistry.setRecvQueueLimit( Integer.parseInt( value ) );
                                    }
                                }
                            }

                            // Collect multi-valued settings per SRP UID.
                            if( multiValuedKeys.contains( bes_property ) )
                            {
                                if( "SRP.UID".equals( bes_property ) )
                                {
                                    // Save this for subsequent settings to create an MSRP.UID MDS parameter.
                                    uid = value;

                                    // Collect all known unique IDs.
                                    String previous = config.getPropertyValue( bes_property );
                                    // For example, two rows with UIDs 5 and 9 leave SRP.UID as
                                    // "5,9".
                                    config.setPropertyValue( bes_property, (previous == null) ? uid : previous + ","
                                      + uid, true );
                                }
                                else
                                {
                                    // We need to wait for the UID before we can construct the MDS key though so queue
                                    // for later.
                                    map.put( bes_property, value );
                                }
                            }
                        }
                        catch( MDSConfigurationException exception )
                        {
                            // A property that rejects its value is logged at debug level, and the
                            // next column is still processed.
                            SharedLogger.log( LogService.LEVEL_DEBUG, exception.getMessage() );
                        }
                    }
                }

                // Store the queued multi-SRP settings under MSRP.<uid>.<key>.
                for( String mapKey : (Set<String>)map.keySet() )
                {
                    String mapValue = (String)map.get( mapKey );

                    // Strips the prefix, so SRP.Port becomes Port; BESName and BesID keep their
                    // names.
                    if( mapKey.startsWith( "SRP." ) )
                    {
                        mapKey = mapKey.substring( 4 );
                    }

                    // With uid "9", SRP.Port is stored as MSRP.9.Port and BESName as
                    // MSRP.9.BESName; uid comes from this row only.
                    String msrp_key = "MSRP." + uid + "." + mapKey;
                    try
                    {
                        config.setPropertyValue( msrp_key, mapValue, true );
                    }
                    catch( MDSConfigurationException exception )
                    {
                        SharedLogger.log( LogService.LEVEL_DEBUG, exception.getMessage() );
                    }
                }

                // Runs for the first row only; firstLoad is cleared right after, so later rows and
                // later loads skip this block.
                if( firstLoad )
                {
                    AdminService2.mdsName = mdsName;

                    // Without a remote SRP and outside relay mode the SRP is reached locally.
                    if( (System.getProperty( "RemoteSRP" ) == null) && !MDSMode.isRELAY() )
                        config.setPropertyValue( "SRP.InetAddress", "127.0.0.1" );
                }

                firstLoad = false;
            }

        }
        catch( Exception exception )
        {
            // Any failure, including SQL and parse errors, is logged, recorded in the
            // DatabaseConnections status and rethrown as a ServiceException that carries the
            // message.
            rethrowConnectionError( exception );
        }
        finally
        {
            // Closes the statement and the result set and returns the session even when loading
            // failed; closeResources does nothing if no session was obtained.
            closeResources( stmt, resultSet, connection );
            resultSet = null;
            connection = null;
        }
    }

    /**
     * Loads the SIP user settings whose UserConfigID matches the bbsip.vSipUSerServer.UserConfigId
     * property, copying each mapped non-null column into the configuration; errors are rethrown as
     * in loadServerConfiguration.
     */
    public void loadUserServerConfiguration( MDSConfiguration config ) throws ServiceException2
    {
        ResultSet resultSet = null;
        JdbcSession connection = null;
        PreparedStatement stmt = null;

        try
        {
            String sql = "SELECT * from vSIPUserServer WHERE UserConfigID = ?";
            connection = getConnection();
            stmt = connection.prepareStatement( sql );
            ConfigItem id = config.getMDSProperty( "bbsip.vSipUSerServer.UserConfigId" );
            // When the property is absent the method logs and returns, and the finally block still
            // releases the session and the statement already acquired.
            if( id == null )
            {
                SharedLogger.log( LogService.LEVEL_WARN, "updateSIPUserServerConfiguration - BES USer ID is null" );
                return;
            }
            stmt.setString( 1, id.getValue() );
            resultSet = connection.executeQueryPrepared( stmt );
            while( (resultSet != null) && resultSet.next() )
            {
                String key, value = null;
                ResultSetMetaData meta = resultSet.getMetaData();

                for( int i = 1; i <= meta.getColumnCount(); i++ )
                {
                    key = meta.getColumnName( i );
                    String vstr = (String)userColumnMap.get( key );

                    if( vstr != null )
                    {
                        // Map the column name to the bes property name..
                        String bes_property = vstr;
                        value = resultSet.getString( i );

                        // A null column leaves any existing property value untouched.
                        if( value != null )
                            config.setPropertyValue( bes_property, value, true );
                    }
                    else
                    {
                        // Columns that have no property are only logged at debug level.
                        SharedLogger.log( LogService.LEVEL_DEBUG, "Unused Column name:" + key
                          + "in bbsip.vSipUSerServer property" );
                    }
                }
            }

        }
        catch( Exception exception )
        {
            rethrowConnectionError( exception );
        }
        finally
        {
            closeResources( stmt, resultSet, connection );
            resultSet = null;
            connection = null;
        }
    }

    /**
     * loadMappings and applyConfiguration do nothing; in this class, configuration is read only
     * through checkConfiguration and loadUserServerConfiguration.
     */
    @Override
    public void loadMappings()
    {}

    @Override
    public void applyConfiguration( MDSConfiguration config )
    {}

    @Override
    public List listRecordsFor( String id )
    {
        return null;
    }

    @Override
    public void loadProperties( Properties properties )
    {
        StringBuilder sbSql = new StringBuilder();

        // Both names fall back to localhost when the local host cannot be resolved.
        String hostName = "localhost";
        String hostNameCanonical = "localhost";
        try
        {
            hostName = InetAddress.getLocalHost().getHostName();
            hostNameCanonical = InetAddress.getLocalHost().getCanonicalHostName();
        }
        catch( UnknownHostException e )
        {
            SharedLogger.log( LogService.LEVEL_DEBUG, e.getMessage() );
        }

        // bbsip.Id picks the SIPConnector row, with -1 used when the property is missing.
        int id = RimPublicProperties.getInstance().getIntProperty( "bbsip.Id", -1 );

        // Writes only after loadServerConfiguration on this instance found no MachineName;
        // otherwise the method does nothing.
        if( machineNameMissing )
        {
            JdbcSession connection = null;
            PreparedStatement stmt = null;
            try
            {
                connection = getConnection();
                if( connection == null )
                {
                    SharedLogger.log( LogService.LEVEL_WARN, SharedLogger.getResource( "EV_JDBC_CONF_RETRIEVAL" ) );
                    return;
                }

                sbSql.setLength( 0 );
                sbSql.append( "UPDATE SIPConnector SET MachineName = ? , HostName = ? " );
                // The condition that MachineName is null keeps an already stored name from being
                // overwritten.
                sbSql.append( "WHERE SIPConnector.MachineName is null and Id = ?" );

                stmt = connection.prepareStatement( sbSql.toString() );
                stmt.setObject( 1, hostName, Types.VARCHAR );
                stmt.setObject( 2, hostNameCanonical, Types.VARCHAR );
                stmt.setObject( 3, Integer.valueOf( id ), Types.INTEGER );

                connection.executeUpdatePrepared( stmt );
            }
            catch( final Throwable tt )
            {
                // Failures are logged as warnings and not thrown, so the caller sees no exception.
                SharedLogger.log( LogService.LEVEL_WARN, SharedLogger.getResource( "EV_JDBC_CONF_UPDATE" ) + " " + tt );
            }
            finally
            {
                // No result set is passed; closeResources closes the statement and releases the
                // session.
                closeResources( stmt, null, connection );
                stmt = null;
                connection = null;
            }
        }
    }

    @Override
    public void syncMappings()
    {
        StringBuilder sbSql = new StringBuilder();
        JdbcSession connection = null;

        // The SIPConnector row to update is picked by bbsip.Id, with -1 used when the property is
        // missing.
        int id = RimPublicProperties.getInstance().getIntProperty( "bbsip.Id", -1 );
        PreparedStatement stmt = null;

        try
        {
            connection = getConnection();

            if( connection == null )
            {
                SharedLogger.log( LogService.LEVEL_WARN, SharedLogger.getResource( "EV_JDBC_CONF_RETRIEVAL" ) );
                return;
            }

            sbSql.setLength( 0 );
            sbSql.append( "UPDATE SIPConnector SET Version = ? " );
            sbSql.append( "WHERE Id = ?" );

            stmt = connection.prepareStatement( sbSql.toString() );
            // Records the running software version in that row.
            stmt.setObject( 1, Version.getVersionString(), Types.VARCHAR );
            stmt.setObject( 2, Integer.valueOf( id ), Types.INTEGER );

            connection.executeUpdatePrepared( stmt );
        }
        catch( final Throwable tt )
        {
            // Errors are logged as warnings and swallowed, as in loadProperties.
            SharedLogger.log( LogService.LEVEL_WARN, SharedLogger.getResource( "EV_JDBC_CONF_UPDATE" ) + " " + tt );
        }
        finally
        {
            closeResources( stmt, null, connection );
            stmt = null;
            connection = null;
        }
    }

    @Override
    public void clearState()
    {

    }

    /**
     * findMapping, getTable, getAllMappings and findMappingsFor all return null; this backend
     * keeps no mappings.
     */
    @Override
    public MappingRecord findMapping( String key )
    {
        return null;
    }

    @Override
    public Hashtable getTable()
    {
        return null;
    }

    @Override
    public Hashtable getAllMappings()
    {
        return null;
    }

    @Override
    public List findMappingsFor( String id )
    {
        return null;
    }

    /**
     * The device, service and blob operations from here on are empty or return null.
     */
    @Override
    public void syncDevices()
    {
    }

    public void refresh()
    {
    }

    @Override
    public void syncServices()
    {
    }

    @Override
    public List listAll()
    {
        return null;
    }

    @Override
    public byte[] readChunk( int offset, String id, int blobType )
    {
        return null;
    }

    @Override
    public byte[] loadBlob( String id )
    {
        return null;
    }

    @Override
    public void storeBlob( String id, byte[] blob )
    {
    }

    @Override
    public void flush()
    {
    }
}

/*
 * Stores and reads per-interval statistics rows in the MDSminuteStat table for one BES, and
 * answers aggregate queries over a time range. The constructor fills the shared columnMap, which
 * links display strings from StatisticsRegistry to table columns. getRecords, storeRecord and
 * buildSelectSql use that map to turn category-plus-index keys into column names. Every public
 * data method first calls ensureInitialized, which probes the table once, and then
 * getDbConnection, which lazily fills the static monitorDb and jdbcService fields. Rows are tagged
 * with a BES id, taken from the BesID property or looked up by server name in vMDSConfig on the
 * configuration database.
 */
package net.rim.ippp.monitor.stats;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.pool.ManagementException;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.ippp.admin.BiMap;
import net.rim.ippp.jdbc.ConnectionServiceFactory;
import net.rim.ippp.jdbc.DbConnection;
import net.rim.ippp.jdbc.JdbcService;
import net.rim.ippp.monitor.StatisticsRegistry;
import net.rim.shared.SharedLogger;
import net.rim.utility.JDBCTimestamp;

/**
 * A backfill strategy that keeps statistics records in the MDSminuteStat database table.
 */
public class DatabaseBackfillStrategy extends AbstractStatisticsConfig implements BackfillStrategy
{
    public static String monitorName = "Monitor.BackfillStatistics";

    /**
     * AGG_SUM, AGG_MIN, AGG_MAX and AGG_AVG are written into the SQL text as function names by
     * buildSelectSql; requests of type COUNT and TOTAL both become AGG_SUM.
     */
    public static final String AGG_SUM = "SUM";

    public static final String AGG_MIN = "MIN";

    public static final String AGG_MAX = "MAX";

    public static final String AGG_COUNT = "COUNT";

    public static final String AGG_AVG = "AVG";

    // The statistics database table
    private static final String TABLE_NAME = "MDSminuteStat";

    // a query to discover the number of rows in the table
    private static final String COUNT_QUERY = "SELECT COUNT(*) FROM " + TABLE_NAME;

    // The database where statistics logs are stored
    private static JdbcService monitorDb = null;

    // The database where the BESConfig server is stored
    private static JdbcService jdbcService = null;

    /**
     * Set from the Database_monitor.URL property the first time monitorDb is created, and stays
     * null when that property is absent.
     */
    private String monitorUrl = null;

    /**
     * Static, so the database probe in ensureInitialized runs once for the class rather than once
     * per instance.
     */
    private static boolean initialized = false;

    /**
     * Static and shared by every instance, and each constructor call replaces it with a freshly
     * filled map. Keys are display strings from StatisticsRegistry and values are MDSminuteStat
     * column names.
     */
    private static BiMap columnMap = new BiMap();


    /**
     * The Database.DBMS property must be present, because its value is compared with equals. This
     * sets enabled to true before any database check is made; ensureInitialized may later turn it
     * off.
     */
    public DatabaseBackfillStrategy( Properties properties )
    {
        this.properties = properties;
        columnMap = new BiMap();
        // Build a mapping of strings to column names
        StatisticsRegistry statsReg = StatisticsRegistry.getInstance();

        columnMap.put(
            statsReg.getStoredString( "MONITOR_JSPPAGE_AUTHORIZATIONEXCEPTION" ),
            "AuthorizationExceptions" );
        columnMap.put(
            statsReg.getStoredString( "MONITOR_JSPPAGE_AUTHORIZATIONFAILURE" ),
            "AuthorizationFailures" );
        columnMap.put(
            statsReg.getStoredString( "MONITOR_JSPPAGE_AUTHORIZATIONSUCCESS" ),
            "AuthorizationSuccesses" );
        columnMap.put(
            statsReg.getStoredString( "MONITOR_JSPPAGE_DEVICECONNECTIONS" ),
            "DeviceConnections" );
        columnMap.put(
            statsReg.getStoredString( "MONITOR_JSPPAGE_PUSHCONNECTIONS" ),
            "PushConnections" );
        columnMap.put(
            statsReg.getStoredString( "MONITOR_JSPPAGE_NUMPACKETSFROMPUSHCONNECTIONS" ),
            "NumPacketsFromPushConnections" );
        columnMap.put(
            statsReg.getStoredString( "MONITOR_JSPPAGE_MAXCONTENTSIZEOFPUSHCONNECTIONS" ),
            "MaxPacketSizePushConnections" );
        columnMap.put(
            statsReg
                .getStoredString( "MONITOR_JSPPAGE_TOTALCONTENTSIZEOFPUSHCONNECTIONS" ),
            "TotalPacketSizePushConnections" );
        columnMap.put(
            statsReg.getStoredString( "MONITOR_JSPPAGE_CONNECTIONFAILURE" ),
            "ConnectionFailures" );
        columnMap.put(
            statsReg.getStoredString( "MONITOR_JSPPAGE_CONNECTIONSUCCESS" ),
            "ConnectionSuccesses" );
        columnMap.put(
            statsReg.getStoredString( "MONITOR_JSPPAGE_CONNECTIONTRUNCATED" ),
            "ConnectionsTruncated" );

        // The two device-connection columns have different names on DB2, so the same display
        // strings map to different column names depending on the DBMS.
        String dbms = properties.getProperty( "Database.DBMS" );
        if ( dbms.equals( "DB2" ) )
        {
            columnMap.put(
                statsReg
                    .getStoredString( "MONITOR_JSPPAGE_TOTALCONTENTSIZEOFDEVICECONNECTIONS" ),
                "TotPacketSizeDeviceConnections" );
            columnMap.put(
                statsReg
                    .getStoredString( "MONITOR_JSPPAGE_NUMPACKETSFROMDEVICECONNECTIONS" ),
                "NumPacketsFromDeviceConnection" );
        }
        else
        {
            columnMap.put(
                statsReg
                    .getStoredString( "MONITOR_JSPPAGE_TOTALCONTENTSIZEOFDEVICECONNECTIONS" ),
                "TotalPacketSizeDeviceConnections" );
            columnMap.put(
                statsReg
                    .getStoredString( "MONITOR_JSPPAGE_NUMPACKETSFROMDEVICECONNECTIONS" ),
                "NumPacketsFromDeviceConnections" );
        }

        columnMap.put(
            statsReg
                .getStoredString( "MONITOR_JSPPAGE_MAXCONTENTSIZEOFDEVICECONNECTIONS" ),
            "MaxPacketSizeDeviceConnections" );

        columnMap.put(
            statsReg.getStoredString( "MONITOR_JSPPAGE_REFUSEDPACKETS" ),
            "RefusedPackets" );

        columnMap.put(
            statsReg.getStoredString( "MONITOR_JSPPAGE_INVALIDPACKETS" ),
            "InvalidPackets" );
        columnMap.put(
            statsReg
                .getStoredString( "MONITOR_JSPPAGE_DEVICEAUTHENTICATIONFAILURE" ),
            "DeviceAuthenticationFailures" );

        enabled = true;
    }


    /**
     * Returns the negated offset of the default time zone at the current moment, in milliseconds.
     * For a zone at UTC+2 the offset is 7200000, so the result is -7200000; getRecords subtracts
     * this value, which adds two hours to each stored TimeInterval.
     */
    public static long getUtcOffset()
    {
        long millis = Calendar.getInstance().getTimeInMillis();
        long offset = TimeZone.getDefault().getOffset( millis );
        return -offset;
    }


    /**
     * Probes the statistics table with a COUNT query and throws StoreException when no connection
     * is available or the query fails; the count itself is never read.
     */
    private void checkDatabase() throws StoreException
    {
        JdbcService jdbc = null;
        DbConnection conn = null;
        ResultSet results = null;

        try
        {
            jdbc = getDbConnection();
            // A null service means the db feature is missing, and that counts as an unavailable
            // database.
            if ( jdbc == null )
            {
                throw new StoreException( SharedLogger.getResource( "MONITOR_SERVICE_NO_DB_CONN" ) );
            }
            conn = jdbc.acquireSession();

            results = conn.executeQuery( conn.prepareStatement( COUNT_QUERY ) );
        }
        catch ( SQLException ex )
        {
            throw new StoreException( SharedLogger
                .getResource( "MONITOR_FAILED_INITIALIZE_DB_STRATEGY" )
                + ": " + ex.toString() );
        }
        catch ( PushServiceException ex )
        {
            throw new StoreException( SharedLogger
                .getResource( "MONITOR_FAILED_INITIALIZE_DB_STRATEGY" )
                + ": " + ex.toString() );
        }
        catch ( ManagementException ex )
        {
            throw new StoreException( SharedLogger
                .getResource( "MONITOR_FAILED_INITIALIZE_DB_STRATEGY" )
                + ": " + ex.toString() );
        }
        finally
        {
            // Cleanup runs only when a service was obtained. A failure to close the result set is
            // ignored so that the session is still released.
            if ( jdbc != null )
            {
                try
                {
                    conn.closeResultSet( results );
                }
                catch ( Exception e )
                {}
                try
                {
                    jdbc.releaseSession( conn );
                }
                catch ( ManagementException e )
                {
                    SharedLogger.log( 4, SharedLogger
                        .getResource( "FAILED_RELEASE_JDBC_SESSION" )
                        + " : "
                        + this.toString()
                        + " - " + e.toString() );
                }
            }
        }

    }


    /**
     * Runs checkDatabase at most once for the class. A failed probe sets enabled to false, which
     * makes isAvailable false and makes the data methods throw StoreException.
     */
    private void ensureInitialized()
    {
        if ( !initialized )
        {
            try
            {
                checkDatabase();
                enabled = true;
            }
            catch ( StoreException ex )
            {
                // Looks like the database is not available. Best turn off the
                // backfill strategy.
                enabled = false;
            }
            // Set whether or not the probe succeeded, so a failed database is not probed again.
            initialized = true;
        }

    }


    /**
     * Synchronized because it lazily fills the static jdbcService and monitorDb fields. Callers
     * mostly ignore the return value and read monitorDb directly. Returns null without the db
     * feature, and wraps any failure in a PushServiceException.
     */
    public synchronized JdbcService getDbConnection() throws PushServiceException
    {
        try
        {
            /** If we don't have the optional database feature then just go away */
            if ( !Features.hasFeature( "db" ) )
            {
                return null;
            }

            // Get jdbcservice from service broker if we don't have
            // Have it already.
            if ( jdbcService == null )
            {
                // jdbcService is the configuration database used by lookupBesId; it is acquired
                // once and then reused.
                jdbcService = (JdbcService) IPProxyServiceApplication.getServiceBroker().acquireService(
                    "JDBC" );

            }
            if ( monitorDb == null )
            {

                RimPublicProperties rpp = RimPublicProperties.getInstance();
                monitorUrl = rpp.getProperty( "Database_monitor.URL" );
                // Without a separate monitor URL, statistics go to the same JDBC service as the
                // configuration data.
                if ( monitorUrl == null )
                    monitorDb = (JdbcService) IPProxyServiceApplication.getServiceBroker()
                        .acquireService( "JDBC" );
                else
                {
                    // Since a url is specified, create another database connection
                    // pool
                    Properties p = new Properties( properties );

                    // p falls back to the instance properties for every key it does not set
                    // itself, so only the URL and the test SQL are overridden here.
                    p.setProperty( "Database.URL", monitorUrl );
                    p.setProperty(
                        "Database.ConnectionTestSQL",
                        rpp.getProperty( "Database_monitor.ConnectionTestSQL", "" ) );

                    String monitorUserid = rpp.getProperty( "Database_monitor.UserID" );
                    if ( monitorUserid != null )
                    {
                        // The user ID and password are written into the instance properties, which
                        // p reads through as defaults, so the new pool sees them.
                        properties.setProperty( "Database.UserID", monitorUserid );
                    }
                    String monitorPassword = rpp.getProperty( "Database_monitor.Password" );
                    if ( monitorPassword != null )
                    {
                        properties.setProperty( "Database.Password", monitorPassword );
                    }
                    monitorDb = (JdbcService) new ConnectionServiceFactory( p ).create();
                    // The new pool is initialized before it is handed out
                    monitorDb.initialize();
                }
            }

            return monitorDb;

        }
        catch ( Exception e )
        {
            throw new PushServiceException( SharedLogger
                .getResource( "MONITOR_SERVICE_ACQUIREJDBCCONN_EXCEPTION" )
                + ": " + e.toString() );
        }
    }


    /** Obtain some statistics records from the database */
    public List getRecords( Collection cat, long since, long till ) throws StoreException
    {
        // The availability check comes after ensureInitialized so that the first call triggers the
        // database probe.
        ensureInitialized();
        if ( !isAvailable() )
        {
            throw new StoreException( SharedLogger.getResource( "MONITOR_DB_STRATEGY_NOT_AVAILABLE" ) );
        }
        StringBuffer columns = new StringBuffer();
        // For each Statistic, every index is appended to its category string to form a columnMap
        // key; for example, category "C" and index 2 give "C2". Only keys that have a mapped
        // column add ",column" to the select list, so unmapped indices are skipped.
        for ( Iterator iter = cat.iterator(); iter.hasNext(); )
        {
            Statistic stat = (Statistic) iter.next();
            int[] indices = stat.getIndices();

            // Build a list of database columns to retrieve
            for ( int i = 0; i < indices.length; i++ )
            {
                String colName = (String) columnMap.get( stat.category + indices[i] );
                if ( colName != null )
                {
                    columns.append( "," + colName );
                }
            }

        }
        DbConnection conn = null;
        List recs = new ArrayList();
        ResultSet results = null;
        try
        {
            // The BES id is written into the SQL text, while the time bounds are bound parameters.
            // This gives a half-open range: since is included and till is excluded.
            String query = "SELECT " + "TimeInterval" + columns.toString() + " FROM " + TABLE_NAME
                + " WHERE BESid=" + getBesId() + " AND TimeInterval >= ?" + " AND TimeInterval < ?";
            // Called for its side effect of setting monitorDb; if monitorDb stays null, the method
            // returns an empty list.
            getDbConnection();
            if ( monitorDb != null )
            {
                conn = monitorDb.acquireSession();
                PreparedStatement statement = conn.prepareStatement( query );
                statement.setTimestamp( 1, JDBCTimestamp.toTimestamp( since, false ) );
                statement.setTimestamp( 2, JDBCTimestamp.toTimestamp( till, false ) );
                results = conn.executeQuery( statement );

                // Determine the columns being returned.
                ResultSetMetaData meta = results.getMetaData();
                List columnList = new ArrayList();
                for ( int i = 1; i <= meta.getColumnCount(); i++ )
                {
                    String name = meta.getColumnName( i );
                    if ( columnMap.containsKey( name ) )
                    {
                        columnList.add( name );
                    }
                }
                // Convert them to a string array
                String[] colnames = (String[]) columnList.toArray( new String[1] );

                int count = 0;
                List statList = null;
                List recVector = null;
                Map curCat = null;
                long hour = 0;
                int currity = 0;
                while ( results.next() )
                {
                    count++;

                    // Stored times are shifted by the local zone offset from getUtcOffset before
                    // they become the record timestamp.
                    long nexity = results.getTimestamp( "TimeInterval" ).getTime()
                        - getUtcOffset();

                    // Build a StatisticsRecord to represent the returned data
                    StatisticsRecord sr = new StatisticsRecord( nexity );
                    // Every record shares the caller's collection as its sources.
                    sr.setSources( cat );
                    for ( int i = 0; i < colnames.length; i++ )
                    {
                        String name = colnames[i];
                        // The column name is looked up in columnMap and the value is stored under
                        // the name it returns; columns with no entry are left out of the record.
                        name = (String) columnMap.get( name );
                        if ( name != null )
                        {
                            int value = results.getInt( colnames[i] );
                            sr.setValue( name, new Integer( value ) );
                        }

                    }
                    recs.add( sr );
                }

            }
        }
        catch ( Exception e )
        {
            // Any SQL, connection or mapping failure surfaces as a StoreException that wraps the
            // cause.
            throw new StoreException( e );
        }
        finally
        {
            // Closing the result set and releasing the session are guarded separately, so a
            // failure in one does not skip the other.
            try
            {
                conn.closeResultSet( results );
                results = null;
            }
            catch ( Exception e )
            {}
            try
            {
                if ( monitorDb != null )
                {
                    monitorDb.releaseSession( conn );
                }
            }
            catch ( Exception e )
            {
                System.out.println( e );
            }
            if ( results != null )
                try
                {
                    results.close();
                }
                catch ( SQLException e )
                {}
        }
        return recs;
    }


    /**
     * categories, subcats and aggs are parallel arrays indexed together, so subcats and aggs must
     * be at least as long as categories. Each entry runs its own query on one shared session.
     * Position i of the result holds that entry's aggregate as an Integer, null when the query
     * returns no row, or 0 when buildSelectSql cannot build a query.
     */
    public List getAggregates( String[] categories, int[] subcats, String[] aggs, long start, long end )
        throws StoreException
    {
        ensureInitialized();
        if ( !isAvailable() )
        {
            throw new StoreException( SharedLogger.getResource( "MONITOR_DB_STRATEGY_NOT_AVAILABLE" ) );
        }
        List result = new ArrayList( categories.length );
        DbConnection jdbc = null;
        ResultSet results = null;
        try
        {
            // Unlike in getRecords, a missing monitor database is an error here.
            getDbConnection();
            if ( monitorDb == null )
            {
                throw new StoreException( SharedLogger.getResource( "MONITOR_SERVICE_NO_DB_CONN" ) );
            }
            jdbc = monitorDb.acquireSession();
            // Resolved once before the loop, because resolving it may itself query the
            // configuration database.
            int besId = getBesId();
            for ( int i = 0; i < categories.length; i++ )
            {
                String query = buildSelectSql( besId, categories[i], subcats[i], aggs[i], start,
                    end );
                if ( query != null )
                {
                    PreparedStatement statement = jdbc.prepareStatement( query );
                    statement.setTimestamp( 1, JDBCTimestamp.toTimestamp( start, false ) );
                    statement.setTimestamp( 2, JDBCTimestamp.toTimestamp( end, false ) );
                    results = jdbc.executeQuery( statement );
                    if ( results.next() )
                    {
                        // An aggregate over no matching rows is SQL NULL, which getInt reads as 0.
                        result.add( i, new Integer( results.getInt( 1 ) ) );
                    }
                    else
                        result.add( i, null );
                    try
                    {
                        // The result set is closed on each iteration, so only the most recent one
                        // can still be open when the finally block runs.
                        jdbc.closeResultSet( results );
                        results = null;
                    }
                    catch ( Exception e )
                    {}
                }
                else
                    result.add( i, new Integer( 0 ) );
            }
        }
        catch ( SQLException ex )
        {
            throw new StoreException( ex );
        }
        catch ( PushServiceException ex )
        {
            throw new StoreException( ex );
        }
        catch ( ManagementException ex )
        {
            throw new StoreException( ex );
        }
        finally
        {
            try
            {
                jdbc.closeResultSet( results );
                results = null;
            }
            catch ( Exception e )
            {}
            if ( monitorDb != null )
            {
                try
                {
                    monitorDb.releaseSession( jdbc );
                }
                catch ( Exception e )
                {
                    System.out.println( e );
                }
            }
            if ( results != null )
                try
                {
                    results.close();
                }
                catch ( SQLException e )
                {}
        }
        return result;
    }


    /**
     * Store a set of data on the database.
     * 
     * @param rec
     *            A StstisticsRecord reference
     * @exception StoreException
     *                if the record cannot be stored
     */

    public void storeRecord( StatisticsRecord rec ) throws StoreException
    {
        // Sometimes all the records are zero, don't store any
        // zeros on the database server
        if ( rec.allValuesZero() )
        {
            // allValuesZero treats any value that is not above zero as zero, so records holding
            // only zero or negative values are dropped too. This return happens before
            // ensureInitialized, so such records never touch the database, even when the strategy
            // is unavailable.
            return;
        }

        ensureInitialized();
        if ( !isAvailable() )
        {
            throw new StoreException( SharedLogger.getResource( "MONITOR_DB_STRATEGY_NOT_AVAILABLE" ) );
        }

        // A record with no sources has no columns to write, so nothing is inserted.
        if ( rec.getSources().size() == 0 )
            return;

        String query = null;
        StringBuffer columns = new StringBuffer();
        StringBuffer values = new StringBuffer();
        List data = new ArrayList();
        // Build an Object array of the data to be written
        for ( Iterator iter = rec.getSources().iterator(); iter.hasNext(); )
        {
            // Each mapped category-plus-index key adds a column, a ? placeholder and a value, all
            // in the same order. getIndexedValue returns 0 for a missing value, so an unset
            // statistic is stored as 0.
            Statistic cat = (Statistic) iter.next();
            int[] indices = cat.getIndices();
            for ( int i = 0; i < indices.length; i++ )
            {
                String colName = (String) columnMap.get( cat.category + indices[i] );
                if ( colName != null )
                {
                    columns.append( "," + colName );
                    values.append( ",?" );
                    data.add( rec.getIndexedValue( cat.category, indices[i] ) );
                }
            }

        }
        DbConnection conn = null;
        try
        {
            // For example, with BES id 7 and two mapped columns ColA and ColB, the statement is
            // INSERT INTO MDSminuteStat (TimeInterval,BESid,ColA,ColB) VALUES (?,7,?,?).
            query = "INSERT INTO " + TABLE_NAME + " (TimeInterval,BESid" + columns.toString()
                + ") VALUES (?," + getBesId() + values.toString() + ")";
            getDbConnection();
            if ( monitorDb != null )
            {
                conn = monitorDb.acquireSession();
                PreparedStatement statement = conn.prepareStatement( query );
                statement.setTimestamp( 1, JDBCTimestamp.toTimestamp( rec.getTimestamp(), false ) );
                // Parameter 1 is the timestamp, so data entries are bound from position 2 onward;
                // each value is truncated to an int by intValue.
                for ( int i = 0; i < data.size(); i++ )

                    statement.setInt( i + 2, ((Number) data.get( i )).intValue() );
                // Nothing is written when monitorDb is null.
                conn.executeUpdate( statement );
            }
        }
        catch ( Exception e )
        {
            throw new StoreException( e );
        }
        finally
        {
            try
            {
                if ( monitorDb != null )
                    monitorDb.releaseSession( conn );
            }
            catch ( Exception e )
            {}
        }
    }


    /** Remove any data previous to this date */
    public int purgeBefore( String accumulator, Date date ) throws StoreException
    {
        // The first argument is treated as a BES server name and resolved through lookupBesId; an
        // unknown name gives id 0. The cut-off is inclusive, so rows whose TimeInterval equals the
        // date are also deleted. Returns the row count from executeUpdate, or 0 when there is no
        // monitor database.
        String query = null;
        DbConnection conn = null;
        int returnval = 0;
        ensureInitialized();
        if ( !isAvailable() )
        {
            throw new StoreException( SharedLogger.getResource( "MONITOR_DB_STRATEGY_NOT_AVAILABLE" ) );
        }
        try
        {

            int besId = lookupBesId( accumulator );
            query = "DELETE FROM " + TABLE_NAME + " WHERE TimeInterval <= ?" + " AND BESid = "
                + besId;
            getDbConnection();
            if ( monitorDb != null )
            {
                conn = monitorDb.acquireSession();
                PreparedStatement statement = conn.prepareStatement( query );
                statement.setTimestamp( 1, JDBCTimestamp.toTimestamp( date.getTime(), false ) );

                returnval = conn.executeUpdate( statement );
            }
        }
        catch ( Exception e )
        {
            throw new StoreException( e );
        }
        finally
        {
            try
            {
                if ( monitorDb != null )
                    monitorDb.releaseSession( conn );
            }
            catch ( Exception e )
            {}
        }
        return returnval;
    }


    /**
     * Reflects enabled, which the constructor sets to true and which ensureInitialized may set to
     * false.
     */
    public boolean isAvailable()
    {
        return enabled;
    }


    /**
     * Uses the BesID property when it parses as an integer. Otherwise, including when the property
     * is absent, the id is looked up by BESName. A successful lookup stores the id back into
     * BesID, so later calls skip the query.
     */
    private int getBesId() throws PushServiceException, ManagementException, SQLException
    {
        String id = properties.getProperty( "BesID", "" );
        try
        {
            return Integer.parseInt( id );
        }
        catch ( NumberFormatException e )
        {}
        id = properties.getProperty( "BESName", "" );
        return lookupBesId( id );

    }


    /**
     * Queries vMDSConfig on the configuration service jdbcService, not on the monitor database.
     * getDbConnection is called first so that jdbcService is filled in. When jdbcService stays
     * null or no row matches, the result is 0 and BesID is left unchanged.
     */
    private int lookupBesId( String besName ) throws PushServiceException, ManagementException,
        SQLException
    {
        DbConnection conn = null;
        ResultSet results = null;
        getDbConnection();
        try
        {
            if ( jdbcService != null )
            {
                conn = jdbcService.acquireSession();
                PreparedStatement statement = conn.prepareStatement( "SELECT BESid FROM vMDSConfig"
                    + " WHERE BESServerName=?" );
                statement.setString( 1, besName );
                results = conn.executeQuery( statement );
                int retval = 0;
                if ( results.next() )
                {
                    retval = results.getInt( 1 );
                    // Stash this back in the Properties, we don't want to look
                    // it up again.
                    properties.setProperty( "BesID", String.valueOf( retval ) );
                }
                return retval;
            }
        }
        finally
        {
            try
            {
                conn.closeResultSet( results );
                results = null;
            }
            catch ( Exception e )
            {}
            try
            {
                if ( jdbcService != null )
                    jdbcService.releaseSession( conn );
            }
            catch ( ManagementException e )
            {}
        }
        return 0;
    }


    /** Builds the aggregate query for one category and subcategory */
    private String buildSelectSql( int besId, String category, int subcategory, String aggregateType,
                                   long start, long end )
    {
        // Returns null when the category or aggregate type is null, when the needed column is not
        // in columnMap, or when the type is not AVERAGE, MAX, MIN, COUNT or TOTAL; getAggregates
        // then reports 0 without running a query.
        if ( category == null || aggregateType == null )
        {
            return null;
        }
        StringBuffer columns = new StringBuffer();
        columns.append( "SELECT " );
        StringBuffer rest = new StringBuffer();
        rest.append( " FROM " + TABLE_NAME + " WHERE BESid=" + besId + " AND TimeInterval >= ?"
            + " AND TimeInterval < ?" );

        // For example, category "C" with subcategory 6, where C2 maps to ColA and C3 maps to ColB,
        // yields SELECT SUM(ColA) /SUM(ColB) followed by the shared FROM and WHERE text.
        if ( aggregateType.equals( "AVERAGE" ) )
        {
            // subcategory 6 averages subcategory 2 over subcategory 3
            if ( subcategory == 6 )
            {
                String usedCol = (String) columnMap.get( category + 2 );
                String totalCol = (String) columnMap.get( category + 3 );
                if ( usedCol == null || totalCol == null )
                {
                    return null;
                }
                columns.append( AGG_SUM + "(" + usedCol + ") /" + AGG_SUM + "(" + totalCol + ")" );

            }
            else
            {
                String colname = (String) columnMap.get( category + subcategory );
                if ( colname == null )
                {
                    return null;
                }
                columns.append( AGG_AVG + "(" + colname + ")" );
            }
        }
        else
        {
            String colname = (String) columnMap.get( category + subcategory );
            if ( colname == null )
            {
                return null;
            }

            // For example, besId 7, type MAX and a column ColA give SELECT MAX(ColA) FROM
            // MDSminuteStat WHERE BESid=7 AND TimeInterval >= ? AND TimeInterval < ?, and the
            // caller binds both bounds.
            if ( aggregateType.equals( "MAX" ) )
            {
                columns.append( AGG_MAX + "(" + colname + ")" );
            }
            else if ( aggregateType.equals( "MIN" ) )
            {
                columns.append( AGG_MIN + "(" + colname + ")" );
            }
            else if ( aggregateType.equals( "COUNT" ) )
            {
                // COUNT is computed as the sum of the stored values
                columns.append( AGG_SUM + "(" + colname + ")" );
            }
            else if ( aggregateType.equals( "TOTAL" ) )
            {
                columns.append( AGG_SUM + "(" + colname + ")" );
            }
            else
                // Some sort of aggregate we don't understand
                return null;
        }
        // The FROM and WHERE text shared by every branch is appended last, so its two placeholders
        // are the only parameters in the query.
        columns.append( rest );
        return columns.toString();

    }

}

/*
 * Stores and queries per-minute monitor statistics in one database table, with one row per time
 * interval and MdsID and one column per mapped statistic. The constructor fills a column map that
 * all instances share, keyed by registry statistic keys. Each public operation calls
 * ensureInitialized to probe the table once, checks availability, fetches the shared JDBC service
 * through acquireDbService and releases the session in finally. store inserts rows, selectRecords
 * rebuilds StatRecord objects from rows, computeStatistics runs one aggregate query per requested
 * statistic using buildSelectSql, and purgeBefore deletes old rows.
 */
package net.rim.shared.service.monitor.file;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.BidirectionalMap;
import net.rim.shared.service.jdbc.JdbcService;
import net.rim.shared.service.jdbc.JdbcSession;
import net.rim.shared.service.jdbc.JdbcSessionFactory;
import net.rim.shared.service.monitor.StatisticsRegistry;
import net.rim.utility.JDBCTimestamp;
import net.rim.utility.monitor.MonitorException;

/**
 * Statistics strategy that stores and queries per-minute statistics records
 * in the database.
 */
class DbStatisticsStrategy extends MonitorStrategyBase implements MonitorStrategy
{

    /**
     * Public and not final, so any code can reassign this name.
     */
    public static String backfillStatisticsName = "Monitor.BackfillStatistics";

    /**
     * SQL aggregate keywords that buildSelectSql places in front of a parenthesised column name.
     */
    public static final String sumAggregate ="SUM";

    public static final String minAggregate ="MIN";

    public static final String maxAggregate ="MAX";

    public static final String countAggregate ="COUNT";

    public static final String avgAggregate ="AVG";

    /**
     * Every statement here reads or writes this single table, always filtered or tagged by MdsID.
     */
    private static final String statTableName = "MDSminuteStat";

    /**
     * Used only by initializeDb as a probe that the table exists and can be queried; the count
     * itself is never read.
     */
    private static final String countTableSql = "SELECT COUNT(*) FROM " + statTableName; /*NON-NLS*/

    /**
     * Static, so the service is created once and then shared by every instance; acquireDbService
     * fills it lazily.
     */
    private static JdbcService dbService = null;
    private static JdbcService jdbcBroker = null;
    private String dbUrl = null;

    /**
     * Static, so only the first call to ensureInitialized in any instance probes the database.
     */
    private static boolean initAttempted = false;

    /**
     * Static and replaced in each constructor, so the most recently built instance defines the
     * mapping for all of them. It maps registry statistic keys to table column names, and lookups
     * in this class are done by descriptor name joined to a statistic id.
     */
    private static BidirectionalMap columnMap = new BidirectionalMap();

    /**
     * Creates a new DbStatisticsStrategy.
     */
    DbStatisticsStrategy( Properties p )
    {
        // Later code reads Database.DBMS and MdsID from these properties, and acquireDbService
        // uses them as defaults for a separate monitor connection.
        properties = p;

        // Lookup keys come from StatisticsRegistry.lookupValueByName; a key that is never put here
        // simply produces no column in store or selectRecords.
        columnMap = new BidirectionalMap();

        StatisticsRegistry sreg = StatisticsRegistry.getInstance();
        columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_AUTHORIZATIONEXCEPTION" ), "AuthorizationExceptions" ); /*NON-NLS*/
        columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_AUTHORIZATIONFAILURE" ), "AuthorizationFailures" ); /*NON-NLS*/
        columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_AUTHORIZATIONSUCCESS" ), "AuthorizationSuccesses" ); /*NON-NLS*/
        columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_DEVICECONNECTIONS" ), "DeviceConnections" ); /*NON-NLS*/
        columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_PUSHCONNECTIONS" ), "PushConnections" ); /*NON-NLS*/
        columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_NUMPACKETSFROMPUSHCONNECTIONS" ), "NumPacketsFromPushConnections" ); /*NON-NLS*/
        columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_MAXCONTENTSIZEOFPUSHCONNECTIONS" ), "MaxPacketSizePushConnections" ); /*NON-NLS*/
        columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_TOTALCONTENTSIZEOFPUSHCONNECTIONS" ), "TotalPacketSizePushConnections" ); /*NON-NLS*/
        columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_CONNECTIONFAILURE" ), "ConnectionFailures" ); /*NON-NLS*/
        columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_CONNECTIONSUCCESS" ), "ConnectionSuccesses" ); /*NON-NLS*/
        columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_CONNECTIONTRUNCATED" ), "ConnectionsTruncated" ); /*NON-NLS*/
        //DB2 uses different column names for these two statistics
        if( properties.getProperty( "Database.DBMS" ).equals( "DB2" ) ) /*NON-NLS*/
        {
            columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_TOTALCONTENTSIZEOFDEVICECONNECTIONS" ), "TotPacketSizeDeviceConnections" ); /*NON-NLS*/
            columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_NUMPACKETSFROMDEVICECONNECTIONS" ), "NumPacketsFromDeviceConnection" ); /*NON-NLS*/
        }
        else
        {
            columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_TOTALCONTENTSIZEOFDEVICECONNECTIONS" ), "TotalPacketSizeDeviceConnections" ); /*NON-NLS*/
            columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_NUMPACKETSFROMDEVICECONNECTIONS" ), "NumPacketsFromDeviceConnections" ); /*NON-NLS*/
        }
        columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_MAXCONTENTSIZEOFDEVICECONNECTIONS" ), "MaxPacketSizeDeviceConnections" ); /*NON-NLS*/
        columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_REFUSEDPACKETS" ), "RefusedPackets" ); /*NON-NLS*/
        columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_INVALIDPACKETS" ), "InvalidPackets" ); /*NON-NLS*/
        columnMap.put( sreg.lookupValueByName( "MONITOR_JSPPAGE_DEVICEAUTHENTICATIONFAILURE" ), "DeviceAuthenticationFailures" ); /*NON-NLS*/

        // The strategy reports itself available before any database check; ensureInitialized may
        // later clear this flag.
        available = true;
    }

    /**
     * Example: with the default zone at UTC+2 this returns -7,200,000, so subtracting it in
     * selectRecords adds two hours. The offset is taken for the current time, not for the row's
     * time. Rows from the other side of a daylight-saving change are therefore shifted by the
     * current offset.
     */
    static long getLocalOffsetMillis()
    {
        //negated offset of the default time zone from UTC at the current time
        long now = Calendar.getInstance().getTimeInMillis();
        int offset = -TimeZone.getDefault().getOffset( now );
        return offset;
    }

    /**
     * Confirms the statistics table can be queried by running the count statement and discarding
     * the result. Any SQL, service or pool failure becomes a MonitorException, which
     * ensureInitialized turns into available = false.
     */
    private void initializeDb() throws MonitorException
    {
        JdbcService broker = null;
        JdbcSession session = null;
        ResultSet rs = null;
        try
        {
            broker = acquireDbService();
            // A null service means the db feature is off, and that is treated as an initialization
            // failure.
            if( broker == null )
            {
                throw new MonitorException( SharedLogger.getResource( "MONITOR_SERVICE_NO_DB_CONN" ) );
            }
            session = broker.acquireSession();
            PreparedStatement stmt = session.prepareStatement( countTableSql );
            rs = session.executeQueryPrepared( stmt );
        }
        catch( SQLException err )
        {
            throw new MonitorException( SharedLogger.getResource( "MONITOR_FAILED_INITIALIZE_DB_STRATEGY" ) + ": " + err.toString() ); /*NON-NLS*/
        }
        catch( ServiceException2 err2 )
        {
            throw new MonitorException( SharedLogger.getResource( "MONITOR_FAILED_INITIALIZE_DB_STRATEGY" ) + ": " + err2.toString() ); /*NON-NLS*/
        }
        catch( ObjectPoolException err3 )
        {
            throw new MonitorException( SharedLogger.getResource( "MONITOR_FAILED_INITIALIZE_DB_STRATEGY" ) + ": " + err3.toString() ); /*NON-NLS*/
        }
        finally
        {
            // Closing the result set may fail when the session was never acquired; such failures
            // are ignored so the release below still runs.
            if( broker != null )
            {
                try
                {
                    session.closeResultSet( rs );
                }
                catch( Exception e )
                {
                }
                try
                {
                    broker.releaseSession( session );
                }
                catch( ObjectPoolException ope )
                {
                    SharedLogger.log( LogService.LEVEL_DEBUG, SharedLogger.getResource( "FAILED_RELEASE_JDBC_SESSION" ) + " : " + toString() + " - " + ope.toString() ); /*NON-NLS*/
                }
            }
        }
    }

    /**
     * Not synchronized, and initAttempted is set whether or not the probe succeeds, so a failed
     * probe is never retried. The availability flag then stays false for this instance.
     */
    private void ensureInitialized()
    {
        if( !initAttempted )
        {
            try
            {
                initializeDb();
                available = true;
            }
            catch( MonitorException err )
            {
                available = false;
            }
            initAttempted = true;
        }
    }

    /**
     * Returns the JDBC service used for statistics, creating it on first use.
     */
    protected synchronized JdbcService acquireDbService() throws ServiceException2
    {
        try
        {
            // With the feature off, null is returned and nothing is cached, so the check runs
            // again on the next call.
            if( !Features.hasFeature( "db" ) )
            {
                //database support is not enabled
                return null;
            }

            if( jdbcBroker == null )
                jdbcBroker = (JdbcService) IPProxyServiceApplication.getServiceBroker().acquireService( "JDBC" ); /*NON-NLS*/

            // dbService is created only once. If Database_monitor.URL is absent it is the
            // application's default JDBC service; otherwise a dedicated started service is built
            // from that URL.
            if( dbService == null )
            {
                RimPublicProperties pp = RimPublicProperties.getInstance();
                dbUrl = pp.getProperty( "Database_monitor.URL" ); /*NON-NLS*/

                if( dbUrl == null )
                {
                    //no monitor database URL configured, so use the default JDBC service
                    dbService = (JdbcService) ( IPProxyServiceApplication.getServiceBroker().acquireService( "JDBC" ) ); /*NON-NLS*/

                }
                else
                {
                    // Constructing Properties with a defaults object means keys not set on p fall
                    // back to this strategy's properties.
                    Properties p = new Properties( properties );
                    p.setProperty( "Database.URL", dbUrl ); /*NON-NLS*/
                    p.setProperty( "Database.ConnectionTestSQL", pp.getProperty( "Database_monitor.ConnectionTestSQL", "" ) ); /*NON-NLS*/

                    String userId = pp.getProperty( "Database_monitor.UserID" ); /*NON-NLS*/
                    if( userId != null )
                        properties.setProperty( "Database.UserID", userId ); /*NON-NLS*/

                    String password = pp.getProperty( "Database_monitor.Password" ); /*NON-NLS*/
                    if( password != null )
                        properties.setProperty( "Database.Password", password ); /*NON-NLS*/

                    JdbcSessionFactory tffactory = new JdbcSessionFactory( p );
                    dbService = (JdbcService) tffactory.createManagedObject();
                    dbService.start();
                }
            }
            // Callers in this class ignore the return value and read the static dbService field
            // instead.
            return dbService;
        }
        catch( Exception err )
        {
            // Every failure, including a cast or start error, comes back as ServiceException2
            // carrying the cause's text.
            throw new ServiceException2( SharedLogger.getResource( "MONITOR_SERVICE_ACQUIREJDBCCONN_EXCEPTION" ) + ": " + err.toString() ); /*NON-NLS*/
        }
    }

    /**
     * Query a list of statistics records
     */
    @Override
    public List selectRecords( Collection cStatDescriptors, long st1, long st2 ) throws MonitorException
    {
        ensureInitialized();

        if( !isAvailable() )
        {
            throw new MonitorException( SharedLogger.getResource( "MONITOR_DB_STRATEGY_NOT_AVAILABLE" ) );
        }

        StringBuilder sb = new StringBuilder();

        // Builds a comma-prefixed column list from every descriptor id that has a mapped column.
        // For example, one mapped column DeviceConnections gives ",DeviceConnections", which is
        // appended right after TimeInterval in the SELECT.
        Iterator i = cStatDescriptors.iterator();
        while( i.hasNext() )
        {
            StatDescriptor sd = (StatDescriptor) i.next();
            int[] xlist = sd.getStatIds();
            for( int j = 0; j < xlist.length; ++j )
            {
                // The lookup key is the descriptor name joined to the numeric id; for name "X" and
                // id 2 the key is "X2".
                String column = (String) columnMap.get( sd.name + xlist[j] );
                if( column != null )
                {
                    sb.append( "," + column ); /*NON-NLS*/
                }
            }
        }
        String collist = sb.toString();

        JdbcSession session = null;
        ArrayList list = new ArrayList();
        ResultSet rs = null;
        try
        {
            StringBuilder sql = new StringBuilder();
            sql.append( "SELECT " ); /*NON-NLS*/
            sql.append( "TimeInterval" ); /*NON-NLS*/
            sql.append( collist );
            sql.append( " FROM " ); /*NON-NLS*/
            sql.append( statTableName );
            sql.append( " WHERE MDSConfigId=" ); /*NON-NLS*/
            // The MdsID is written into the SQL text, while the two time bounds are bound as
            // parameters to give the half-open range st1 <= TimeInterval < st2.
            sql.append( getMdsId() );
            sql.append( " AND TimeInterval >= ?" ); /*NON-NLS*/
            sql.append( " AND TimeInterval < ?" ); /*NON-NLS*/

            acquireDbService();

            // When the db feature is off, no query runs and an empty list is returned.
            if( dbService != null )
            {
                session = dbService.acquireSession();
                PreparedStatement stmt = session.prepareStatement( sql.toString() );
                stmt.setTimestamp( 1, JDBCTimestamp.toTimestamp( st1, false ) );
                stmt.setTimestamp( 2, JDBCTimestamp.toTimestamp( st2, false ) );

                rs = session.executeQueryPrepared( stmt );
                ResultSetMetaData md = rs.getMetaData();
                List<String> resultcols = new ArrayList<String>();
                for( int j = 1; j <= md.getColumnCount(); ++j )
                {
                    String col = md.getColumnName( j );
                    // Only result columns that columnMap knows in either direction are kept, so
                    // the values read below cover just the mapped statistics.
                    if( columnMap.containsEither( col ) )
                    {
                        resultcols.add( col );
                    }
                }

                String[] resultNames = resultcols.toArray( new String[1] );
                int n = 0;
                Integer v = null;
                long rowTime = 0l;
                StatRecord record = null;
                while( rs.next() )
                {
                    ++n;
                    Timestamp t = rs.getTimestamp( "TimeInterval" ); /*NON-NLS*/
                    rowTime = t.getTime() - getLocalOffsetMillis();
                    record = new StatRecord( rowTime );
                    // Each row becomes its own record, but all records share the caller's
                    // descriptor collection.
                    record.setCollection( cStatDescriptors );

                    for( int j = 0; j < resultNames.length; ++j )
                    {
                        String key = resultNames[j];
                        // The column name is mapped back through columnMap, and the value is
                        // stored under the result. A null mapping skips the column.
                        String dbName = (String) columnMap.get( key );
                        if( dbName != null )
                        {
                            int value = rs.getInt( key );
                            v = new Integer( value );
                            record.put( dbName, v );
                        }
                    }

                    list.add( record );
                }
            }
        }
        catch( Exception err )
        {
            // Any failure, including one from getMdsId or the service lookup, is wrapped in a
            // MonitorException.
            throw new MonitorException( err );
        }
        finally
        {
            try
            {
                // If the session was never acquired this throws, and the empty catch swallows it;
                // rs is cleared only after a successful close.
                session.closeResultSet( rs );
                rs = null;
            }
            catch( Exception e )
            {
            }
            try
            {
                if( dbService != null ) dbService.releaseSession( session );
            }
            catch( Exception e )
            {
                System.out.println( e );
            }
            if( rs != null )
            {
                try
                {
                    rs.close();
                }
                catch( SQLException e )
                {
                }
            }
        }
        return list;
    }

    /**
     * Query an array of aggregated values
     */
    @Override
    public List computeStatistics( String[] names, int[] inds, String[] rollups, long st1, long st2 ) throws MonitorException
    {
        // names, inds and rollups are parallel arrays: entry i of each describes result i, so inds
        // and rollups need at least names.length entries.
        ensureInitialized();

        ArrayList list = null;
        ResultSet rs = null;
        JdbcSession session = null;

        if( !isAvailable() )
        {
            throw new MonitorException( SharedLogger.getResource( "MONITOR_DB_STRATEGY_NOT_AVAILABLE" ) ); /*NON-NLS*/
        }

        // The list is filled strictly in order, so list.add(i, ...) always appends, and the result
        // has exactly one entry per name.
        list = new ArrayList( names.length );

        try
        {
            acquireDbService();

            // Unlike selectRecords, a missing database service is an error here.
            if( dbService == null )
            {
                throw new MonitorException( SharedLogger.getResource( "MONITOR_SERVICE_NO_DB_CONN" ) );
            }

            session = dbService.acquireSession();

            // getMdsId can throw NumberFormatException here, and since that type is not caught
            // below it leaves the method unwrapped.
            int n = getMdsId();

            for( int i = 0; i < names.length; ++i )
            {
                String sql = buildSelectSql( n, names[i], inds[i], rollups[i], st1, st2 );
                // A null statement means the type, rollup or column could not be resolved, and
                // that statistic reports 0.
                if( sql != null )
                {
                    PreparedStatement stmt = session.prepareStatement( sql );
                    stmt.setTimestamp( 1, JDBCTimestamp.toTimestamp( st1, false ) );
                    stmt.setTimestamp( 2, JDBCTimestamp.toTimestamp( st2, false ) );

                    rs = session.executeQueryPrepared( stmt );
                    // An aggregate query returns one row, so the else branch stores null only when
                    // no row comes back at all. rs.getInt returns 0 for an SQL NULL aggregate,
                    // which happens when no rows match.
                    if( rs.next() )
                    {
                        int value = rs.getInt( 1 );
                        list.add( i, new Integer( value ) );
                    }
                    else
                    {
                        list.add( i, null );
                    }
                    try
                    {
                        // Each per-statistic result set is closed inside the loop so that only the
                        // last one can still be open in finally.
                        session.closeResultSet( rs );
                        rs = null;
                    }
                    catch( Exception e )
                    {
                    }
                }
                else
                {
                    list.add( i, new Integer( 0 ) );
                }
            }
        }
        catch( SQLException err )
        {
            throw new MonitorException( err );
        }
        catch( ServiceException2 err2 )
        {
            throw new MonitorException( err2 );
        }
        catch( ObjectPoolException err3 )
        {
            throw new MonitorException( err3 );
        }
        finally
        {
            try
            {
                session.closeResultSet( rs );
                rs = null;
            }
            catch( Exception e )
            {
            }
            try
            {
                if( dbService != null ) dbService.releaseSession( session );
            }
            catch( Exception e )
            {
                System.out.println( e );
            }
            if( rs != null )
            {
                try
                {
                    rs.close();
                }
                catch( SQLException e )
                {
                }
            }
        }
        return list;
    }

    /** Write a statistics record to the database */
    @Override
    public void store( StatRecord sr ) throws MonitorException
    {
        // Records whose values are all zero or below, including records with no values at all, are
        // dropped before any database work, including initialization.
        if( sr.isAllZero() )
            return;

        ensureInitialized();

        if( !isAvailable() )
        {
            throw new MonitorException( SharedLogger.getResource( "MONITOR_DB_STRATEGY_NOT_AVAILABLE" ) );
        }

        // A record without descriptors has nothing to insert.
        if( sr.getCollection().size() == 0 )
            return;

        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        List<Number> vlist = new ArrayList<Number>();
        Iterator i = sr.getCollection().iterator();
        while( i.hasNext() )
        {
            StatDescriptor sd = (StatDescriptor) i.next();
            int[] xlist = sd.getStatIds();
            for( int j = 0; j < xlist.length; ++j )
            {
                // Columns and placeholders are built in the same order as vlist, so placeholder k
                // + 2 gets vlist entry k. Ids with no mapped column are skipped in all three
                // lists.
                String column = (String) columnMap.get( sd.name + xlist[j] );
                if( column != null )
                {
                    columns.append( "," + column ); /*NON-NLS*/
                    values.append( ",?" ); /*NON-NLS*/
                    // getIndexed returns 0 for a missing value, so every mapped column gets a
                    // number.
                    vlist.add( sr.getIndexed( sd.name, xlist[j] ) );
                }
            }
        }

        PreparedStatement stmt = null;
        JdbcSession session = null;
        try
        {
            // For two mapped columns A and B with MdsID 5 this gives "INSERT INTO MDSminuteStat
            // (TimeInterval,MDSConfigId,A,B) VALUES (?,5,?,?)". Parameter 1 is the time, so values
            // start at index 2.
            String cmdtext = "INSERT INTO " + statTableName + " (TimeInterval,MDSConfigId" + columns.toString() + ") VALUES (?," + getMdsId() + values.toString() + ")"; /*NON-NLS*/

            acquireDbService();

            if( dbService != null )
            {
                session = dbService.acquireSession();
                stmt = session.prepareStatement( cmdtext );
                stmt.setTimestamp( 1, JDBCTimestamp.toTimestamp( sr.getTime(), false ) );

                for( int j = 0; j < vlist.size(); ++j )
                {
                    // intValue truncates any fractional or long value to an int.
                    stmt.setInt( j + 2, vlist.get( j ).intValue() );
                }
                session.executeUpdatePrepared( stmt );
            }
        }
        catch( Exception err )
        {
            throw new MonitorException( err );
        }
        finally
        {
            try
            {
                if( dbService != null ) dbService.releaseSession( session );
            }
            catch( Exception e )
            {
            }
        }
    }

    /** Delete all statistics record before specified date */
    @Override
    public int purgeBefore( Date d ) throws MonitorException
    {
        // Returns the number of deleted rows, or 0 when the db feature is off.
        PreparedStatement stmt = null;
        JdbcSession session = null;
        int n = 0;

        ensureInitialized();

        if( !isAvailable() )
        {
            throw new MonitorException( SharedLogger.getResource( "MONITOR_DB_STRATEGY_NOT_AVAILABLE" ) );
        }

        try
        {
            int mdsId = getMdsId();

            // The bound is inclusive, so a row stamped exactly at d is removed, unlike the
            // exclusive upper bound used in the queries.
            String sql = "DELETE FROM " + statTableName + " WHERE TimeInterval <= ? AND MDSConfigId = " + mdsId; /*NON-NLS*/

            acquireDbService();

            if( dbService != null )
            {
                session = dbService.acquireSession();
                stmt = session.prepareStatement( sql );
                stmt.setTimestamp( 1, JDBCTimestamp.toTimestamp( d.getTime(), false ) );
                n = session.executeUpdatePrepared( stmt );
            }
        }
        catch( Exception err )
        {
            throw new MonitorException( err );
        }
        finally
        {
            try
            {
                if( dbService != null ) dbService.releaseSession( session );
            }
            catch( Exception e )
            {
            }
        }
        return n;
    }

    /** Reports true if this strategy is able to provide readings. */
    @Override
    public boolean isAvailable()
    {
        return available;
    }

    /**
     * Reads MdsID on every call; a missing or non-numeric value throws NumberFormatException.
     */
    private int getMdsId()
    {
        int i = Integer.parseInt( properties.getProperty( "MdsID" ) );
        return i;
    }

    /**
     * Builds one aggregate SELECT over the same half-open time window as selectRecords, or returns
     * null when the rollup is unknown or a needed column is not mapped. computeStatistics reports
     * 0 in that case.
     */
    private String buildSelectSql( int mdsId, String sType, int vInd, String sRollup, long st1, long st2 )
    {

        if( ( sType == null ) || ( sRollup == null ) ) return null;

        StringBuilder select = new StringBuilder();
        select.append( "SELECT " ); /*NON-NLS*/

        StringBuilder from = new StringBuilder();
        from.append( " FROM " ); /*NON-NLS*/
        from.append( statTableName );
        from.append( " WHERE MDSConfigId=" ); /*NON-NLS*/
        from.append( mdsId );
        from.append( " AND TimeInterval >= ?" ); /*NON-NLS*/
        from.append( " AND TimeInterval < ?" ); /*NON-NLS*/

        if( sRollup.equals( "AVERAGE" ) ) /*NON-NLS*/
        {
            // Index 6 is computed as a ratio of two stored columns. For type "X" it gives SUM of
            // the column for "X2" divided by SUM of the column for "X3" over the window, instead
            // of averaging per-row values.
            if( vInd == 6 )
            {
                //get numerator and denominator
                String column1 = (String) columnMap.get( sType + 2 );
                String column2 = (String) columnMap.get( sType + 3 );
                if( ( column1 == null ) || ( column2 == null ) )
                    return null;
                // The division is done by the database on the two sums. computeStatistics then
                // reads the result with getInt.
                select.append( sumAggregate ).append( "(" ).append( column1 ).append( ") /" ).append( sumAggregate ).append( "(" ).append( column2 ).append( ")" ); /*NON-NLS*/
            }
            else
            {
                //for Avg, use the builtin function
                String column = (String) columnMap.get( sType + vInd );
                if( column == null )
                    return null;
                select.append( avgAggregate ).append( "(" ).append( column ).append( ")" ); /*NON-NLS*/
            }
        }
        else
        {
            //get the column name
            String column = (String) columnMap.get( sType + vInd );
            if( column == null )
                return null;

            if( sRollup.equals( "MAX" ) ) /*NON-NLS*/
            {
                select.append( maxAggregate ).append( "(" ).append( column ).append( ")" ); /*NON-NLS*/
            }
            else if( sRollup.equals( "MIN" ) ) /*NON-NLS*/
            {
                select.append( minAggregate ).append( "(" ).append( column ).append( ")" ); /*NON-NLS*/
            }
            else if( sRollup.equals( "COUNT" ) ) /*NON-NLS*/
            {
                // COUNT uses SUM like TOTAL, adding up the stored values instead of counting rows.
                select.append( sumAggregate ).append( "(" ).append( column ).append( ")" ); /*NON-NLS*/
            }
            else if( sRollup.equals( "TOTAL" ) ) /*NON-NLS*/
            {
                select.append( sumAggregate ).append( "(" ).append( column ).append( ")" ); /*NON-NLS*/
            }
            else
            {
                //can't deal with this case
                return null;
            }
        }
        // The FROM and WHERE part is appended last, so the two ? placeholders are the only
        // parameters, bound by the caller in the order start, end.
        return select.append( from ).toString();
    }
}

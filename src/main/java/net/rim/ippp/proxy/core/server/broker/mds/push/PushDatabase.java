/*
 * Stores, updates and reads push messages in an optional JDBC database, and reloads the pending
 * ones into the push service. Every public method first calls isEnabled, which rereads the
 * Push.Use.Database setting and builds, reuses or drops the connection pool; when that leaves no
 * pool the method returns at once. Otherwise it acquires one session from the pool, runs its SQL,
 * turns any failure into a ServiceException and releases the session in a finally block. readPush
 * turns rows into MessageRecord objects, with several rows for one push merged.
 * schedulePendingPushes passes pending rows to the egress thread, and loadPushes rebuilds stored
 * requests and hands them to the service.
 */
package net.rim.ippp.proxy.core.server.broker.mds.push;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.management.ManagementException;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.services.jdbc.DbConnectionPoolFactory;
import net.rim.shared.service.jdbc.DbSession;
import net.rim.ippp.services.jdbc.JdbcServiceInterface;
import net.rim.ippp.proxy.core.web.push.delivery.pap.PushAddressParser;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushInvalidIdException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushUnauthorizedException;
import net.rim.ippp.core.engine.services.protocol.push.request.task.PushRequestHandler;
import net.rim.shared.SharedLogger;
import net.rim.utility.JDBCTimestamp;
import net.rim.web.retrieval.protocol.HttpRequest;

/** Supports interaction with the database
  */
public class PushDatabase 
{
    /**
     * Pattern that parseDate applies, in GMT, to the text of timestamp columns.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private PushServiceImpl service;
    private Properties properties;
    /**
     * Boolean rather than boolean, so that null can mark that refreshConnection has not run yet.
     */
    private Boolean useDatabase = null;
    /**
     * Connection pool in use, or null when the database is off, its features are missing or the
     * schema check failed; isEnabled reports on this field alone.
     */
    private JdbcServiceInterface pool = null;

    public PushDatabase(PushServiceImpl service)
    {
        this.service = service;
        this.properties = service.getProperties();
    }

    public boolean insertPush(HttpRequest request, MessageRecord message, 
            long receivedTime, long deliverAfterTime, boolean hasParent)
            throws ServiceException
    {
        // Returning false tells the caller nothing was stored because the database is off.
        if(!isEnabled())
            return false;

        // Up to three tries, but only a deadlock failure leads to another try; every other outcome
        // returns or throws in the pass where it happens.
        final int NUM_ATTEMPTS = 3;
        for(int attempt = 0 ; attempt < NUM_ATTEMPTS ; attempt++)
        {
            DbSession session = null;
            try
            {
                session = pool.acquireSession();
                String insertPushSQL = "INSERT INTO MDSPushMessages " +
                                       "(PushId, ReceivingMDS, ProcessingMDS, MessageContent, MessageState, DeliveryMethod, " +
                                       "ReceivedTime, DeliverAfterTime, NotifyAddress, PushInitiator, DestinationAddress, " +
                                       "ProcessedTime, DeliverBeforeTime, ParentPushId) " +
                                       "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                PreparedStatement statement = session.prepareStatement(insertPushSQL);
                // Placeholders follow the column list: PushId gets the record's getMdsName value,
                // ReceivingMDS its correlation ID and ProcessingMDS this server's MDSName
                // property, which later updates and loads filter on.
                statement.setObject(1, message.getMdsName(), Types.VARCHAR);
                statement.setObject(2, message.getCorrelationId(), Types.VARCHAR);
                statement.setObject(3, RimPublicProperties.getInstance().getProperty("MDSName"), Types.VARCHAR);

                // A null request stores a NULL MessageContent; loadPushes later parses this column
                // back into a request through readPushRequest.
                if(request != null)
                {
                    String formattedRequest = readContent(request);
                    statement.setObject(4, formattedRequest, Types.LONGVARCHAR);
                }
                else
                {
                    statement.setNull(4, Types.VARCHAR);
                }
                statement.setObject(5, message.getStatus(), Types.VARCHAR);
                statement.setObject(6, message.getConfirmation(), Types.VARCHAR);
                statement.setTimestamp(7, JDBCTimestamp.toTimestamp(message.getTimestamp().getTime(), true));
                statement.setTimestamp(8, JDBCTimestamp.toTimestamp(deliverAfterTime, true));
                // Origin, description and deadline go to NotifyAddress, PushInitiator and
                // ProcessedTime, the same columns readPush maps back to these fields.
                if(message.getOrigin() != null)
                {
                    statement.setObject(9, message.getOrigin(), Types.VARCHAR);
                }
                else
                {
                    statement.setNull(9, Types.VARCHAR);
                }
                if(message.getDescription() != null)
                {
                    statement.setObject(10, message.getDescription(), Types.VARCHAR);
                }
                else
                {
                    statement.setNull(10, Types.VARCHAR);
                }
                String address = message.getAddress();
                // For a dispatched record the stored destination is the address before resolution;
                // readPush recognises addresses beginning with WAPPUSH= and resolves them again.
                if(message.isDispatched())
                {
                    address = message.getOriginalAddress();
                }
                if(address != null)
                {
                    statement.setObject(11, address, Types.VARCHAR);
                }
                else
                {
                    statement.setNull(11, Types.VARCHAR);
                }
                if(message.getDeadline() != null)
                {
                    statement.setTimestamp(12, JDBCTimestamp.toTimestamp(message.getDeadline().getTime(), true));
                }
                else
                {
                    statement.setNull(12, Types.TIMESTAMP);
                }
                statement.setTimestamp(13, JDBCTimestamp.toTimestamp(receivedTime, true));
                // ParentPushId is filled only for a child push, with the record's display name.
                if(hasParent)
                {
                    statement.setObject(14, message.getDisplayName(), Types.VARCHAR);
                }
                else
                {
                    statement.setNull(14, Types.VARCHAR);
                }
                session.executeUpdate(statement);
                return true;
            }
            catch(SQLException e)
            {
                // SQLState 23000 is the standard integrity-constraint class, taken here as a push
                // ID already in the table, so it is reported as unauthorized and not retried.
                if("23000".equals(e.getSQLState()))
                {
                    SharedLogger.log(4, SharedLogger
                            .getResource("PUSH_DUPLICATE_PUSHID")
                            + message.getMdsName());
                    throw new PushUnauthorizedException();
                }
                else
                {
                    if(e
                            .getMessage()
                            .indexOf(
                                    "deadlocked on lock resources with another process and has been chosen as the deadlock victim") > 0)
                    {
                        // On the third deadlock the error is rethrown; before that the loop logs
                        // and tries again with a new session.
                        if(attempt + 1 == NUM_ATTEMPTS)
                        {
                            throw new ServiceException(e.getMessage());
                        }
                        SharedLogger.log(4, SharedLogger.getResource("PUSH_DEADLOCK_RETRY"));
                    }
                    else
                    {
                        throw new ServiceException(e.getMessage());
                    }
                }
            }
            catch(Exception e)
            {
                // Any other failure, including one from readContent, ends the attempts at once.
                throw new ServiceException(e.getMessage());
            }
            finally
            {
                try
                {
                    // Runs after each try, so every attempt releases its own session before the
                    // next one acquires another.
                    pool.releaseSession(session);
                }
                catch(ManagementException e)
                {
                    throw new ServiceException(e.getMessage());
                }
            }
        }
        return false;
    }

    /** Checks whether the given PushID is still unused in the PushDB.  Returns
      * true when no stored message has it or the database is not enabled.
      */
    public boolean pushExists(String pushId)
            throws ServiceException
    {
        // With no database every ID counts as unused.
        if(!isEnabled())
            return true;

        DbSession session = null;
        ResultSet results = null;

        try
        {
            session = pool.acquireSession();
            String sql = "SELECT count(*) as IdCount FROM vMDSPushMessages WHERE PushId = ?";

            PreparedStatement statement = session.prepareStatement(sql);
            statement.setObject(1, pushId, Types.VARCHAR);
            results = session.executeQuery(statement);

            // count(*) yields exactly one row, so next() is called once without a check; a count
            // of 0 means no stored message has the ID and gives true.
            results.next();
            int count = results.getInt("IdCount");
            return count <= 0;
        }
        catch(Exception e)
        {
            throw new ServiceException(e.getMessage());
        }
        finally
        {
            try { session.closeResults(results); } catch(Exception e) {}
            try
            {
                pool.releaseSession(session);
            }
            catch(ManagementException e)
            {
                throw new ServiceException(e.getMessage());
            }
        }
    }

    /** Converts the request into a string representation
      */
    private String readContent(HttpRequest request)
            throws Exception
    {
        // The buffer starts at the body length and grows as the whole request is written; the
        // bytes become a String in the platform default charset, which readPushRequest reverses
        // with getBytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(request.getContent().length);
        request.writeToStream(baos);

        return new String(baos.toByteArray());
    }

    /** Updates the state of a given message.  This can be used to modify:
      * the state, the confirmation method, or the deadline.  Note that
      * it can only be used against messages owned by this MDS.
      */
    public void updatePush(MessageRecord message)
            throws ServiceException
    {
        if(!isEnabled())
            return;

        DbSession session = null;

        try
        {
            session = pool.acquireSession();
            // The SET clause grows with the optional fields, and params collects values in
            // placeholder order; e.g. with a confirmation and no deadline the statement is SET
            // MessageState = ?, DeliveryMethod = ? WHERE PushId = ? and ProcessingMDS = ?, bound
            // to four values.
            String updateSql = "UPDATE MDSPushMessages SET MessageState = ?";
            ArrayList params = new ArrayList(3);

            params.add(message.getStatus());
            if(message.getDeadline() != null)
            {
                updateSql += ", ProcessedTime = ?";
                params.add(JDBCTimestamp.toTimestamp(message.getDeadline().getTime(), true));
            }
            if(message.getConfirmation() != null)
            {
                updateSql += ", DeliveryMethod = ?";
                params.add(message.getConfirmation());
            }

            // Restricting the update to this server's MDSName leaves rows processed by another
            // server untouched.
            updateSql += " WHERE PushId = ? and ProcessingMDS = ?";
            params.add(message.getMdsName());
            params.add(RimPublicProperties.getInstance().getProperty("MDSName"));

            PreparedStatement statement = session.prepareStatement(updateSql);
            for(int i = 0 ; i < params.size() ; i++)
            {
                Object param = params.get(i);

                // JDBC placeholder numbers are one-based, hence i + 1; each value is bound
                // according to its runtime type.
                if(param instanceof String)
                    statement.setObject(i + 1, param, Types.VARCHAR);
                else if(param instanceof Timestamp)
                    statement.setTimestamp(i + 1, (Timestamp) param);
            }
            session.executeUpdate(statement);
        }
        catch(Exception e)
        {
            throw new ServiceException(e.getMessage());
        }
        finally
        {
            try
            {
                pool.releaseSession(session);
            }
            catch(ManagementException e)
            {
                throw new ServiceException(e.getMessage());
            }
        }
    }

    /** Fetches the records matching the supplied Push ID, either exactly or
      * as the prefix of a gateway push ID.  Records are merged into one
      * MessageRecord object per stored push ID.
      */
    public MessageRecord[] findPushes(String superPushId)
            throws ServiceException
    {
        // Null here means the database is off, unlike the exception thrown below when it is on but
        // nothing matches.
        if(!isEnabled())
            return null;

        Map records = new HashMap();
        DbSession session = null;
        ResultSet results = null;

        try
        {
            session = pool.acquireSession();
            String sql = "SELECT PushId, MessageState, DeliveryMethod, ProcessingMDS, ReceivedTime, ProcessedTime, PushInitiator, DestinationAddress, NotifyAddress FROM vMDSPushMessages " +
                         "WHERE (PushId = ? OR PushId LIKE ?) AND DestinationAddress IS NOT NULL";

            PreparedStatement statement = session.prepareStatement(sql);
            statement.setObject(1, superPushId, Types.VARCHAR);
            // The second pattern matches IDs made of the requested ID, a space, any text and a
            // fixed suffix; rows with no destination are left out.
            statement.setObject(2, superPushId + " %" + "@pushgateway.example", Types.VARCHAR);
            results = session.executeQuery(statement);

            while(results.next())
            {
                MessageRecord m = readPush(results);

                /* Only records whose display name equals the requested push ID
                 * are collected                                                 */
                if(m.getDisplayName().equals(superPushId))
                {
                    // Rows are keyed by their own stored push ID, which readPush puts in the
                    // mdsName field; a later row with the same ID is merged into the first.
                    if(records.get(m.getMdsName()) == null)
                        records.put(m.getMdsName(), m);
                    else
                    {
                        MessageRecord m2 = (MessageRecord) records.get(m.getMdsName());
                        m2.mergeFrom(m);
                    }
                }
            }
        }
        catch(Exception e)
        {
            throw new ServiceException(e.getMessage());
        }
        finally
        {
            try { session.closeResults(results); } catch(Exception e) {}
            try
            {
                pool.releaseSession(session);
            }
            catch(ManagementException e)
            {
                throw new ServiceException(e.getMessage());
            }
        }

        // No matching row means the ID is unknown, reported as PushInvalidIdException.
        if(records.size() == 0)
            throw new PushInvalidIdException();
        return (MessageRecord[]) records.values().toArray(new MessageRecord[0]);
    }

    /** Fetches a message record with the supplied Push ID
      */
    public MessageRecord findPush(String pushId)
            throws ServiceException
    {
        if(!isEnabled())
            return null;

        MessageRecord result = null;
        DbSession session = null;
        ResultSet results = null;

        try
        {
            session = pool.acquireSession();
            // Ordering by ProcessedTime fixes the order in which later rows are merged into the
            // record built from the first.
            String findSql = "SELECT PushId, MessageState, DeliveryMethod, ProcessingMDS, ReceivedTime, ProcessedTime, PushInitiator, DestinationAddress, NotifyAddress FROM vMDSPushMessages " +
                             "WHERE PushId = ? ORDER BY ProcessedTime";

            PreparedStatement statement = session.prepareStatement(findSql);
            statement.setObject(1, pushId, Types.VARCHAR);
            results = session.executeQuery(statement);

            while(results.next())
            {
                if(result == null)
                    result = readPush(results);
                else
                    result.mergeFrom(readPush(results));
            }
        }
        catch(Exception e)
        {
            throw new ServiceException(e.getMessage());
        }
        finally
        {
            try { session.closeResults(results); } catch(Exception e) {}
            try
            {
                pool.releaseSession(session);
            }
            catch(ManagementException e)
            {
                throw new ServiceException(e.getMessage());
            }
        }

        // Null when the database is off or no row has this ID.
        return result;
    }

    private MessageRecord readPush(ResultSet results)
            throws Exception
    {
        String pushId = results.getString("PushId");
        String state = results.getString("MessageState");
        String confirmation = results.getString("DeliveryMethod");
        String mdsName = results.getString("ProcessingMDS");
        String timestamp = results.getString("ReceivedTime");
        String processedTime = results.getString("ProcessedTime");
        String description = results.getString("PushInitiator");
        String address = results.getString("DestinationAddress");
        String notify = results.getString("NotifyAddress");

        // Columns map back onto the fields insertPush wrote them from; the stored push ID goes
        // into mdsName and the processing server becomes a recipient.
        MessageRecord result = new MessageRecord();
        result.setMdsName(pushId);
        result.setAcknowledged(false);
        result.setDescription(description);
        result.setStatus(state);
        result.setConfirmation(confirmation);
        result.addRecipient(mdsName);
        result.setTimestamp(parseDate(timestamp));
        if(address != null)
        {
            result.setAddress(address);
            // Only an address beginning with WAPPUSH= counts as dispatched; it is kept as the
            // original address before resolveAddress changes the record.
            result.setDispatched(address.startsWith("WAPPUSH="));
            if(result.isDispatched())
            {
                result.setOriginalAddress(address);
                result.resolveAddress();
            }
        }
        result.setOrigin(notify);
        // A NULL ProcessedTime leaves the deadline unset.
        if(processedTime != null)
            result.setDeadline(parseDate(processedTime));

        return result;
    }

    /** Loads the pending pushes from the database belonging to this MDS, and
      * schedules them for delivery.
      */
    public void schedulePendingPushes()
            throws ServiceException
    {
        if(!isEnabled())
            return;

        DbSession session = null;
        ResultSet results = null;

        try
        {
            session = pool.acquireSession();
            String mdsName = RimPublicProperties.getInstance().getProperty("MDSName");
            StringBuffer sql = new StringBuffer("SELECT PushID, DeliverBeforeTime from vMDSPushMessages WHERE");
            // Only this server's rows in state pending are picked up.
            sql.append(" ProcessingMDS = '").append(mdsName).append('\'');
            sql.append(" AND MessageState = '").append("pending").append('\'');
            results = session.executeQuery(session.prepareStatement(sql.toString()));

            SuspendedDeliveryThread egressThread = service.getEgressThread();
            // Every row is suspended on the egress thread under its lock, and the thread is woken
            // once after the last row so it sees the full set.
            synchronized(egressThread)
            {
                while(results.next())
                {
                    String pushId = results.getString("PushId");
                    // getTimestamp returns null for a NULL column, and getTime on it throws, which
                    // ends the loop with a ServiceException.
                    long deliverBefore = results.getTimestamp("DeliverBeforeTime").getTime();
                    egressThread.suspend(deliverBefore, pushId);
                }
                egressThread.notifyAll();
            }
        }
        catch(Exception e)
        {
            throw new ServiceException(e.getMessage());
        }
        finally
        {
            try { session.closeResults(results); } catch(Exception e) {}
            try
            {
                pool.releaseSession(session);
            }
            catch(ManagementException e)
            {
                throw new ServiceException(e.getMessage());
            }
        }
    }

    /** Bulk loads the pending requests of this MDS for a collection of push IDs
      * and hands each one to the service.  The IDs are also matched by their
      * short form without the MDS suffix.
      */
    public void loadPushes(ArrayList<String> pushIds)
            throws ServiceException
    {
        if(!isEnabled())
            return;

        DbSession session = null;
        ResultSet results = null;

        try
        {
            String mdsName = RimPublicProperties.getInstance().getProperty("MDSName");
            StringBuffer sql = new StringBuffer();
            StringBuffer extended = new StringBuffer("");

            sql.append("SELECT PushID, MessageContent, ReceivedTime, PushInitiator from vMDSPushMessages ");
            sql.append("WHERE (ProcessingMDS = '").append(mdsName).append("' ");
            sql.append("AND MessageState = '").append("pending").append("' ");
            sql.append("AND PushID IN (");

            ArrayList params = new ArrayList();
            ArrayList extendedParams = new ArrayList();
            Iterator idIterator = pushIds.iterator();
            while(idIterator.hasNext())
            {
                String pushId = (String) idIterator.next();
                // Adds one placeholder per ID, each followed by a comma; the last comma is
                // replaced below.
                sql.append("?,");
                params.add(pushId);

                // IDs that change when the MDS suffix is stripped also add their short form to a
                // second IN list.
                String shortId = MessageRecord.stripMdsSuffix(pushId);
                if(!pushId.equals(shortId))
                {
                    extended.append("?,");
                    extendedParams.add(shortId);
                }
            }

            /* Convert the last token to ')'                 */
            sql.setCharAt(sql.length() - 1, ')');
            // The extra parenthesis closes the group opened before ProcessingMDS. Trace with IDs A
            // and B, where only B has a shorter form C: the text becomes (ProcessingMDS = ... AND
            // PushID IN (?,?)) OR (PushId IN (?)) ORDER BY PushId, bound to A, B, C.
            sql.append(")");

            /* Also match the short forms of push IDs that carry an MDS suffix */
            if(extended.length() > 0)
            {
                extended.setCharAt(extended.length() - 1, ')');
                sql.append(" OR (PushId IN (").append(extended.toString()).append(')');
            }
            // Short forms are appended after all full IDs, in the same order as their
            // placeholders.
            params.addAll(extendedParams);

            sql.append(" ORDER BY PushId");

            session = pool.acquireSession();
            PreparedStatement statement = session.prepareStatement(sql.toString());
            for(int i = 0; i < params.size(); i++)
                statement.setObject(i + 1, params.get(i), Types.VARCHAR);
            results = session.executeQuery(statement);

            // requests holds one parsed request per short push ID; for multi-destination pushes,
            // mdsIds holds the full IDs of later rows that share the short ID.
            Map requests = new HashMap();
            Map mdsIds = new HashMap();
            while(results.next())
            {
                String pushId = results.getString("PushId");
                String shortPush = MessageRecord.stripMdsSuffix(pushId);

                // Rows come sorted by PushId, and the first row seen for a short ID is the one
                // parsed into a request.
                PushRequestHandler pushRequest = (PushRequestHandler) requests.get(shortPush);
                if(pushRequest == null)
                {
                    pushRequest = readPushRequest(pushId, results);
                    requests.put(shortPush, pushRequest);
                    if(pushRequest.isMultiDestination())
                        mdsIds.put(shortPush, new HashSet());
                }
                else
                {
                    /* Further rows with the same short push ID: remember their
                     * full push IDs                                             */
                    ((HashSet) mdsIds.get(shortPush)).add(pushId);
                }
            }

            Iterator it = requests.keySet().iterator();

            while(it.hasNext())
            {
                String shortPush = (String) it.next();
                PushRequestHandler pushRequest = (PushRequestHandler) requests.get(shortPush);

                /* For a multi-destination push, drop the destinations whose
                 * push IDs were not remembered above                          */
                if(pushRequest.isMultiDestination())
                {
                    HashSet activeMdsIds = (HashSet) mdsIds.get(shortPush);

                    String[] destinations = pushRequest.getDestinations();
                    for(int i = 0; i < destinations.length; i++)
                    {
                        // Each destination is rebuilt into the ID form kept in mdsIds and set to
                        // null in the handler's array when it is not in the set.
                        String mdsId = MessageRecord.makeMdsAddress(shortPush, destinations[i]);
                        if(!activeMdsIds.contains(mdsId))
                            destinations[i] = null;
                    }

                    String[] papDestinations = pushRequest.getPapDestinations();
                    for(int i = 0; i < papDestinations.length; i++)
                    {
                        PushAddressParser papAddress = new PushAddressParser(papDestinations[i]);
                        String mdsId = MessageRecord.makeMdsAddress(shortPush, papAddress.getPushAddress());
                        if(!activeMdsIds.contains(mdsId))
                            papDestinations[i] = null;
                    }
                }

                // Each short ID is handed to the service once, however many rows it had.
                service.handleRequest(pushRequest);
            }
        }
        catch(Exception e)
        {
            throw new ServiceException(e.getMessage());
        }
        finally
        {
            try { session.closeResults(results); } catch(Exception e) {}
            try
            {
                pool.releaseSession(session);
            }
            catch(ManagementException e)
            {
                throw new ServiceException(e.getMessage());
            }
        }
    }

    private PushRequestHandler readPushRequest(String pushId, ResultSet results)
            throws Exception
    {
        // MessageContent holds the text written by readContent; getBytes uses the default charset,
        // matching the conversion there.
        String rawRequest = results.getString("MessageContent");
        byte[] requestBytes = rawRequest.getBytes();
        String timestamp = results.getString("ReceivedTime");
        String initiator = results.getString("PushInitiator");

        PushRequestHandler handler = null;
        HttpRequest request = new HttpRequest(new ByteArrayInputStream(requestBytes));

        // The record gets the stored push ID, initiator and received time before the handler
        // parses the request.
        MessageRecord message = new MessageRecord();
        message.setMdsName(pushId);
        message.setDescription(initiator);
        message.setAcknowledged(false);
        message.setTimestamp(parseDate(timestamp));

        handler = new PushRequestHandler();
        handler.setMessage(message);
        handler.parseRequest(request);
        return handler;
    }

    /** Indicates that the database is usable and is enabled
      */
    public synchronized boolean isEnabled()
            throws ServiceException
    {
        // Runs on every check, so a change to Push.Use.Database takes effect at the next database
        // call.
        refreshConnection();
        return pool != null;
    }

    private synchronized void refreshConnection()
            throws ServiceException
    {
        try
        {
            RimPublicProperties props = RimPublicProperties.getInstance();
            boolean useDb = props.getBooleanProperty("Push.Use.Database", false);

            /* Only reconfigure when the setting is read for the first time
             * or has changed since                                          */
            if((useDatabase == null) || !useDatabase.equals(useDb))
            {
                // The new value is recorded before the pool is built, so if the steps below throw
                // or the schema check fails, later calls see no change and leave the pool as it is
                // until the setting changes again.
                useDatabase = useDb;

                if(useDatabase)
                {
                    // When neither feature condition below holds, the pool field is left as it
                    // was.
                    String url = props.getProperty("Push.Database.URL");

                    // Make sure the appropriate features are on for the database we want to use
                    if ((Features.hasFeature("pushdb") && url != null) || Features.hasFeature("db"))
                    {
                        if(Features.hasFeature("pushdb") && url != null)
                        {
                            String serviceUrl = props.getProperty("Database.URL");

                            // A push URL equal to the shared Database.URL reuses the shared JDBC
                            // service and opens no second pool.
                            if(url.equals(serviceUrl) && Features.hasFeature("db"))
                            {
                                SharedLogger.log(3, SharedLogger
                                        .getResource("PUSH_USING_CONFIG_DB"));
                                pool = (JdbcServiceInterface) IPProxyServiceApplication.getServiceBroker().acquireService(
                                        "JDBC");
                            }
                            else
                            {
                                SharedLogger.log(3, SharedLogger
                                        .getResource("PUSH_DB_ACQUIRED")
                                        + ": " + url);
                                // The Properties constructor takes the service properties as
                                // defaults, so only the database URL, user, password and test SQL
                                // set below differ from them.
                                Properties serviceProperties = new Properties(properties);
                                serviceProperties.setProperty("Database.URL", url);

                                String uid = props.getProperty("Push.Database.UserID");
                                if(uid != null)
                                    serviceProperties.setProperty("Database.UserID", uid);

                                String pw = props.getProperty("Push.Database.Password");
                                if(pw != null)
                                    serviceProperties.setProperty("Database.Password", pw);

                                String testSQL = props.getProperty("Push.Database.ConnectionTestSQL", "");
                                serviceProperties.setProperty("Database.ConnectionTestSQL", testSQL);

                                DbConnectionPoolFactory factory = new DbConnectionPoolFactory(serviceProperties);
                                // Only this branch creates and starts its own pool; the other
                                // branches take the shared JDBC service from the service broker.
                                pool = (JdbcServiceInterface)factory.createService();

                                pool.start();
                            }
                        }
                        else
                        {
                            SharedLogger.log(3, SharedLogger
                                    .getResource("PUSH_USING_CONFIG_DB"));
                            pool = (JdbcServiceInterface) IPProxyServiceApplication.getServiceBroker().acquireService(
                                    "JDBC");
                        }

                        // Whichever pool was chosen above must pass the schema check, which may
                        // set it back to null.
                        verifySchema();
                    }
                }
                else
                    pool = null;
            }
        }
        catch(Exception e)
        {
            // Any failure, including one in verifySchema, reaches the caller as a ServiceException
            // carrying the cause's text.
            throw new ServiceException(SharedLogger.getResource("PUSH_SERVICE_ACQUIREJDBCCONN_EXCEPTION") + ": " + e.toString());
        }
    }

    private void verifySchema()
            throws ServiceException
    {
        // Stays false on any error and on a zero, negative or missing setting, which makes the
        // outer finally drop the pool.
        boolean schemaValid = false;

        try
        {
            /* Check that GlobalSettings has a positive MDSPushMaxStoredMessages;
             * otherwise the database is not used                               */
            DbSession session = null;
            ResultSet results = null;

            try
            {
                session = pool.acquireSession();
                String sql = "SELECT MDSPushMaxStoredMessages from GlobalSettings";
                results = session.executeQuery(session.prepareStatement(sql));
                // Only the first row of GlobalSettings is read.
                if(results.next() && results.getInt("MDSPushMaxStoredMessages") > 0)
                    schemaValid = true;
            }
            catch(Exception e)
            {
                SharedLogger.log(1, SharedLogger
                        .getResource("PUSH_DB_CHECK_ERROR")
                        + e.toString());
            }
            finally
            {
                try { session.closeResults(results); } catch(Exception e) {}
                try
                {
                    // The session is released while pool is still set; the outer finally nulls the
                    // pool only after this.
                    pool.releaseSession(session);
                }
                catch(ManagementException e)
                {
                    throw new ServiceException(e.getMessage());
                }
            }
        }
        finally
        {
            if(!schemaValid)
            {
                SharedLogger.log(3, SharedLogger
                        .getResource("PUSH_BAD_DB"));
                pool = null;
            }
        }
    }

    private Date parseDate(String s)
            throws Exception
    {
        // Builds a new formatter on each call, so no SimpleDateFormat instance is shared between
        // threads; parse reads from the start of the text and ignores anything after the seconds,
        // such as fractions.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.parse(s);
    }
}

package net.rim.web.server.service.push;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.broker.BrokerException;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.jdbc.DbSession;
import net.rim.shared.service.jdbc.JdbcService;
import net.rim.shared.service.jdbc.JdbcServiceFactory;
import net.rim.utility.JDBCTimestamp;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.server.service.address.PushAddress;
import net.rim.web.server.service.push.exception.DuplicatePushException;
import net.rim.web.server.service.push.exception.PushFormatException;
import net.rim.web.server.service.push.exception.PushNotFoundException;
import net.rim.web.server.service.push.model.PushRecord;

/**
 * Utility class for MDS Push database interaction.
 */
public class PushDatabase {
    /**
     * Timestamps come back from the database as strings and parseTimestamp reads them in GMT with
     * this pattern. Any trailing text, such as fractional seconds, is ignored, so read-back times
     * are accurate only to whole seconds.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private PushServer broker;
    private JdbcService jdbcService;
    private Properties properties;
    /**
     * A null value means the setting has not been read yet. refreshDatabaseState compares the
     * current setting against this value and reconnects only when it changes.
     */
    private Boolean dbEnabled = null;

    /**
     * Creates a new PushDatabase
     * @param broker The PushService this database helper represents.
     */
    public PushDatabase(PushServer broker) {
        // A null jdbcService means the database is disabled. Every public method checks it through
        // isDatabaseEnabled before touching the database.
        this.jdbcService = null;
        this.broker = broker;
        properties = broker.getProperties();
    }

    /**
     * Inserts a push into the database.<br>
     *
     * Note that if the push already exists in the DB this method will not act
     * as an update (i.e., the push will not be overwritten).
     * @param requestBody The original HTTP/XML request body, may be null
     * @param push The push message to be added.
     * @param beforeTime The latest time the push can be delivered.
     * @param afterTime The earliest time the push can be delivered.
     * @param multiRecip Whether the push is to be delivered to multiple
     * recipient devices
     * @return True if the push was successfully inserted or false if the DB is not enabled.
     * @throws ServiceException2 If any error occurs
     */
    public boolean insertPush(HttpRequest requestBody, PushMessage push, long beforeTime, long afterTime, boolean multiRecip) throws ServiceException2 {
        if (isDatabaseEnabled()) {
            // If a deadlock victim error occurs, try again.
            final int TIMEOUT_RETRIES = 3;

            // The loop ends only by return or throw, so a false result always means the database
            // is disabled. Only the deadlock-victim case moves on to another attempt.
            for (int i = 0; i < TIMEOUT_RETRIES; i++) {
                DbSession session = null;
                PreparedStatement ps = null;

                try {
                    session = jdbcService.getSession();
                    ps = session.prepareStatement("INSERT INTO MDSPushMessages (PushId, ReceivingMDS, ProcessingMDS, MessageContent, MessageState, DeliveryMethod, ReceivedTime, DeliverAfterTime, NotifyAddress, PushInitiator, DestinationAddress, ProcessedTime, DeliverBeforeTime, ParentPushId) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    ps.setObject(1, push.getPushId(), Types.VARCHAR);
                    ps.setObject(2, push.getReceivingMds(), Types.VARCHAR);

                    // Process the processing MDS list.
                    StringBuilder processingMds = new StringBuilder();

                    // The list is joined with commas and the trailing comma is dropped, so [a, b]
                    // becomes "a,b" and an empty list becomes "". updatePush matches on this exact
                    // string, so both joins must agree.
                    for (Iterator iter = push.getProcessingMdsList().iterator(); iter.hasNext();) {
                        String mds = (String)iter.next();

                        processingMds.append(mds);
                        processingMds.append(",");
                    }

                    int processingMdsSize = processingMds.length();
                    if (processingMdsSize > 0) {
                        processingMds.deleteCharAt(processingMdsSize - 1);
                    }

                    ps.setObject(3, processingMds.toString(), Types.VARCHAR);

                    // The HTTP request is only stored when one is given
                    if (requestBody != null) {
                        // buildMessage later rebuilds the HttpRequest from this column.
                        // loadPushMessages can therefore only deliver pushes stored with a body.
                        ps.setObject(4, serializeRequest(requestBody), Types.LONGVARCHAR);
                    } else {
                        ps.setNull(4, java.sql.Types.VARCHAR);
                    }

                    ps.setObject(5, push.getMessageState(), Types.VARCHAR);
                    ps.setObject(6, push.getDeliveryMethod(), Types.VARCHAR);
                    ps.setTimestamp(7, JDBCTimestamp.b(push.getReceivedTime().getTime(), true));
                    ps.setTimestamp(8, JDBCTimestamp.b(afterTime, true));

                    if (push.getNotifyAddress() != null) {
                        ps.setObject(9, push.getNotifyAddress(), Types.VARCHAR);
                    } else {
                        ps.setNull(9, java.sql.Types.VARCHAR);
                    }

                    if (push.getPushInitiator() != null) {
                        ps.setObject(10, push.getPushInitiator(), Types.VARCHAR);
                    } else {
                        ps.setNull(10, java.sql.Types.VARCHAR);
                    }

                    String destination = push.getDestination();
                    // readPush treats any stored destination that starts with "WAPPUSH=" as a WAP
                    // push.
                    if (push.isWapPush()) {
                        destination = push.getWapDestination();
                    }

                    if (destination != null) {
                        ps.setObject(11, destination, Types.VARCHAR);
                    } else {
                        ps.setNull(11, java.sql.Types.VARCHAR);
                    }

                    if (push.getProcessedTime() != null) {
                        ps.setTimestamp(12, JDBCTimestamp.b(push.getProcessedTime().getTime(), true));
                    } else {
                        ps.setNull(12, java.sql.Types.TIMESTAMP);
                    }

                    // afterTime and beforeTime are epoch milliseconds, the same form as
                    // getReceivedTime().getTime().
                    ps.setTimestamp(13, JDBCTimestamp.b(beforeTime, true));

                    if (multiRecip) {
                        // Multi-recipient pushes also store their parent push id.
                        ps.setObject(14, push.getParentPushId(), Types.VARCHAR);
                    } else {
                        ps.setNull(14, java.sql.Types.VARCHAR);
                    }

                    session.executePreparedUpdate(ps);

                    return true;
                } catch (SQLException ex) {
                    // 23000 is generated when duplicate key exists in the DB
                    if ("23000".equals(ex.getSQLState())) {
                        SharedLogger.log(4, SharedLogger.getResource("PUSH_DUPLICATE_PUSHID") + push.getPushId());

                        // This is thrown from inside a catch clause, so the sibling catch
                        // (Exception) below does not wrap it, and callers receive
                        // DuplicatePushException itself.
                        throw new DuplicatePushException();
                    }

                    // The deadlock victim is recognised by the server's message text. On the last
                    // attempt the error is rethrown instead of being retried.
                    if (ex.getMessage().indexOf("deadlocked on lock resources with another process and has been chosen as the deadlock victim") > 0) {
                        if (i + 1 == TIMEOUT_RETRIES) {
                            throw new ServiceException2(ex.getMessage());
                        }

                        SharedLogger.log(4, SharedLogger.getResource("PUSH_DEADLOCK_RETRY"));
                    } else {
                        throw new ServiceException2(ex.getMessage());
                    }
                } catch (Exception ex) {
                    throw new ServiceException2(ex.getMessage());
                } finally {
                    // This runs on every attempt, so each retry works with a fresh session and
                    // statement.
                    releaseResources(ps, null, session);
                }
            }
        }

        return false;
    }

    /**
     * Checks if a pushId has already been used.
     * @param pushId - The pushId to check
     * @return true if the id is not already used
     * @throws ServiceException2 If the query fails
     */
    protected boolean isPushIdUnused(String pushId) throws ServiceException2 {
        // When the database is disabled, every id is reported as unused without any check.
        if (isDatabaseEnabled()) {
            DbSession session = null;
            ResultSet rs = null;
            PreparedStatement ps = null;

            try {
                session = jdbcService.getSession();
                ps = session.prepareStatement("SELECT count(*) as IdCount FROM vMDSPushMessages WHERE PushId = ?");
                ps.setObject(1, pushId, Types.VARCHAR);
                rs = session.executePreparedQuery(ps);

                // count(*) always returns exactly one row, so the result of next() is not tested.
                rs.next();
                int rowCount = rs.getInt("IdCount");

                if (rowCount > 0) {
                    // An entry already exists
                    return false;
                }

                // An entry does not exist
                return true;
            } catch (Exception ex) {
                throw new ServiceException2(ex.getMessage());
            } finally {
                releaseResources(ps, rs, session);
            }
        }

        // No check performed
        return true;
    }

    /**
     * Serializes the given HTTP request into a String
     * @param r The HTTP request
     * @return The HTTP request in String form
     * @throws IOException
     */
    private String serializeRequest(HttpRequest r) throws IOException {
        // The size hint covers only the body. The stream grows to make room for the rest of the
        // request.
        ByteArrayOutputStream out = new ByteArrayOutputStream(r.getContent().length);
        r.writeToStream(out);

        // This uses the platform default charset. buildMessage reverses it with getBytes() in the
        // same charset, so both must run under one default.
        return new String(out.toByteArray());
    }

    /**
     * Updates a push in the database.
     * @param push The push whose state is written.
     * @throws ServiceException2 If the update fails
     */
    public void updatePush(PushMessage push) throws ServiceException2 {
        if (isDatabaseEnabled()) {
            DbSession session = null;
            PreparedStatement ps = null;
            StringBuffer qry = null;
            List<Object> params = null;

            try {
                session = jdbcService.getSession();
                qry = new StringBuffer();
                qry.append("UPDATE MDSPushMessages SET MessageState = ?");
                // The params list must stay in the same order as the ? markers appended to qry.
                params = new ArrayList<Object>(3); // Provide initial capacity of three elements
                params.add(push.getMessageState());

                // Only set the processed time when one is known
                if (push.getProcessedTime() != null) {
                    qry.append(", ProcessedTime = ?");
                    params.add(JDBCTimestamp.b(push.getProcessedTime().getTime(), true));
                }

                if (push.getDeliveryMethod() != null) {
                    qry.append(", DeliveryMethod = ?");
                    params.add(push.getDeliveryMethod());
                }

                // Only the row stored by the same processing MDS list is updated. The joined list
                // below must equal the value stored by insertPush.
                qry.append(" WHERE PushId = ? and ProcessingMDS = ?");
                params.add(push.getPushId());

                // Process the processing MDS list.
                StringBuilder processingMds = new StringBuilder();

                for (Iterator iter = push.getProcessingMdsList().iterator(); iter.hasNext();) {
                    String mds = (String)iter.next();

                    processingMds.append(mds);
                    processingMds.append(",");
                }

                int processingMdsSize = processingMds.length();
                if (processingMdsSize > 0) {
                    processingMds.deleteCharAt(processingMdsSize - 1);
                }

                params.add(processingMds.toString());

                // Assign the parameters
                ps = session.prepareStatement(qry.toString());

                // Each param must be a non-null String or Timestamp. A value of any other type
                // leaves its marker unbound.
                for (int i = 0; i < params.size(); i ++) {
                    Object param = params.get(i);

                    if (param instanceof String) {
                        ps.setObject(i + 1, param, Types.VARCHAR);
                    } else if (param instanceof Timestamp) {
                        ps.setTimestamp(i + 1, (Timestamp)param);
                    }
                }

                session.executePreparedUpdate(ps);
            } catch (Exception ex) {
                throw new ServiceException2(ex.getMessage());
            } finally {
                releaseResources(ps, null, session);
            }
        }
    }

    /**
     * Finds all the pushes whose parent push id is the given push id.
     * @param pushId The push id to look for
     * @return An array of found pushes.
     * @throws PushNotFoundException When the push is not found.
     */
    protected PushMessage[] findPushes(String pushId) throws PushNotFoundException {
        if (isDatabaseEnabled()) {
            Map<String, PushMessage> pushes = new HashMap<String, PushMessage>();
            DbSession session = null;
            ResultSet rs = null;
            PreparedStatement ps = null;
            PushMessage push = null;

            try {
                session = jdbcService.getSession();

                // Find the records of the push and its derived pushes that have a destination
                ps = session.prepareStatement("SELECT PushId, MessageState, DeliveryMethod, ProcessingMDS, ReceivedTime, ProcessedTime, PushInitiator, DestinationAddress, NotifyAddress " +
                    "FROM vMDSPushMessages " +
                    "WHERE (PushId = ? OR PushId LIKE ?) AND DestinationAddress IS NOT NULL");
                ps.setObject(1, pushId, Types.VARCHAR);
                // This matches derived ids of the form "<pushId> <anything>@ppg.example". For
                // example, "abc" gives the pattern "abc %@ppg.example". The first parameter
                // catches the push id itself.
                ps.setObject(2, pushId + " %" + "@ppg.example", Types.VARCHAR);

                rs = session.executePreparedQuery(ps);

                while (rs.next()) {
                    push = readPush(rs);

                    // Rows whose parent id differs from the requested id are skipped. Several rows
                    // with one PushId are merged into the first one read.
                    if (push.getParentPushId().equals(pushId)) {
                        if (pushes.get(push.getPushId()) == null) {
                            pushes.put(push.getPushId(), push);
                        } else {
                            PushMessage oldPush = pushes.get(push.getPushId());
                            oldPush.merge(push);
                        }
                    }
                }
            } catch (Exception ex) {
                throw new ServiceException2(ex.getMessage());
            } finally {
                releaseResources(ps, rs, session);
            }

            // An empty match raises PushNotFoundException rather than returning an empty array.
            // Null is returned only when the database is disabled.
            if (pushes.size() == 0) {
                throw new PushNotFoundException();
            }

            // The array order follows the HashMap and is unspecified.
            return (PushMessage[])pushes.values().toArray(new PushMessage[0]);
        }

        return null;
    }

    /**
     * Search the database to find a push given a pushid.
     * @param pushId The Push ID of interest.
     * @return The requested Push
     * @throws ServiceException2 If the query fails
     */
    protected PushMessage findPush(String pushId) throws ServiceException2 {
        // The result stays null when the database is disabled or no row matches.
        PushMessage push = null;

        if (isDatabaseEnabled()) {
            DbSession session = null;
            ResultSet rs = null;
            PreparedStatement ps = null;

            try {
                session = jdbcService.getSession();

                // Merge all records of the push, ordered by processed time
                ps = session.prepareStatement("SELECT PushId, MessageState, DeliveryMethod, ProcessingMDS, ReceivedTime, ProcessedTime, PushInitiator, DestinationAddress, NotifyAddress " +
                    "FROM vMDSPushMessages " +
                    "WHERE PushId = ? " +
                    "ORDER BY ProcessedTime");

                ps.setObject(1, pushId, Types.VARCHAR);
                rs = session.executePreparedQuery(ps);

                // The row with the earliest processed time seeds the push, and later rows are
                // merged into it in that order.
                while (rs.next()) {
                    if (push == null) {
                        push = readPush(rs);
                    } else {
                        push.merge(readPush(rs));
                    }
                }
            } catch (Exception ex) {
                throw new ServiceException2(ex.getMessage());
            } finally {
                releaseResources(ps, rs, session);
            }
        }

        return push;
    }

    /**
     * Reads a push message from a result set.
     * @param rs Result from the pushes table in the database.
     * @return The populated push message.
     * @throws SQLException
     * @throws ParseException
     * @throws PushFormatException
     */
    private PushMessage readPush(ResultSet rs) throws SQLException, ParseException, PushFormatException {
        String pushId = rs.getString("PushId");
        String messageState = rs.getString("MessageState");
        String deliveryMethod = rs.getString("DeliveryMethod");
        String processingMdsList = rs.getString("ProcessingMDS");
        String recievedTime = rs.getString("ReceivedTime");
        String processedTime = rs.getString("ProcessedTime");
        String pushInitiator = rs.getString("PushInitiator");
        String dest = rs.getString("DestinationAddress");

        String notifyAddress = rs.getString("NotifyAddress");

        PushMessage push = new PushMessage();
        push.setPushId(pushId);
        push.setNew(false);
        push.setPushInitiator(pushInitiator);
        push.setMessageState(messageState);
        push.setDeliveryMethod(deliveryMethod);

        // This reverses the join done on insert. The column must not be null, and an empty value
        // gives a single empty MDS entry.
        String[] processingMds = processingMdsList.split(",");
        for (String mds : processingMds) {
            push.addProcessingMds(mds);
        }

        // ReceivedTime is read as text and parsed with DATE_PATTERN in GMT, not through
        // getTimestamp.
        push.setReceivedTime(parseTimestamp(recievedTime));

        if (dest != null) {
            push.setDestination(dest);
            // A WAP destination is kept both as the destination and as the WAP destination before
            // it is resolved.
            push.setWapPush(dest.startsWith("WAPPUSH="));

            if (push.isWapPush()) {
                // Keep the WAP destination alongside the destination
                push.setWapDestination(dest);
                push.resolveWapDestination();
            }
        }

        push.setNotifyAddress(notifyAddress);

        // ProcessedTime is null until the push has been processed, so it is set only when present.
        if (processedTime != null) {
            push.setProcessedTime(parseTimestamp(processedTime));
        }

        return push;
    }

    /**
     * Loads pending pushe records from the database for the given SRP Id.
     * @param srpId The SRP Id.
     * @throws ServiceException2 If the query fails
     */
    public void queuePendingPushes(String srpId) throws ServiceException2 {
        if (isDatabaseEnabled()) {
            DbSession session = null;
            ResultSet rs = null;
            PreparedStatement ps = null;
            StringBuffer qry = new StringBuffer("SELECT PushID, DeliverBeforeTime from vMDSPushMessages WHERE");

            try {
                session = jdbcService.getSession();
                qry.append(" ProcessingMDS = ?");
                // Only srpId is bound as a parameter. The state is a fixed literal.
                qry.append(" AND MessageState = '").append("pending").append('\'');

                // Get the pending pushes for the given SRP
                ps = session.prepareStatement(qry.toString());
                ps.setObject(1, srpId, Types.VARCHAR);
                rs = session.executePreparedQuery(ps);
                PushQueue queue = broker.getPendingQueue();

                // All rows are added under the queue's lock, and waiters are woken once after the
                // whole batch.
                synchronized (queue) {
                    while (rs.next()) {
                        // JDBC column labels are case-insensitive, so this reads the PushID column
                        // selected above.
                        String id = rs.getString("PushId");
                        queue.add(rs.getTimestamp("DeliverBeforeTime").getTime(), id);
                    }

                    queue.notifyAll();
                }
            } catch (Exception ex) {
                throw new ServiceException2(ex.getMessage());
            } finally {
                releaseResources(ps, rs, session);
            }
        }
    }

    /**
     * Loads the pending pushes with the given ids for the own SRPs and hands them to the broker.
     * @param pushIds - The push ids to load.
     * @throws ServiceException2 If loading fails
     */
    public void loadPushMessages(ArrayList pushIds) throws ServiceException2 {
        if (isDatabaseEnabled()) {
            DbSession session = null;
            ResultSet rs = null;
            StringBuffer qry = new StringBuffer();
            StringBuffer extraKeys = new StringBuffer("");
            HashMap records = new HashMap();
            HashMap destinations = new HashMap();

            try {
                qry.append("SELECT PushID, MessageContent, ReceivedTime, PushInitiator from vMDSPushMessages ");
                qry.append("WHERE (ProcessingMDS IN (");

                // Get the list of own SRP UIDs to retrieve pushes for the SRPs
                String srps = RimPublicProperties.getInstance().getProperty("SRP.UID");

                // Build the list of SRPs in the SQL query
                String[] srpArray = srps.split(",");
                for (int i = 0; i < srpArray.length; i ++) {
                    qry.append('\'');
                    qry.append(srpArray[i].replace("'", "''"));
                    qry.append("',");
                }

                //Removing the comma at the end
                if (qry.charAt(qry.length() - 1) == ',') {
                    qry.deleteCharAt(qry.length() - 1);
                }

                qry.append(") AND MessageState = '").append("pending").append("' ");
                qry.append("AND PushID IN (");

                // Every id is inlined with its quotes doubled. Ids whose normalized form differs
                // also add that base id to the OR branch.
                for (Iterator it = pushIds.iterator(); it.hasNext();) {
                    String id = (String)it.next();
                    qry.append('\'').append(id.replace("'", "''")).append("',");

                    // Also look for the base id of multi-recipient pushes.
                    String compare = PushMessage.normalizePushId(id);

                    if (!id.equals(compare)) {
                        extraKeys.append('\'').append(compare.replace("'", "''")).append("',");
                    }
                }

                // This swaps the trailing comma for the ")" that closes PushID IN, so pushIds must
                // not be empty. The next append closes the "(" opened after WHERE. For example:
                // WHERE (ProcessingMDS IN ('s1') AND MessageState = 'pending' AND PushID IN ('a'))
                // OR (PushId IN ('b')).
                qry.setCharAt(qry.length() - 1, ')');

                // Expects the last for loop to have added new keys.
                qry.append(")");

                // Rows matched through the OR branch are not filtered by ProcessingMDS or
                // MessageState.
                if (extraKeys.length() > 0) {
                    // Also load the pushes stored under the base ids of multi-recipient pushes.
                    extraKeys.setCharAt(extraKeys.length() - 1, ')');
                    qry.append(" OR (PushId IN (").append(extraKeys.toString()).append(')');
                }

                // The first row seen for each base id builds the record. Later rows only add their
                // ids to that base id's destination set.
                qry.append(" ORDER BY PushId");
                session = jdbcService.getSession();

                // Get all the records of messages/initiators that match the given
                // push ids from the database
                rs = session.executeQuery(qry.toString());

                while (rs.next()) {
                    String id = rs.getString("PushId");
                    String baseId = PushMessage.normalizePushId(id);
                    PushRecord pushRecord = (PushRecord)records.get(baseId);

                    if (pushRecord == null) {
                        // The record keeps the id of the first row read, not the base id.
                        pushRecord = buildMessage(id, rs);
                        records.put(baseId, pushRecord);

                        if (pushRecord.isMultiRecipient()) {
                            // Collect the push ids of the recipients for each base id
                            destinations.put(baseId, new HashSet());
                        }
                    } else {
                        // We know there is at least 2 PushID's to this record if we get here, add the spare one
                        HashSet dests = (HashSet)destinations.get(baseId);
                        dests.add(id);
                    }
                }

                for (Iterator it = records.keySet().iterator(); it.hasNext();) {
                    // The top level is the push ID...
                    String baseId = (String)it.next();

                    PushRecord record = (PushRecord)records.get(baseId);

                    if (record.isMultiRecipient()) {
                        HashSet dests = (HashSet)destinations.get(baseId);
                        // Each address is kept only if the key built from the base id and that
                        // address is among the loaded ids. Secondary addresses are first reduced
                        // through PushAddress.getDestination.
                        String destinations1[] = record.getPrimaryAddresses();

                        for (int j = 0; j < destinations1.length; j ++) {
                            String key = PushMessage.buildDestinationKey(baseId, destinations1[j]);

                            if (!dests.contains(key)) {
                                // We want to flag this for removal.
                                destinations1[j] = null;
                            }
                        }

                        destinations1 = record.getSecondaryAddresses();

                        for (int j = 0; j < destinations1.length; j ++) {
                            String key = PushMessage.buildDestinationKey(baseId, new PushAddress(destinations1[j]).getDestination());

                            if (!dests.contains(key)) {
                                // We want to flag this for removal.
                                destinations1[j] = null;
                            }
                        }
                    }

                    // Every loaded record is delivered, whether or not it is multi-recipient.
                    broker.deliver(record);
                }
            } catch (Exception ex) {
                throw new ServiceException2(ex.getMessage());
            } finally {
                releaseResources(null, rs, session);
            }
        }
    }

    /**
     * Builds a push record along with the HttpRequest from a result set.
     * @param pushId - The push ID value to assign.
     * @param rs - The result set saved to the DB by the insertPush method.
     * @return A PushRecord with the push message and its request.
     * @throws IOException
     * @throws SQLException
     * @throws ParseException
     */
    private PushRecord buildMessage(String pushId, ResultSet rs) throws IOException, SQLException, ParseException {
        // Get the request from the serialized XML
        byte[] content = rs.getString("MessageContent").getBytes();
        String receivedTime = rs.getString("ReceivedTime");
        String initiator = rs.getString("PushInitiator");
        PushRecord rec = null;
        HttpRequest request = new HttpRequest(new ByteArrayInputStream(content));

        // Create the push message with all the necessary pieces.
        PushMessage push = new PushMessage();
        push.setPushId(pushId);
        push.setPushInitiator(initiator);
        push.setNew(false);
        push.setReceivedTime(parseTimestamp(receivedTime));

        rec = new PushRecord();
        rec.setPushMessage(push);
        rec.setRequest(request);

        return rec;
    }

    /**
     * Verifies that the database module exists in the Config database.
     * Drops the JDBC service if it does not.
     */
    private void verifySchema() throws ServiceException2 {
        // The check passes only if GlobalSettings has a row with a positive
        // MDSPushMaxStoredMessages. Any failure, including a query error, disables the database.
        boolean success = false;

        try {
           DbSession session = null;
           ResultSet rs = null;
           PreparedStatement ps = null;

           try {
              session = jdbcService.getSession();

              // If we have a non zero value in the GlobalSettings this
              // this implies we have database access and the schema is ok.
              ps = session.prepareStatement("SELECT MDSPushMaxStoredMessages from GlobalSettings");
              rs = session.executePreparedQuery(ps);

              if (rs.next()) {
                  if (rs.getInt("MDSPushMaxStoredMessages") > 0) {
                      success = true;
                  }
              }
           } catch (Exception ex) {
              SharedLogger.log(1, SharedLogger.getResource("PUSH_DB_CHECK_ERROR") + ex.toString());
           } finally {
              // The session must be released here, before the outer finally nulls jdbcService,
              // because releaseResources does nothing once jdbcService is null.
              releaseResources(ps, rs, session);
           }
       } finally {
           if (!success) {
                SharedLogger.log(3, SharedLogger.getResource("PUSH_BAD_DB"));
                // Clearing the service makes isDatabaseEnabled return false until the
                // Push.Use.Database setting changes.
                jdbcService = null;
           }
       }
    }

    /**
     * Evaluates whether or not the MDS Push database is to be used.
     * @return True if the database is enabled.
     */
    public synchronized boolean isDatabaseEnabled() {
        // The properties are re-read on every call, so enabling or disabling takes effect without
        // a restart.
        refreshDatabaseState();

        return jdbcService != null;
    }

    /**
     * Re-reads the push database settings and acquires or drops the
     * JDBC service when they have changed.
     */
    private synchronized void refreshDatabaseState() {
        RimPublicProperties prop = RimPublicProperties.getInstance();
        String pushDatabaseUrl = null;
        boolean useEnabled = true;

        try {
            // Fetch these the properties each time to allow changes without a restart
            useEnabled = prop.getBooleanProperty("Push.Use.Database", false);

            // Work is done only on the first call or when the flag flips. Changing the URL or
            // credentials while the flag stays enabled is not picked up.
            if ((dbEnabled == null) || (!dbEnabled.equals(useEnabled))) {
                dbEnabled = useEnabled;

                if (dbEnabled) {
                    pushDatabaseUrl = prop.getProperty("Push.Database.URL");

                    // This needs either the pushdb feature with a URL, or the db feature.
                    // Otherwise jdbcService stays as it was and the flag is still recorded as
                    // enabled.
                    if ((Features.hasFeature("pushdb") && (pushDatabaseUrl != null)) || (Features.hasFeature("db"))) {
                        // If the DB URL property is set and there is a pushdb feature, attempt to acquire the dedicated database
                        if ((Features.hasFeature("pushdb")) && (pushDatabaseUrl != null)) {
                            // Use the configuration database if enabled and the URL matches the push DB URL
                            if ((pushDatabaseUrl.equals(prop.getProperty("Database.URL"))) && (Features.hasFeature("db"))) {
                                SharedLogger.log(3, SharedLogger.getResource("PUSH_USING_CONFIG_DB"));
                                jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");
                            } else {
                                SharedLogger.log(3, SharedLogger.getResource("PUSH_DB_ACQUIRED") + ": " + pushDatabaseUrl);

                                // The broker properties act as defaults underneath, and only the
                                // push-specific values are overridden on top.
                                Properties dbProperties = new Properties(properties);
                                dbProperties.setProperty("Database.URL", pushDatabaseUrl);

                                // Determinte if the user ID was overriden from Database.UserID
                                String pushDatabaseUid = prop.getProperty("Push.Database.UserID");
                                if (pushDatabaseUid != null) {
                                    dbProperties.setProperty("Database.UserID", pushDatabaseUid);
                                }

                                // Determine if the password was overriden from Database.Password
                                String pushDatabasePwd = prop.getProperty("Push.Database.Password");
                                if (pushDatabasePwd != null) {
                                    dbProperties.setProperty("Database.Password", pushDatabasePwd);
                                }

                                dbProperties.setProperty("Database.ConnectionTestSQL", prop.getProperty("Push.Database.ConnectionTestSQL", ""));

                                jdbcService = (JdbcService)new JdbcServiceFactory(dbProperties).createManagedObject();
                                jdbcService.start();
                            }
                        } else {
                            SharedLogger.log(3, SharedLogger.getResource("PUSH_USING_CONFIG_DB"));
                            jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");
                        }

                        // Both ways of acquiring the service are checked, and a failed check nulls
                        // jdbcService again.
                        verifySchema();
                    }
                } else {
                    jdbcService = null;
                }
            }
        } catch (Exception ex) {
            // Any failure while acquiring or starting the service is rethrown with only its text.
            throw new ServiceException2(SharedLogger.getResource("PUSH_SERVICE_ACQUIREJDBCCONN_EXCEPTION") +
                ": " + ex.toString());
        }
    }

    /**
     * Cleans up resources used by the push service.
     * @param ps - The prepared statement to close.
     * @param rs - The result set that was opened.
     * @param session - The JDBC session that was used.
     * @throws ServiceException2 If the session cannot be released
     */
    protected void releaseResources(PreparedStatement ps, ResultSet rs, DbSession session) throws ServiceException2 {
        if (session == null) {
            return;
        }

        // Once jdbcService has been dropped, nothing is closed or released, not even the
        // statement.
        if (jdbcService == null) {
            return;
        }

        // Failures while closing the statement and releasing the result set are ignored. Only a
        // failure to release the session is reported.
        if (ps != null) {
            try {
                ps.close();
            } catch (Exception ex) {}
        }

        if (rs != null) {
            try {
                session.releaseResultSet(rs);
            } catch (Exception e) {}
        }

        try {
            jdbcService.releaseSession(session);
        } catch (BrokerException e) {
            throw new ServiceException2(e.getMessage());
        }
    }

    /**
     * Parses a string into a Date using the DATE_PATTERN
     * @param dateString The date in string form
     * @return The Date object formed from the string
     * @throws ParseException
     */
    private Date parseTimestamp(String dateString) throws ParseException {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.parse(dateString);
    }
}

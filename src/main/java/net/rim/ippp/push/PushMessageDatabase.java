/*
 * Persists push delivery records and their serialized HTTP requests in the MDSPushMessages table
 * and reads them back through the vMDSPushMessages view. Every public method first calls
 * isEnabled, which lazily acquires or drops a JDBC pool as the Push.Use.Database setting changes.
 * When no pool is available, each method does nothing or returns its neutral result. Every
 * operation takes one session from the pool and releases it in a finally block. insertMessage and
 * updateMessage write rows, and readMessage rebuilds records for the cache. checkDatabaseLoad
 * queues this server's pending push IDs on the suspend queue, and loadMessages rebuilds
 * submissions from stored requests and resubmits them through the service.
 */
package net.rim.ippp.push;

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
import java.util.Properties;
import java.util.TimeZone;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.web.server.service.push.exception.InvalidPushIdException;
import net.rim.ippp.server.core.service.handler.protocol.push.exception.PushSenderNotAllowedException;
import net.rim.ippp.push.submit.PushSubmission;
import net.rim.ippp.pool.ManagementException;
import net.rim.ippp.jdbc.ConnectionServiceFactory;
import net.rim.ippp.jdbc.DbConnection;
import net.rim.ippp.jdbc.JdbcService;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.ippp.wappush.WapPushAddress;
import net.rim.shared.SharedLogger;
import net.rim.utility.JDBCTimestamp;
import net.rim.web.retrieval.protocol.HttpRequest;

/**
 * Stores push messages in a database.
 */

public class PushMessageDatabase {
    /**
     * Pattern that parseDate uses for ReceivedTime and ProcessedTime, which are read back as
     * strings rather than as timestamps.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Supplies the base properties, the suspend queue and submitSafely.
     */
    private PushService context;
    private Properties properties;

    /** Whether the database is used; null until the setting is first read. */
    private Boolean useDatabase = null;
    /**
     * Either the shared JDBC service or a dedicated pool; it is null whenever storage is off or
     * failed its check, and isEnabled reports exactly that.
     */
    private JdbcService connectionPool = null;

    public PushMessageDatabase(PushService context) {
        this.context = context;
        properties = this.context.getProperties();
    }

    /**
     * Writes one row per call; with storage disabled it returns without writing. ParentPushId
     * holds the bare address only when asParent is true.
     */
    public void insertMessage(
        HttpRequest request,
        DeliveryRecord message,
        long deliverBefore,
        long deliverAfter,
        boolean asParent) throws PushServiceException {

        if (isEnabled()) {
            // Up to three attempts: success returns at once, a deadlock-victim error loops, and
            // every other error throws.
            for (int deadlockCounter = 0; deadlockCounter < 3; deadlockCounter++) {
                DbConnection connFacade = null;
                try {
                    connFacade = connectionPool.acquireSession();
                    PreparedStatement statement = connFacade.prepareStatement(
                        "INSERT INTO MDSPushMessages (PushId, ReceivingMDS, ProcessingMDS,"
                            + " MessageContent, MessageState, DeliveryMethod, ReceivedTime,"
                            + " DeliverAfterTime, NotifyAddress, PushInitiator,"
                            + " DestinationAddress, ProcessedTime, DeliverBeforeTime,"
                            + " ParentPushId)"
                            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    // The email address is the external push ID.
                    statement.setObject(1, message.getEmailAddress(), Types.VARCHAR);
                    statement.setObject(2, message.getSender(), Types.VARCHAR);
                    // ProcessingMDS records this server's BESName, the value that updateMessage,
                    // checkDatabaseLoad and loadMessages filter on.
                    statement.setObject(3, RimPublicProperties.getInstance().getProperty("BESName"), Types.VARCHAR);
                    if (request != null) {
                        // The full request is kept so that readEnvelope can parse it back into a
                        // submission; without a request the column is NULL.
                        statement.setObject(4, serializeRequest(request), Types.LONGVARCHAR);
                    } else {
                        statement.setNull(4, Types.VARCHAR);
                    }
                    statement.setObject(5, message.getStatus(), Types.VARCHAR);
                    statement.setObject(6, message.getConfirmation(), Types.VARCHAR);
                    statement.setTimestamp(
                        7,
                        JDBCTimestamp.b(message.getSubmitDate().getTime(), true));
                    statement.setTimestamp(8, JDBCTimestamp.b(deliverAfter, true));
                    if (message.getSubject() != null) {
                        statement.setObject(9, message.getSubject(), Types.VARCHAR);
                    } else {
                        statement.setNull(9, Types.VARCHAR);
                    }
                    if (message.getMessageId() != null) {
                        statement.setObject(10, message.getMessageId(), Types.VARCHAR);
                    } else {
                        statement.setNull(10, Types.VARCHAR);
                    }
                    // Expedited messages store their encoded body as the destination.
                    String destination = message.getRecipient();
                    // readMessage recognises such rows by the WAPPUSH= prefix and decodes the body
                    // back.
                    if (message.isExpedited()) {
                        destination = message.getEncodedBody();
                    }
                    if (destination != null) {
                        statement.setObject(11, destination, Types.VARCHAR);
                    } else {
                        statement.setNull(11, Types.VARCHAR);
                    }
                    if (message.getCompletedDate() != null) {
                        statement.setTimestamp(
                            12,
                            JDBCTimestamp.b(message.getCompletedDate().getTime(), true));
                    } else {
                        statement.setNull(12, Types.TIMESTAMP);
                    }
                    statement.setTimestamp(13, JDBCTimestamp.b(deliverBefore, true));
                    if (asParent) {
                        statement.setObject(14, message.getBareAddress(), Types.VARCHAR);
                    } else {
                        statement.setNull(14, Types.VARCHAR);
                    }
                    connFacade.executeUpdate(statement);
                    // Returning inside the try still runs the finally block, so the session is
                    // released on success too.
                    return;
                } catch (SQLException e) {
                    // SQLState 23000 is the SQL standard class for integrity constraint
                    // violations, taken here as a duplicate PushId; it is reported as a disallowed
                    // sender with no retry.
                    if ("23000".equals(e.getSQLState())) {
                        SharedLogger.log(
                            4,
                            SharedLogger.getResource("PUSH_DUPLICATE_PUSHID") + message.getEmailAddress());
                        throw new PushSenderNotAllowedException();
                    } else if (e.getMessage().indexOf(
                        "deadlocked on lock resources with another process and has been chosen as the deadlock victim")
                        > 0) {
                            // With counter values 0 and 1 the retry is logged and the loop
                            // continues; at 2, the third deadlock, the error is thrown.
                            if ((deadlockCounter + 1) == 3) {
                                throw new PushServiceException(e.getMessage());
                            } else {
                                SharedLogger.log(
                                    4,
                                    SharedLogger.getResource("PUSH_DEADLOCK_RETRY"));
                            }
                        } else {
                            throw new PushServiceException(e.getMessage());
                        }
                } catch (Exception f) {
                    // Covers failures from acquiring the session, preparing the statement or
                    // serializing the request; the exceptions thrown in the SQLException handler
                    // are not caught here.
                    throw new PushServiceException(f.getMessage());
                } finally {
                    try {
                        // Runs after every attempt, so each retry acquires a fresh session.
                        connectionPool.releaseSession(connFacade);
                    } catch (ManagementException g) {
                        throw new PushServiceException(g.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Returns true if the push ID is not stored in the database yet, or if
     * no database is used.
     */
    public boolean isUnused(String pushId) throws PushServiceException {
        // When storage is disabled every ID counts as unused, so ensureNotStored then checks only
        // the cache.
        if (isEnabled()) {
            DbConnection connFacade = null;
            ResultSet result = null;
            try {
                connFacade = connectionPool.acquireSession();
                PreparedStatement statement = connFacade.prepareStatement("SELECT count(*) as IdCount FROM vMDSPushMessages WHERE PushId = ?");
                statement.setObject(1, pushId, Types.VARCHAR);
                result = connFacade.executeQuery(statement);
                // A count query always returns exactly one row, so next() is not checked.
                result.next();
                return result.getInt("IdCount") <= 0;
            } catch (Exception e) {
                throw new PushServiceException(e.getMessage());
            } finally {
                try {
                    connFacade.closeResultSet(result);
                } catch (Exception f) {}
                try {
                    connectionPool.releaseSession(connFacade);
                } catch (ManagementException g) {
                    throw new PushServiceException(g.getMessage());
                }
            }
        }
        return true;
    }

    /**
     * Serializes the request into a string.
     */
    private String serializeRequest(HttpRequest request) throws Exception {
        // The body length is only the starting capacity; the stream grows if writeToStream writes
        // more.
        ByteArrayOutputStream stream =
            new ByteArrayOutputStream(request.getContent().length);
        request.writeToStream(stream);
        // ISO-8859-1 maps each byte to one char, so readEnvelope gets the same bytes back.
        return new String(stream.toByteArray(), "ISO-8859-1");
    }

    /**
     * Changes only rows processed by this server; with storage disabled it does nothing.
     */
    public void updateMessage(DeliveryRecord message) throws PushServiceException {
        if (isEnabled()) {
            DbConnection connFacade = null;
            try {
                connFacade = connectionPool.acquireSession();
                StringBuffer statement = new StringBuffer();
                statement.append("UPDATE MDSPushMessages SET MessageState = ?");
                // Parameters are collected in the same order as their placeholders. For example,
                // with a confirmation but no completed date, the SQL is SET MessageState = ?,
                // DeliveryMethod = ? WHERE PushId = ? and ProcessingMDS = ?, bound with status,
                // confirmation, push ID and BESName.
                ArrayList parameters = new ArrayList(3);
                parameters.add(message.getStatus());
                if (message.getCompletedDate() != null) {
                    statement.append(", ProcessedTime = ?");
                    parameters.add(JDBCTimestamp.b(message.getCompletedDate().getTime(), true));
                }
                if (message.getConfirmation() != null) {
                    statement.append(", DeliveryMethod = ?");
                    parameters.add(message.getConfirmation());
                }
                // Only update the rows processed by this server.
                statement.append(" WHERE PushId = ? and ProcessingMDS = ?");
                parameters.add(message.getEmailAddress()); // Use external push ID.
                parameters.add(RimPublicProperties.getInstance().getProperty("BESName"));
                PreparedStatement dbStatement =
                     connFacade.prepareStatement(statement.toString());
                // Write out the parameters.
                for (int i = 0; i < parameters.size(); i++) {
                    Object param = parameters.get(i);
                    // Strings are bound as VARCHAR and Timestamps with setTimestamp; any other
                    // type would leave its placeholder unbound.
                    if (param instanceof String) {
                        dbStatement.setObject(i + 1, param, Types.VARCHAR);
                    } else if (param instanceof Timestamp) {
                        dbStatement.setTimestamp(i + 1, (Timestamp) param);
                    }
                }
                connFacade.executeUpdate(dbStatement);
            } catch (Exception e) {
                throw new PushServiceException(e.getMessage());
            } finally {
                try {
                    connectionPool.releaseSession(connFacade);
                } catch (ManagementException f) {
                    throw new PushServiceException(f.getMessage());
                }
            }
        }
    }

    /**
     * Collects the records for a bare destination: the row whose PushId equals it and the child
     * rows of the same submission. Rows without a DestinationAddress are excluded. It returns null
     * when storage is disabled.
     */
    public DeliveryRecord[] findAllByPushId(String destination) throws PushServiceException {
        if (isEnabled()) {
            HashMap messages = new HashMap();
            // Acquire a connection and query database for message status.
            DbConnection connFacade = null;
            ResultSet results = null;
            try {
                connFacade = connectionPool.acquireSession();
                PreparedStatement statement =
                    connFacade.prepareStatement("SELECT PushId,"
                          + " MessageState, DeliveryMethod, ProcessingMDS,"
                          + " ReceivedTime, ProcessedTime, PushInitiator,"
                          + " DestinationAddress, NotifyAddress FROM vMDSPushMessages "
                          + "WHERE (PushId = ? OR PushId LIKE ?) AND DestinationAddress IS NOT NULL");
                statement.setObject(1, destination, Types.VARCHAR);
                // For destination abc, the pattern is abc, a space, any text, then DOMAIN_SUFFIX,
                // which selects child IDs built from that bare ID.
                statement.setObject(
                    2,
                    destination + " %" + PushService2.DOMAIN_SUFFIX, Types.VARCHAR);
                results = connFacade.executeQuery(statement);
                // The expected set is the internal push IDs for the pattern.
                while (results.next()) {
                    DeliveryRecord message = readMessage(results);
                    // Rows are kept only when their bare address equals destination, which the
                    // LIKE pattern alone does not guarantee.
                    if (message.getBareAddress().equals(destination)) {
                        // Several rows with the same PushId collapse into the first record through
                        // mergeStatus.
                        if (messages.get(message.getEmailAddress()) == null) {
                            messages.put(message.getEmailAddress(), message);
                        } else {
                            // Merge duplicate entries.
                            ((DeliveryRecord) messages.get(message.getEmailAddress()))
                                .mergeStatus(message);
                        }
                    }
                }
            } catch (Exception e) {
                throw new PushServiceException(e.getMessage());
            } finally {
                try {
                    connFacade.closeResultSet(results);
                } catch (Exception f) {};
                try {
                    connectionPool.releaseSession(connFacade);
                } catch (ManagementException g) {
                    throw new PushServiceException(g.getMessage());
                }
            }
            // An empty result is an error rather than an empty array.
            if (messages.size() == 0) {
                throw new InvalidPushIdException();
            }
            return (DeliveryRecord[])
                messages.values().toArray(new DeliveryRecord[0]);
        }
        return null;
    }

    /**
     * Return the DeliveryRecord for the corresponding pushId, or null if not found.
     */
    public DeliveryRecord findByPushId(String pushId) throws PushServiceException {
        // Stays null when storage is disabled or no row matches.
        DeliveryRecord deliveryRecord = null;
        if (isEnabled()) {
            // Acquire a connection and query database for message status.
            DbConnection connFacade = null;
            ResultSet results = null;
            try {
                connFacade = connectionPool.acquireSession();
                // Ordering by ProcessedTime makes the earliest row the base record, with later
                // rows merged into it in processing order.
                PreparedStatement statement =
                    connFacade.prepareStatement("SELECT PushId,"
                        + " MessageState, DeliveryMethod, ProcessingMDS,"
                        + " ReceivedTime, ProcessedTime, PushInitiator,"
                        + " DestinationAddress, NotifyAddress FROM vMDSPushMessages "
                        + "WHERE PushId = ? ORDER BY ProcessedTime");
                statement.setObject(1, pushId, Types.VARCHAR);
                results = connFacade.executeQuery(statement);
                // Merge all rows for this push ID into one record.
                while (results.next()) {
                    if (deliveryRecord == null) {
                        deliveryRecord = readMessage(results);
                    } else {
                        deliveryRecord.mergeStatus(readMessage(results));
                    }
                }
            } catch (Exception e) {
                throw new PushServiceException(e.getMessage());
            } finally {
                try {
                    connFacade.closeResultSet(results);
                } catch (Exception f) {};
                try {
                    connectionPool.releaseSession(connFacade);
                } catch (ManagementException g) {
                    throw new PushServiceException(g.getMessage());
                }
            }
        }
        return deliveryRecord;
    }

    /** Reconstructs a push message's database record into a DeliveryRecord object. */
    private DeliveryRecord readMessage(ResultSet results) throws Exception {
        String pushId = results.getString("PushId");
        String state = results.getString("MessageState");
        String method = results.getString("DeliveryMethod");
        String recipientMds = results.getString("ProcessingMDS");
        String received = results.getString("ReceivedTime");
        String completed = results.getString("ProcessedTime");
        String sender = results.getString("PushInitiator");
        String address = results.getString("DestinationAddress");
        String subject = results.getString("NotifyAddress");

        // Reverses insertMessage's column mapping: PushInitiator becomes the message ID,
        // NotifyAddress the subject, and ProcessingMDS is added as a recipient.
        DeliveryRecord message = new DeliveryRecord();
        message.setEmailAddress(pushId);
        // Records rebuilt from storage always start as not ready.
        message.setReady(false);
        message.setMessageId(sender);
        message.setStatus(state);
        message.setConfirmation(method);
        message.addRecipient(recipientMds);
        message.setSubmitDate(parseDate(received));
        if (address != null) {
            message.setRecipient(address);
            // Expedited rows keep their encoded body in DestinationAddress, so it is both the
            // recipient and the body to decode.
            message.setExpedited(address.startsWith("WAPPUSH="));
            if (message.isExpedited()) {
                message.setEncodedBody(address);
                message.decodeBody();
            }
        }
        message.setSubject(subject);
        if (completed != null) {
            message.setCompletedDate(parseDate(completed));
        }
        return message;
    }

    /**
     * Queues the pending messages of this server by their deliver-before time.
     */
    public void checkDatabaseLoad() throws PushServiceException {
        if (isEnabled()) {
            DbConnection connFacade = null;
            ResultSet results = null;
            try {
                connFacade = connectionPool.acquireSession();
                // Selects only rows that this server processes and that are still pending.
                String besName = RimPublicProperties.getInstance().getProperty("BESName");
                StringBuffer statement =
                    new StringBuffer("SELECT PushID, DeliverBeforeTime from vMDSPushMessages WHERE")
                        .append(" ProcessingMDS = '").append(besName).append('\'')
                        .append(" AND MessageState = '").append("pending").append('\'');
                results = connFacade.executeQuery(connFacade.prepareStatement(statement.toString()));
                SuspendedDeliveryThread suspendQueue = context.getQueue();
                // Prevent deliveries from occurring until all entries are loaded.
                synchronized(suspendQueue) {
                    while (results.next()) {
                        String pushId = results.getString("PushId");
                        // Each push ID is queued under its deliver-before time in milliseconds.
                        suspendQueue.suspend(results.getTimestamp("DeliverBeforeTime").getTime(), pushId);
                    }
                    // Threads waiting on the queue's monitor are woken only after every row has
                    // been queued, while the lock is still held.
                    suspendQueue.notifyAll();
                }
            } catch (Exception e) {
                throw new PushServiceException(e.getMessage());
            } finally {
                try {
                    connFacade.closeResultSet(results);
                } catch (Exception f) {}
                try {
                    connectionPool.releaseSession(connFacade);
                } catch (ManagementException g) {
                    throw new PushServiceException(g.getMessage());
                }
            }
        }
    }

    /**
     * Reloads the pending messages with the given push IDs and resubmits them.
     * Destinations of a multi-destination submission whose child records are
     * missing are removed.
     */
    public void loadMessages(ArrayList pushIds) throws PushServiceException {
        // Does nothing when storage is disabled. The query selects this server's pending rows for
        // the given IDs, plus the parent rows of any child IDs among them.
        if (isEnabled()) {
            DbConnection connFacade = null;
            ResultSet results = null;
            try {
                String besName = RimPublicProperties.getInstance().getProperty("BESName");
                StringBuffer statement = new StringBuffer();
                // Collects the bare IDs of the child IDs, with the same quote doubling.
                StringBuffer parents = new StringBuffer("");
                statement.append("SELECT PushID, MessageContent, ReceivedTime, PushInitiator from vMDSPushMessages ");
                statement.append("WHERE (ProcessingMDS = '").append(besName).append("' ");
                statement.append("AND MessageState = '").append("pending").append("' ");
                statement.append("AND PushID IN (");
                Iterator iterator = pushIds.iterator();
                while (iterator.hasNext()) {
                    // Build the push ID part of the SQL query and collect the
                    // parent IDs of child push IDs. Quotes are doubled so that
                    // a push ID cannot break out of its SQL literal.
                    String id = (String) iterator.next();
                    statement.append('\'').append(id.replace("'", "''")).append("',");
                    // stripPpgSuffix leaves a parent ID unchanged, so only child IDs add a parent.
                    String bare = DeliveryRecord.stripPpgSuffix(id);
                    if (!id.equals(bare)) {
                        parents.append('\'').append(bare.replace("'", "''")).append("',");
                    }
                }
                // The trailing comma becomes the ')' that closes the IN list, and the next append
                // closes the group opened after WHERE. For IDs p1 and p2 this ends with PushID IN
                // ('p1','p2')).
                statement.setCharAt(statement.length() - 1, ')');
                statement.append(")");
                if (parents.length() > 0) {
                    parents.setCharAt(parents.length() - 1, ')');
                    // This clause sits outside the first group, so parent rows match whatever
                    // their processing server or state. For parent b1 it appends OR (PushId IN
                    // ('b1')).
                    statement.append(" OR (PushId IN (").append(parents.toString()).append(')');
                }
                // Sorting keeps the rows of one submission together and puts a selected parent row
                // before the child rows whose IDs extend its ID.
                statement.append(" ORDER BY PushId");
                // The session is acquired only after the SQL text is built, so errors while
                // building it hold no session.
                connFacade = connectionPool.acquireSession();
                results = connFacade.executeQuery(statement.toString());
                // Load as many of the messages as possible with this result set.
                HashMap loadedMessages = new HashMap();
                HashMap childMessages = new HashMap();
                while (results.next()) {
                    String possibleParent = results.getString("PushId");
                    String bareAddress = DeliveryRecord.stripPpgSuffix(possibleParent);
                    // The first row seen for a bare address becomes the submission, parsed from
                    // its stored request; this is the parent row when the parent was selected.
                    if ((PushSubmission) loadedMessages.get(bareAddress) == null) {
                        // First record for this ID: read the submission from storage.
                        PushSubmission envelope = readEnvelope(possibleParent, results);
                        loadedMessages.put(bareAddress, envelope);
                        // Only multi-destination submissions get a set for recording their child
                        // IDs.
                        if (envelope.isMultiDestination()) {
                            childMessages.put(bareAddress, new HashSet());
                        }
                    } else {
                        // The parent message was received earlier in this query.
                        ((HashSet) childMessages.get(bareAddress)).add(possibleParent);
                    }
                }
                // Process the envelopes by removing any children that are missing.
                Iterator records = loadedMessages.keySet().iterator();
                // Every loaded submission is resubmitted once, after any pruning.
                while (records.hasNext()) {
                    String address = (String) records.next();
                    PushSubmission submission = (PushSubmission) loadedMessages.get(address);
                    if (submission.isMultiDestination()) {
                        // Process out invalid destinations.  If a child wasn't
                        // matched to this submit call, prune out the destination.
                        HashSet pushIdChildren = (HashSet) childMessages.get(address);
                        String[] destinations = submission.getDestinations();
                        for (int i = 0; i < destinations.length; i++) {
                            // A destination whose child ID (bare address plus destination through
                            // toPpgAddress) did not come back as a pending row of this server is
                            // set to null in the returned array.
                            if (!pushIdChildren.contains(DeliveryRecord.toPpgAddress(address, destinations[i]))) {
                                destinations[i] = null;
                            }
                        }
                        destinations = submission.getPapDestinations();
                        // PAP destinations are first reduced to their WapPushAddress address, so
                        // that the child ID is built the same way as for plain destinations.
                        for (int i = 0; i < destinations.length; i++) {
                            if (!pushIdChildren
                                .contains(
                                    DeliveryRecord.toPpgAddress(
                                        address,
                                        new WapPushAddress(destinations[i]).getAddress()))) {
                                destinations[i] = null;
                            }
                        }
                    }
                    context.submitSafely(submission);
                }
            } catch (Exception e) {
                throw new PushServiceException(e.getMessage());
            } finally {
                try {
                    connFacade.closeResultSet(results);
                } catch (Exception f) {}
                try {
                    connectionPool.releaseSession(connFacade);
                } catch (ManagementException g) {
                    throw new PushServiceException(g.getMessage());
                }
            }
        }
    }

    /** Reconstructs a push message's database record into a PushSubmission object. */
    private PushSubmission readEnvelope(String pushId, ResultSet results) throws Exception {
        // Uses the same charset as serializeRequest.
        byte[] storedRequest = results.getString("MessageContent").getBytes("ISO-8859-1");
        String received = results.getString("ReceivedTime");
        String sender = results.getString("PushInitiator");

        // Parse the original request back into an object.
        Object keyword = null;
        // The stored request text is parsed back into an HttpRequest from its ISO-8859-1 bytes.
        HttpRequest request =
            new HttpRequest(new ByteArrayInputStream(storedRequest));

        // Crystalize the corresponding Push Message in memory.
        DeliveryRecord message = new DeliveryRecord();
        // This is the ID of the row that created the envelope, which is a child ID when the parent
        // row was not selected.
        message.setEmailAddress(pushId);
        message.setMessageId(sender);
        message.setReady(false);
        message.setSubmitDate(parseDate(received));

        // Build up the push submission.
        PushSubmission envelope = new PushSubmission();
        envelope.setMessage(message);
        // Destinations and other submission fields come only from the parsed request; the row
        // supplies the push ID, initiator and received time.
        envelope.parseRequest(request);
        return envelope;
    }

    /**
     * Refreshes the database connection and tells whether persisted storage
     * of messages is being used for this server.
     */
    public synchronized boolean isEnabled() throws PushServiceException {
        // Every public database method passes through this check, so a changed setting takes
        // effect on the next call.
        refreshConnection();
        return connectionPool != null;
    }

    /**
     * Acquires or drops the database connection when the Push.Use.Database
     * setting changes.
     */
    private synchronized void refreshConnection() throws PushServiceException {
        try {
            RimPublicProperties publicProperties = RimPublicProperties.getInstance();
            boolean desired =  // True only if using database.
            publicProperties.getBooleanProperty("Push.Use.Database", false);
            // Acts only on the first call or when the setting has flipped. While the setting stays
            // the same, the pool is kept, or stays null after a failed check, until it changes
            // again.
            if ((useDatabase == null) || (!useDatabase.equals(desired))) {
                useDatabase = desired;
                if (useDatabase) {
                    // Check to see if a push database is configured.
                    String pushDatabaseURL =
                    publicProperties.getProperty("Push.Database.URL");
                    // Storage needs either the pushdb feature with a Push.Database.URL, or the db
                    // feature. With neither, the pool stays null and storage remains disabled.
                    if ((Features.hasFeature("pushdb")
                        && pushDatabaseURL != null)
                        || Features.hasFeature("db")) {
                        if (Features.hasFeature("pushdb")
                            && pushDatabaseURL != null) {
                            // A push URL equal to the configuration database URL, with the db
                            // feature present, reuses the shared JDBC service rather than opening
                            // a second pool.
                            if (pushDatabaseURL
                                .equals(publicProperties.getProperty("Database.URL"))
                                && Features.hasFeature("db")) {
                                // The URLs match && both db + pushdb. Use config DB.
                                SharedLogger.log(
                                    3,
                                    SharedLogger.getResource("PUSH_USING_CONFIG_DB"));
                                connectionPool =
                                    (JdbcService) IPProxyServiceApplication.getServiceBroker().acquireService(
                                        "JDBC");
                            } else {
                                // The URLs don't match and/or only pushDB.  Acquire pushDB.
                                SharedLogger.log(
                                    3,
                                    SharedLogger.getResource("PUSH_DB_ACQUIRED") + ": " + pushDatabaseURL);
                                Properties connProperties =
                                    new Properties(properties);
                                connProperties.setProperty(
                                    "Database.URL",
                                    pushDatabaseURL);
                                String userId = publicProperties.getProperty("Push.Database.UserID");
                                if (userId != null) {
                                    connProperties.setProperty("Database.UserID", userId);
                                }
                                String password =
                                    publicProperties.getProperty("Push.Database.Password");
                                if (password != null) {
                                    connProperties.setProperty("Database.Password", password);
                                }
                                String testSQL =
                                    publicProperties.getProperty("Push.Database.ConnectionTestSQL", "");
                                connProperties.setProperty(
                                    "Database.ConnectionTestSQL",
                                    testSQL);
                                connectionPool =
                                    (JdbcService) new ConnectionServiceFactory(
                                        connProperties).create();
                                // Only the dedicated pool is connected here; the shared service
                                // comes from the service broker.
                                connectionPool.connect();
                            }
                        } else {
                            // Only have the MDS database feature.
                            SharedLogger.log(
                                3,
                                SharedLogger.getResource("PUSH_USING_CONFIG_DB"));
                            connectionPool =
                                (JdbcService) IPProxyServiceApplication.getServiceBroker().acquireService(
                                    "JDBC");
                        }
                        // May set connectionPool back to null if the database lacks valid push
                        // settings.
                        checkDatabase();
                    }
                } else {
                    // Turning the setting off only clears the reference.
                    connectionPool = null;
                }
            }
        } catch (Exception e) {
            // Any failure while acquiring or checking the pool surfaces as a PushServiceException
            // that carries the cause's text.
            throw new PushServiceException(
                SharedLogger.getResource("PUSH_SERVICE_ACQUIREJDBCCONN_EXCEPTION")
                    + ": " + e.toString());
        }
    }

    /**
     * Characterizes whether the database is valid.
     */
    private void checkDatabase() throws PushServiceException {
        // Stays false unless the query returns a positive limit, so any error or missing row
        // disables storage.
        boolean valid = false;
        try {
            DbConnection connFacade = null;
            ResultSet results = null;
            try {
                // Acquire a connection and check the push settings.
                connFacade = connectionPool.acquireSession();
                results =
                    connFacade.executeQuery(
                        connFacade
                            .prepareStatement(
                                "SELECT MDSPushMaxStoredMessages from GlobalSettings"));
                // A GlobalSettings row with a positive MDSPushMaxStoredMessages is required; zero,
                // a negative value or no row counts as invalid.
                if (results.next() && results.getInt("MDSPushMaxStoredMessages") > 0) {
                    valid = true;
                }
            } catch (Exception e) {
                SharedLogger.log(
                    1,
                    SharedLogger.getResource("PUSH_DB_CHECK_ERROR") + e.toString());
            } finally {
                try {
                    connFacade.closeResultSet(results);
                } catch (Exception f) {};
                try {
                    connectionPool.releaseSession(connFacade);
                } catch (ManagementException g) {
                    throw new PushServiceException(g.getMessage());
                }
            }
        } finally {
            // Runs even when releasing the session throws, so an invalid database never leaves the
            // pool in place.
            if (!valid) {
                SharedLogger.log(
                    3,
                    SharedLogger.getResource("PUSH_BAD_DB"));
                connectionPool = null;
            }
        }
    }

    /** Translates dates back from the database's GMT */
    private Date parseDate(String date) throws Exception {
        // A new parser on each call means no formatter state is shared between threads.
        SimpleDateFormat parser = new SimpleDateFormat(DATE_FORMAT);
        parser.setTimeZone(TimeZone.getTimeZone("GMT"));
        return parser.parse(date);
    }
}

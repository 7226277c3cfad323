/*
 * Persists push records in the MDSPushMessages table and reads them back through a JdbcService
 * that is chosen lazily from configuration. Each public or protected operation first calls
 * isDatabaseAvailable, which re-reads the Push.Use.Database flag and may swap, build or drop the
 * service. It then acquires a pooled session and hands it back through closeResources in a finally
 * block. Writes go to the table while reads use the vMDSPushMessages view, and a record's SRP IDs
 * are kept as one comma-joined ProcessingMDS string that readPush splits again. Pending pushes are
 * either queued with their deadlines on the suspended delivery thread, or rebuilt from stored
 * request text into PushCommands for PushCommandThread.
 */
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
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import lombok.SneakyThrows;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.jdbc.JdbcService;
import net.rim.shared.service.jdbc.JdbcSession;
import net.rim.shared.service.jdbc.JdbcSessionFactory;
import net.rim.utility.JDBCTimestamp;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.server.service.pap.AddressParser;
import net.rim.web.server.service.push2.PushCommand;
import net.rim.web.server.service.push.exception.DeviceNotCoveredException;
import net.rim.web.server.service.push.exception.DuplicatePushException;
import net.rim.web.server.service.push.exception.PushNotFoundException;

/**
 * Stores push messages in the push database and reads them back.
 */
public class PushDatabase {
    /**
     * Pattern for timestamp strings read from the database; parseDate applies it in GMT.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Owning push service; supplies the base properties and the suspended delivery thread.
     */
    private PushServiceImpl context;

    /**
     * Service properties, used as defaults for the settings of a separately configured push
     * database.
     */
    private Properties properties;
    /**
     * Last seen value of Push.Use.Database; it is null until the first refresh, so the first call
     * always configures the database.
     */
    private Boolean databaseEnabled = null;
    /**
     * Service in use, or null when the push database is disabled, could not be set up or failed
     * checkDatabase.
     */
    private JdbcService database = null;

    /**
     * Creates a new instance of the PushDatabase class.
     */
    public PushDatabase(PushServiceImpl context) {
        this.context = context;
        properties = this.context.getProperties();
    }

    /**
     * Stores one push record as a new row and returns true, or returns false without writing when
     * no database is available. An SQLState of 23000 (an integrity constraint violation, here a
     * PushId that already exists) becomes DuplicatePushException, and a deadlock-victim message is
     * retried. Every other failure, including an IOException from readContent, becomes a
     * ServiceException. The requiresAck argument only decides whether ParentPushId gets the base
     * address, while the record's own isRequiresAck flag picks the destination column.
     */
    public boolean insert(final HttpRequest request, final PushMessage2 pushRecord,
                          final long deliverBefore, final long deliverAfter,
                          boolean requiresAck) throws ServiceException {
        if (isDatabaseAvailable()) {
            final String query =
                    "INSERT INTO MDSPushMessages"
                            + " (PushId, ReceivingMDS, ProcessingMDS, MessageContent,"
                            + " MessageState, DeliveryMethod, ReceivedTime, "
                            + "DeliverAfterTime,"
                            + " NotifyAddress, PushInitiator, DestinationAddress, "
                            + "ProcessedTime, DeliverBeforeTime, ParentPushId)"
                            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            // At most three attempts are made, and only the deadlock case loops; a successful
            // update returns at once.
            final int maxRetries = 3;

            for (int retryCount = 0; retryCount < maxRetries; retryCount++) {
                JdbcSession session = null;
                PreparedStatement stmt = null;
                try {
                    // A fresh session and statement are taken on each attempt, since the finally
                    // block releases them before the next iteration.
                    session = database.acquireSession();
                    stmt = session.prepareStatement(query);

                    stmt.setObject(1, pushRecord.getPushId(), Types.VARCHAR);
                    stmt.setObject(2, pushRecord.getCorrelationId(), Types.VARCHAR);
                    // The IDs are joined with commas and no trailing separator, so IDs a and b
                    // become "a,b" and an empty list becomes an empty string. readPush splits this
                    // back, and updatePush must rebuild the same string to match the row.
                    StringBuilder joinedSrpIds = new StringBuilder();
                    for (String srpId : (List<String>) pushRecord.getSrpIds()) {
                        joinedSrpIds.append(srpId).append(',');
                    }
                    int length = joinedSrpIds.length();
                    if (length > 0) {
                        joinedSrpIds.deleteCharAt(length - 1);
                    }
                    stmt.setObject(3, joinedSrpIds.toString(), Types.VARCHAR);
                    // Without a request the content column is NULL, so readMessage has no stored
                    // request to rebuild a command from for this row.
                    if (request != null) {
                        final String requestStr = readContent(request);
                        stmt.setObject(4, requestStr, Types.LONGVARCHAR);
                    } else {
                        stmt.setNull(4, Types.VARCHAR);
                    }
                    stmt.setObject(5, pushRecord.getMessageState(), Types.VARCHAR);
                    stmt.setObject(
                            6, pushRecord.getDeliveryMethod(), Types.VARCHAR);
                    stmt.setTimestamp(
                            7, JDBCTimestamp.toTimestamp(pushRecord.getTimestamp().getTime(), true));
                    stmt.setTimestamp(8, JDBCTimestamp.toTimestamp(deliverAfter, true));
                    // The NotifyAddress column holds the record's error detail, and readPush reads
                    // it back into the same field.
                    if (pushRecord.getErrorDetail() != null) {
                        stmt.setObject(9, pushRecord.getErrorDetail(), Types.VARCHAR);
                    } else {
                        stmt.setNull(9, Types.VARCHAR);
                    }
                    if (pushRecord.getSenderId() != null) {
                        stmt.setObject(10, pushRecord.getSenderId(), Types.VARCHAR);
                    } else {
                        stmt.setNull(10, Types.VARCHAR);
                    }
                    // Acknowledged pushes store their full push address; readPush recognises them
                    // by the WAPPUSH= prefix and resolves the destination again.
                    String address = pushRecord.getDestination();
                    if (pushRecord.isRequiresAck()) {
                        address = pushRecord.getPushAddress();
                    }
                    if (address != null) {
                        stmt.setObject(11, address, Types.VARCHAR);
                    } else {
                        stmt.setNull(11, Types.VARCHAR);
                    }
                    if (pushRecord.getDeliveredTime() != null) {
                        stmt.setTimestamp(12, JDBCTimestamp.toTimestamp(
                                pushRecord.getDeliveredTime().getTime(), true));
                    } else {
                        stmt.setNull(12, Types.TIMESTAMP);
                    }
                    stmt.setTimestamp(
                            13, JDBCTimestamp.toTimestamp(deliverBefore, true));
                    // ParentPushId is filled only when the caller asks for acknowledgement.
                    if (!requiresAck) {
                        stmt.setNull(14, Types.VARCHAR);
                    } else {
                        stmt.setObject(14, pushRecord.getBaseAddress(), Types.VARCHAR);
                    }

                    session.executeUpdatePrepared(stmt);
                    return true;
                } catch (SQLException ex) {
                    if ("23000".equals(ex.getSQLState())) // This is a duplicate id error
                    {
                        SharedLogger.log(LogService.LEVEL_DEBUG,
                                SharedLogger.getResource("PUSH_DUPLICATE_PUSHID")
                                        + pushRecord.getPushId());
                        // This is thrown from a sibling catch clause, so the catch (Exception)
                        // below does not wrap it.
                        throw new DuplicatePushException();
                    } else if (ex.getMessage().indexOf(
                            "deadlocked on lock resources with another process "
                                    + "and has been chosen as the deadlock victim") > 0) {
                        // On the third deadlock the failure is rethrown. Earlier deadlocks are
                        // logged, and the loop tries again after the finally block has released
                        // the session.
                        if (retryCount + 1 == maxRetries) {
                            throw new ServiceException(ex.getMessage());
                        }
                        SharedLogger.log(LogService.LEVEL_DEBUG,
                                SharedLogger.getResource("PUSH_DEADLOCK_RETRY"));
                    } else {
                        throw new ServiceException(ex.getMessage());
                    }
                } catch (Exception ex) {
                    throw new ServiceException(ex.getMessage());
                } finally {
                    // Runs on success, on each retry and on every exception, so the pooled session
                    // is handed back in all cases.
                    closeResources(stmt, null, session);
                }
            }
        }

        // Reached only when the database is unavailable, because every attempt either returns
        // true, retries or throws.
        return false;
    }

    /**
     * Check the database to see if the Push Id is available.
     * Returns false if it is already in use.
     */
    protected boolean isPushIdAvailable(String id) throws ServiceException {
        // With no database the ID counts as available, so callers get true without any check.
        if (isDatabaseAvailable()) {
            JdbcSession session = null;
            ResultSet rs = null;
            PreparedStatement stmt = null;
            try {
                session = database.acquireSession();
                // Check whether the PushID already exists
                stmt = session.prepareStatement(
                        "SELECT count(*) as IdCount FROM vMDSPushMessages WHERE PushId = ?");
                stmt.setObject(1, id, Types.VARCHAR);
                rs = session.executeQueryPrepared(stmt);
                // A count(*) query yields exactly one row, so the cursor is advanced without
                // testing the result.
                rs.next();
                int idCount = rs.getInt("IdCount");
                // Any existing row, including several rows sharing the ID, makes the ID
                // unavailable.
                if (idCount > 0) {
                    return false;
                }
            } catch (Exception ex) {
                throw new ServiceException(ex.getMessage());
            } finally {
                closeResources(stmt, rs, session);
            }
        }

        return true;
    }

    /**
     * Read the content of request into a string
     *
     * @param request The http request
     * @return The string that contain the content
     * @throws IOException
     */
    private String readContent(final HttpRequest request) throws IOException {
        // ISO-8859-1 maps each byte to one char, so readMessage gets the same bytes back.
        ByteArrayOutputStream os =
                new ByteArrayOutputStream(request.getContent().length);
        // The whole request is written into memory. The resulting text goes into MessageContent,
        // and readMessage later parses it back into an HttpRequest.
        request.writeToStream(os);
        return new String(os.toByteArray(), "ISO-8859-1");
    }

    /**
     * Update the push info in the database from the specified push obect
     */
    public void updatePush(PushMessage2 pushRecord) throws ServiceException {
        // Does nothing when no database is available. Only rows whose PushId and joined
        // ProcessingMDS string both match are changed, so the SRP IDs must be in the same order as
        // when the row was inserted.
        if (isDatabaseAvailable()) {
            JdbcSession session = null;
            PreparedStatement stmt = null;

            try {
                session = database.acquireSession();

                StringBuilder sqlbldr = new StringBuilder();
                // MessageState is always set, while ProcessedTime and DeliveryMethod are added
                // only when present, so the statement has three to five parameters. For example, a
                // delivered record with a method gives SET MessageState = ?, ProcessedTime = ?,
                // DeliveryMethod = ?, followed by the two WHERE parameters.
                sqlbldr.append("UPDATE MDSPushMessages SET MessageState = ?");
                // The list order must mirror the order in which placeholders are appended, because
                // the loop below binds them by position.
                ArrayList params = new ArrayList(3);

                params.add(pushRecord.getMessageState());
                if (pushRecord.getDeliveredTime() != null) {
                    sqlbldr.append(", ProcessedTime = ?");
                    params.add(JDBCTimestamp.toTimestamp(
                            pushRecord.getDeliveredTime().getTime(), true));
                }

                // Only update the DeliveryMethod column if it has something
                if (pushRecord.getDeliveryMethod() != null) {
                    sqlbldr.append(", DeliveryMethod = ?");
                    params.add(pushRecord.getDeliveryMethod());
                }

                sqlbldr.append(" WHERE PushId = ? and ProcessingMDS = ?");
                params.add(pushRecord.getPushId());

                StringBuilder joinedSrpIds = new StringBuilder();
                for (String srpId : (List<String>) pushRecord.getSrpIds()) {
                    joinedSrpIds.append(srpId).append(',');
                }
                int length = joinedSrpIds.length();
                if (length > 0) {
                    joinedSrpIds.deleteCharAt(length - 1);
                }
                params.add(joinedSrpIds.toString());

                stmt = session.prepareStatement(sqlbldr.toString());

                // Parameters are bound by type: strings as VARCHAR and the delivery time as a
                // timestamp, each at index i + 1 because JDBC indexes start at one.
                for (int i = 0; i < params.size(); i++) {
                    Object param = params.get(i);
                    if (param instanceof String) {
                        stmt.setObject(i + 1, param, Types.VARCHAR);
                    } else if (param instanceof Timestamp) {
                        stmt.setTimestamp(i + 1, (Timestamp) param);
                    }
                }

                session.executeUpdatePrepared(stmt);
            } catch (Exception ex) {
                throw new ServiceException(ex.getMessage());
            } finally {
                closeResources(stmt, null, session);
            }
        }
    }

    /**
     * Returns an array of PushRecord objects from the database.
     */
    protected PushMessage2[] findPushes(final String id) throws ServiceException, PushNotFoundException {
        // Returns null when no database is available and throws PushNotFoundException when no row
        // survives filtering. Otherwise it returns one record per PushId.
        if (isDatabaseAvailable()) {
            HashMap uniquePushes = new HashMap();

            JdbcSession session = null;
            ResultSet rs = null;
            PreparedStatement stmt = null;
            try {
                session = database.acquireSession();

                stmt = session.prepareStatement(
                        "SELECT PushId, MessageState, DeliveryMethod, ProcessingMDS, ReceivedTime,"
                                + " ProcessedTime, PushInitiator, DestinationAddress, NotifyAddress"
                                + " FROM vMDSPushMessages WHERE (PushId = ? OR PushId LIKE ?)"
                                + " AND DestinationAddress IS NOT NULL");

                // The first parameter matches the ID exactly. The second is a LIKE pattern for IDs
                // that start with the ID and a space and end in the fixed domain suffix.
                stmt.setObject(1, id, Types.VARCHAR);
                stmt.setObject(
                        2, id + " %" + "@ppg.example", Types.VARCHAR);
                rs = session.executeQueryPrepared(stmt);

                // Rows whose base address differs from the requested ID are dropped. Rows for one
                // PushId are folded together with merge, so the map holds a single record per ID.
                while (rs.next()) {
                    PushMessage2 pr = readPush(rs);
                    // Only keep records whose base address matches the requested ID.
                    if (pr.getBaseAddress().equals(id)) {
                        if (uniquePushes.get(pr.getPushId()) == null) {
                            uniquePushes.put(pr.getPushId(), pr);
                        } else {
                            PushMessage2 current =
                                    (PushMessage2) uniquePushes.get(pr.getPushId());
                            current.merge(pr);
                        }
                    }
                }
            } catch (Exception ex) {
                throw new ServiceException(ex.getMessage());
            } finally {
                closeResources(stmt, rs, session);
            }
            // Checked after the finally block, so the session is already released when the
            // exception is thrown.
            if (uniquePushes.size() == 0) {
                throw new PushNotFoundException();
            }
            return (PushMessage2[]) uniquePushes.values().toArray(new PushMessage2[0]);
        }

        return null;
    }

    /**
     * Finds the single matching push in the database, or returns null
     * if not found.
     */
    protected PushMessage2 findPush(final String id)
            throws ServiceException {
        PushMessage2 pr = null;
        // Returns null both when the database is unavailable and when no row has this ID.
        if (isDatabaseAvailable()) {
            JdbcSession session = null;
            ResultSet rs = null;
            PreparedStatement stmt = null;
            try {
                session = database.acquireSession();
                stmt = session.prepareStatement(
                        "SELECT PushId, MessageState, DeliveryMethod, ProcessingMDS, ReceivedTime,"
                                + " ProcessedTime, PushInitiator, DestinationAddress, NotifyAddress"
                                + " FROM vMDSPushMessages WHERE PushId = ?"
                                + " ORDER BY ProcessedTime");

                stmt.setObject(1, id, Types.VARCHAR);

                rs = session.executeQueryPrepared(stmt);

                // Rows arrive ordered by ProcessedTime, so the first row returned becomes the base
                // record and each later one is merged into it.
                while (rs.next()) {
                    if (pr == null) {
                        pr = readPush(rs);
                    } else {
                        pr.merge(readPush(rs));
                    }
                }
            } catch (Exception ex) {
                throw new ServiceException(ex.getMessage());
            } finally {
                closeResources(stmt, rs, session);
            }
        }
        return pr;
    }

    /**
     * Reads a PushRecord from a ResultSet
     */
    private PushMessage2 readPush(ResultSet rs)
            throws SQLException, ParseException, DeviceNotCoveredException {
        // Read push record for processing from database
        String pushId = rs.getString("PushId");
        String messageState = rs.getString("MessageState");
        String deliveryMethod = rs.getString("DeliveryMethod");
        String processingMDS = rs.getString("ProcessingMDS");
        String receivedTime = rs.getString("ReceivedTime");
        String processedTime = rs.getString("ProcessedTime");
        String senderId = rs.getString("PushInitiator");
        String destinationAddress = rs.getString("DestinationAddress");
        String notifyAddress = rs.getString("NotifyAddress");

        PushMessage2 pr = new PushMessage2();

        pr.setPushId(pushId);
        pr.setNew(false);
        pr.setSenderId(senderId);
        pr.setMessageState(messageState);
        pr.setDeliveryMethod(deliveryMethod);

        // Splits the comma-joined ProcessingMDS string written by insert back into separate SRP
        // IDs, so a value of a,b adds a and b.
        String[] processingSRPs = processingMDS.split(",");
        for (String srpId : processingSRPs) {
            pr.addSrpId(srpId);
        }
        pr.setTimestamp(parseDate(receivedTime));
        if (destinationAddress != null) {
            pr.setDestination(destinationAddress);
            // A destination starting with WAPPUSH= marks a push that needs acknowledgement. Insert
            // stored the full push address in that case, so it is kept as the push address and the
            // plain destination is derived again by resolveDestination.
            pr.setRequiresAck(destinationAddress.startsWith("WAPPUSH="));
            if (pr.isRequiresAck()) {
                pr.setPushAddress(destinationAddress);
                pr.resolveDestination();
            }
        }
        // NotifyAddress carries the error detail, matching how insert fills that column.
        pr.setErrorDetail(notifyAddress);

        // ProcessedTime stays unset for rows that have not been processed.
        if (processedTime != null) {
            pr.setDeliveredTime(parseDate(processedTime));
        }

        return pr;
    }

    /**
     * Select all of the pending pushes for the SRP whose unique Identifier is srpId.
     * Add each push to the suspended delivery thread.
     */
    public void queuePending(String srpId) throws ServiceException {
        // Selects the pending rows whose ProcessingMDS equals srpId exactly, so rows stored with
        // several comma-joined SRP IDs do not match a single ID.
        if (isDatabaseAvailable()) {
            JdbcSession session = null;
            ResultSet rs = null;
            PreparedStatement stmt = null;
            try {
                session = database.acquireSession();
                StringBuilder querybldr = new StringBuilder(
                        "SELECT PushID, DeliverBeforeTime from vMDSPushMessages WHERE");
                querybldr.append(" ProcessingMDS = ?");
                querybldr.append(" AND MessageState = '").append(
                        "pending").append('\'');

                stmt = session.prepareStatement(querybldr.toString());
                stmt.setObject(1, srpId, Types.VARCHAR);
                rs = session.executeQueryPrepared(stmt);

                final SuspendedDeliveryThread suspendedThread =
                        this.context.getSuspendedThread();

                // iterate through the rowset
                synchronized (suspendedThread) {
                    // The thread's monitor is held for the whole batch and for notifyAll, which
                    // Java requires the caller to own.
                    while (rs.next()) {
                        // retrieve the elements for the Suspended Delivery entry
                        final String pushId = rs.getString("PushId");

                        // The Deliver Before time is fetched as java.sql.Timestamp
                        final Timestamp deliveryTime =
                                rs.getTimestamp("DeliverBeforeTime");

                        // construct and add a new Suspended Push for this element of the
                        // rowset
                        suspendedThread.enqueue(deliveryTime.getTime(), pushId);
                    }

                    // Let the thread wake up and see it has work to do.
                    suspendedThread.notifyAll();
                }
            } catch (Exception ex) {
                // Any failure, including one from enqueue, is wrapped as a ServiceException after
                // the lock is released.
                throw new ServiceException(ex.getMessage());
            } finally {
                closeResources(stmt, rs, session);
            }
        }
    }

    /*
    * Load the given pending messages for the local SRPs and pass each one
    * to the push context.
    */
    public void loadMessages(ArrayList pushes) throws ServiceException {
        // pushes holds push ID strings. The query selects pending rows processed by any local SRP
        // listed in SRP.UID whose PushId is in the list, plus rows whose PushId equals a stripped
        // form of a listed ID. Rows sharing a stripped key are then combined into one PushCommand,
        // and each command is handed to PushCommandThread.
        if (isDatabaseAvailable()) {
            JdbcSession session = null;
            ResultSet rs = null;
            try {
                StringBuilder querybldr = new StringBuilder();
                StringBuilder papbldr = new StringBuilder("");
                querybldr.append(
                        "SELECT PushID, MessageContent, ReceivedTime, PushInitiator from vMDSPushMessages ");
                querybldr.append("WHERE (ProcessingMDS IN (");

                String allProcessingSRPs = RimPublicProperties.getInstance().getProperty(
                        "SRP.UID");
                // SRP.UID is a comma-separated list; each entry becomes a quoted literal followed
                // by a comma, and the trailing comma is removed below.
                String[] processingSRPs = allProcessingSRPs.split(",");
                for (int i = 0; i < processingSRPs.length; i++) {
                    querybldr.append('\'').append(processingSRPs[i]).append("',");
                }
                if (querybldr.charAt(querybldr.length() - 1) == ',') {
                    querybldr.deleteCharAt(querybldr.length() - 1); // remove last comma
                }

                querybldr.append(") AND MessageState = '").append(
                        "pending").append("' ");
                querybldr.append("AND PushID IN (");

                // Create a new string that has all the push id in the format of ('PushId')
                int size = pushes.size();
                for (int i = 0; i < size; i++) {
                    String id = (String) pushes.get(i);
                    // Quotes are doubled so the IDs stay inside their SQL literals
                    querybldr.append('\'').append(id.replace("'", "''")).append("',");

                    // When stripping the domain changes an ID, the stripped form is collected
                    // separately so that rows stored under it are selected too.
                    final String pushId = PushMessage2.stripDomain(id);
                    if (!id.equals(pushId)) {
                        papbldr.append('\'').append(pushId.replace("'", "''")).append("',");
                    }
                }
                // Turns the trailing comma of the ID list into the closing parenthesis of the IN
                // list, and the next append closes the group opened after WHERE.
                querybldr.setCharAt(querybldr.length() - 1, ')'); // replace last comma
                querybldr.append(")");
                if (papbldr.length() > 0) {
                    papbldr.setCharAt(papbldr.length() - 1, ')'); // replace last comma
                    // The stripped IDs form a second condition joined with OR, so those rows are
                    // selected without the state and SRP conditions of the first group.
                    querybldr.append(" OR (PushId IN (").append(papbldr.toString()).append(')');
                }

                // Sort by PushId so that records sharing a key are read in order.
                querybldr.append(" ORDER BY PushId");
                session = database.acquireSession();
                rs = session.executeQuery(querybldr.toString());

                // pushCommands maps each stripped key to its command. For commands with several
                // destinations, srpPushIds collects the full push IDs of the later rows sharing
                // that key.
                HashMap pushCommands = new HashMap();
                HashMap srpPushIds = new HashMap();
                while (rs.next()) {
                    String pushId = rs.getString("PushId");
                    String key = PushMessage2.stripDomain(pushId);

                    PushCommand command = (PushCommand) pushCommands.get(key);
                    // The first row for a key builds the command from its stored request; the rows
                    // after it only add their PushId to the keeper set.
                    if (command == null) {
                        command = readMessage(pushId, rs);
                        pushCommands.put(key, command);
                        if (command.hasMultipleDestinations()) {
                            srpPushIds.put(key, new HashSet());
                        }
                    } else {
                        // Keep track of the SRP push IDs for the composite.
                        HashSet ids = (HashSet) srpPushIds.get(key);
                        ids.add(pushId);
                    }
                }

                for (String key : (Set<String>) pushCommands.keySet()) {
                    PushCommand push = (PushCommand) pushCommands.get(key);

                    // For commands with several destinations, a destination is kept only when a
                    // row exists for the push ID built from the key and that destination. Entries
                    // without such a row are set to null in the arrays returned by the command.
                    if (push.hasMultipleDestinations()) {
                        HashSet keepers = (HashSet) srpPushIds.get(key);

                        // Null out the destinations in the command that do not
                        // exist in the SRP push IDs either in stand-alone or
                        // PAP push IDs.
                        String[] devices = push.getDestinations();
                        for (int i = 0; i < devices.length; i++) {
                            final String standalone = PushMessage2.buildPushId(
                                    key, devices[i]);
                            if (!keepers.contains(standalone)) {
                                devices[i] = null;
                            }
                        }

                        String[] pafs = push.getPapDestinations();
                        for (int i = 0; i < pafs.length; i++) {
                            // PAP destinations are parsed first, and the push ID is built from the
                            // parsed destination rather than the raw string.
                            final AddressParser paf = new AddressParser(pafs[i]);
                            final String dest = paf.getDestination();
                            final String pap = PushMessage2.buildPushId(key, dest);
                            if (!keepers.contains(pap)) {
                                pafs[i] = null;
                            }
                        }
                    }

                    // Every command is queued, whether or not some of its destinations were
                    // nulled.
                    PushCommandThread.enqueue(push);
                }
            } catch (Exception ex) {
                throw new ServiceException(ex.getMessage());
            } finally {
                // No prepared statement is used here, so only the result set and the session are
                // closed.
                closeResources(null, rs, session);
            } // try-catch-finally
        } // if
    }

    /**
     * Reads a message from the resultset at the current cursor position.
     */
    private PushCommand readMessage(String pushId,
                                    ResultSet rs) throws IOException, SQLException, ParseException {
        // Get the message content, receive time and push initiator from the database
        String requestStr = rs.getString("MessageContent");
        // Encodes with the charset readContent used for decoding.
        byte[] content = requestStr.getBytes("ISO-8859-1");

        String receivedTime = rs.getString("ReceivedTime");
        String senderId = rs.getString("PushInitiator");

        // The bytes recreate the request written by readContent, so the stored text is parsed
        // again into a live request.
        HttpRequest request = new HttpRequest(new ByteArrayInputStream(content));

        PushMessage2 record = new PushMessage2();
        record.setPushId(pushId);
        record.setSenderId(senderId);
        record.setNew(false);

        // ReceivedTime is parsed with the GMT pattern used by parseDate.
        record.setTimestamp(parseDate(receivedTime));

        PushCommand push = new PushCommand();
        push.setPushRecord(record);
        push.setRequest(request);

        return push;
    }

    /**
     * Tests whether a connection to the Push database is available,
     * potentially reinitializing the connection first if needed.
     */
    public synchronized boolean isDatabaseAvailable() {
        // Runs on every call, so a change to Push.Use.Database takes effect on the next database
        // operation.
        refreshDatabase();
        return database != null;
    }

    /**
     * Determines if the IPPS database is available, or if a separate
     * push database has been specified instead.
     */
    @SneakyThrows
    private synchronized void refreshDatabase() {
        try {
            RimPublicProperties props = RimPublicProperties.getInstance();
            // Defaults to false, which leaves the service null.
            boolean enabled = props.getBooleanProperty("Push.Use.Database", false);

            // Make sure that the database flag hasn't changed. If it has, then reset
            // the whole database object.
            if (databaseEnabled == null || !databaseEnabled.equals(enabled)) {
                databaseEnabled = enabled;
                if (databaseEnabled) {
                    String url = props.getProperty("Push.Database.URL");
                    // With the pushdb feature and a push URL, it proceeds with that URL;
                    // otherwise, with the db feature, it uses the shared service. With neither,
                    // the service stays as it was.
                    if ((Features.hasFeature("pushdb") && url != null)
                            || Features.hasFeature("db")) {
                        if (Features.hasFeature("pushdb") && url != null) {
                            String pushUrl = props.getProperty("Database.URL");
                            // When the push URL is the same as the main Database.URL and the db
                            // feature is present, the shared JDBC service is reused instead of
                            // building another.
                            if (url.equals(pushUrl)
                                    && Features.hasFeature("db")) {
                                SharedLogger.log(LogService.LEVEL_INFO,
                                        SharedLogger.getResource("PUSH_USING_CONFIG_DB"));

                                database = ((JdbcService) IPProxyServiceApplication.getServiceBroker().acquireService(
                                        "JDBC"));
                            } else {
                                // The push database URL has been overridden, so
                                // create a new JdbcService object for the overridden URL.
                                SharedLogger.log(LogService.LEVEL_INFO,
                                        SharedLogger.getResource("PUSH_DB_ACQUIRED") + ": " + url);

                                // The new Properties object takes the service properties as
                                // defaults, so only the URL, user, password and test SQL are
                                // overridden.
                                Properties props2 = new Properties(properties);
                                props2.setProperty("Database.URL", url);

                                String userid = props.getProperty("Push.Database.UserID");
                                if (userid != null) {
                                    props2.setProperty("Database.UserID", userid);
                                }

                                String password = props.getProperty("Push.Database.Password");
                                if (password != null) {
                                    props2.setProperty("Database.Password", password);
                                }

                                // to get the JdbcSession object to use an alternate
                                // sql, we override the Database.ConnectionTestSQL
                                // property.
                                String testSQL = props.getProperty(
                                        "Push.Database.ConnectionTestSQL", "");
                                // This is always set, so an absent Push.Database.ConnectionTestSQL
                                // gives an empty string rather than the inherited value.
                                props2.setProperty("Database.ConnectionTestSQL", testSQL);

                                database = ((JdbcService) (new JdbcSessionFactory(props2).createManagedObject()));
                                // The self-built service is started here before any session is
                                // taken; the shared service is not started by this code.
                                database.start();
                            }
                        } else {
                            // A push database isn't specified by a separate URL,
                            // so just use the regular instance of the service.
                            SharedLogger.log(LogService.LEVEL_INFO,
                                    SharedLogger.getResource("PUSH_USING_CONFIG_DB"));

                            database = ((JdbcService) IPProxyServiceApplication.getServiceBroker().acquireService(
                                    "JDBC"));

                        }

                        // Now that we have a database, make sure it looks valid.
                        checkDatabase();
                    }
                } else {
                    // Get rid of any existing JDBC service object
                    database = null;
                }
            }
        } catch (Exception e) {
            // Every setup failure is rethrown as a ServiceException. @SneakyThrows lets this
            // checked exception escape a method that declares none, so callers of
            // isDatabaseAvailable can receive it.
            throw new ServiceException(SharedLogger.getResource(
                    "PUSH_SERVICE_ACQUIREJDBCCONN_EXCEPTION") + ": " + e.toString());
        }
    }

    /**
     * Verifies that the currently-available database supports push.
     */
    private void checkDatabase() throws ServiceException {
        // The database is accepted only if GlobalSettings has a row whose MDSPushMaxStoredMessages
        // is above zero. Zero, a negative value, no row or a query error all leave the service
        // null.
        String sql = "SELECT MDSPushMaxStoredMessages from GlobalSettings";
        boolean ok = false;
        try {
            JdbcSession session = null;
            ResultSet rs = null;
            PreparedStatement stmt = null;
            try {
                session = database.acquireSession();
                stmt = session.prepareStatement(sql);
                rs = session.executeQueryPrepared(stmt);
                if (!rs.next()) {
                    // The early return still passes through both finally blocks, so the session is
                    // released and the service cleared.
                    return;
                }
                int maxMessages = rs.getInt("MDSPushMaxStoredMessages");
                if (maxMessages > 0) {
                    ok = true;
                }
            } catch (Exception e) {
                // Query errors are only logged; the outer finally then clears the service.
                SharedLogger.log(LogService.LEVEL_ERROR,
                        SharedLogger.getResource("PUSH_DB_CHECK_ERROR") + e.toString());
            } finally {
                closeResources(stmt, rs, session);
            }
        } finally {
            if (!ok) {
                SharedLogger.log(LogService.LEVEL_INFO,
                        SharedLogger.getResource("PUSH_BAD_DB"));
                database = null;
            }
        }
    }

    /**
     * Closes the given connection resources and returns the provided JDBC service session
     * to the pool.
     */
    protected void closeResources(PreparedStatement stmt,
                                  ResultSet rs, JdbcSession session) throws ServiceException {
        // Nothing is released without a session, or once the service has been cleared.
        if (session == null) {
            return;
        }

        if (database == null) {
            return;
        }

        // Failures while closing the statement or result set are ignored, so the session is still
        // returned to the pool.
        if (stmt != null) {
            try {
                stmt.close();
            } catch (Exception e) {
                // ignore
            }
        }
        if (rs != null) {
            try {
                session.closeResultSet(rs);
            } catch (Exception e) {
                // ignore
            }
        }
        try {
            // Only a pool failure here is reported, as a ServiceException.
            database.releaseSession(session);
        } catch (ObjectPoolException ex) {
            throw new ServiceException(ex.getMessage());
        }
    }

    /**
     * Parses the given date string into a Date.
     */
    private Date parseDate(String date) throws ParseException {
        // A new formatter is made per call because SimpleDateFormat instances are not thread-safe.
        // DateFormat.parse reads from the start and ignores trailing text, such as fractional
        // seconds after the seconds field.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.parse(date);
    }
}

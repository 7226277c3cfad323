/*
 * Stores push messages and their delivery state in a database and reads them back, but only while
 * the "Push.Use.Database" property is on. Each public operation first calls isUsingDb, which
 * lazily chooses or builds a JDBC service and then validates it with checkDB; when no service
 * results, the operations do nothing or return null. storeMessage inserts one row per message,
 * saveMessageInfo updates rows owned by this server's BESName, and the retrieve methods merge rows
 * into PushMessageInfo objects through getInfo. processPendingMessages queues pending ids on the
 * suspended delivery thread, and processSuspendedMessages rebuilds PUSHSUBMITCommand objects from
 * stored rows and hands them to the push service.
 */
package net.rim.web.server.service.push;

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
import net.rim.protocol.pap.MDSPAPAddress;
import net.rim.shared.SharedLogger;
import net.rim.shared.management.ManagementException;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.jdbc.JDBCService;
import net.rim.shared.service.jdbc.JDBCServiceFactory;
import net.rim.shared.service.jdbc.JDBCSession;
import net.rim.utility.JDBCTimestamp;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.server.service.push.command.PUSHSUBMITCommand;
import net.rim.web.server.service.push.exception.DuplicatePushIdException;
import net.rim.web.server.service.push.exception.InvalidPushIdException;

public class PushMessageStore {
    /**
     * Owning service: it supplies the properties, the suspended delivery thread, and the
     * processMessage target for resubmitted commands.
     */
    private PushServiceImpl pushService;

    /**
     * Null whenever database use is off, when checkDB rejected the database, or before the first
     * configuration; isUsingDb reports true exactly when this is non-null after acquireJDBCService
     * runs.
     */
    private JDBCService pushJDBCService = null;

    /**
     * Captured once at construction; used only as the defaults for the private push database
     * service built in acquireJDBCService.
     */
    private Properties pushProperties;

    /**
     * Last seen value of Push.Use.Database. It is null until the first check, so the first call
     * always configures; afterwards reconfiguration happens only when the flag changes, so a
     * service dropped by checkDB stays null while the flag stays the same.
     */
    private Boolean useDB = null;

    public PushMessageStore(PushServiceImpl pushService) {
        this.pushService = pushService;
        this.pushProperties = pushService.getProperties();
    }

    /**
     * Inserts one 14-column row for the message, with ProcessingMDS set to this server's BESName.
     * A constraint violation becomes DuplicatePushIdException, a deadlock is retried, and any
     * other failure becomes ServiceException.
     */
    public void storeMessage(
        HttpRequest request,
        PushMessageInfo messageInfo,
        long deliverBeforeTime,
        long deliverAfterTime,
        boolean bUpdateOriginal)
        throws ServiceException {
        if (isUsingDb()) {
            JDBCSession session;

            // up to three attempts when the insert is chosen as a deadlock victim
            int tryCount;

            // The loop is left through the break after a successful update; a continue skips that
            // break so the insert is tried again. Trace: at tryCount 0 and 1 a deadlock logs and
            // retries; at tryCount 2, 2 + 1 == 3, so the error is thrown.
            for (tryCount = 0; tryCount < 3; ++tryCount) {
                session = null;

                try {
                    // A fresh session is taken on every attempt; the finally block releases it,
                    // even on continue, before the next attempt acquires another.
                    session = pushJDBCService.aquireSession();

                    PreparedStatement s =
                        session.prepareStatement(
                            "INSERT INTO MDSPushMessages"
                                + " (PushId, ReceivingMDS, ProcessingMDS, MessageContent, MessageState, DeliveryMethod, ReceivedTime, DeliverAfterTime, NotifyAddress, PushInitiator, DestinationAddress, ProcessedTime, DeliverBeforeTime, ParentPushId)"
                                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

                    s.setObject(1, messageInfo.getPushId(), Types.VARCHAR);
                    s.setObject(2, messageInfo.getReceivingMDS(), Types.VARCHAR);
                    // Stamping this server's BESName here is what lets saveMessageInfo,
                    // processPendingMessages and processSuspendedMessages select only rows this
                    // server owns.
                    s.setObject(
                        3, 
                        RimPublicProperties.getInstance().getProperty("BESName"), 
                        Types.VARCHAR);
                    // The full request is stored as text through getContentString; getMessage
                    // later parses that text back into an HttpRequest.
                    if (request != null) {
                        s.setObject(4, getContentString(request), Types.LONGVARCHAR);
                    }
                    else {
                        s.setNull(4, Types.VARCHAR);
                    }
                    s.setObject(5, messageInfo.getMessageState(), Types.VARCHAR);
                    s.setObject(6, messageInfo.getDeliveryMethod(), Types.VARCHAR);
                    // Times are written through JDBCTimestamp.utcToTimestamp; parseSQLDate reads
                    // the stored text back in GMT.
                    s.setTimestamp(
                        7,
                        JDBCTimestamp.utcToTimestamp(
                        messageInfo.getReceivedTime().getTime(), true));
                    s.setTimestamp(8, JDBCTimestamp.utcToTimestamp(deliverAfterTime, true));
                    
                    if (messageInfo.getNotifyUrl() != null) {
                        s.setObject(9, messageInfo.getNotifyUrl(), Types.VARCHAR);
                    } else {
                        s.setNull(9, Types.VARCHAR);
                    }
                    
                    if (messageInfo.getPushInitiator() != null) {
                        s.setObject(10, messageInfo.getPushInitiator(), Types.VARCHAR);
                    } else {
                        s.setNull(10, Types.VARCHAR);
                    }
                    
                    // For PAP requests the PAP address replaces the plain destination; getInfo
                    // treats a stored address beginning with "WAPPUSH=" as PAP.
                    String dest = messageInfo.getDestination();
                    
                    if (messageInfo.isPapRequest()) {
                    	dest = messageInfo.getPapAddress();
                    }
                    
                    if (dest != null) {
                        s.setObject(11, dest, Types.VARCHAR);
                    } else {
                        s.setNull(11, Types.VARCHAR);
                    }

                    if (messageInfo.getProcessedTime() != null) {
                        s.setTimestamp(
                            12, 
                            JDBCTimestamp.utcToTimestamp(
                            messageInfo.getProcessedTime().getTime(), true));
                    } else {
                        s.setNull(12, Types.TIMESTAMP);
                    }

                    s.setTimestamp(13, JDBCTimestamp.utcToTimestamp(deliverBeforeTime, true));
                    
                    // ParentPushId links the row to its original push id only when bUpdateOriginal
                    // is set; otherwise it is NULL.
                    if (bUpdateOriginal) {
                    	s.setObject(14, messageInfo.getOriginalPushId(), Types.VARCHAR);
                    }
                    else {
                    	s.setNull(14, Types.VARCHAR);
                    }

                    session.executeUpdate(s);
                }
                catch (SQLException e) {
                    // SQLState "23000" is the standard integrity-constraint class, taken here to
                    // mean the push id already exists; no retry is made.
                    if ("23000".equals(e.getSQLState())) {
                        //db constraint violation - pushId exists
                        SharedLogger.log(
                            4,
                            SharedLogger.getResource("PUSH_DUPLICATE_PUSHID")
                                + messageInfo.getPushId());
                        throw new DuplicatePushIdException();
                    }
                    else if (e.getMessage().indexOf("deadlocked on lock resources with another process and has been chosen as the deadlock victim") > 0) {
                        // deadlocked. retry unless this was the last attempt
                        if (tryCount + 1 != 3) {
                        	// Deadlocks are recognised by the error message text, and indexOf > 0
                        	// requires that text to appear after the first character. Attempts
                        	// left: log and retry; last attempt: rethrow as ServiceException.
                        	SharedLogger.log(4, SharedLogger.getResource("PUSH_DEADLOCK_RETRY"));
                            continue; // retry
                        } else {
                            throw new ServiceException(e.getMessage());
                        }
                    }
                    else {
                        throw new ServiceException(e.getMessage());
                    }
                }
                catch (Exception e) {
                    // Other failures, including ones from getContentString or session acquisition,
                    // keep only their message.
                    throw new ServiceException(e.getMessage());
                }
                finally {
                    try {
                        pushJDBCService.releaseSession(session);
                    }
                    catch (ManagementException e) {
                        throw new ServiceException(e.getMessage());
                    }
                }
                
                // Reached only after executeUpdate succeeded, so no further attempt is made.
                break;
            }
        }
    }

    /**
     * Counts rows with the given id in vMDSPushMessages. Without a database the id is reported
     * unique, and any query failure becomes ServiceException.
     */
    protected boolean isPushIdUnique(String pushId) throws ServiceException {
        boolean unique = true;
        if (isUsingDb()) {
            JDBCSession session = null;
            ResultSet rs = null;
            try {
                session = pushJDBCService.aquireSession();
                PreparedStatement s =
                    session.prepareStatement(
                        "SELECT count(*) as IdCount FROM vMDSPushMessages WHERE PushId = ?");
                s.setObject(1, pushId, Types.VARCHAR);
                rs = session.executeQuery(s);
                // count(*) always yields exactly one row, so the result of next() is not checked.
                rs.next();

                if (rs.getInt("IdCount") > 0) {
                    unique = false;
                }

            }
            catch (Exception e) {
                throw new ServiceException(e.getMessage());
            }
            finally {
                try {
                    // Close failures are swallowed so that the session release below still runs.
                    session.closeResultSet(rs);
                }
                catch (Exception e) {

                }
                try {
                    pushJDBCService.releaseSession(session);
                }
                catch (ManagementException e) {
                    throw new ServiceException(e.getMessage());
                }
            }
        }
        return unique;
    }

    /**
     * Serialises the whole request through writeToStream into a buffer presized to the body
     * length. The bytes are decoded with the platform default charset, and getMessage re-encodes
     * with String.getBytes, which uses the same default.
     */
    private String getContentString(HttpRequest request) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(request.getContent().length);
        request.writeToStream(bos);
        byte contentBuf[] = bos.toByteArray();
        String contentStr = new String(contentBuf);
        return contentStr;
    }

    // update info in the db with what info is stored in this class
    public void saveMessageInfo(PushMessageInfo info) throws ServiceException {
        // Builds the UPDATE with optional columns, and the params list must match the placeholder
        // order. Example: with a processed time and no delivery method the SQL is "SET
        // MessageState = ?, ProcessedTime = ? WHERE PushId = ? and ProcessingMDS = ?" with four
        // params in that order.
        if (isUsingDb()) {
            JDBCSession session = null;
            try {
                session = pushJDBCService.aquireSession();

                // only the row processed by this server is updated
                StringBuffer sqlBuf = new StringBuffer();
                sqlBuf.append("UPDATE MDSPushMessages SET MessageState = ?");
                ArrayList params = new ArrayList(3);
                params.add(info.getMessageState());
                if (info.getProcessedTime() != null) {
                    sqlBuf.append(", ProcessedTime = ?");
                    params.add(JDBCTimestamp.utcToTimestamp(
                        info.getProcessedTime().getTime(), true));
                }
                if (info.getDeliveryMethod() != null) {
                    sqlBuf.append(", DeliveryMethod = ?");
                    params.add(info.getDeliveryMethod());
                }
                sqlBuf.append(" WHERE PushId = ? and ProcessingMDS = ?");
                params.add(info.getPushId());
                params.add(RimPublicProperties.getInstance().getProperty("BESName"));
                PreparedStatement s = session.prepareStatement(sqlBuf.toString());
                // Placeholders are numbered from 1, hence i + 1; only Strings and Timestamps are
                // bound, by type.
                for (int i = 0; i < params.size(); i++) {
                    Object o = params.get(i);
                    if (o instanceof String) {
                        s.setObject(i + 1, o, Types.VARCHAR);
                    }
                    else if (o instanceof Timestamp) {
                        s.setTimestamp(i + 1, (Timestamp) o);
                    }
                }

                session.executeUpdate(s);
            }
            catch (Exception e) {
                throw new ServiceException(e.getMessage());
            }
            finally {
                try {
                    pushJDBCService.releaseSession(session);
                }
                catch (ManagementException e) {
                    throw new ServiceException(e.getMessage());
                }
            }
        }
    }

    // retrieve stored push message infos from the db for an original push id
    // throws InvalidPushIdException if none exist, returns null if no db is used.
    protected PushMessageInfo[] retrieveMessageInfos(String origId) throws ServiceException {
        // Collects the original row and its per-destination rows, one PushMessageInfo per push id,
        // and ignores rows without a destination address.
        if (isUsingDb()) {
            HashMap result = new HashMap ();
                        
            JDBCSession session = null;
            ResultSet rs = null;
            
            try {
                session = pushJDBCService.aquireSession();
                PreparedStatement stmt =
                    session.prepareStatement(
                        "SELECT PushId, MessageState, DeliveryMethod, ProcessingMDS, ReceivedTime, ProcessedTime, PushInitiator, DestinationAddress, NotifyAddress "
                            + "FROM vMDSPushMessages WHERE (PushId = ? OR PushId LIKE ?) AND DestinationAddress IS NOT NULL");
                stmt.setObject(1, origId, Types.VARCHAR);
                // LIKE matches ids that start with origId followed by a space and end with the
                // fixed suffix; "%" stands for any text between them.
                stmt.setObject(
                    2, 
                    origId + " %" + "@ppg.example", 
                    Types.VARCHAR);
                rs = session.executeQuery(stmt);
                
                while(rs.next()) {
                    PushMessageInfo info = getInfo(rs);
                    
                    // A LIKE hit is kept only if its own original id equals origId exactly, which
                    // discards ids from another original whose text merely fits the pattern.
                    if (info.getOriginalPushId().equals(origId)) {
                    	// same as original. create entry as needed
                    	if (result.get(info.getPushId()) == null) {
                    		result.put(info.getPushId(), info);
                    	}
                    	else {                        
                    		PushMessageInfo existingInfo = (PushMessageInfo) result.get(info.getPushId());
                    		existingInfo.combine(info);
                    	}
                    }
                }
            }
            catch (Exception e) {
                throw new ServiceException(e.getMessage());
            }
            finally {
                try {
                    session.closeResultSet(rs);
                }
                catch (Exception e) {
                }
                try {
                    pushJDBCService.releaseSession(session);
                }
                catch (ManagementException e) {
                    throw new ServiceException(e.getMessage());
                }
            }
            
            // An empty result is an error here, unlike retrieveMessageInfo, which returns null for
            // an unknown id.
            if (result.size() == 0) {
                throw new InvalidPushIdException();
            }
            
            // The array follows HashMap iteration order, which is unspecified.
            PushMessageInfo[] aRet = (PushMessageInfo[])result.values().toArray(new PushMessageInfo[0]);
            return aRet;
        }
        else {
            return null;
        }
    }    
    
    // retrieve stored push message info from the db, and build a PushMessageInfo from it
    // returns null if it doesn't exist.
    protected PushMessageInfo retrieveMessageInfo(String pushId) throws ServiceException {
        // Rows are read in ProcessedTime order: the first becomes the base info and each later row
        // is merged into it with combine. No rows gives null.
        if (isUsingDb()) {
            PushMessageInfo messageInfo = null;
            JDBCSession session = null;
            ResultSet rs = null;
            try {
                session = pushJDBCService.aquireSession();
                PreparedStatement stmt =
                    session.prepareStatement(
                        "SELECT PushId, MessageState, DeliveryMethod, ProcessingMDS, ReceivedTime, ProcessedTime, PushInitiator, DestinationAddress, NotifyAddress "
                            + "FROM vMDSPushMessages WHERE PushId = ? ORDER BY ProcessedTime");
                stmt.setObject(1, pushId, Types.VARCHAR);
                rs = session.executeQuery(stmt);
                while (rs.next()) {
                    if (messageInfo == null) {
                        messageInfo = getInfo(rs);
                    }
                    else {
                        PushMessageInfo info = getInfo(rs);
                        messageInfo.combine(info);
                    }
                }
            }
            catch (Exception e) {
                throw new ServiceException(e.getMessage());
            }
            finally {
                try {
                    session.closeResultSet(rs);
                }
                catch (Exception e) {
                }
                try {
                    pushJDBCService.releaseSession(session);
                }
                catch (ManagementException e) {
                    throw new ServiceException(e.getMessage());
                }
            }
            return messageInfo;
        }
        else
            return null;
    }

    /**
     * Builds an info from the current row only. Times are read as strings and parsed by
     * parseSQLDate, so their text must start in yyyy-MM-dd HH:mm:ss form; parse stops after the
     * pattern, so trailing fractional seconds are ignored.
     */
    private PushMessageInfo getInfo(ResultSet rs) throws Exception {
        String pushId = rs.getString("PushId");
        String messageState = rs.getString("MessageState");
        String deliveryMethod = rs.getString("DeliveryMethod");
        String processingMDS = rs.getString("ProcessingMDS");
        String receivedTime = rs.getString("ReceivedTime");
        String processedTime = rs.getString("ProcessedTime");
        String pushInitiator = rs.getString("PushInitiator");
        String destinationAddress = rs.getString("DestinationAddress");
        String notifyAddress = rs.getString("NotifyAddress");

        PushMessageInfo messageInfo = new PushMessageInfo();
        messageInfo.setPushId(pushId);
        // Marks the info as loaded from storage rather than newly received.
        messageInfo.setNew(false);
        messageInfo.setPushInitiator(pushInitiator);
        messageInfo.setMessageState(messageState);
        messageInfo.setDeliveryMethod(deliveryMethod);
        // The processing server is added rather than set, so an info built this way can hold more
        // than one.
        messageInfo.addProcessingMDS(processingMDS);
        messageInfo.setReceivedTime(parseSQLDate(receivedTime));
        if (destinationAddress != null) {
        	messageInfo.setDestination(destinationAddress);
        	// PAP rows are recognised only by the "WAPPUSH=" prefix and then have their address
        	// parsed into the info.
        	messageInfo.setPapRequest(destinationAddress.startsWith("WAPPUSH="));
        	if (messageInfo.isPapRequest()) {
        		messageInfo.setPapAddress(destinationAddress);
        		messageInfo.parsePapAddress();
        	}
        }
        messageInfo.setNotifyUrl(notifyAddress);
        // ProcessedTime may be NULL for rows not yet processed, so it is parsed only when present;
        // ReceivedTime is always parsed.
        if (processedTime != null)
            messageInfo.setProcessedTime(parseSQLDate(processedTime));

        return messageInfo;
    }

    /**
     * Finds this server's rows still in "pending" state and registers each push id with its
     * DeliverBeforeTime on the suspended delivery thread.
     */
    public void processPendingMessages() throws ServiceException {
        if (isUsingDb()) {
            JDBCSession session = null;
            ResultSet rs = null;
            try {
                session = pushJDBCService.aquireSession();
                String besName = RimPublicProperties.getInstance().getProperty("BESName");

                StringBuffer sqlBuf = new StringBuffer("SELECT PushID, DeliverBeforeTime from vMDSPushMessages WHERE");
                sqlBuf.append(" ProcessingMDS = '" + besName + '\'');
                sqlBuf.append(" AND MessageState = '" + "pending" + '\'');
                String sql = sqlBuf.toString();
                PreparedStatement s = session.prepareStatement(sql);
                rs = session.executeQuery(s);

                String pushId;
                long deliverBeforeTime;

                SuspendedDeliveryThread suspendedThread = pushService.getSuspendedDeliveryThread();
                // notifyAll needs the thread object's monitor, so the ids are added and the waiter
                // is woken under the same lock.
                synchronized (suspendedThread) {
                    while (rs.next()) {
                        pushId = rs.getString("PushId");
                        // The deadline is converted to epoch milliseconds, read as GMT text.
                        deliverBeforeTime = parseSQLDate(rs.getString("DeliverBeforeTime")).getTime();
                        suspendedThread.addId(deliverBeforeTime, pushId);
                    }
                    // in case the thread was waiting
                    suspendedThread.notifyAll();
                }
            }
            catch (Exception e) {
                throw new ServiceException(e.getMessage());
            }
            finally {
                try {
                    session.closeResultSet(rs);
                }
                catch (Exception e) {

                }
                try {
                    pushJDBCService.releaseSession(session);
                }
                catch (ManagementException e) {
                    throw new ServiceException(e.getMessage());
                }
            }
        }
    }

    // args are pushIds
    public void processSuspendedMessages(ArrayList<String> pushIds) throws ServiceException {
        // Loads the requested pending rows owned by this server, plus the original rows of any
        // per-destination ids, and resubmits one command per original id. The list needs at least
        // one id, because the last character of the id list is taken to be a trailing comma.
        if (isUsingDb()) {
            JDBCSession session = null;
            ResultSet rs = null;
            try {
                String besName = RimPublicProperties.getInstance().getProperty("BESName");

                StringBuffer sqlBuf = new StringBuffer();

                StringBuffer origIds = new StringBuffer("");
                ArrayList<String> idParams = new ArrayList<String>();
                ArrayList<String> origIdParams = new ArrayList<String>();

                sqlBuf.append("SELECT PushID, MessageContent, ReceivedTime, PushInitiator from vMDSPushMessages ");
                sqlBuf.append("WHERE (ProcessingMDS = '" + besName + "' ");
                sqlBuf.append("AND MessageState = '" + "pending" + "' ");
                sqlBuf.append("AND PushID IN (");
                // Trace for ids ["P", "Q"] where Q's original is "O": after the loop the SQL ends
                // "PushID IN (?,?))", the OR clause "OR (PushId IN (?))" is added, and the params
                // are bound in the order P, Q, O.
                for (Iterator it = pushIds.iterator(); it.hasNext();) {
                    String pushId = (String) it.next();
                    sqlBuf.append("?,");
                    idParams.add(pushId);

                    String origId = PushMessageInfo.getOriginalPushId(pushId);
                    if (!pushId.equals(origId)) {
                        origIds.append("?,");
                        origIdParams.add(origId);
                    }
                }
                // Replaces the trailing comma with ')' to close the IN list; the appended ')'
                // closes the group opened before ProcessingMDS.
                sqlBuf.setCharAt(sqlBuf.length() - 1, ')');
                sqlBuf.append(")");

                if (origIds.length() > 0) {
                    // also load the original multi destination messages
                    origIds.setCharAt(origIds.length() - 1, ')');
                    // The OR branch has no server or state filter, so original rows load whatever
                    // server or state they have.
                    sqlBuf.append(" OR (PushId IN (").append(origIds.toString()).append(')');
                }

                sqlBuf.append(" ORDER BY PushId");
                // Original ids go after the direct ids so the parameter order matches the
                // placeholder order in the SQL.
                idParams.addAll(origIdParams);
                session = pushJDBCService.aquireSession();
                PreparedStatement stmt = session.prepareStatement(sqlBuf.toString());
                for (int i = 0; i < idParams.size(); i++) {
                    stmt.setObject(i + 1, idParams.get(i), Types.VARCHAR);
                }
                rs = session.executeQuery(stmt);
                HashMap commandMap = new HashMap();
                HashMap storedDestMap = new HashMap();
                // Rows are grouped by original id: the first row seen for an original builds the
                // command, and each later row records its push id as a stored destination.
                while (rs.next()) {
                    String pushId = rs.getString("PushId");
                    String origId = PushMessageInfo.getOriginalPushId(pushId);

                    PUSHSUBMITCommand command = (PUSHSUBMITCommand) commandMap.get(origId);

                    if (command == null) {
                        command = getMessage(pushId, rs);
                        commandMap.put(origId, command);
                        if (command.isMultiDest()) {
                            HashSet storedDests = new HashSet();
                            storedDestMap.put(origId, storedDests);
                        }
                    }
                    else {
                        HashSet storedDests = (HashSet) storedDestMap.get(origId);
                        storedDests.add(pushId);
                    }
                }

                // resubmit commands
                // a multi destination command keeps only those destinations that have a
                // stored single destination entry among the results.
                for (Iterator it = commandMap.keySet().iterator(); it.hasNext();) {
                    String origId = (String) it.next();
                    PUSHSUBMITCommand command = (PUSHSUBMITCommand) commandMap.get(origId);
                    // For a multi-destination command, each device and PAP destination gets its
                    // per-destination id rebuilt with rewritePushId, and the array entry is set to
                    // null if that id was not among the stored rows.
                    if (command.isMultiDest()) {
                        HashSet storedDests = (HashSet) storedDestMap.get(origId);

                        // drop destinations without a stored entry
                        String[] destDevices = command.getDestDevices();

                        int size = destDevices.length;
                        for (int i = 0; i < size; i++) {
                            String pushId = PushMessageInfo.rewritePushId(origId, destDevices[i]);
                            if (!storedDests.contains(pushId)) {
                                destDevices[i] = null;
                            }
                        }

                        String[] papDests = command.getPapDests();
                        size = papDests.length;
                        for (int i = 0; i < size; i++) {
                            // A PAP destination is parsed so that its bare destination, not the
                            // full PAP string, is used to build the id.
                            MDSPAPAddress papAddr = new MDSPAPAddress(papDests[i]);
                            
                            String pushId = PushMessageInfo.rewritePushId(origId, papAddr.getDestination());
                            if (!storedDests.contains(pushId)) {
                                papDests[i] = null;
                            }
                        }

                    }

                    // Every grouped command is resubmitted; single-destination commands go through
                    // unchanged.
                    pushService.processMessage(command);
                }
            }
            catch (Exception e) {
                throw new ServiceException(e.getMessage());
            }
            finally {
                try {
                    session.closeResultSet(rs);
                }
                catch (Exception e) {

                }
                try {
                    pushJDBCService.releaseSession(session);
                }
                catch (ManagementException e) {
                    throw new ServiceException(e.getMessage());
                }
            }
        }
    }

    /**
     * Rebuilds a submit command from a stored row: the request text is parsed back into an
     * HttpRequest, and a prototype info carries the id, the initiator and the received time.
     */
    private PUSHSUBMITCommand getMessage(String pushId, ResultSet rs) throws Exception {
        String httpRequest = rs.getString("MessageContent");
        byte[] requestBytes = httpRequest.getBytes();

        String receivedTime = rs.getString("ReceivedTime");
        String pushInitiator = rs.getString("PushInitiator");

        HttpRequest request = null;

        request = new HttpRequest(new ByteArrayInputStream(requestBytes));

        PushMessageInfo info = new PushMessageInfo();
        info.setPushId(pushId);
        info.setPushInitiator(pushInitiator);
        info.setNew(false);
        info.setReceivedTime(parseSQLDate(receivedTime));
       
        PUSHSUBMITCommand cmd = new PUSHSUBMITCommand();
        cmd.setPrototypeInfo(info);
        cmd.mapRequest(request);

        return cmd;
    }

    /**
     * Rereads the configuration on every call, so a change to Push.Use.Database takes effect on
     * the next operation.
     */
    public synchronized boolean isUsingDb() throws ServiceException {
        acquireJDBCService();
        return (pushJDBCService != null);
    }

    /**
     * Does nothing while the flag is unchanged. When it turns off, the service is dropped. When it
     * turns on, a database is used if the "pushdb" feature is present and Push.Database.URL is
     * set, or if the "db" feature is present. With neither feature the service stays as it was.
     */
    private synchronized void acquireJDBCService() throws ServiceException {

        try {
            RimPublicProperties props = RimPublicProperties.getInstance();
            boolean newUseDB;
            
            // check if our db config has changed
            newUseDB = props.getBooleanProperty("Push.Use.Database", false);
            
            if ((useDB == null) || !useDB.equals(newUseDB)) {
                useDB = newUseDB;
                
                if (useDB) {
                    String dbURL = props.getProperty("Push.Database.URL");
                    
                    if ((Features.hasFeature("pushdb") && (dbURL != null)) || 
                            Features.hasFeature("db")) {                    
                        // Uses the broker's shared "JDBC" service when there is no separate push
                        // database configuration. Example: "db" present and "pushdb" absent gives
                        // the shared service.
                        if (!Features.hasFeature("pushdb") || (dbURL == null)) {
                            SharedLogger.log(
                                3, 
                                SharedLogger.getResource("PUSH_USING_CONFIG_DB"));
                            pushJDBCService = 
                                (JDBCService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");
                        }
                        else {
                            // A push URL equal to Database.URL also reuses the shared service when
                            // "db" is present. Example: "pushdb" present with a different URL
                            // gives the private service below.
                            if (dbURL.equals(props.getProperty("Database.URL")) && Features.hasFeature("db")) {
                                SharedLogger.log(
                                    3, 
                                   SharedLogger.getResource("PUSH_USING_CONFIG_DB"));
                                pushJDBCService = 
                                    (JDBCService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");
                            }
                            else {
                                SharedLogger.log(
                                    3,
                                    SharedLogger.getResource("PUSH_DB_ACQUIRED") + ": " + dbURL);
                                /*
                                 * if there is a new database configuration present, create a new service that is tied to this one.
                                 * do not put this new acquired service into the service broker.
                                 */
                                Properties pushProps = new Properties(pushProperties);
                                // new Properties(pushProperties) treats the service properties as
                                // defaults, so only the database keys set here differ.
                                pushProps.setProperty("Database.URL", dbURL);
                                
                                String userID = props.getProperty("Push.Database.UserID");
                                if (userID != null) {
                                    pushProps.setProperty("Database.UserID", userID);
                                }
                                
                                String password = props.getProperty("Push.Database.Password");
                                if (password != null) {
                                    pushProps.setProperty("Database.Password", password);
                                }

                                // The test SQL defaults to an empty string when
                                // Push.Database.ConnectionTestSQL is unset.
                                pushProps.setProperty("Database.ConnectionTestSQL", props.getProperty("Push.Database.ConnectionTestSQL", ""));

                                pushJDBCService = (JDBCService)(new JDBCServiceFactory(pushProps)).createManagedObject();
                                pushJDBCService.start();
                            }
                        }
                        
                        // checkDB runs on whichever service was chosen and may reset it to null.
                        checkDB();
                    }
                }
                else {
                    pushJDBCService = null;
                }
            }
        }
        catch (Exception e) {
            // Any failure, including one from checkDB, is wrapped with the exception's full text.
            throw new ServiceException(
                SharedLogger.getResource("PUSH_SERVICE_ACQUIREJDBCCONN_EXCEPTION")
                    + ": "
                    + e.toString());
        }
    }
    
    /**
     * Keeps the service only if GlobalSettings has a first row whose MDSPushMaxStoredMessages is
     * above 0. Zero, a negative value, no row, or a query error drops it. Query errors are logged
     * at level 1 and swallowed.
     */
    private void checkDB() throws ServiceException {
        boolean ok = false;
        
        try {
            JDBCSession session = null;
            ResultSet rs = null;
            
            try {
                session = pushJDBCService.aquireSession();
                PreparedStatement stmt =
                    session.prepareStatement("SELECT MDSPushMaxStoredMessages from GlobalSettings");
                rs = session.executeQuery(stmt);
                                
                if (rs.next() && (rs.getInt("MDSPushMaxStoredMessages") > 0)) {
                    // the setting exists and allows stored messages
                    ok = true;
                }
            }
            catch (Exception e) {
                // can't talk to it
                SharedLogger.log(
                    1,
                    SharedLogger.getResource("PUSH_DB_CHECK_ERROR") + e.toString());
            }
            finally {
                try {
                    session.closeResultSet(rs);
                }
                catch (Exception e) {
                }
                
                try {
                    pushJDBCService.releaseSession(session);
                }
                catch (ManagementException e) {
                    throw new ServiceException(e.getMessage());
                }                
            }
        }
        finally {
            // This outer finally runs even when releaseSession throws, so a failed check always
            // clears the service. Because useDB is already updated, the check is not retried until
            // the flag changes.
            if (!ok) {
                SharedLogger.log(
                    3,
                    SharedLogger.getResource("PUSH_BAD_DB"));
                pushJDBCService = null;
            }
        }
    }

    /**
     * Matches the text form of the timestamp columns as read by getString.
     */
    private static final String DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    
    private Date parseSQLDate(String s) throws Exception {
        // A new formatter is made on each call, because SimpleDateFormat instances are not
        // thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DB_DATE_FORMAT);
        // The stored text is read as GMT, so the returned Date is independent of the server's
        // default time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.parse(s);
    }
}

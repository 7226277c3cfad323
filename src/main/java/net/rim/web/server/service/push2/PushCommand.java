/*
 * Turns an HTTP push submission into delivery work for one or more destinations. parseRequest
 * reads the DESTINATION/PAPDEST, PORT and REQUESTURI parameters and the X-RIM-Push-* headers into
 * fields and a PushMessage2 record. The per-destination records array is supplied through
 * setPushRecords, and execute needs both. execute locks that array. It hands records whose SRP ids
 * have their primary connection on another MDS to sendGroupedMessages, which re-posts them there
 * through a rebuilt push URL. The rest go to sendPushMessages, which persists, defers, suspends or
 * opens device connections. Each slot is set to null once its record is finished, so later loops
 * skip it. isAuthorized checks a sender through the authorization service.
 */
package net.rim.web.server.service.push2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.push.PushConnectionManager;
import net.rim.protocol.iplayer.push.PushListener;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.command.Command;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandHandler;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.MappingRecord;
import net.rim.shared.service.admin.MdsConnection;
import net.rim.shared.service.admin.MdsConnectionRegistry;
import net.rim.shared.service.authorization.AuthorizationCommandResult;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.PushAuthorizationCommand;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.command.CommandData;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.ProtocolUtilities;
import net.rim.web.server.service.push.PushService;
import net.rim.web.server.service.push.PushMessage2;
import net.rim.web.server.service.push.SuspendedDeliveryThread;
import net.rim.web.server.service.push.PushDatabase;
import net.rim.web.server.service.push.exception.ErrorCodeException;
import net.rim.web.server.service.push.exception.MalformedPushException;
import net.rim.web.server.service.push.exception.PushNotReadyException;

/**
 * Command class for parsing and processing push submissions.
 */
public class PushCommand implements Command {
    private static final String PORT_PARAM = "PORT";

    private static final String DESTINATION_PARAM = "DESTINATION";

    private static final String REQUESTURI_PARAM = "REQUESTURI";

    private String queryString;

    /**
     * Values of the DESTINATION request parameter; getDestinationCount reads its length, so it
     * must be set before that is called.
     */
    private String[] destinations;

    /**
     * Values of the PAPDEST parameter; counted together with destinations to decide whether the
     * submission has multiple destinations.
     */
    private String[] papDestinations = null;

    private int destPort;

    private String requestURI;

    private PushMessage2 pushRecord;

    /**
     * One record per destination, walked by execute and sendPushMessages; a slot is set to null
     * once its record has been handled or dropped.
     */
    private PushMessage2[] pushRecords = null;

    private HttpRequest request;

    /**
     * Overwritten verbatim by the X-RIM-Push-Reliability-Mode header when present.
     */
    private String reliabilityMode = "TRANSPORT";

    /**
     * Epoch milliseconds from X-RIM-Push-Deliver-Before; stays 0 when the header is missing or
     * neither a number nor an HTTP date.
     */
    private long deliverBefore = 0;

    /**
     * Epoch milliseconds from X-RIM-Push-Deliver-After; a value later than the current time at
     * execute makes the push deferred.
     */
    private long deliverAfter = 0;

    /**
     * Cache for getPushId, so the id is resolved or generated only once per command.
     */
    private String pushId = null;

    /**
     * Value of the X-RIM-Push-PAP-Address header, or null when the header is absent.
     */
    private String papAddress = null;

    public PushCommand() {
    }

    /**
     * parse request
     */
    public void parseRequest(HttpRequest request) {
        try {
            this.request = request;

            // The fields are filled in this order on purpose: getPushId below reads this.request
            // and calls hasMultipleDestinations, which needs destinations to be set already.
            this.setQueryString(this.request.getQueryString());
            this.setDestinations(this.request.getParameterValues(DESTINATION_PARAM));
            this.setPapDestinations(this.request.getParameterValues("PAPDEST"));

            // check destinations not null
            if ((this.destinations.length == 0 || this.destinations[0] == null || "".equals(this.destinations[0]))
                    && (this.papDestinations.length == 0 || this.papDestinations[0] == null || "".equals(this.papDestinations[0]))) {
                // Fails only when both lists are empty or start with null or an empty string; one
                // usable list is enough to continue.
                throw new CommandException(DESTINATION_PARAM + " " + SharedLogger.getResource("PARAMETER_MISSING") + " ");
            }

            // create push record
            if (this.pushRecord == null) {
                // A record already given through setPushRecord is reused as is; only a freshly
                // created record gets the id, sender, new flag and timestamp.
                this.pushRecord = new PushMessage2();

                this.pushRecord.setPushId(getPushId());

                // The sender is the authenticated servlet user; a null sender makes isAuthorized
                // allow the push without any check.
                if (request.getServletRequest() != null)
                    this.pushRecord.setSenderId(request.getServletRequest().getRemoteUser());
                else
                    this.pushRecord.setSenderId(null);

                // The new flag makes execute group remote destinations and makes sendPushMessages
                // insert the record into the database.
                this.pushRecord.setNew(true);

                this.pushRecord.setTimestamp(new Date(System.currentTimeMillis()));
            }

            // Only the presence of the header matters; an ack-required record is later forwarded
            // by sendBatch with its PAP address instead of a plain destination.
            if (this.request.getHeader("X-Wap-Push-OTA-Version") != null)
                this.pushRecord.setRequiresAck(true);

            HttpHeader h = this.request.getHeader("X-RIM-Push-PAP-Address");
            if (h != null)
                this.papAddress = h.getValue();

            // The PORT parameter must not be null!
            String portParam = this.request.getParameter(PORT_PARAM);
            // PORT is mandatory; both a missing parameter and an empty string are rejected.
            if (portParam == null || portParam.length() == 0)
                throw new CommandException(PORT_PARAM + SharedLogger.getResource("PARAMETERS_MISSING") + " ");

            int destPort;

            try {
                // Accepts only 1 to 65535, so "0" and "70000" fail the range test, while "abc"
                // fails in parseInt and ends up with the same message.
                destPort = Integer.parseInt(portParam);

                if (destPort < 1 || destPort > 65535) {
                    throw new CommandException(PORT_PARAM + " " + SharedLogger.getResource("PARAMETER_INVALID"));
                }
            } catch (NumberFormatException nfe) {
                // in case that conversion to int fails.
                throw new CommandException(PORT_PARAM + " " + SharedLogger.getResource("PARAMETER_INVALID"));
            }

            this.setDestPort(destPort);

            // The REQUESTURI parameter must not be null!
            String requestURIParam = this.request.getParameter(REQUESTURI_PARAM);
            // REQUESTURI is mandatory; it is later restored onto the request before each device
            // connection and re-sent by sendBatch.
            if (requestURIParam == null || requestURIParam.length() == 0)
                throw new CommandException(REQUESTURI_PARAM + " " + SharedLogger.getResource("PARAMETER_MISSING") + " ");

            this.setRequestURI(requestURIParam);

            // Parse notify url
            HttpHeader hLaureate = this.request.getHeader("X-RIM-Push-NotifyURL");
            // The notify URL is kept in the record's error-detail field.
            if (hLaureate != null)
                this.pushRecord.setErrorDetail(hLaureate.getValue());

            // Parse reliability mode
            hLaureate = this.request.getHeader("X-RIM-Push-Reliability-Mode");
            if (hLaureate != null) {
                this.reliabilityMode = hLaureate.getValue();
            }

            // Parse deliver-before
            hLaureate = this.request.getHeader("X-RIM-Push-Deliver-Before");
            if (hLaureate != null) {
                try {
                    // A plain number is taken as epoch milliseconds; otherwise the value is tried
                    // as an HTTP date, and if that also fails the field keeps its previous value.
                    this.deliverBefore = Long.parseLong(hLaureate.getValue());
                } catch (NumberFormatException nfe) {
                    // Use HTTP date
                    Date d = ProtocolUtilities.parseHttpDate(hLaureate.getValue());
                    if (d != null) {
                        this.deliverBefore = d.getTime();
                    }
                }
            }

            // Parse deliver-after
            hLaureate = this.request.getHeader("X-RIM-Push-Deliver-After");
            if (hLaureate != null) {
                try {
                    // Same parsing as deliver-before: a number first, then an HTTP date, else the
                    // field is left unchanged.
                    this.deliverAfter = Long.parseLong(hLaureate.getValue());
                } catch (NumberFormatException nfe) {
                    // Use HTTP date
                    Date d = ProtocolUtilities.parseHttpDate(hLaureate.getValue());
                    if (d != null) {
                        this.deliverAfter = d.getTime();
                    }
                }
            }

            // Parse coverage requirement; if true, the message is marked as suspended.
            hLaureate = this.request.getHeader("x-rim-push-use-coverage");
            if (hLaureate != null) {
                // Boolean's string constructor yields true only for "true" in any letter case; any
                // other value leaves the record's suspended flag as it was.
                boolean useCoverage = new Boolean(hLaureate.getValue()).booleanValue();

                if (useCoverage) {
                    this.pushRecord.setSuspended(true);
                }
            }

            // Clear the device id header.
            this.request.putHeader(new HttpHeader("x-rim-deviceid", ""));

            // Close connection immediately.
            request.putHeader(new HttpHeader("Connection", "close"));
        } catch (Exception e) {
            // Every failure, including the CommandExceptions thrown above, is rewrapped as a
            // CommandException built from its toString. sneakyThrow rethrows it even though this
            // method declares no checked exception.
            throw sneakyThrow(new CommandException(e.toString()));
        }
    }

    /**
     * Client entry point to execute this command. Push the message.
     * 
     * @return Response.
     * @throws CommandException
     *             if error occurred
     */
    @Override
    public CommandData execute() throws CommandException {
        // Collects the extras that the helpers add, such as "persisted" and "inCoverage", and is
        // returned to the caller.
        CommandData commandData = new CommandData();

        // Requires pushRecord to be set, through parseRequest or setPushRecord, before execute
        // runs.
        SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PUSHSERVICE_EXECUTING_SUBMIT")
                + this.pushRecord.getBaseAddress());

        // The local MDS name, compared with each record's correlation id and with the MDS name of
        // each SRP id's primary connection.
        String mdsName = RimPublicProperties.getInstance().getProperty("MDSName");
        // Holds the last SRP id whose primary connection is on this MDS; sendPushMessages uses it
        // to pick the PINs for single-connection sends.
        String myDest = null;

        PushService pushService = null;
        try {
            pushService = (PushService) IPProxyServiceApplication.getServiceBroker().acquireService("PUSH");

            // Locks the records array so that two executes sharing it cannot clear or deliver the
            // same slots at the same time.
            synchronized (pushRecords) {
                boolean defer = this.deliverAfter > System.currentTimeMillis();

                // Group new pushes for remote destinations per SRP id for a single submission.
                if (this.pushRecord.isNew()) {
                    // Maps an SRP id to the list of records that must be forwarded to the MDS
                    // serving that id.
                    HashMap remoteDestinations = new HashMap();

                    for (int i = 0; i < this.pushRecords.length; i++) {
                        // Entries may have been cleared
                        PushMessage2 nextPush = this.pushRecords[i];

                        // Check for internal redirect
                        if (nextPush != null) {

                            boolean choose = false;

                            // Check the MDS connected for each SRP id
                            for (String address : (List<String>) nextPush.getSrpIds()) {
                                // The SRP id's primary connection tells which MDS currently serves
                                // it; a missing connection gives a null MDS name, which never
                                // equals mdsName.
                                MdsConnection mdsConn = MdsConnectionRegistry.getInstance().getPrimaryConnection(
                                        address);
                                String connMds = mdsConn == null ? null : mdsConn.getMDSName();
                                // A record whose correlation id is this MDS is kept for SRP ids
                                // connected here and queued for forwarding otherwise. A record
                                // from another MDS is kept only for SRP ids connected here and is
                                // never forwarded.
                                if (nextPush.getCorrelationId().equalsIgnoreCase(mdsName)) {
                                    if (mdsName.equalsIgnoreCase(connMds)) {
                                        choose = true;
                                        myDest = address;
                                    } else {
                                        ArrayList pushes = (ArrayList) remoteDestinations.get(address);
                                        if (pushes == null) {
                                            pushes = new ArrayList();
                                            remoteDestinations.put(address, pushes);
                                        }
                                        pushes.add(nextPush);
                                    }
                                } else {
                                    if (mdsName.equalsIgnoreCase(connMds)) {

                                        choose = true;
                                        myDest = address;
                                    }
                                }
                            }
                            // Without a local SRP id the slot is cleared, so sendPushMessages
                            // skips it. With SRP ids A connected here and B connected elsewhere, a
                            // local-origin record is both kept for A and grouped under B.
                            if (!choose) {
                                this.pushRecords[i] = null;
                            }
                        }
                    }
                    sendGroupedMessages(remoteDestinations, pushService, commandData);
                }
                // Runs for new and already-known records alike; only new records go through the
                // grouping above.
                sendPushMessages(pushService, defer, commandData, myDest);
                // Wakes the delayed-delivery thread so it sees the entries that sendPushMessages
                // just scheduled.
                if (defer) {
                    SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PUSH_DELAYED_MESSAGE")
                            + this.pushRecord.getPushId());
                    synchronized (pushService.getDelayedThread()) {
                        pushService.getDelayedThread().notifyAll();
                    }
                }
            }
        }

        catch (Exception e) {
            // CommandExceptions pass through unchanged; any other failure is wrapped so execute
            // only ever throws CommandException.
            if (e instanceof CommandException) {
                throw (CommandException) e;
            } else {
                throw new CommandException(e);
            }
        }

        return commandData;
    }

    /**
     * Registers the x-rim-default-profile header value as a DeviceProfile record and sets
     * x-rim-deviceid on the request. A single external record gets its own PIN as the device id. A
     * single internal record, or several records, get the profile name instead.
     */
    private void applyDeviceProfile() {
        // Check for defaulted device profile
        String deviceProfile = null;
        HttpHeader defaultProfile = this.request.getHeader("x-rim-default-profile");
        if (defaultProfile != null) {
            deviceProfile = defaultProfile.getValue();
            DeviceStorageInterface dsi = DeviceStorage.getDeviceStorageFor(deviceProfile);

            // An existing DeviceProfile record is left in place; one is added only when none is
            // stored yet.
            DeviceStorageRecord profile = dsi.get("DeviceProfile");
            if (profile == null) {
                profile = new DeviceStorageRecord("DeviceProfile", deviceProfile);
                dsi.add(profile);
            }
        }

        // Only with exactly one record can the device id be that record's PIN; the request carries
        // a single device id header.
        if (this.pushRecords.length == 1) {
            PushMessage2 mesg = this.pushRecords[0];
            if (mesg != null) {
                if (!mesg.isInternalDestination()) {
                    // Identify the target device.
                    this.request.putHeader(new HttpHeader("x-rim-deviceid", mesg.getPIN()));
                    // Check if device storage record already exists.
                    DeviceStorageInterface dsi = DeviceStorage.getDeviceStorageFor(mesg.getPIN());
                    DeviceStorageRecord profile = dsi.get("DeviceProfile");
                    // The PIN inherits the default profile only if it has no profile of its own
                    // and the header was present.
                    if (profile == null && deviceProfile != null) {
                        profile = new DeviceStorageRecord("DeviceProfile", deviceProfile);
                        dsi.add(profile);
                    }
                } else {
                    if (deviceProfile != null) {
                        this.request.putHeader(new HttpHeader("x-rim-deviceid", deviceProfile));
                    }
                }
            }
        } else {
            if (deviceProfile != null) {
                // TODO need to handle multiple PINs
                this.request.putHeader(new HttpHeader("x-rim-deviceid", deviceProfile));
            }
        }
    }

    /**
     * Send the push messages, persisting, deferring or queueing them as needed.
     * 
     * @param ps
     *            the push service
     * @param defer
     *            if push should be delayed
     * @throws IOException
     *             if error occurred read from the connection
     * @throws ServiceException2
     *             if push failed
     */
    private void sendPushMessages(PushService ps, boolean defer, CommandData commandData, String myDest)
            throws IOException, ServiceException2 {
        // The "push.onethread" property, true by default, controls whether external records are
        // collected into pushEntries and opened through one shared connection after the loop,
        // instead of one connection per record.
        boolean multiThreaded = RimPublicProperties.getInstance().getBooleanProperty("push.onethread", true);
        // Maps a PIN to its push id; a repeated PIN replaces the earlier push id, so only one
        // entry per device is sent.
        HashMap pushEntries = null;

        // suspendedList is taken from the first record added to pushEntries, while confirmedList
        // ends up reflecting the last record that reached that step; both are passed to the shared
        // connection.
        boolean suspendedList = false;
        boolean confirmedList = false;

        // Setup for suspension processing
        SuspendedDeliveryThread suspendThread = ps.getSuspendedThread();
        PushDatabase db = ps.getDataAccess();

        // Runs before the loop so the x-rim-deviceid header is already on the request when a
        // single-destination insert receives it.
        this.applyDeviceProfile();

        for (int i = 0; i < this.pushRecords.length; i++) {
            // Entries may have been cleared
            PushMessage2 pushRecord = this.pushRecords[i];
            if (pushRecord != null) {
                // With multiple destinations each record's id gets its domain appended, matching
                // the domain that getPushId stripped from the client-supplied id.
                if (this.hasMultipleDestinations()) {
                    pushRecord.appendDomain();
                }

                if (pushRecord.isNew()) {
                    try {
                        // The request itself is stored only for a single destination;
                        // multi-destination inserts pass null and the multiple flag instead.
                        pushRecord.setPersisted(db
                                .insert(this.hasMultipleDestinations() ? null : this.request, pushRecord,
                                        this.deliverBefore, this.deliverAfter, this.hasMultipleDestinations()));
                    } catch (Exception pe) {
                        // A failed insert clears the slot. A deferred single-destination push
                        // rethrows. A deferred multi-destination record is completed with the
                        // failure and persisted. An immediate push records "error" and still tries
                        // delivery.
                        pushRecord.setPersisted(false);
                        this.pushRecords[i] = null;
                        if (defer) {
                            if (this.hasMultipleDestinations()) {
                                // mark this record as completed with the failure
                                pushRecord.setDeliveredTime(new Date());
                                pushRecord.setFailure(pe);
                                ps.persistMessage(pushRecord);
                            } else {
                                throw pe;
                            }
                            continue;
                        } else {
                            recordPersisted("error", commandData);
                        }
                    }
                } else {
                    // A record that is not new was already stored earlier, so it counts as
                    // persisted.
                    pushRecord.setPersisted(true);
                }

                // Merges this record's outcome into the single "persisted" extra; see
                // recordPersisted for which value wins.
                recordPersisted(Boolean.toString(pushRecord.isPersisted()), commandData);
                try {
                    // Deferred delivery depends on the database; without it the record goes to the
                    // catch below as malformed.
                    if (defer && !ps.getDataAccess().isDatabaseAvailable()) {
                        throw new MalformedPushException();
                    }

                    // Look for coverage-requirement
                    if (!pushRecord.isInternalDestination() && pushRecord.isSuspended()) {
                        // A suspended external record is checked against the device's stored
                        // coverage state; with no DeviceCoverage record the device counts as in
                        // coverage.
                        DeviceStorage dsi = DeviceStorage.getDeviceStorageFor(pushRecord.getPIN());

                        boolean inCoverage = true;

                        DeviceStorageRecord coverage = dsi.get("DeviceCoverage");

                        if (coverage != null)
                            inCoverage = ((Boolean) coverage.getData()).booleanValue();

                        // "inCoverage" is only reported for a single destination, since one extra
                        // cannot describe several devices.
                        if (!this.hasMultipleDestinations())
                            commandData.putExtra("inCoverage", new Boolean(inCoverage));

                        // An out-of-coverage device completes the record at once with an
                        // OUT_OF_COVERAGE failure rather than queuing it.
                        if (!inCoverage) {
                            // mark this record as completed with an out-of-coverage failure
                            pushRecord.setDeliveredTime(new Date());
                            pushRecord.setFailure(new ServiceException2(SharedLogger
                                    .getResource("OUT_OF_COVERAGE")));
                            ps.persistMessage(pushRecord);
                            this.pushRecords[i] = null;
                            continue;
                        }
                    }

                    // Deliver the message (or bypass for the push delayed thread)
                    if (!defer)
                        ps.deliver(this, pushRecord);

                    // Skip messages already held by the message store
                    if (ps.getMessageStore().lookupMessage(pushRecord.getPushId(), true) != null) {
                        // A push id already held by the message store is not stored again and no
                        // connection is opened for it in this pass.
                        continue;
                    }
                    // Store the message; deferred messages go to the delayed queue
                    ps.getMessageStore().store(pushRecord, true);
                    // A deferred record is stored, handed to the delayed thread with its delivery
                    // window and cleared from the array.
                    if (defer) {
                        ps.getDelayedThread().schedule(this.deliverAfter, this.deliverBefore,
                                pushRecord.getPushId());
                        this.pushRecords[i] = null;
                        continue;
                    } else if (pushRecord.isNew() && db.isDatabaseAvailable()) {
                        // If the suspended thread already has pending messages, a new record joins
                        // that queue instead of being sent now, so it does not overtake them.
                        synchronized (suspendThread) {
                            // Check for and honor outstanding messages
                            if (suspendThread.hasPending()) {
                                // Enqueue, notify
                                suspendThread.enqueue(this.deliverBefore, pushRecord.getPushId());
                                suspendThread.notifyAll();
                                this.pushRecords[i] = null;

                                continue;
                            }
                        }
                    }

                    // Remaining option : submit primary or secondary
                    pushRecord.setActive(true);
                    // Restores the original REQUESTURI, because sendBatch may have replaced the
                    // request URI with the rebuilt push servlet URL.
                    this.request.setRequestURI(this.getRequestURI());

                    confirmedList = "confirmed".equals(pushRecord.getDeliveryMethod());

                    // Strips the routing, id, reliability, notify and Authorization headers before
                    // the request is opened toward a device.
                    clearPushHeaders();

                    if (multiThreaded && !pushRecord.isInternalDestination()) {
                        if (pushEntries == null) {
                            pushEntries = new HashMap();
                            suspendedList = pushRecord.isSuspended();
                        }

                        // Collected external records are opened together after the loop; their
                        // slots stay set so that pass can update them.
                        pushEntries.put(pushRecord.getPIN(), pushRecord.getPushId());
                    } else {
                        String dest;

                        // The destination text is used only for the debug log; internal records
                        // log their destination, external ones their PIN.
                        if (pushRecord.isInternalDestination())
                            dest = pushRecord.getDestination();
                        else
                            dest = pushRecord.getPIN();
                        SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PUSHSERVICE_PUSHING_MESSAGE")
                                + " " + dest);

                        PushListener callback = (PushListener) ps;
                        // Only the PINs behind this MDS's SRP id are opened; with none the record
                        // is skipped and its slot is left set.
                        List pins = pushRecord.getPinsForSrpId(myDest);

                        if (pins.isEmpty()) {
                            continue;
                        }
                        // Returns a connection key on success or null when no connection could be
                        // opened.
                        String connKey = PushConnectionManager.getInstance().openConnection(pins, this.getDestPort(),
                                this.request, pushRecord.getPushId(), callback, confirmedList, this.deliverBefore,
                                pushRecord.isSuspended());

                        // The slot is cleared before checking the key, so a null key here leads to
                        // the suspended queue rather than a later retry in this call.
                        this.pushRecords[i] = null;
                        if (connKey != null) {
                            pushRecord.setSourceName(connKey);
                        } else {
                            // Queuing for later delivery needs the database; without it the push
                            // fails as not ready.
                            pushRecord.setActive(false);

                            if (!db.isDatabaseAvailable()) {
                                throw new PushNotReadyException();
                            }

                            synchronized (suspendThread) {
                                suspendThread.enqueue(this.deliverBefore, pushRecord.getPushId());
                                suspendThread.notifyAll();
                            }
                        }
                    }
                } catch (Exception e) {
                    SharedLogger.log(LogService.LEVEL_DEBUG, "---------  sendPushMessages Exception");

                    this.pushRecords[i] = null;

                    // A new record is reported through handleFailure. A single destination then
                    // rethrows to the caller, while multiple destinations move on to the next
                    // record. A known record is always force-persisted with its failure.
                    if (pushRecord.isNew()) {
                        ps.handleFailure(pushRecord, e, this.hasMultipleDestinations());

                        if (this.hasMultipleDestinations()) {
                            continue;
                        }
                        throw e;
                    } else {
                        // Forced persistence
                        ps.handleFailure(pushRecord, e, true);
                    }
                } finally {
                    // Runs on every path, including continue and throw, so a later attempt treats
                    // the record as known: no insert and persisted counted as true.
                    pushRecord.setNew(false);
                }
            }
        }

        // Opens one connection for all collected PINs and then updates every slot still set with
        // the result.
        if (multiThreaded && pushEntries != null) {
            try {
                PushListener callback = (PushListener) ps;
                String connKey = PushConnectionManager.getInstance().openConnection(pushEntries, this.getDestPort(),
                        this.request, callback, confirmedList, this.deliverBefore, suspendedList);

                for (int i = 0; i < this.pushRecords.length; i++) {
                    if (this.pushRecords[i] == null)
                        continue;

                    if (connKey == null) {
                        this.pushRecords[i].setActive(false);
                    } else {
                        this.pushRecords[i].setSourceName(connKey);
                    }
                }

                // If no connection was opened, each remaining record is queued on the suspended
                // thread; this needs the database.
                if (connKey == null) {
                    if (!db.isDatabaseAvailable()) {
                        throw new PushNotReadyException();
                    }

                    synchronized (suspendThread) {
                        for (int i = 0; i < this.pushRecords.length; i++) {
                            if (this.pushRecords[i] != null) {
                                try {
                                    suspendThread.enqueue(this.deliverBefore, this.pushRecords[i].getPushId());
                                } catch (PushNotReadyException pne) {
                                    // A queueing failure is handled per record, so one bad record
                                    // does not stop the others from being queued.
                                    ps.handleFailure(this.pushRecords[i], pne, true);
                                }
                            }
                        }
                        suspendThread.notifyAll();
                    }
                }
            }

            catch (Exception e) {
                // Any failure in the shared pass is applied to every remaining record with forced
                // persistence and is not rethrown.
                for (int i = 0; i < this.pushRecords.length; i++) {
                    if (this.pushRecords[i] != null)
                        ps.handleFailure(this.pushRecords[i], e, true);
                }
            }
        }
    }

    /**
     * Keeps one summary "persisted" value across calls. "error" always overwrites. "false"
     * replaces nothing or "true" but never "error". "true" is written only when nothing is set
     * yet. For example true, false, true ends as "false", and error then false stays "error".
     */
    private void recordPersisted(String persistedFlag, CommandData commandData) {
        String persisted = (String) commandData.getExtra("persisted");
        boolean record = false;

        if ("error".equals(persistedFlag))
            record = true;
        else if ("false".equals(persistedFlag))
            record = persisted == null || "true".equals(persisted) ? true : false;
        else
            record = persisted == null;

        if (record)
            commandData.putExtra("persisted", persistedFlag);
    }

    /**
     * Sends each SRP id's list through sendBatch. If the remote MDS does not report
     * multi-destination support, records from index 1 on are resent one per request; index 0 is
     * not resent because the first request already carried it as the lead record.
     */
    private void sendGroupedMessages(HashMap remotes, PushService ps, CommandData commandData) throws IOException,
            ServiceException2 {
        for (Iterator it = remotes.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String mds = (String) entry.getKey();
            ArrayList pushRecs = (ArrayList) entry.getValue();

            if (!sendBatch(pushRecs, mds, ps, commandData)) {
                // Remote MDS doesn't support multiple destinations; send the remaining records one by one
                if (pushRecs.size() > 1) {
                    ArrayList nextPush = new ArrayList(1);
                    for (int i = 1; i < pushRecs.size(); i++) {
                        nextPush.add(pushRecs.get(i));
                        sendBatch(nextPush, mds, ps, commandData);
                        nextPush.clear();
                    }
                }
            }
        }
    }

    /**
     * Rewrites the shared request's URI and headers into a push to the remote MDS; synchronized so
     * two batches on this command do not interleave those changes. Returns whether the remote MDS
     * reported multi-destination support.
     */
    private synchronized boolean sendBatch(ArrayList pushRecs, String mds, PushService ps, CommandData commandData)
            throws IOException, ServiceException2 {
        HttpURLConnection batchConnection = null;
        String servletUrl = RimPublicProperties.getInstance().getProperty("push.servlet.uri", "/push");
        // Builds, for example, "/push?DESTINATION=a%40b.com&PAPDEST=x&PORT=7874&REQUESTURI=%2Fapp".
        // PORT is copied unencoded from the original request parameters; REQUESTURI is URL-encoded.
        StringBuilder command = new StringBuilder(servletUrl);
        command.append("?");
        boolean multiDestSupported = false;
        for (int i = 0; i < pushRecs.size(); i++) {
            PushMessage2 nextPush = (PushMessage2) pushRecs.get(i);
            // Only the first record sets the push id header, so the forwarded request carries the
            // lead record's id.
            if (i == 0) {
                if (this.hasMultipleDestinations()) {
                    nextPush.appendDomain();
                }
                this.request.putHeader(new HttpHeader("X-RIM-Push-ID", nextPush.getPushId()));
            }
            String dest = null;
            // Records without ack go as DESTINATION. An ack-required first record goes as
            // DESTINATION and also sets the PAP address header. Later ack-required records go as
            // PAPDEST with their push address.
            if (!nextPush.isRequiresAck()) {
                command.append(DESTINATION_PARAM).append('=');
                dest = nextPush.getDestination();
            } else if (i == 0) {
                command.append(DESTINATION_PARAM).append('=');
                dest = nextPush.getDestination();
                this.request.putHeader(new HttpHeader("X-RIM-Push-PAP-Address", nextPush.getPushAddress()));
            } else {
                command.append("PAPDEST").append('=');
                dest = nextPush.getPushAddress();
            }
            command.append(URLEncoder.encode(dest, "UTF-8"));
            command.append('&');
        }
        command.append(PORT_PARAM).append('=');
        command.append(this.request.getParameter(PORT_PARAM)).append('&');
        command.append(REQUESTURI_PARAM).append('=');
        command.append(URLEncoder.encode(this.request.getParameter(REQUESTURI_PARAM), "UTF-8"));
        this.request.setRequestURI(command.toString());
        // Marks the forwarded request with this MDS's name as the receiving MDS.
        this.request.putHeader(new HttpHeader("X-RIM-PushReceivingMDS", RimPublicProperties.getInstance().getProperty(
                "MDSName")));
        try {
            batchConnection = ps.openConnection2(this.request, mds);
            if (batchConnection == null) {
                // A null connection is turned into an ErrorCodeException, so it takes the same
                // failure path as an error response.
                throw new ErrorCodeException("4000");
            } else {
                // Read before the status check, so the support flag is known even when the
                // response then fails.
                multiDestSupported = batchConnection.getHeaderField("x-rim-multidest-push-supported") != null;
                if (batchConnection.getHeaderField("x-rim-push-persisted") != null) {
                    this.recordPersisted(batchConnection.getHeaderField("x-rim-push-persisted"), commandData);
                }
                int response = batchConnection.getResponseCode();
                // 503 means the remote side is not ready; any other non-200 status uses the remote
                // PAP code when given, else a generic redirect failure with the status.
                if (response == 503) {
                    throw new PushNotReadyException();
                } else if (response != 200) {
                    String papCode = batchConnection.getHeaderField("X-RIM-PAP-CODE");
                    if (papCode != null) {
                        throw new ErrorCodeException(papCode);
                    } else {
                        throw new ServiceException2(SharedLogger.getResource("PUSHSERVICE_REDIRECT_FAILED")
                                + response);
                    }
                } else {
                    // On BES, mark the reported connections as active.
                    if (MDSMode.isBES()) {
                        String connPorts = batchConnection.getHeaderField("X-RIM-Push-Active");
                        if (connPorts != null) {
                            if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                                StringBuilder buffer = new StringBuilder();
                                buffer.append("X-RIM-Push-Active");
                                buffer.append(" header value: ");
                                buffer.append(connPorts);
                                SharedLogger.log(LogService.LEVEL_ALL, buffer.toString());
                            }

                            MdsConnectionRegistry registry = MdsConnectionRegistry.getInstance();
                            try {
                                // The header is a comma-separated list of name:port pairs, and
                                // each pair is marked active. "a:1,b:2" marks port 1 on "a" and
                                // port 2 on "b". A malformed pair ends the loop, leaving earlier
                                // pairs marked.
                                String[] pairs = connPorts.split(",");
                                for (String pair : pairs) {
                                    String[] activePair = pair.split(":");
                                    registry.setConnectionActive(activePair[0], Integer.parseInt(activePair[1]), true,
                                            null);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        } catch (Exception pe) {
            // A single destination passes the error on; otherwise the records are completed with the failure
            if (!this.hasMultipleDestinations()) {
                // With a single destination the caller handles the error; with multiple
                // destinations the records are completed here and the method returns normally.
                throw pe;
            }
            // When the remote supports multiple destinations, every record in the batch is marked
            // failed. Otherwise only the first one is, because sendGroupedMessages resends the
            // rest one at a time.
            for (int i = 0; i < pushRecs.size(); i++) {
                PushMessage2 nextPush = (PushMessage2) pushRecs.get(i);
                // mark this record as completed with the failure
                nextPush.setDeliveredTime(new Date());
                nextPush.setFailure(pe);
                ps.persistMessage(nextPush);
                if (multiDestSupported) {
                    continue;
                }
                break;
            }
        }
        return multiDestSupported;
    }

    /**
     * Removes the headers that only make sense between MDS instances, plus Authorization, before
     * the request is opened toward a device.
     */
    private void clearPushHeaders() {
        this.request.removeHeader("X-RIM-PushReceivingMDS");
        this.request.removeHeader("X-RIM-PushMDS");
        this.request.removeHeader("X-RIM-Push-ID");
        this.request.removeHeader("X-RIM-Push-Reliability-Mode");
        this.request.removeHeader("X-RIM-Push-NotifyURL");
        this.request.removeHeader("Authorization");
    }

    /**
     * Returns the push-id, either client-requested or generated.
     * 
     * @return pushId proposed push id
     */
    private String getPushId() {
        // A client id from the X-RIM-Push-ID header wins; with multiple destinations its domain is
        // stripped, since each record appends its own domain later.
        if (this.pushId == null) {
            HttpHeader pushIdHeader = this.request.getHeader("X-RIM-Push-ID");

            if (pushIdHeader != null) {
                this.pushId = pushIdHeader.getValue();

                // For multiple destinations, strip the domain
                if (this.hasMultipleDestinations()) {
                    this.pushId = PushMessage2.stripDomain(this.pushId);
                }
            } else {
                // Generate a unique id suffixed with the hash of this MDS name
                String mdsName = RimPublicProperties.getInstance().getProperty("MDSName");
                // Appends the decimal hash of the MDS name to a fresh UID; a hash of -42 adds the
                // suffix "-42". The header is set so forwarded requests carry the same id.
                this.pushId = new UID().toString() + mdsName.hashCode();
                this.request.putHeader(new HttpHeader("X-RIM-Push-ID", this.pushId));
            }
        }

        return this.pushId;
    }

    /**
     * Determine if specified user has authorization to post push messages. For external destinations the user
     * requires permission on either the PIN or the email of the mapped device.
     * 
     * @param pushRecord
     *            the push record supplying senderId and destination
     * @return true if user is authorized to push to the destination; false otherwise.
     */
    public boolean isAuthorized(PushMessage2 pushRecord) {
        // Senders without an id are not checked
        if (pushRecord.getSenderId() == null)
            return true;

        ServiceBroker sb = null;
        AuthorizationService as = null;

        try {
            sb = IPProxyServiceApplication.getServiceBroker();
            as = (AuthorizationService) sb.acquireService("AUTHORIZATION");

            // With the authorization cache disabled, every push is allowed.
            if (as.isCacheEnabled() == false) {
                return true;
            }

            String dest = pushRecord.getDestination();

            // for internal destinations, we can do one quick check
            if (pushRecord.isInternalDestination() == false) {
                // for external destinations, we have to translate to PIN/email
                MappingRecord ma = DeviceMappings.getInstance().fetchRecord(dest);

                // we couldn't find the destination ... fail
                if (ma == null)
                    return false;

                boolean allowed1 = false;
                boolean allowed2 = false;

                // check for authorization first by PIN then by name
                PushAuthorizationCommand pac;

                StringBuilder query = new StringBuilder();
                // Two queries in the same DESTINATION/PORT/REQUESTURI form as a push URL, one
                // naming the device PIN and one its email; the values are appended without URL
                // encoding.
                query.append(DESTINATION_PARAM).append('=').append(ma.getPIN()).append('&');
                query.append(PORT_PARAM).append('=').append(this.getDestPort()).append('&');
                query.append(REQUESTURI_PARAM).append('=').append(this.getRequestURI());

                StringBuilder query1 = new StringBuilder();
                query1.append(DESTINATION_PARAM).append('=').append(ma.getEmail()).append('&');
                query1.append(PORT_PARAM).append('=').append(this.getDestPort()).append('&');
                query1.append(REQUESTURI_PARAM).append('=').append(this.getRequestURI());

                pac = new PushAuthorizationCommand(pushRecord.getSenderId(), query.toString());

                allowed1 = ((AuthorizationCommandResult) ((CommandHandler) as).runCommand(pac, false)).getResult();

                pac = new PushAuthorizationCommand(pushRecord.getSenderId(), query1.toString());

                allowed2 = ((AuthorizationCommandResult) ((CommandHandler) as).runCommand(pac, false)).getResult();

                sb.releaseService("AUTHORIZATION", as);

                // if any is allowed ... allow it all
                return allowed1 || allowed2;
            } else {
                StringBuilder query = new StringBuilder();
                query.append(DESTINATION_PARAM).append('=').append(dest).append('&');
                query.append(PORT_PARAM).append('=').append(this.getDestPort()).append('&');
                query.append(REQUESTURI_PARAM).append('=').append(this.getRequestURI());

                // Internal destination: one check
                PushAuthorizationCommand pac = new PushAuthorizationCommand(pushRecord.getSenderId(), query.toString());

                // An internal destination is checked once with the destination exactly as given.
                return ((AuthorizationCommandResult) ((CommandHandler) as).runCommand(pac, false)).getResult();
            }
        }

        catch (Throwable t) {
            // Any error during the check, including a failure to acquire the service, refuses the
            // push.
            SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PUSHSERVICE_AUTH_FAILED") + ": "
                    + t.toString());

            return false;
        } finally {
            if (sb != null && as != null)
                sb.releaseService("AUTHORIZATION", as);
        }
    }

    public boolean hasMultipleDestinations() {
        // True for two or more in total: one DESTINATION plus one PAPDEST gives 2, which counts as
        // multiple.
        return this.getDestinationCount() > 1;
    }

    public int getDestinationCount() {
        // destinations must be non-null here; papDestinations may be null and then adds nothing.
        int cnt = this.destinations.length;

        if (this.papDestinations != null)
            cnt += this.papDestinations.length;

        return cnt;
    }

    /**
     * @return String the query string.
     */
    public String getQueryString() {
        return this.queryString;
    }

    /**
     * @param queryString
     *            the query string.
     */
    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    /**
     * Fetching all the destinations
     * 
     * @return String the array of destinations.
     */
    public String[] getDestinations() {
        return this.destinations;
    }

    /**
     * Set the array of destinations
     * 
     * @param destinations
     *            the array of destinations.
     */
    public void setDestinations(String[] destinations) {
        this.destinations = destinations;
    }

    /**
     * Fetching all the pap destinations
     * 
     * @return String the array of pap destinations.
     */
    public String[] getPapDestinations() {
        return this.papDestinations;
    }

    /**
     * Set the array of pap destinations
     * 
     * @param papDestinations
     *            the array of pap destinations.
     */
    public void setPapDestinations(String[] papDestinations) {
        this.papDestinations = papDestinations;
    }

    /**
     * Getter method for the PORT value.
     * 
     * @return int the PORT value
     */
    public int getDestPort() {
        return this.destPort;
    }

    /**
     * Setter method for the PORT value.
     * 
     * @param destPort
     *            the PORT value
     */
    public void setDestPort(int destPort) {
        this.destPort = destPort;
    }

    /**
     * Getter method for the REQUESTURI parameter.
     * 
     * @return String the URI found on the REQUESTURI parameter.
     */
    public String getRequestURI() {
        return this.requestURI;
    }

    /**
     * Setter method for the REQUESTURI parameter.
     * 
     * @param requestURI
     *            the URI found on the REQUESTURI parameter.
     */
    public void setRequestURI(String requestURI) {
        this.requestURI = requestURI;
    }

    /**
     * @param pushRecords
     *            The pushRecords array to set
     */
    public void setPushRecords(PushMessage2[] pushRecords) {
        this.pushRecords = pushRecords;
    }

    /**
     * @return Returns the pushRecords array.
     */
    public PushMessage2[] getPushRecords() {
        return this.pushRecords;
    }

    /**
     * set httprequest
     */
    public void setRequest(HttpRequest request) {
        this.request = request;
    }

    /**
     * get httprequest
     */
    public HttpRequest getRequest() {
        return this.request;
    }

    /**
     * set reliability mode
     */
    public void setReliabilityMode(String reliabilityMode) {
        this.reliabilityMode = reliabilityMode;
    }

    /**
     * get reliability mode
     */
    public String getReliabilityMode() {
        return this.reliabilityMode;
    }

    /**
     * @return the deliverBefore
     */
    public long getDeliverBefore() {
        return this.deliverBefore;
    }

    /**
     * @return the deliverAfter
     */
    public long getDeliverAfter() {
        return this.deliverAfter;
    }

    public String getPapAddress() {
        return this.papAddress;
    }

    /**
     * @param pushRecord
     *            the pushRecord to set
     */
    public void setPushRecord(PushMessage2 pushRecord) {
        this.pushRecord = pushRecord;
    }

    /**
     * @return the pushRecord
     */
    public PushMessage2 getPushRecord() {
        return this.pushRecord;
    }

    /**
     * returns the request as a String.
     * 
     * @return the request as a String.
     */
    @Override
    public String toString() {
        // Renders the wrapped request through its own string builder, passing false.
        return this.request.toStringBuilder(false).toString();
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable, checked or not, is thrown
        // unchanged without being declared. The RuntimeException return type lets callers write
        // "throw sneakyThrow(...)" so the compiler sees the method end there.
        throw (T) thrown;
    }
}

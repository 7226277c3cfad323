/*
 * Turns one incoming HTTP push request into push deliveries. parseRequest reads the DESTINATION,
 * PAPDEST, PORT and REQUESTURI parameters and the X-RIM push headers into fields, and builds the
 * shared MessageRecord. The per-destination records must then be supplied through setMessages
 * before execute runs. Holding the messages array lock, execute first forwards records aimed at
 * other MDS names through pushGroupedMessages and redirectGroup, then lets pushMessages store,
 * mark, delay, suspend or dispatch what remains, nulling each array slot once it is handled. The
 * PushCancelResult gathers a "persisted" outcome and, for single destinations, an "inCoverage"
 * flag.
 */
package net.rim.ippp.core.engine.services.protocol.push.request.task;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.core.server.broker.mds.push.PushService;
import net.rim.ippp.proxy.core.server.broker.mds.push.SuspendedDeliveryThread;
import net.rim.ippp.proxy.core.server.broker.mds.push.MessageRecord;
import net.rim.ippp.proxy.core.server.broker.mds.push.PushDatabase;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushServiceUnavailableException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushStatusCodeException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushServiceNotSupportedException;
import net.rim.ippp.mds.core.common.handlers.AuthorizationExecutor;
import net.rim.ippp.platform.core.protocol.push.mds.servicebook.PushException;
import net.rim.web.server.service.push.command.PushCancelResult;
import net.rim.ippp.mds.core.common.handlers.PushHandler;
import net.rim.ippp.admin.MappingCache;
import net.rim.ippp.admin.DeviceRecord;
import net.rim.ippp.admin.PapEndpoint;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.push.PushDispatcher;
import net.rim.ippp.push.PushListener;
import net.rim.shared.SharedLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.authorization.AuthorizationCommandResult;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.PushAuthorizationCommand;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

/**
 * Holds the state of one push request from parsing to execution. The same HttpRequest object is
 * reused and mutated for every dispatch and redirect: its headers and request URI are rewritten in
 * place, so the order of those writes matters.
 */
public class PushRequestHandler implements PushHandler {
    /**
     * Values of the DESTINATION parameter. Must be non-null once parsed, because countDestinations
     * reads its length directly.
     */
    private String[] destinations;
    /**
     * Values of the PAPDEST parameter. Together with destinations, their combined count decides
     * multi-destination mode.
     */
    private String[] papDestinations = null;
    private String contextPath;
    private int port;
    private String requestUri;
    /**
     * The record created by parseRequest when none was preset through setMessage. It supplies the
     * push id, the acknowledged flag and the correlation id that execute checks.
     */
    private MessageRecord message;
    /**
     * The per-destination records, which execute synchronizes on, so this must be non-null before
     * execute. A slot is set to null once its record is handled, and every later loop skips null
     * slots.
     */
    private MessageRecord[] messages = null;
    private HttpRequest request;
    /**
     * Default value, replaced by the X-RIM-Push-Reliability-Mode header when that header is
     * present.
     */
    private String reliabilityMode = "TRANSPORT";
    /**
     * Both delivery bounds are epoch milliseconds. A value of 0 means unset, and a deliverAfter of
     * 0 never delays a push.
     */
    private long deliverBefore = 0;
    private long deliverAfter = 0;
    /**
     * Cached by resolvePushId, so the id is read or generated only once per handler.
     */
    private String pushId = null;
    private String papAddress = null;

    private static final String PORT_PARAM = "PORT";
    private static final String DESTINATION_PARAM = "DESTINATION";
    private static final String REQUEST_URI_PARAM = "REQUESTURI";

    /**
     * The parseRequest method extracts the relevant push parameters from a
     * HttpRequest.
     * 
     * @exception PushException
     *                if a parameter is missing or invalid, or parsing fails
     */
    public void parseRequest(HttpRequest request) throws PushException {
        // Any Exception inside, including the PushExceptions thrown here, is caught below and
        // rethrown as a new PushException that carries only e.toString().
        try {
            this.request = request;

            // Extract the Context path
            setContextPath(this.request.getQueryString());

            // Extract the push destinations
            setDestinations(this.request.getParameterValues(DESTINATION_PARAM));
            setPapDestinations(this.request.getParameterValues("PAPDEST"));
            // Rejects the request only when both lists are empty or start with null or an empty
            // string. For example, a missing DESTINATION with PAPDEST=x passes this check.
            if ((destinations.length == 0 || destinations[0] == null || "".equals(destinations[0]))
                    && (papDestinations.length == 0 || papDestinations[0] == null || "".equals(papDestinations[0]))) {
                throw new PushException(DESTINATION_PARAM + " " + SharedLogger.getResource("PARAMETER_MISSING") + " ");
            }

            // create this pushed message
            if (message == null) {
                message = new MessageRecord();
                // Needs destinations already set, because resolvePushId calls isMultiDestination.
                // It may also add an X-RIM-Push-ID header to the request.
                message.setMdsName(resolvePushId());
                if (request.getServletRequest() != null) {
                    // The remote user becomes the description. isAuthorized allows any record
                    // whose description is null.
                    message.setDescription(request.getServletRequest().getRemoteUser());
                } else {
                    message.setDescription(null);
                }
                // execute groups records for other MDS instances only while the message is
                // acknowledged. pushMessages stores acknowledged records and clears the flag on
                // each record it handles.
                message.setAcknowledged(true);
                message.setTimestamp(new Date(System.currentTimeMillis()));
            }
            // The mere presence of this header marks the message dispatched, whatever its value.
            // redirectGroup reads isDispatched to choose between DESTINATION and PAPDEST.
            if (this.request.getHeader("X-Wap-Push-OTA-Version") != null) {
                message.setDispatched(true);
            }

            HttpHeader papAddressHeader = this.request.getHeader("X-RIM-Push-PAP-Address");
            if (papAddressHeader != null) {
                papAddress = papAddressHeader.getValue();
            }

            // Extract the port
            String portParam = this.request.getParameter(PORT_PARAM);
            if (portParam == null || portParam.length() == 0)
                throw new PushException(PORT_PARAM + SharedLogger.getResource("PARAMETERS_MISSING") + " ");

            // This local short shadows the int field. Short.parseShort accepts only -32768 to
            // 32767, so "70000" is reported as PARAMETER_INVALID. The value is widened when
            // stored.
            short port;
            try {
                port = Short.parseShort(portParam);
            }
            catch (NumberFormatException e) {
                throw new PushException(PORT_PARAM + " " + SharedLogger.getResource("PARAMETER_INVALID"));
            }
            setPort(port);

            // Extract the request URI
            String requestUri = this.request.getParameter(REQUEST_URI_PARAM);
            if (requestUri == null || requestUri.length() == 0)
                throw new PushException(REQUEST_URI_PARAM + " " + SharedLogger.getResource("PARAMETER_MISSING") + " ");
            setRequestUri(requestUri);

            // Retrieve PAP notification URL (if specified by PAP)
            HttpHeader notifyURLHeader = this.request.getHeader("X-RIM-Push-NotifyURL");
            if (notifyURLHeader != null)
                message.setOrigin(notifyURLHeader.getValue());

            HttpHeader reliabilityModeHeader = this.request.getHeader("X-RIM-Push-Reliability-Mode");
            if (reliabilityModeHeader != null)
                reliabilityMode = reliabilityModeHeader.getValue();

            // Accepts either plain milliseconds or, when parseLong fails, an HTTP date. For
            // example, "12345" is stored as 12345, while an unparsable value leaves the field at
            // 0.
            HttpHeader deliverBeforeHeader = this.request.getHeader("X-RIM-Push-Deliver-Before");
            if (deliverBeforeHeader != null) {
                try {
                    deliverBefore = Long.parseLong(deliverBeforeHeader.getValue());
                }
                catch (NumberFormatException e) {
                    Date date = ProtocolUtilities.parseHttpDate(deliverBeforeHeader.getValue());
                    if (date != null)
                        deliverBefore = date.getTime();
                }
            }

            // Parsed the same way as Deliver-Before. A future value makes execute treat the whole
            // batch as delayed.
            HttpHeader deliverAfterHeader = this.request.getHeader("X-RIM-Push-Deliver-After");
            if (deliverAfterHeader != null) {
                try {
                    deliverAfter = Long.parseLong(deliverAfterHeader.getValue());
                }
                catch (NumberFormatException e) {
                    Date date = ProtocolUtilities.parseHttpDate(deliverAfterHeader.getValue());
                    if (date != null)
                        deliverAfter = date.getTime();
                }
            }

            HttpHeader serviceIdHeader = this.request.getHeader("x-rim-push-use-coverage");
            // new Boolean(String) is true only for "true", ignoring case, so any other value
            // leaves the message not expedited.
            if ((serviceIdHeader != null) && (new Boolean(serviceIdHeader.getValue()).booleanValue())) {
                message.setExpedited(true);
            }

            // Ensure x-rim-deviceid is present
            request.putHeader(new HttpHeader("x-rim-deviceid", ""));
            request.putHeader(new HttpHeader("Connection", "close"));
        }
        catch (Exception e) {
            throw new PushException(e.toString());
        }
    } // parseRequest

    /**
     * This method executes the work of the enclosing PushHandler object.
     * 
     * @return the result of the work
     */
    public PushCancelResult execute() throws PushException {
        Object result = null;
        PushCancelResult presult = new PushCancelResult();

        // message must be non-null here, so parseRequest or setMessage has to run before execute.
        SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_EXECUTING_SUBMIT")
                + message.getDisplayName());

        // The local MDS name is compared case-sensitively with the message correlation id and
        // case-insensitively with recipient aliases.
        String mdsName = RimPublicProperties.getInstance().getProperty("MDSName");

        try {
            // acquire a push service
            PushService pushService = (PushService) IPProxyServiceApplication.getServiceBroker().acquireService(
                    "PUSH");

            // Serializes executions that share this array, since both the grouping step and
            // pushMessages null out its slots.
            synchronized (messages) {

                // Check the delivery-after
                boolean delay;
                // Decided once for the whole batch. For example, with deliverAfter still in the
                // future, every record goes to the delayed push thread instead of being sent.
                delay = (deliverAfter > System.currentTimeMillis());

                // Redirecting to other MDS instances happens only for an acknowledged message
                // whose correlation id equals the local MDS name.
                if (message.isAcknowledged()) {
                    if (message.getCorrelationId().equals(mdsName)) {
                        // group the messages destined for other MDS instances
                        HashMap groups = new HashMap();
                        // Maps each foreign alias to the records that list it. With mdsName "M1"
                        // and recipients {"M2","m1"}, the record joins the M2 group and stays for
                        // local delivery, because "m1" matches case-insensitively. A record with
                        // only foreign aliases is nulled, so it is not pushed locally.
                        for (int mx = 0; mx < messages.length; mx++) {
                            MessageRecord msg = messages[mx];
                            if (msg != null) {
                                boolean forUs = false;
                                String[] aliases = msg.getRecipients();
                                for (int ix = 0; ix < aliases.length; ix++) {
                                    if (!mdsName.equalsIgnoreCase(aliases[ix])) {
                                        ArrayList group;
                                        if ((group = (ArrayList) groups.get(aliases[ix])) == null) {
                                            group = new ArrayList();
                                            groups.put(aliases[ix], group);
                                        }
                                        group.add(msg);
                                    }
                                    else {
                                        forUs = true;
                                    }
                                }
                                if (!forUs) {
                                    // don't process this message
                                    messages[mx] = null;
                                }
                            }
                        }
                        // Redirects run before any local push. In single-destination mode a
                        // redirect failure propagates and ends execute before local delivery
                        // starts.
                        pushGroupedMessages(groups, pushService, presult);
                    }
                }

                // Sees only the slots left non-null by the grouping step.
                pushMessages(pushService, delay, presult);

                // pushMessages has already added the delayed records to the delayed push thread.
                // notifyAll wakes that thread, and the monitor must be held to call it.
                if (delay) {
                    SharedLogger.log(4, SharedLogger.getResource("PUSH_DELAYED_MESSAGE")
                            + message.getMdsName());
                    // wake up the delayed push thread
                    synchronized (pushService.getDelayedPushThread()) {
                        pushService.getDelayedPushThread().notifyAll();
                    }
                }
            } // synchronized

        }
        catch (Exception e) {
            // PushExceptions pass through unchanged; any other exception is wrapped in a
            // PushException.
            if (e instanceof PushException) {
                throw (PushException) e;
            }
            throw new PushException(e);
        }

        return presult;
    }

    /**
     * The x-rim-default-profile value is stored as a DeviceProfile under its own storage key when
     * that key has none. It then decides the x-rim-deviceid header for the batch.
     */
    private void applyDefaultProfile() {
        String profile = null;
        HttpHeader defProfHeader = request.getHeader("x-rim-default-profile");
        if (defProfHeader != null) {
            profile = defProfHeader.getValue();
            DeviceStorageInterface storage = DeviceStorage.getDeviceStorageFor(profile);
            if (storage.get("DeviceProfile") == null) {
                storage.add(new DeviceStorageRecord("DeviceProfile", profile));
            }
        }
        // A single individual record sets the device id to its first alias, and that device gets
        // the default profile only if it has no profile yet. A single group record uses the
        // profile value as the device id.
        if (messages.length == 1) {
            MessageRecord record = messages[0];
            if (record != null) {
                if (!record.isGroupAddress()) {
                    request.putHeader(new HttpHeader("x-rim-deviceid", record.getFirstAlias()));
                    DeviceStorageInterface storage = DeviceStorage.getDeviceStorageFor(record.getFirstAlias());
                    if (storage.get("DeviceProfile") == null) {
                        // apply the default profile if present
                        if (profile != null) {
                            storage.add(new DeviceStorageRecord("DeviceProfile", profile));
                        }
                    }
                }
                else {
                    if (profile != null) {
                        request.putHeader(new HttpHeader("x-rim-deviceid", profile));
                    }
                }
            }
        }
        else if (profile != null) {
            request.putHeader(new HttpHeader("x-rim-deviceid", profile));
        }
    }

    /**
     * Push the messages to their devices, either directly, grouped, delayed
     * or through the suspended delivery push list.
     * 
     * @param pushService
     *            the push service
     * @param delay
     *            does the message have to be delayed
     * @param presult
     *            the result to fill in
     */
    private void pushMessages(PushService pushService, boolean delay, PushCancelResult presult) throws Exception {

        // With this property at its default of true, individual device records in a batch of more
        // than one are collected into groups for a single sendPushToMany call instead of separate
        // sendPush calls.
        boolean multiMode = RimPublicProperties.getInstance().getBooleanProperty("push.onethread", true);
        HashMap groups = null;
        boolean expedited = false;
        boolean confirm = false;
        // The suspendedDelivery monitor guards both the suspension check and additions to its
        // list, and is held for each notifyAll.
        SuspendedDeliveryThread suspendedDelivery = pushService.getSuspendedDelivery();
        PushDatabase pushDatabase = pushService.getPushDatabase();

        // apply a default profile if present in the original request.
        applyDefaultProfile();

        for (int mx = 0; mx < messages.length; mx++) {
            MessageRecord msg = messages[mx];
            if (msg != null) {
                // In multi-destination mode each record's MDS name is qualified before storage, as
                // redirectGroup does for the first record of a redirected group.
                if (isMultiDestination()) {
                    msg.qualifyMdsName();
                }
                if (msg.isAcknowledged()) {
                    try {
                        // Single-destination inserts pass the request and multi-destination
                        // inserts pass null. The returned flag becomes the record's watched state.
                        msg.setWatched(pushDatabase.insertPush(isMultiDestination() ? null : request, msg,
                                deliverBefore, deliverAfter, isMultiDestination()));
                    }
                    catch (Exception ex) {
                        SharedLogger.log(2, SharedLogger.getResource("PUSHSERVICE_STORE_FAILED")
                                + ex.toString());
                        msg.setWatched(false);
                        messages[mx] = null;

                        if (delay) {
                            if (!isMultiDestination()) {
                                throw ex;
                            }
                            msg.setDeadline(new Date());
                            msg.setError(ex);
                            pushService.failMessage(msg);
                            continue;
                        }
                        persistDeliveryState("error", presult);
                    }
                }
                else {
                    // Records that are not acknowledged are not stored and count as watched.
                    msg.setWatched(true);
                }
                // For example, "true" followed by "false" leaves "false", and "error" followed by
                // "false" leaves "error".
                persistDeliveryState(Boolean.toString(msg.isWatched()), presult);

                try {
                    // a delayed push needs an available push database
                    if (delay && !pushService.getPushDatabase().isAvailable()) {
                        throw new PushServiceNotSupportedException();
                    }

                    // Only individual, expedited records are checked. A device with no
                    // DeviceCoverage record is treated as in coverage.
                    if (!msg.isGroupAddress() && msg.isExpedited()) {
                        // check to see if the device is in coverage
                        // if not, mark it as undelivered and skip it
                        DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor(msg.getFirstAlias());

                        boolean inCoverage = true;
                        DeviceStorageRecord dsrDeviceCov = deviceStorage
                                .get("DeviceCoverage");
                        if (dsrDeviceCov != null) {
                            inCoverage = ((Boolean) dsrDeviceCov.getData()).booleanValue();
                        }

                        // Set only for a single destination, since one result attribute cannot
                        // describe several devices.
                        if (!isMultiDestination()) {
                            presult.setAttribute("inCoverage", new Boolean(inCoverage));
                        }

                        if (!inCoverage) {
                            msg.setDeadline(new Date());
                            msg.setError(new ServiceException(SharedLogger.getResource("OUT_OF_COVERAGE")));
                            pushService.failMessage(msg);
                            messages[mx] = null;
                            continue;
                        }
                    }

                    // Only immediate sends register this handler with the push service; delayed
                    // ones do not.
                    if (!delay) {
                        pushService.registerHandler(this, msg);
                    }

                    // skip this message if a delivery marker already exists
                    // for its push ID
                    if (pushService.getDeliveryMarkers().containsMarker(msg.getMdsName())) {
                        continue;
                    }

                    // record a marker for this message
                    pushService.getDeliveryMarkers().addMarker(msg, true);

                    // determines if this push should be added to the delayed
                    // push list delay thread
                    if (delay) {
                        // The delayed thread keeps only the push id and the delivery window. The
                        // slot is cleared, and execute wakes the thread afterwards.
                        pushService.getDelayedPushThread().addDelayedPush(deliverAfter, deliverBefore, msg.getMdsName());
                        messages[mx] = null;
                        continue;
                    }

                    /*
                     * If delivery is suspended, place onto the suspended
                     * delivery push list, else send the push
                     */
                    if (msg.isAcknowledged() && pushDatabase.isAvailable()) {
                        synchronized (suspendedDelivery) {
                            if (suspendedDelivery.isSuspended()) {
                                suspendedDelivery.addPush(deliverBefore, msg.getMdsName());

                                suspendedDelivery.notifyAll();

                                messages[mx] = null; // done with it
                                continue;
                            }
                        }
                    }

                    // Marked failed before sending. The flag is cleared only when sendPush returns
                    // null and the push moves to the suspended list.
                    msg.setFailed(true);
                    request.setRequestURI(getRequestUri());
                    // For grouped sends, the confirm value of the last grouped record is the one
                    // passed to sendPushToMany.
                    confirm = ("confirmed".equals(msg.getConfirmation()));

                    // strip the internal headers before sending
                    removeInternalHeaders();

                    // if multi-push is enabled, group them by device
                    if (multiMode && messages.length > 1 && !msg.isGroupAddress()) {
                        if (groups == null) {
                            groups = new HashMap();
                            expedited = msg.isExpedited();
                        }
                        groups.put(msg.getFirstAlias(), msg.getMdsName());
                        continue;
                    }

                    // send the push message
                    String destination = msg.isGroupAddress() ? msg.getAddress() : msg.getFirstAlias();
                    SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_PUSHING_MESSAGE") + " "
                            + destination);
                    // A non-null result is stored as the record's token. A null result moves the
                    // push to the suspended list, or throws PushServiceUnavailableException when
                    // the database is down.
                    String result = PushDispatcher.sendPush(msg.getAliases(), getPort(), request, msg.getMdsName(),
                            (PushListener) pushService, confirm, deliverBefore, msg.isExpedited());

                    messages[mx] = null;

                    if (result != null) {
                        msg.setToken(result);
                    }
                    else {
                        msg.setFailed(false);

                        if (!pushDatabase.isAvailable()) {
                            throw new PushServiceUnavailableException();
                        }

                        // add push request to the suspended delivery push list
                        synchronized (suspendedDelivery) {
                            suspendedDelivery.addPush(deliverBefore, msg.getMdsName());

                            suspendedDelivery.notifyAll();
                        }
                    }
                }
                catch (Exception e) {
                    // the message is no longer being processed
                    messages[mx] = null;

                    if (msg.isAcknowledged()) {
                        pushService.handleError(msg, e, isMultiDestination());
                        if (!isMultiDestination()) {
                            throw e;
                        }
                    }
                    else {
                        pushService.handleError(msg, e, true);
                    }
                }
                finally {
                    // we don't need to send ack again
                    msg.setAcknowledged(false);
                }
            }
        }
        // check if we need to process the grouped messages
        if (groups != null) {
            try {
                String result = PushDispatcher.sendPushToMany(groups, getPort(), request,
                        (PushListener) pushService, confirm, deliverBefore, expedited);

                for (int mx = 0; mx < messages.length; mx++) {
                    if (messages[mx] != null) {
                        if (result == null) {
                            messages[mx].setFailed(false);
                        }
                        else {
                            messages[mx].setToken(result);
                        }
                    }
                }
                if (result == null) {
                    if (!pushDatabase.isAvailable()) {
                        throw new PushServiceUnavailableException();
                    }
                    // add push request to the suspended delivery push list
                    synchronized (suspendedDelivery) {
                        for (int mx = 0; mx < messages.length; mx++) {
                            if (messages[mx] != null) {
                                try {
                                    suspendedDelivery.addPush(deliverBefore, messages[mx].getMdsName());
                                }
                                catch (PushServiceUnavailableException ex) {
                                    pushService.handleError(messages[mx], ex, true);
                                }
                            }
                        }
                        suspendedDelivery.notifyAll();
                    }
                }
            }
            catch (Exception pe) {
                for (int mx = 0; mx < messages.length; mx++) {
                    if (messages[mx] != null) {
                        pushService.handleError(messages[mx], pe, true);
                    }
                }
            }
        }
    }

    /**
     * Precedence is error over false over the first value seen. For example, the sequence "true",
     * "false", "true" ends as "false", and any sequence containing "error" ends as "error" only if
     * no "error" is followed by another "error"; the latest "error" always wins.
     */
    private void persistDeliveryState(String value, PushCancelResult presult) {
        String original = (String) presult.getAttribute("persisted");
        boolean write;

        if ("error".equals(value)) {
            // always overwrite an error value.
            write = true;
        }
        else if ("false".equals(value)) {
            // only overwrite with false if original was absent or true
            write = ((original == null) || "true".equals(original));
        }
        else {
            // only overwrite other values if original value was absent
            write = (original == null);
        }

        if (write) {
            presult.setAttribute("persisted", value);
        }
    }

    /**
     * Each foreign MDS first gets the whole group in one request. redirectGroup returns true only
     * when the response advertised multi-destination support. Otherwise records from index 1 on
     * are resent one per request, since the first was already in the combined request. For
     * example, a group of 3 leads to two more single redirects.
     */
    private void pushGroupedMessages(HashMap groups, PushService pushService, PushCancelResult presult)
            throws Exception {
        for (Iterator iter = groups.keySet().iterator(); iter.hasNext();) {
            String address = (String) iter.next();
            // This local list shadows the messages field; only the group's records are used here.
            ArrayList messages = (ArrayList) groups.get(address);

            if (!redirectGroup(messages, address, pushService, presult)) {
                if (messages.size() > 1) {
                    // the remote MDS does not accept several destinations
                    // at once, so send the remaining messages one by one
                    ArrayList single = new ArrayList(1);
                    for (int ix = 1; ix < messages.size(); ix++) {
                        single.add(messages.get(ix));
                        redirectGroup(single, address, pushService, presult);
                        single.clear();
                    }
                }
            }
        }
    }

    /**
     * Builds a URI such as "/push?DESTINATION=a&DESTINATION=b&PORT=100&REQUESTURI=%2Fx" for two
     * undispatched records a and b and REQUESTURI "/x". It then sends that URI on the shared
     * request to the mapped endpoint.
     */
    private boolean redirectGroup(ArrayList messages, String destination, PushService pushService,
            PushCancelResult presult) throws Exception {

        boolean mdsExt = false;
        String pushURI = RimPublicProperties.getInstance().getProperty(
                "push.servlet.uri", "/push");

        // send the push request to the mapped location
        StringBuffer uri = new StringBuffer(pushURI).append('?');
        for (int mx = 0; mx < messages.size(); mx++) {
            MessageRecord msg = (MessageRecord) messages.get(mx);
            // The push id header comes from the first record only, qualified in multi-destination
            // mode.
            if (mx == 0) {
                if (isMultiDestination()) {
                    msg.qualifyMdsName();
                }
                request.putHeader(new HttpHeader("X-RIM-Push-ID", msg.getMdsName()));
            }
            String original;
            // An undispatched record sends its address as DESTINATION. The first dispatched record
            // also sends DESTINATION plus its original address in the PAP header. Later dispatched
            // records send their original address as PAPDEST.
            if (!msg.isDispatched()) {
                uri.append(DESTINATION_PARAM).append('=');
                original = msg.getAddress();
            }
            else if (mx == 0) {
                uri.append(DESTINATION_PARAM).append('=');
                original = msg.getAddress();
                request.putHeader(new HttpHeader("X-RIM-Push-PAP-Address", msg.getOriginalAddress()));
            }
            else {
                // no pap header will be set
                uri.append("PAPDEST").append('=');
                original = msg.getOriginalAddress();
            }
            uri.append(URLEncoder.encode(original, "UTF-8"));
            uri.append('&');
        }
        // PORT is copied unencoded from the original request parameter, not from the parsed port
        // field.
        uri.append(PORT_PARAM)
                .append('=')
                .append(
                        request.getParameter(PORT_PARAM)).append('&');
        uri.append(REQUEST_URI_PARAM).append('=').append(
                URLEncoder.encode(request.getParameter(REQUEST_URI_PARAM), "UTF-8"));
        request.setRequestURI(uri.toString());
        // Names the target MDS and the local MDS on the forwarded request. removeInternalHeaders
        // strips both before any local send.
        request.putHeader(new HttpHeader("X-RIM-PushMDS", destination));
        // distinguish the receiving mds
        request.putHeader(new HttpHeader("X-RIM-PushReceivingMDS", RimPublicProperties.getInstance().getProperty(
                "MDSName")));

        PapEndpoint endpoint = MappingCache.getInstance().getSimulator(destination);
        // log the target of the request
        SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_REDIRECTING_MESSAGE")
                + endpoint.getHost() + ':' + endpoint.getPort());
        try {
            HttpURLConnection conn = pushService.openConnection(request, endpoint.getHost(), endpoint.getPort(),
                    endpoint.getProtocol());
            // Read before the response code is checked. It therefore also decides, in the catch
            // below, whether all records in the group fail or only the first.
            mdsExt = (conn.getHeaderField("x-rim-multidest-push-supported") != null);
            if (conn.getHeaderField("x-rim-push-persisted") != null) {
                persistDeliveryState(conn.getHeaderField("x-rim-push-persisted"), presult);
            }
            // 200 succeeds. 503 raises PushServiceUnavailableException. Any other code raises a
            // PushStatusCodeException when the response carries X-RIM-PAP-CODE, or otherwise a
            // ServiceException with the code appended.
            int responseCode = conn.getResponseCode();
            switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                break;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                throw new PushServiceUnavailableException();
            default:
                String papCode = conn.getHeaderField("X-RIM-PAP-CODE");
                if (papCode != null) {
                    throw new PushStatusCodeException(papCode);
                }
                throw new ServiceException(SharedLogger.getResource("PUSHSERVICE_REDIRECT_FAILED") + responseCode);
            }
        }
        catch (Exception e) {
            // Single-destination mode rethrows. Multi-destination mode fails the group's records
            // with the current time as their deadline and returns normally.
            if (!isMultiDestination()) {
                throw e;
            }
            for (int mx = 0; mx < messages.size(); mx++) {
                MessageRecord msg = (MessageRecord) messages.get(mx);
                msg.setDeadline(new Date());
                msg.setError(e);
                pushService.failMessage(msg);
                if (!mdsExt) {
                    break;
                }
            }
        }

        return mdsExt;
    }

    /**
     * Removes the routing, push id, reliability and notify headers from the shared request, so
     * local sends do not carry them.
     */
    private void removeInternalHeaders() {
        request.removeHeader("X-RIM-PushReceivingMDS");
        request.removeHeader("X-RIM-PushMDS");
        request.removeHeader("X-RIM-Push-ID");
        request.removeHeader("X-RIM-Push-Reliability-Mode");
        request.removeHeader("X-RIM-Push-NotifyURL");
    }

    /**
     * Uses the incoming X-RIM-Push-ID, with its MDS suffix stripped in multi-destination mode.
     * Otherwise it generates a UID string followed by the decimal hash of the MDSName property,
     * and writes that back as the header so later sends and redirects carry the same id.
     */
    private String resolvePushId() {
        if (pushId == null) {
            HttpHeader header = request.getHeader("X-RIM-Push-ID");
            if (header != null) {
                pushId = header.getValue();
                if (isMultiDestination()) {
                    pushId = MessageRecord.stripMdsSuffix(pushId);
                }
            }
            else {
                String mdsName = RimPublicProperties.getInstance().getProperty(
                        "MDSName");
                pushId = new UID().toString() + mdsName.hashCode();
                request.putHeader(new HttpHeader("X-RIM-Push-ID", pushId));
            }
        }
        return pushId;
    }

    /**
     * A record with no remote user is always allowed, as is every record when push checking is
     * disabled. Any Throwable denies access. The authorization service is released in finally,
     * even after the early return.
     */
    public boolean isAuthorized(MessageRecord message) {
        ServiceBroker serviceBroker = null;
        AuthorizationService service = null;
        boolean status = false;

        if (message.getDescription() == null)
            return true;

        try {
            serviceBroker = IPProxyServiceApplication.getServiceBroker();
            service = (AuthorizationService) serviceBroker
                    .acquireService("AUTHORIZATION");

            // Quickly return true if push authorization is disabled.
            if (!service.isPushCheckEnabled())
                return true;

            String destination = message.getAddress();

            // For an individual address the device record is looked up. Access is granted if
            // either "DESTINATION=" plus the PIN or "DESTINATION=" plus the email, each followed
            // by the same PORT and REQUESTURI, is allowed. An unknown device is denied.
            if (!message.isGroupAddress()) {
                DeviceRecord record = MappingCache.getInstance().fetchRecord(destination);
                if (record == null) {
                    status = false;
                }
                else {
                    StringBuffer devDest = new StringBuffer();
                    devDest.append("DESTINATION=");
                    devDest.append(record.getPin());
                    devDest.append("&");
                    devDest.append(PORT_PARAM);
                    devDest.append("=");
                    devDest.append(getPort());
                    devDest.append("&");
                    devDest.append(REQUEST_URI_PARAM);
                    devDest.append("=");
                    devDest.append(getRequestUri());

                    StringBuffer emailDest = new StringBuffer();
                    emailDest.append("DESTINATION=");
                    emailDest.append(record.getEmail());
                    emailDest.append("&");
                    emailDest.append(PORT_PARAM);
                    emailDest.append("=");
                    emailDest.append(getPort());
                    emailDest.append("&");
                    emailDest.append(REQUEST_URI_PARAM);
                    emailDest.append("=");
                    emailDest.append(getRequestUri());

                    PushAuthorizationCommand command = new PushAuthorizationCommand(message.getDescription(),
                            devDest.toString());
                    boolean devAllowed = ((AuthorizationCommandResult) ((AuthorizationExecutor) service).executeCommand(
                            command, false)).getResult();

                    command = new PushAuthorizationCommand(message.getDescription(), emailDest.toString());
                    boolean emailAllowed = ((AuthorizationCommandResult) ((AuthorizationExecutor) service)
                            .executeCommand(command, false)).getResult();

                    status = devAllowed || emailAllowed;
                }
            }
            else {
                // A group address is checked directly, in the same form, without any device
                // lookup.
                StringBuffer buf = new StringBuffer();
                buf.append("DESTINATION=");
                buf.append(destination);
                buf.append("&");
                buf.append(PORT_PARAM);
                buf.append("=");
                buf.append(getPort());
                buf.append("&");
                buf.append(REQUEST_URI_PARAM);
                buf.append("=");
                buf.append(getRequestUri());

                PushAuthorizationCommand command = new PushAuthorizationCommand(message.getDescription(), buf
                        .toString());
                status = ((AuthorizationCommandResult) ((AuthorizationExecutor) service).executeCommand(command,
                        false)).getResult();
            }
        }
        catch (Throwable th) {
            SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_AUTH_FAILED") + ": "
                    + th.toString());
            status = false;
        }
        finally {
            if (serviceBroker != null && service != null)
                serviceBroker.releaseService("AUTHORIZATION", service);
        }
        return status;
    }

    /**
     * For example, one DESTINATION and one PAPDEST value make 2, which is multi-destination.
     */
    public boolean isMultiDestination() {
        return countDestinations() > 1;
    }

    public int countDestinations() {
        // destinations must be non-null; papDestinations may be null and then adds nothing.
        int count = destinations.length;
        if (papDestinations != null) {
            count += papDestinations.length;
        }
        return count;
    }

    /**
     * @return Returns the contextPath.
     */
    public String getContextPath() {
        return contextPath;
    }

    /**
     * @param contextPath
     *            The contextPath to set.
     */
    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    /**
     * @return Returns the destinations.
     */
    public String[] getDestinations() {
        return destinations;
    }

    /**
     * @param destinations
     *            The destinations to set.
     */
    public void setDestinations(String[] destinations) {
        this.destinations = destinations;
    }

    /**
     * @return Returns the papDestinations.
     */
    public String[] getPapDestinations() {
        return papDestinations;
    }

    /**
     * @param papDestinations
     *            The papDestinations to set.
     */
    public void setPapDestinations(String[] papDestinations) {
        this.papDestinations = papDestinations;
    }

    /**
     * @return Returns the port.
     */
    public int getPort() {
        return port;
    }

    /**
     * @param port
     *            The port to set.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * @return Returns the requestUri.
     */
    public String getRequestUri() {
        return requestUri;
    }

    /**
     * @param requestUri
     *            The requestUri to set.
     */
    public void setRequestUri(String requestUri) {
        this.requestUri = requestUri;
    }

    /**
     * @param messages
     *            The messages to set.
     */
    public void setMessages(MessageRecord[] messages) {
        this.messages = messages;
    }

    /**
     * @return Returns the messages.
     */
    public MessageRecord[] getMessages() {
        return messages;
    }

    /**
     * @param request
     *            The request to set.
     */
    public void setRequest(HttpRequest request) {
        this.request = request;
    }

    /**
     * @return Returns the request.
     */
    public HttpRequest getRequest() {
        return request;
    }

    /**
     * @param reliabilityMode
     *            The reliabilityMode to set.
     */
    public void setReliabilityMode(String reliabilityMode) {
        this.reliabilityMode = reliabilityMode;
    }

    /**
     * @return Returns the reliabilityMode.
     */
    public String getReliabilityMode() {
        return reliabilityMode;
    }

    /**
     * @return Returns the deliverBefore.
     */
    public long getDeliverBefore() {
        return deliverBefore;
    }

    /**
     * @return Returns the deliverAfter.
     */
    public long getDeliverAfter() {
        return deliverAfter;
    }

    /**
     * @return Returns the papAddress.
     */
    public String getPapAddress() {
        return papAddress;
    }

    /**
     * @param message
     *            the message to push
     */
    public void setMessage(MessageRecord message) {
        this.message = message;
    }

    /**
     * @return the message to push
     */
    public MessageRecord getMessage() {
        return message;
    }
}

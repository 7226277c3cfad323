package net.rim.web.server.service.push.command;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.push.ConnectionStatusListener;
import net.rim.protocol.iplayer.push.PushSender;
import net.rim.shared.SharedLogger;
import net.rim.shared.command.Command;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandProxy;
import net.rim.shared.command.CommandResult;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.MappingRecord;
import net.rim.shared.service.admin.ServerMapping;
import net.rim.shared.service.authorization.AuthorizationCommandResult;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.PushAuthorizationCommand;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.ProtocolUtilities;
import net.rim.web.server.service.push.PushMessageInfo;
import net.rim.web.server.service.push.PushMessageStore;
import net.rim.web.server.service.push.PushService;
import net.rim.web.server.service.push.SuspendedDeliveryThread;
import net.rim.web.server.service.push.exception.NotSupportedException;
import net.rim.web.server.service.push.exception.PushServiceUnavailableException;
import net.rim.web.server.service.push.exception.RedirectException;

/**
 * Command to perform a Push Using SUBMIT
 * 
 */
public class PUSHSUBMITCommand implements Command {

    private static final String _PORT_PARAM = "PORT";

    private static final String _DESTINATION_PARAM = "DESTINATION";

    private static final String _REQUESTURI_PARAM = "REQUESTURI";

    // Parameters from url
    private String urlQueryString;

    private String[] destDevices;

    private String[] papDests = null;

    private int destPort;

    private String requestURI;

    // Information extracted from url parameters and headers
    // This object is used to store all information and
    // is copied to generate a message for each individual PIN.
    private PushMessageInfo prototypeInfo;

    // Individual PushMessageInfo objects for each destination.
    // If more than one PIN is sent to then this object will have a value set.
    private PushMessageInfo[] infos = null;

    // HttpRequest object that will contain Push (no body).
    private HttpRequest httpRequest;

    /**
     * Default mode, kept unless the X-RIM-Push-Reliability-Mode header is present.
     */
    private String reliabilityMode = "TRANSPORT";

    /**
     * 0 means no Deliver-Before deadline was given.
     */
    private long deliverBeforeTime = 0;

    /**
     * 0 means no Deliver-After time was given, and delivery is immediate.
     */
    private long deliverAfterTime = 0;

    private String pushId = null;

    private String papAddress = null;

    /**
     * Default Constructor
     */
    public PUSHSUBMITCommand() {
        // No op
    }

    /**
     * 
     * @see net.rim.shared.command.Command#mapRequest(net.rim.web.retrieval.protocol.HttpRequest)
     */
    public void mapRequest(HttpRequest httpReq) throws CommandException {
        try {

            // Build the httpRequest object
            httpRequest = httpReq;

            // Destination device's PIN or list of PINs and Groups.
            setUrlQueryString(httpRequest.getQueryString());
            setDestDevices(httpRequest.getParameterValues(_DESTINATION_PARAM));
            setPapDests(httpRequest.getParameterValues("PAPDEST"));

            // At least one DESTINATION or PAPDEST value must be present and non-empty. Only the
            // first value of each is checked.
            if ((destDevices.length == 0 || destDevices[0] == null || "".equals(destDevices[0]))
                    && (papDests.length == 0 || papDests[0] == null || "".equals(papDests[0]))) {
                throw new CommandException(_DESTINATION_PARAM + " "
                        + SharedLogger.getResource("PARAMETER_MISSING") + " ");
            }

            // These headers are common to both new and suspended messages.
            // For requests from the agent, we will have a prototypePushInfo
            // object already set.
            if (prototypeInfo == null) {
                // Prepare for building PushMessageInfo objects after we know
                // precisely which PINs need a message sent.
                prototypeInfo = new PushMessageInfo();
                // getPushId reads httpRequest and calls isMultiDest, so httpRequest, destDevices
                // and papDests must already be set at this point.
                prototypeInfo.setPushId(getPushId());

                if (httpReq.getServletRequest() != null) {
                    prototypeInfo.setPushInitiator(httpReq.getServletRequest().getRemoteUser());
                } else {
                    prototypeInfo.setPushInitiator(null);
                }

                // NOT from the agent (as part of a redirect). Set up the PUSH
                prototypeInfo.setNew(true);
                prototypeInfo.setReceivedTime(new Date(System.currentTimeMillis()));
            }

            if (httpRequest.getHeader("X-RIM-Push-PAP-Address") != null) {
                papAddress = httpRequest.getHeader("X-RIM-Push-PAP-Address").getValue();
            }

            if (httpRequest.getHeader("X-Wap-Push-OTA-Version") != null) {
                prototypeInfo.setPapRequest(true);
            }

            if (httpRequest.getParameter(_PORT_PARAM) == null
                    || httpRequest.getParameter(_PORT_PARAM).length() == 0) {
                throw new CommandException(_PORT_PARAM
                        + SharedLogger.getResource("PARAMETERS_MISSING") + " ");
            }

            try {
                // Parsed as a short, so only -32768 to 32767 is accepted. For example, "65000"
                // fails as an invalid parameter.
                setDestPort(Short.parseShort(httpRequest.getParameter(_PORT_PARAM)));
            } catch (NumberFormatException nfe) {
                throw new CommandException(_PORT_PARAM + " "
                        + SharedLogger.getResource("PARAMETER_INVALID"));
            }

            // The destination URI to which the push data is to be delivered
            String tmpRequestURI = httpRequest.getParameter(_REQUESTURI_PARAM);
            if (tmpRequestURI == null || tmpRequestURI.length() == 0) {
                throw new CommandException(_REQUESTURI_PARAM + " "
                        + SharedLogger.getResource("PARAMETER_MISSING") + " ");
            }
            setRequestURI(tmpRequestURI);

            // Optional notification URL where the client will send status
            // messages
            HttpHeader notifyUrlHeader = httpRequest
                    .getHeader("X-RIM-Push-NotifyURL");
            if (notifyUrlHeader != null) {
                prototypeInfo.setNotifyUrl(notifyUrlHeader.getValue());
            }

            // Optional reliability mode indicating what kind of guarantee the
            // client requires for this message
            HttpHeader reliabilityModeHeader = httpRequest
                    .getHeader("X-RIM-Push-Reliability-Mode");
            if (reliabilityModeHeader != null) {
                reliabilityMode = reliabilityModeHeader.getValue();
            }

            // Optional epoch time indicating time when we must successfully
            // deliver the message

            HttpHeader deliverBeforeHeader = httpRequest
                    .getHeader("X-RIM-Push-Deliver-Before");
            if (deliverBeforeHeader != null) {
                try {
                    // Accepts epoch milliseconds or an HTTP date. A value that is neither leaves
                    // the time at 0, meaning no deadline.
                    deliverBeforeTime = Long.parseLong(deliverBeforeHeader.getValue());
                } catch (NumberFormatException nfe) {
                    Date date = ProtocolUtilities.parseHttpDate(deliverBeforeHeader.getValue());
                    if (date != null) {
                        deliverBeforeTime = date.getTime();
                    }
                }
            }

            // Optional epoch time indicating time when delivery may occur
            HttpHeader deliverAfterHeader = httpRequest
                    .getHeader("X-RIM-Push-Deliver-After");
            if (deliverAfterHeader != null) {
                try {
                    deliverAfterTime = Long.parseLong(deliverAfterHeader.getValue());
                } catch (NumberFormatException nfe) {
                    Date date = ProtocolUtilities.parseHttpDate(deliverAfterHeader.getValue());
                    if (date != null) {
                        deliverAfterTime = date.getTime();
                    }
                }

            }

            // Optional use-coverage header to specify if device should be
            // in service book coverage
            HttpHeader useCoverageHeader = httpRequest
                    .getHeader("x-rim-push-use-coverage");
            // Only the text "true", in any case, turns coverage checking on.
            if (useCoverageHeader != null && new Boolean(useCoverageHeader.getValue()).booleanValue()) {
                prototypeInfo.setUseCoverage(true);
            }

            // Unique RIM Device Id
            // set the required headers
            httpRequest.putHeader(new HttpHeader("x-rim-deviceid", ""));
            httpRequest.putHeader(new HttpHeader("Connection", "close"));
        } catch (Exception ex) {
            // Every failure, including the CommandExceptions thrown above, is rewrapped with its
            // toString text, so the message is prefixed by the exception class name.
            throw new CommandException(ex.toString());
        }
    }

    /**
     * Executes a push using submit.
     * 
     * 
     * @see net.rim.shared.command.Command#execute()
     */
    public CommandResult execute() throws CommandException {
        PushService service = null;
        CommandResult commandResult = new CommandResult();

        SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_EXECUTING_SUBMIT")
                + prototypeInfo.getOriginalPushId());

        String myMDS = RimPublicProperties.getInstance().getProperty("BESName");

        try {
            service = (PushService) IPProxyServiceApplication.getServiceBroker().acquireService("PUSH");

            // Requires setInfos to have been called before execute. Slots in infos are nulled as
            // messages are redirected, delayed, suspended, sent or fail, and this lock guards
            // those writes.
            synchronized (infos) {
                // Evaluated once, before any redirect. A Deliver-After of 0 (absent) or a time
                // already past means immediate delivery.
                boolean delayedMessage = deliverAfterTime > System.currentTimeMillis();

                // For a new message, the agent populated PushMessageInfo objects.
                // We will need to redirect to the appropriate MDS when the destination
                // PIN
                // is on another MDS host.
                // For redirected requests, we can ignore this part.
                if (prototypeInfo.isNew() && prototypeInfo.getReceivingMDS().equals(myMDS)) {
                    // Check if we need to redirect to other MDSes, this call may modify the httpRequest
                    // passed to sendPushMessages
                    HashMap<String, ArrayList<PushMessageInfo>> redirectMessageMap = new HashMap<String, ArrayList<PushMessageInfo>>();
                    for (int i = 0; i < infos.length; i++) {
                        PushMessageInfo info = infos[i];
                        // Skip null messages, these are duplicates
                        if (info == null) {
                            continue;
                        }

                        // Sort the message into different buckets.
                        boolean sendLocally = false;

                        // A message can land in several buckets if it lists several processing MDS
                        // names. The name match ignores case.
                        for (String mds : info.getProcessingMDSes()) {
                            if (!myMDS.equalsIgnoreCase(mds)) {
                                ArrayList<PushMessageInfo> buffer = redirectMessageMap.get(mds);
                                if (buffer == null) {
                                    buffer = new ArrayList<PushMessageInfo>();
                                    redirectMessageMap.put(mds, buffer);
                                }
                                buffer.add(info);
                            } else {
                                sendLocally = true;
                            }
                        }

                        // If this is false then no MDS matching our current MDS name was found
                        // so it is safe to null the request.
                        if (!sendLocally) {
                            // Nulled only when no processing MDS matches this one, so the local
                            // send below skips it. A message bound for both here and elsewhere is
                            // redirected and also sent locally.
                            infos[i] = null;
                        }
                    }

                    // This rewrites the request URI and adds routing headers on httpRequest.
                    // sendPushMessages restores the URI and strips those headers before sending to
                    // devices.
                    redirectRequests(redirectMessageMap, service);
                }

                // Send this request to the devices.
                sendPushMessages(service, delayedMessage, commandResult);

                if (delayedMessage) {
                    SharedLogger.log(4, SharedLogger.getResource("PUSH_DELAYED_MESSAGE")
                            + prototypeInfo.getPushId());
                    synchronized (service.getDelayedDeliveryThread()) {
                        service.getDelayedDeliveryThread().notifyAll();
                    }
                }
            }
        } catch (Exception e) {
            if (e instanceof CommandException) {
                throw (CommandException) e;
            }
            throw new CommandException(e);
        }

        return commandResult;
    }

    /**
     * Look for a Default Profile header, if one is found, then add this header to the
     * requests to be sent to the device.
     */
    private void setDefaultProfile() {
        String deviceID = null;
        // The default profile header value is used as a device storage key and as the device id
        // sent with the push.
        HttpHeader defaultProfile = httpRequest.getHeader("x-rim-default-profile");
        if (defaultProfile != null) {
            deviceID = defaultProfile.getValue();
            // cache in the storage agent for reuse
            DeviceStorageInterface storage = DeviceStorage.getDeviceStorageFor(deviceID);
            if (storage.get("DeviceProfile") == null) {
                storage.add(new DeviceStorageRecord("DeviceProfile", deviceID));
            }
        }
        // A single non-group destination gets its own PIN as the device id, and inherits the
        // default profile if it has none stored. Groups and multi-destination pushes get the
        // default profile value, when one was given.
        if (infos.length == 1) {
            PushMessageInfo info = infos[0];
            if (info != null) {
                if (!info.hasGroupDest()) {
                    // push the header unconditionally
                    httpRequest.putHeader(new HttpHeader("x-rim-deviceid", info
                            .getPIN()));
                    // cache in the storage agent for reuse
                    DeviceStorageInterface storage = DeviceStorage.getDeviceStorageFor(info
                            .getPIN());
                    if (storage.get("DeviceProfile") == null
                            && deviceID != null) {
                        storage.add(new DeviceStorageRecord(
                                "DeviceProfile", deviceID));
                    }
                } else {
                    // No device storage through the groups facility, but we'll
                    // use the Default Profile for the group.
                    if (deviceID != null) {
                        // push the header unconditionally
                        httpRequest.putHeader(new HttpHeader("x-rim-deviceid",
                                deviceID));
                    }
                }
            }
        } else // for several groups and/or pins, use the Default Profile
        if (deviceID != null) {
            // push the header unconditionally
            httpRequest.putHeader(new HttpHeader("x-rim-deviceid", deviceID));
        }
    }

    /**
     * Send the push messages to the destination devices.
     * 
     * @param commandResult
     * @param delayed
     * @param service
     * 
     * @throws Exception
     */
    private void sendPushMessages(PushService service, boolean delayed, CommandResult commandResult)
            throws Exception {
        boolean oneThread = RimPublicProperties.getInstance().getBooleanProperty(
                "push.onethread", true);

        boolean confirmed = false;
        HashMap<String, String> connKeyPinMap = null;
        boolean useCoverage = false;

        SuspendedDeliveryThread suspendedDeliveryThread = service.getSuspendedDeliveryThread();

        PushMessageStore messageStore = service.getMessageStore();

        setDefaultProfile();

        // Send push messages to each of the destinations
        for (int i = 0; i < infos.length; i++) {
            PushMessageInfo info = infos[i];
            if (info == null) {
                continue;
            }

            // If the new pushRequest is using an Original Push Id, create a new Push Id.
            if (isMultiDest()) {
                info.rewritePushId();
            }

            if (info.isNew()) {
                // Store new push messages
                try {
                    // For a multi-destination push the request body is not stored per message, and
                    // null is passed instead.
                    messageStore.storeMessage(isMultiDest() ? null : httpRequest, info, deliverBeforeTime, deliverAfterTime,
                            isMultiDest());
                } catch (Exception e) {
                    // This is redundant, but just to be safe we null the info object if an error occurs.
                    infos[i] = null;
                    // With several destinations, a storage failure is reported for that
                    // destination only and the loop carries on. With one destination the failure
                    // propagates to the caller.
                    if (isMultiDest()) {
                        info.setProcessedTime(new Date());
                        info.setError(e);
                        service.sendNotification(info);
                        continue;
                    } else {
                        throw e;
                    }
                }
            }

            try {
                // We can only do a delayed push message
                // if there is a database available.
                if (delayed && !service.getMessageStore().isUsingDb()) {
                    throw new NotSupportedException();
                }

                if (!info.hasGroupDest() && info.getUseCoverage()) {
                    DeviceStorage storage = DeviceStorage.getDeviceStorageFor(info.getPIN());
                    boolean isCovered = true;
                    DeviceStorageRecord coverage = storage.get("DeviceCoverage");
                    // A device with no stored coverage record is treated as in coverage.
                    if (coverage != null) {
                        isCovered = ((Boolean) coverage.getData()).booleanValue();
                    }

                    if (!isMultiDest()) {
                        // Only a single-destination push reports coverage in the command result,
                        // because one flag cannot describe several devices.
                        commandResult.addReturnValue("inCoverage", new Boolean(isCovered));
                    }

                    if (!isCovered) {
                        info.setProcessedTime(new Date());
                        info.setError(new ServiceException(SharedLogger.getResource("OUT_OF_COVERAGE")));
                        service.sendNotification(info);
                        infos[i] = null;
                        continue;
                    }
                }

                if (!delayed) {
                    // Check for the custom delivery method against connected devices
                    service.checkDeliveryMethod(this, info);
                }

                // Check to see if the message was cancelled before sending it.
                if (service.getMessageCache().isCanceling(info.getPushId())) {
                    // The slot is left non-null, so a cancelled message can still receive the
                    // batch's connection key or failure status at the end.
                    continue;
                }

                service.getMessageCache().cacheMessageInfo(info, true);

                if (delayed) {
                    // Add message to Delayed Delivery
                    service.getDelayedDeliveryThread().addId(deliverAfterTime, deliverBeforeTime,
                            info.getPushId());
                    infos[i] = null;
                    continue;
                }

                // New messages should be added to the suspended queue if there are
                // currently suspended messages.
                if (info.isNew() && messageStore.isUsingDb()) {
                    // While suspended messages are waiting, a new message joins that queue instead
                    // of being sent ahead of them.
                    synchronized (suspendedDeliveryThread) {
                        if (suspendedDeliveryThread.areSuspendedMessages()) {
                            suspendedDeliveryThread
                                    .addId(deliverBeforeTime, info.getPushId());
                            suspendedDeliveryThread.notifyAll();
                            infos[i] = null;
                            continue;
                        }
                    }
                }

                info.setActive(true);
                // Restore the request URI, which a redirect may have rewritten.
                httpRequest.setRequestURI(getRequestURI());
                confirmed = "confirmed".equals(info.getDeliveryMethod());

                // Redirect routing headers must not reach the device. They may have been added by
                // redirectList earlier in this execution.
                removeMDSHeaders();

                // If oneThread is true, then store the list of PINs for sending all at once
                if (oneThread && (infos.length > 1) && !info.hasGroupDest()) {
                    if (connKeyPinMap == null) {
                        connKeyPinMap = new HashMap<String, String>();
                        useCoverage = info.getUseCoverage();
                    }
                    connKeyPinMap.put(info.getPIN(), info.getPushId());
                } else {
                    // Otherwise send the push message at this time and save the connection key
                    String sendTo = info.hasGroupDest() ? info.getDestination() : info.getPIN();
                    SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_PUSHING_MESSAGE") + " " + sendTo);
                    String connKey = PushSender.sendPush(info.getPINs(), getDestPort(), httpRequest, info.getPushId(),
                            (ConnectionStatusListener) service, confirmed, deliverBeforeTime, info.getUseCoverage());
                    infos[i] = null;
                    if (connKey != null) {
                        info.setConnectionKey(connKey);
                    } else {
                        info.setActive(false);
                        // A null connection key means the send did not start. Without a database
                        // the message cannot be kept for later, so the push fails. With one, it is
                        // queued for suspended delivery.
                        if (!messageStore.isUsingDb()) {
                            throw new PushServiceUnavailableException();
                        } else {
                            synchronized (suspendedDeliveryThread) {
                                suspendedDeliveryThread.addId(deliverBeforeTime, info.getPushId());
                                suspendedDeliveryThread.notifyAll();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                infos[i] = null;
                // Only a new single-destination message rethrows. Messages resumed from storage,
                // and multi-destination pushes, report per message through handleStatus.
                if (info.isNew()) {
                    service.handleStatus(info, e, isMultiDest());
                    if (!isMultiDest()) {
                        throw e; // For single dest, throw the error.
                    }
                } else {
                    service.handleStatus(info, e, true);
                }
            } finally {
                // Runs on every path, so a later pass over the same infos does not store them
                // again or treat them as new.
                info.setNew(false);
            }
        }

        // Now send the push messages for all unnulled devices if required
        if (connKeyPinMap != null) {
            try {
                String connKey = PushSender
                        .sendPush(connKeyPinMap, getDestPort(), httpRequest, (ConnectionStatusListener) service, confirmed,
                                deliverBeforeTime, useCoverage);
                // Entries still non-null here are the ones batched into connKeyPinMap, plus any
                // skipped as cancelling. Every other path nulls its slot, so the batch's
                // connection key or failure applies only to those.
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i] != null) {
                        if (connKey == null) {
                            infos[i].setActive(false);
                        } else {
                            infos[i].setConnectionKey(connKey);
                        }
                    }
                }

                // If the suspended or New messages are not using a database,
                // it is an error condition and the messages should be discarded.
                if (connKey == null) {
                    // Same rule as for a single send: without a database the whole batch fails,
                    // otherwise each remaining message is queued for suspended delivery.
                    if (!messageStore.isUsingDb()) {
                        throw new PushServiceUnavailableException();
                    } else {
                        synchronized (suspendedDeliveryThread) {
                            for (int i = 0; i < infos.length; i++) {
                                if (infos[i] != null) {
                                    try {
                                        suspendedDeliveryThread
                                                .addId(deliverBeforeTime, infos[i].getPushId());
                                    } catch (PushServiceUnavailableException e) {
                                        service.handleStatus(infos[i], e, true);
                                    }
                                }
                            }
                            suspendedDeliveryThread.notifyAll();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the batched send is reported for every message still in the
                // batch.
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i] != null) {
                        service.handleStatus(infos[i], e, true);
                    }
                }
            }
        }
    }

    /**
     * Redirect push request to corresponding MDSes.
     * 
     * @param redirectMessageMap
     * @param service
     * @throws Exception
     */
    private void redirectRequests(HashMap<String, ArrayList<PushMessageInfo>> redirectMessageMap, PushService service)
            throws Exception {

        for (String mds : redirectMessageMap.keySet()) {
            ArrayList<PushMessageInfo> list = redirectMessageMap.get(mds);

            ArrayList<PushMessageInfo> singleMessageList = null;
            if (!redirectList(list, mds, service)) {
                if (list.size() > 1) { // MDS does not support multidestination
                    // redirect each one at time
                    singleMessageList = new ArrayList<PushMessageInfo>(1);
                    // Index 0 is not resent. The combined redirect already carried it, and when
                    // that redirect fails without multi-destination support, only the first entry
                    // gets a failure notification.
                    for (int i = 1; i < list.size(); i++) {
                        singleMessageList.add(list.get(i));
                        redirectList(singleMessageList, mds, service);
                        singleMessageList.clear();
                    }
                }
            }
        }
    }

    /**
     * Redirects the given list of messages to the MDS.
     * 
     * @param list
     * @param mdsName
     * @param service
     * @return
     * @throws Exception
     */
    private boolean redirectList(ArrayList<PushMessageInfo> list, String mdsName, PushService service)
            throws Exception {

        HttpURLConnection conn = null;
        String redirectUri = RimPublicProperties.getInstance().getProperty("push.servlet.uri", "/push");
        // Example query: "/push?DESTINATION=a%40b.com&DESTINATION=123&PORT=100&REQUESTURI=%2Fapp".
        // Destinations, PORT and REQUESTURI are URL-encoded in UTF-8.
        StringBuffer destinations = new StringBuffer(redirectUri);
        destinations.append('?');

        for (int i = 0; i < list.size(); i++) {
            PushMessageInfo rInfo = list.get(i);
            String dest = null;
            if (i == 0) {
                // Use the same Push Id for each Redirect.
                if (isMultiDest()) {
                    rInfo.rewritePushId();
                }
                // The push id of the first entry is used for the whole redirected request.
                httpRequest.putHeader(new HttpHeader("X-RIM-Push-ID", rInfo.getPushId()));
            }
            if (!rInfo.isPapRequest()) {
                destinations.append(_DESTINATION_PARAM).append('=');
                dest = rInfo.getDestination();
            } else {
                // For PAP requests, only the first entry goes as DESTINATION, and its PAP address
                // is sent as a header. The rest are sent as PAPDEST with their PAP addresses.
                if (i == 0) {
                    destinations.append(_DESTINATION_PARAM).append('=');
                    dest = rInfo.getDestination();
                    httpRequest.putHeader(new HttpHeader("X-RIM-Push-PAP-Address", rInfo.getPapAddress()));
                } else {
                    destinations.append("PAPDEST").append('=');
                    dest = rInfo.getPapAddress();
                }
            }
            destinations.append(URLEncoder.encode(dest, "UTF-8"));
            destinations.append('&');
        }

        destinations.append(_PORT_PARAM).append('=');

        destinations.append(URLEncoder.encode(httpRequest.getParameter(_PORT_PARAM), "UTF-8")).append('&');

        destinations.append(_REQUESTURI_PARAM).append('=');
        destinations.append(URLEncoder.encode(httpRequest.getParameter(_REQUESTURI_PARAM), "UTF-8"));

        httpRequest.setRequestURI(destinations.toString());

        // Add the header stating which MDS is to process the request
        httpRequest.putHeader(new HttpHeader("X-RIM-PushMDS", mdsName));
        // Tells the receiving MDS which server accepted the push, so it does not redirect it back
        // here.
        httpRequest.putHeader(new HttpHeader("X-RIM-PushReceivingMDS",
                RimPublicProperties.getInstance().getProperty("BESName")));

        ServerMapping serverInfo = DeviceMappings.getInstance().getServerMapping(mdsName);
        SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_REDIRECTING_MESSAGE")
                + serverInfo.getMDSHost() + ":" + serverInfo.getPort());

        boolean multiDestSupport = false;
        try {
            conn = service.redirect(httpRequest, serverInfo.getMDSHost(), serverInfo.getPort());
            // If the header is present, then the MDS supports the MULTIDEST parameter.
            multiDestSupport = (conn.getHeaderField("x-rim-multidest-push-supported") != null);
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                throw new PushServiceUnavailableException();
            } else if (responseCode == HttpURLConnection.HTTP_OK) {
                return multiDestSupport;
            } else {
                String code = conn.getHeaderField("X-RIM-PAP-CODE");
                if (code != null) {
                    throw new RedirectException(code);
                } else {
                    throw new ServiceException(SharedLogger.getResource("PUSHSERVICE_REDIRECT_FAILED") + responseCode);
                }
            }
        } catch (Exception e) {
            // With one destination the caller sees the error. With several, failures become
            // notifications.
            if (!isMultiDest()) {
                throw e;
            }

            for (int i = 0; i < list.size(); i++) {
                PushMessageInfo rInfo = list.get(i);
                // Send failure notification
                rInfo.setProcessedTime(new Date());
                rInfo.setError(e);
                service.sendNotification(rInfo);
                // Without multi-destination support the peer only handled the first entry, so only
                // that one is notified. The caller retries the rest one at a time.
                if (!multiDestSupport) {
                    break;
                }
            }

            return multiDestSupport;
        }
    }

    /**
     * Remove any headers that are only meaningful on the MDS Gateway
     * 
     */
    private void removeMDSHeaders() {
        // These headers only steer routing between MDS servers and must be stripped before a send
        // to devices.
        httpRequest.removeHeader("X-RIM-PushReceivingMDS");
        httpRequest.removeHeader("X-RIM-PushMDS");
        httpRequest.removeHeader("X-RIM-Push-ID");
        httpRequest.removeHeader("X-RIM-Push-Reliability-Mode");
        httpRequest.removeHeader("X-RIM-Push-NotifyURL");
    }

    /**
     * Method to retrieve the push ID from the request header or to generate one if needed.
     * 
     * @return
     */
    private String getPushId() {
        if (pushId != null) {
            return pushId;
        }

        HttpHeader pushIdHeader = httpRequest.getHeader("X-RIM-Push-ID");

        // PUSH-ID header is present so we use it.
        if (pushIdHeader != null) {
            pushId = pushIdHeader.getValue();
            // Once the MultiDest record is written to the database,
            // the Original PushId is used for all MDS communications.
            if (isMultiDest()) {
                // With several destinations, the incoming id may carry a per-destination suffix.
                // It is reduced to the original id so all destinations share one base.
                pushId = PushMessageInfo.getOriginalPushId(pushId);
            }
        } else {
            // We have to generate a push Id manually.
            String besName = RimPublicProperties.getInstance().getProperty("BESName");
            // The generated id is written back as a header so that redirected requests carry the
            // same id. Example: a UID string followed by the decimal hash of the BESName property.
            pushId = new UID().toString() + besName.hashCode();
            httpRequest.putHeader(new HttpHeader("X-RIM-Push-ID", pushId));
        }

        return pushId;
    }

    /**
     * Call the AuthorizationService to authorize the push request. A call made by the administrator
     * will not be authorized.
     * 
     * @param info
     * @return
     */
    public boolean authorizePush(PushMessageInfo info) {
        // No remote user means the push did not come through an authenticated servlet request, and
        // it is allowed without checks.
        if (info.getPushInitiator() == null) {
            // The push was initiated from the MDC.
            // Push from the administrator are not authorized.
            return true;
        }

        ServiceBroker broker = null;
        AuthorizationService authAgent = null;

        try {
            broker = IPProxyServiceApplication.getServiceBroker();
            authAgent = (AuthorizationService) broker.acquireService("AUTHORIZATION");

            boolean isAuthorizationEnabled = authAgent.getIsPushAuthorizationEnabled();

            if (!isAuthorizationEnabled) {
                // Authorization is disabled so we consider the
                // request as authorized.
                return true;
            }

            boolean isAuthorized = false;

            String destination = info.getDestination();

            StringBuffer originalData;

            // A group is authorized by one check on the group destination string.
            if (info.hasGroupDest()) {
                originalData = new StringBuffer();
                originalData.append(_DESTINATION_PARAM);
                originalData.append('=').append(destination);
                originalData.append('&').append(_PORT_PARAM);
                originalData.append('=').append(getDestPort());
                originalData.append('&').append(_REQUESTURI_PARAM);
                originalData.append('=').append(getRequestURI());

                PushAuthorizationCommand command = new PushAuthorizationCommand(
                        info.getPushInitiator(), originalData.toString());
                isAuthorized = ((AuthorizationCommandResult) ((CommandProxy) authAgent).execute(
                        command, false)).getResult();
            } else {// Additional operations for a non-group message destination.
                // try to refresh the PIN and email lookups
                MappingRecord match = DeviceMappings.getInstance().refreshPinEmailData(destination);
                // For a single device, the initiator is authorized if either the PIN form or the
                // email form of the destination passes. An unknown destination is refused.
                if (match != null) {
                    originalData = new StringBuffer();
                    originalData.append(_DESTINATION_PARAM).append('=');
                    originalData.append(match.getPIN());
                    originalData.append('&').append(_PORT_PARAM).append('=');
                    originalData.append(getDestPort());
                    originalData.append('&').append(_REQUESTURI_PARAM).append('=');
                    originalData.append(getRequestURI());

                    StringBuffer originalDataEmail = new StringBuffer();
                    originalDataEmail.append(_DESTINATION_PARAM).append('=');
                    originalDataEmail.append(match.getEmail());
                    originalDataEmail.append('&').append(_PORT_PARAM).append('=');
                    originalDataEmail.append(getDestPort());
                    originalDataEmail.append('&').append(_REQUESTURI_PARAM).append('=');
                    originalDataEmail.append(getRequestURI());

                    PushAuthorizationCommand command = new PushAuthorizationCommand(
                            info.getPushInitiator(), originalData.toString());
                    isAuthorized = ((AuthorizationCommandResult) ((CommandProxy) authAgent)
                            .execute(command, false)).getResult();

                    PushAuthorizationCommand commandEmail = new PushAuthorizationCommand(
                            info.getPushInitiator(), originalDataEmail.toString());
                    isAuthorized = ((AuthorizationCommandResult) ((CommandProxy) authAgent)
                            .execute(commandEmail, false)).getResult()
                            || isAuthorized;
                    broker.releaseService("AUTHORIZATION", authAgent);
                } else { // fail.
                    isAuthorized = false;
                }
            }
            return isAuthorized;

        } catch (Throwable t) {// For safety, we will assume that the push is not authorized.
            SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_AUTH_FAILED")
                    + ": " + t.toString());
            return false;
        } finally {
            if (broker != null && authAgent != null) {
                broker.releaseService("AUTHORIZATION", authAgent);
            }
        }

    }

    /**
     * True if the initial request had more then one destination.
     * 
     * @return
     */
    public boolean isMultiDest() {
        // Counts all DESTINATION and PAPDEST values as given. For example, two DESTINATION values
        // and one PAPDEST give 3, so this returns true.
        return getDestCount() > 1;
    }

    public int getDestCount() {
        // Requires destDevices to be set. papDests may be null.
        int count = destDevices.length;
        if (papDests != null) {
            count += papDests.length;
        }

        return count;
    }

    public String getUrlQueryString() {
        return urlQueryString;
    }

    public void setUrlQueryString(String urlQueryString) {
        this.urlQueryString = urlQueryString;
    }

    public String[] getDestDevices() {
        return destDevices;
    }

    public void setDestDevices(String[] destDevices) {
        this.destDevices = destDevices;
    }

    public String[] getPapDests() {
        return papDests;
    }

    public void setPapDests(String[] papDests) {
        this.papDests = papDests;
    }

    public int getDestPort() {
        return destPort;
    }

    public void setDestPort(int destPort) {
        this.destPort = destPort;
    }

    public String getRequestURI() {
        return requestURI;
    }

    public void setRequestURI(String requestURI) {
        this.requestURI = requestURI;
    }

    public void setInfos(PushMessageInfo[] infos) {
        this.infos = infos;
    }

    public PushMessageInfo[] getInfos() {
        return infos;
    }

    public void setHttpRequest(HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    public HttpRequest getHttpRequest() {
        return httpRequest;
    }

    public void setReliabilityMode(String reliabilityMode) {
        this.reliabilityMode = reliabilityMode;
    }

    public String getReliabilityMode() {
        return reliabilityMode;
    }

    public long getDeliverBeforeTime() {
        return deliverBeforeTime;
    }

    public long getDeliverAfterTime() {
        return deliverAfterTime;
    }

    public String getPapAddress() {
        return papAddress;
    }

    public void setPrototypeInfo(PushMessageInfo prototypeInfo) {
        this.prototypeInfo = prototypeInfo;
    }

    public PushMessageInfo getPrototypeInfo() {
        return prototypeInfo;
    }
}

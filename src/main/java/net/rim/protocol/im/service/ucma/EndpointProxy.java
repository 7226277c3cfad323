/*
 * Bridges a device's IM requests to the OCS connector and the connector's events back to the
 * device. Device requests arrive on onLoginRequest, onMessage and onLogout and become JSON
 * requests built by params() and sent by invokeRemoteMethod; the reply, or null, decides the
 * status sent to the device. Connector events for this sipUri arrive one at a time in handleEvent.
 * The login reply and the contacts and presence events each mark LoginState and call
 * checkLoginComplete, and the first call that finds the login ready queues the single
 * CombinedLoginTask on the shared executor. loggedIn is set true here only in
 * sendCombinedLoginResponse and cleared in releaseResources, and message delivery waits on it.
 */
package net.rim.protocol.im.service.ucma;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.rim.device.im.packet.BaseItem;
import net.rim.ippp.threading.NamedThreadFactory;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.AbstractImSession;
import net.rim.protocol.im.service.ImRequestSender;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.PresenceInfo;
import net.rim.protocol.im.service.xmpp.jabber.JabberContact;
import net.rim.protocol.im.service.xmpp.jabber.JabberGroup;
import net.rim.protocol.im.threads.PacketProcessorThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONWriter;
import net.rim.shared.service.log.LogService;

/**
 * One device's session with the OCS server through the OCS connector, which holds the user's
 * endpoint. Requests go to the connector over the RTC request pipes as
 * {"method": name, "methodParams": params as JSON text}, and the connector answers each with an
 * object whose errorCode is 0 on success. Its events for the user come back through the event pipe
 * (UcmaService.handleEvent, EventTask) as objects naming the user's sipUri and the eventName.
 * <p>
 * Sign-in: "login" with the user's SIP URI and password. The login result goes to the device with
 * the contact list and the contacts' presence in one combined response, once the connector has
 * acknowledged the login and sent the "contacts" and "presence" events (LoginState). Result codes:
 * 0 signed in, 102 the server refused the credentials, 302 the connector did not answer or could
 * not reach the server.
 * <p>
 * An IM call that a contact starts ("imCall") is accepted for the device while this endpoint is the
 * user's most recently active one; the messages of a conversation arrive as "message" events.
 */
public class EndpointProxy extends AbstractImSession {

    private static final String SIP_PREFIX = "sip:";

    /** Runs the combined login responses and the acceptance of incoming IM calls. */
    private static ScheduledExecutorService loginCheckExecutor =
        Executors.newScheduledThreadPool(1, new NamedThreadFactory("UcmaLoginCheck-"));

    /** The user's SIP URI, the key of this endpoint's events. */
    String sipUri;

    /** The id of the last request sent for this endpoint. */
    int requestId;

    /** This endpoint is the one the user used last, so incoming IM calls are accepted here. */
    boolean selfMostRecentlyActive;

    /**
     * Filled by contacts and imCall events, read by sendCombinedLoginResponse and emptied by
     * releaseResources. Its methods lock the store itself, so callers on different threads see it
     * consistent.
     */
    final ContactStore contactStore = new ContactStore();

    /**
     * Created anew at each login request; records which of the login ack, the contacts and the
     * presence have arrived.
     */
    private LoginState loginState;

    /**
     * Set under checkLoginComplete's lock so the combined login response is queued at most once.
     */
    private boolean combinedLoginScheduled;

    /**
     * Only the device-facing request sender is set up here; the endpoint has no SIP URI until
     * onLoginRequest.
     */
    EndpointProxy(String layer, String deviceId, PacketProcessorThread thread) {
        this.deviceIdentification = deviceId;
        this.serverListener = new ImRequestSender(layer, this, thread);
    }

    /**
     * Exposes the one static executor that all endpoints share, so other classes can queue work on
     * the same single thread.
     */
    static ScheduledExecutorService getLoginCheckExecutor() {
        return loginCheckExecutor;
    }

    // Device requests //////////////////////////////////////////////////////

    @Override
    public void onLoginRequest(String account, String password, int loginType, String host, String server) {
        // An account without '@' is refused with 110 before any state is set or any request is
        // sent; a null account is reported with an empty id.
        if (account == null || account.indexOf('@') == -1) {
            serverListener.sendToUser(110, null, account == null ? "" : account, null);
            UcmaService.getInstance().removeSession(deviceIdentification, this);
            return;
        }
        // The account is trimmed, then prefixed: " name@domain" gives userId name@domain and
        // sipUri sip:name@domain.
        this.userId = account.trim();
        this.sipUri = toSipUri(this.userId);
        this.loginState = new LoginState(this);
        this.selfMostRecentlyActive = true;
        // Registered before the login request, so contacts and presence events for this sipUri
        // find this endpoint even if they come before the login reply.
        UcmaService.getInstance().registerLoggedInUser(sipUri, this);

        // The request body holds sipUri, the requestId that params() has just advanced, and
        // userPassword.
        JSONObject reply = invokeRemoteMethod("login", params().key("userPassword").value(password));
        if (reply == null || reply.optInt("errorCode") != 0) {
            // Only errorCode 401 maps to 102 (credentials refused). No answer or any other code
            // gives 302; for example, errorCode 500 gives 302.
            int code = reply != null && reply.optInt("errorCode") == 401 ? 102 : 302;
            Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Login of " + sipUri + " failed: "
                + (reply == null ? "no answer" : reply.optInt("errorCode") + " " + reply.optString("description", null))));
            serverListener.sendToUser(code, null, userId, null);
            // On failure, the registration made above is undone and any contacts already received
            // are dropped.
            releaseResources();
            UcmaService.getInstance().removeSession(deviceIdentification, this);
            return;
        }
        // Marking the ack completes the login if contacts and presence came first; otherwise the
        // later of those events completes it.
        loginState.markLoginAcked();
        checkLoginComplete();
    }

    @Override
    public void onLogout(String transactionId) {
        // super.onLogout runs first. The logout request goes out only if the device had signed in,
        // and the endpoint is released either way.
        super.onLogout(transactionId);
        if (loggedIn) {
            invokeRemoteMethod("logout", params());
        }
        releaseResources();
        UcmaService.getInstance().removeSession(deviceIdentification, this);
    }

    @Override
    public void onMessage(String conversationId, String from, String to, String messageId, String body, Integer requestId) {
        // The contact is the third field, else the first; the fourth names the conversation.
        String contact = to != null ? to : conversationId;
        // Dropped silently without a contact, without a body, or before sign-in; the device is not
        // told.
        if (contact == null || body == null || !loggedIn) {
            return;
        }
        String conversation = messageId != null ? messageId : conversationId;
        // Sending makes this endpoint the most recently active one, which is where incoming IM
        // calls are accepted.
        selfMostRecentlyActive = true;
        // A missing conversation id is sent as an empty string rather than left out.
        JSONObject reply = invokeRemoteMethod("sendMessage", params().key("targetUri").value(toSipUri(contact))
            .key("conversationId").value(conversation == null ? "" : conversation).key("message").value(body));
        // No answer, or a non-zero errorCode, is reported to the device as status 303.
        if (reply == null || reply.optInt("errorCode") != 0) {
            serverListener.sendStatus(303, null);
        }
    }

    // Connector side ///////////////////////////////////////////////////////

    /**
     * Handles one event of the connector for this endpoint, in the order they came (EventTask).
     */
    void handleEvent(JSONObject event) {
        try {
            // A missing eventName throws into the catch below. An unknown name matches no branch
            // and is ignored.
            String name = event.getString("eventName");
            if ("contacts".equals(name)) {
                JSONArray contacts = event.getJSONArray("contacts");
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject contact = contacts.getJSONObject(i);
                    // uri is required. A missing name passes null, so JabberContact shows the uri,
                    // and a missing group files the contact under Contacts.
                    contactStore.add(contact.getString("uri"), contact.optString("name", null),
                        contact.optString("group", "Contacts"));
                }
                // Contacts count as loaded even when the array is empty.
                loginState.markContactsLoaded();
                checkLoginComplete();
            } else if ("presence".equals(name)) {
                JSONArray presences = event.getJSONArray("presence");
                for (int i = 0; i < presences.length(); i++) {
                    JSONObject presence = presences.getJSONObject(i);
                    // An available contact is online with priority 1; otherwise it is offline with
                    // priority 0. Busy is always sent as false.
                    boolean available = presence.optBoolean("available");
                    PresenceInfo info = new PresenceInfo();
                    info.setContactId(presence.getString("uri"));
                    info.setOnline(Boolean.valueOf(available));
                    info.setBusy(Boolean.FALSE);
                    info.setPriority(Integer.valueOf(available ? 1 : 0));
                    info.setStatusText(presence.optString("note", null));
                    // Before the combined login response the device has no contact list, so
                    // presences are cached and go out with it; after that they are sent at once.
                    if (loggedIn) {
                        serverListener.sendPresenceItem(info);
                    } else {
                        cachePresence(info);
                    }
                }
                loginState.markPresenceLoaded();
                checkLoginComplete();
            } else if ("imCall".equals(name)) {
                String from = event.getString("targetUri");
                // The caller is added to the pending set and its toast text goes to the device as
                // a message. The accept itself runs later on the executor's thread.
                contactStore.addPending(from);
                deliver(from, event.optString("conversationId", null), event.optString("toast", null));
                loginCheckExecutor.execute(new AcceptImCallTask(this, from));
            } else if ("message".equals(name)) {
                deliver(event.getString("targetUri"), event.optString("conversationId", null), event.getString("message"));
            } else if ("loggedOut".equals(name)) {
                // loggedIn is read before releaseResources clears it, so the device gets 303 only
                // if it had been signed in.
                boolean wasLoggedIn = loggedIn;
                releaseResources();
                UcmaService.getInstance().removeSession(deviceIdentification, this);
                if (wasLoggedIn) {
                    serverListener.sendStatus(303, null);
                }
            }
        } catch (JSONException e) {
            // A JSONException from any required field ends this event where it happened. Entries
            // applied before it stay, and the login state for that event is not marked.
            Logger2.log(LogService.LEVEL_ERROR, UcmaLogHelper.formatLogMessage("Unreadable event for " + sipUri + ": " + e.getMessage()));
        }
    }

    private void deliver(String from, String conversationId, String text) {
        // Empty text, or an endpoint not yet signed in, drops the message. Without a conversation
        // id, a new one is generated.
        if (text == null || text.length() == 0 || !loggedIn) {
            return;
        }
        String conversation = conversationId != null && conversationId.length() > 0 ? conversationId
            : ImService.generateConversationId();
        // The contact is the sender and the user is the recipient.
        serverListener.sendMessage(null, from, userId, conversation, text);
    }

    /**
     * Hands the combined login response to the login check executor once the login is ready for
     * it; only the first ready event does.
     */
    private synchronized void checkLoginComplete() {
        // Synchronized because the login reply and the events may call this from different
        // threads; the flag lets only the first ready caller queue the task.
        if (!combinedLoginScheduled && loginState.isReadyForCombinedLogin()) {
            combinedLoginScheduled = true;
            loginCheckExecutor.execute(new CombinedLoginTask(this, this, loginState));
        }
    }

    /**
     * The login result with the contact list, then the presences gathered during the login.
     */
    void sendCombinedLoginResponse() throws Exception {
        // The groups are a snapshot taken now. loggedIn is set before sending, so presence events
        // from here on go straight to the device instead of the cache.
        BaseItem[] groups = contactStore.groups();
        loggedIn = true;
        // Result code 0 with empty text, the etag getEtag derives from the groups, and the
        // presences cached while the login was in progress.
        serverListener.sendContacts(0, "", userId, null, getEtag(groups), groups, getCachedPresences());
    }

    void invokeRemoteMethod_acceptImCall(String sipUri, int requestId, String targetUri, boolean conference) {
        // Unlike the other requests, this one does not use params(). The caller supplies sipUri
        // and requestId, and this.requestId is not advanced.
        invokeRemoteMethod("acceptImCall", new JSONStringer().object().key("sipUri").value(sipUri).key("requestId").value(requestId)
            .key("targetUri").value(targetUri).key("conference").value(conference));
    }

    /**
     * Forgets the endpoint: no more events reach it and its contacts are dropped.
     */
    void releaseResources() {
        // Clearing loggedIn first stops deliver and onMessage for this endpoint.
        loggedIn = false;
        if (sipUri != null) {
            // Without a sipUri the endpoint was never registered, so there is nothing to
            // deregister.
            UcmaService.getInstance().deregisterLoggedOutUser(sipUri);
        }
        contactStore.clear();
    }

    /** The parameters every request of this endpoint starts with, still open for more. */
    private JSONWriter params() {
        // Returns the object still open: callers append their own keys and invokeRemoteMethod
        // closes it. Each call advances requestId, so the first request carries 1 and the second
        // 2.
        return new JSONStringer().object().key("sipUri").value(sipUri).key("requestId").value(++requestId);
    }

    /**
     * Sends a request to the connector and returns its answer, or null when there was none.
     */
    private JSONObject invokeRemoteMethod(String methodName, JSONWriter params) {
        // A missing pipe counts as no answer, the same as an empty reply, and the method returns
        // null; callers treat null as failure.
        PipeClient pipe = UcmaService.getInstance().getRtcRequestPipeClient();
        try {
            // methodParams holds the params object as JSON text inside the outer object, e.g.
            // {"method":"logout","methodParams":"{\"sipUri\":\"sip:name@domain\",\"requestId\":3}"}.
            String command = new JSONStringer().object().key("method").value(methodName).key("methodParams").value(params.endObject().toString())
                .endObject().toString();
            Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Invoking remote OCSC method, " + methodName + ", by sending request:\n"
                + UcmaLogHelper.prettyPrintJson(command)));
            String response = pipe == null ? null : pipe.send(command);
            if (response == null || response.length() == 0) {
                Logger2.log(LogService.LEVEL_ERROR, UcmaLogHelper.formatLogMessage("Invocation of remote OCSC method, " + methodName
                    + " received null response"));
                return null;
            }
            // An answer that is not a JSON object throws JSONException and also yields null.
            return new JSONObject(response);
        } catch (JSONException e) {
            Logger2.log(LogService.LEVEL_ERROR, e);
            return null;
        }
    }

    private static String toSipUri(String address) {
        // Adds the prefix only when it is absent, and the check is case-sensitive. name@domain
        // becomes sip:name@domain, while sip:name@domain stays as it is.
        return address.startsWith(SIP_PREFIX) ? address : SIP_PREFIX + address;
    }

    /**
     * The user's contacts by group, and the contacts whose IM calls wait to be accepted.
     */
    static final class ContactStore {

        /**
         * Maps each group name to its JabberGroup, in the order groups first appear, which is the
         * order the device receives them.
         */
        private final Map groups = new LinkedHashMap();

        /**
         * URIs of contacts whose IM calls wait to be accepted. Because it is a set, a second call
         * from the same contact adds nothing.
         */
        private final Set pending = new HashSet();

        synchronized void add(String uri, String name, String group) {
            // A group is created on first use. A contact listed twice in one group is added twice,
            // because JabberGroup keeps a list.
            JabberGroup entries = (JabberGroup) groups.get(group);
            if (entries == null) {
                entries = new JabberGroup(group);
                groups.put(group, entries);
            }
            entries.add(new JabberContact(uri, name));
        }

        synchronized BaseItem[] groups() {
            // Returns a new array on each call, so the caller can use it without holding the lock.
            return (BaseItem[]) groups.values().toArray(new BaseItem[groups.size()]);
        }

        synchronized void addPending(String uri) {
            pending.add(uri);
        }

        synchronized boolean isPending(String uri) {
            return pending.contains(uri);
        }

        synchronized void removePending(String uri) {
            pending.remove(uri);
        }

        synchronized boolean hasPending() {
            return !pending.isEmpty();
        }

        synchronized int pendingCount() {
            return pending.size();
        }

        /**
         * Drops both the contacts and the pending calls.
         */
        synchronized void clear() {
            groups.clear();
            pending.clear();
        }
    }
}

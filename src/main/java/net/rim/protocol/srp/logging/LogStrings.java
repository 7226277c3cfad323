/*
 * Holds the translated resource labels and prebuilt prefixes used in SRP layer log lines. The
 * prefix and event messages are built from connectionDescription, which is null at class load, so
 * their initial values read "<layer key> = null"; they show the real description only after
 * connectionDescription is assigned and initialize() rebuilds them. Field initializers run in
 * textual order, so logPrefix is set before the event messages that concatenate it. SrpLogger.log
 * reads logPrefix at each call, so messages logged after initialize() carry the new prefix.
 */
package net.rim.protocol.srp.logging;

import net.rim.service.support.ResourceKeys;

/**
 * Namespace for various keys used within log messages and pane names.
 *
 */
public class LogStrings extends ResourceKeys {

    /** Connection identifier included in log messages. */
    public static String connectionDescription;

    /** Translated resource strings used in log messages */
    public static final String
    srpId = SrpLogger.getResource("SRPID"),
    tag = SrpLogger.getResource("TAG"),
    pingTag = SrpLogger.getResource("PINGTAG"),
    phase = SrpLogger.getResource("PHASE"),
    result = SrpLogger.getResource("RESULT"),
    size = SrpLogger.getResource("SIZE"),
    command = SrpLogger.getResource("COMMAND"),
    packet = SrpLogger.getResource("PACKET"),
    pushBack = SrpLogger.getResource("PUSHBACK"),
    authentication = SrpLogger.getResource("AUTHENTICATION"),
    authenticated = SrpLogger.getResource("AUTHENTICATED"),
    notAuthenticated = SrpLogger.getResource("NOTAUTHENTICATED"),
    address = SrpLogger.getResource("ADDRESS"),
    direction = SrpLogger.getResource("DIRECTION"),
    received = SrpLogger.getResource("RECEIVED");

    /*
     * Log prefix for all SRP layer logs.
     */
    public static String logPrefix = LAYER_KEY + " = " + connectionDescription;

    /*
     * The following Strings are used to log connection related events.
     */
    public static String connectedLogMessage = logPrefix + ", " + EVENT_KEY + " = " + INITIALIZATION_KEY;
    public static String disconnectedLogMessage = logPrefix + ", " + EVENT_KEY + " = " + PAUSED_KEY;
    public static String errorLogMessage = logPrefix + ", " + EVENT_KEY + " = " + RESUMED_KEY;
    public static String timeoutLogMessage = logPrefix + ", " + EVENT_KEY + " = " + STARTED_KEY;
    public static String stopReceiverLogMessage = logPrefix + ", " + EVENT_KEY + " = Stopping the Receiver Thread";
    public static String stoppedLogMessage = logPrefix + ", " + EVENT_KEY + " = " + STOPPED_KEY;

    /**
     * Call this after each change to connectionDescription. It rebuilds logPrefix first because
     * every message below concatenates it; the translated labels above are final and are not
     * rebuilt.
     */
    public static void initialize() {
        logPrefix = LAYER_KEY + " = " + connectionDescription;
        connectedLogMessage = logPrefix + ", " + EVENT_KEY + " = " + INITIALIZATION_KEY;
        disconnectedLogMessage = logPrefix + ", " + EVENT_KEY + " = " + PAUSED_KEY;
        errorLogMessage = logPrefix + ", " + EVENT_KEY + " = " + RESUMED_KEY;
        timeoutLogMessage = logPrefix + ", " + EVENT_KEY + " = " + STARTED_KEY;
        stopReceiverLogMessage = logPrefix + ", " + EVENT_KEY + " = Stopping the Receiver Thread";
        stoppedLogMessage = logPrefix + ", " + EVENT_KEY + " = " + STOPPED_KEY;
    }
}

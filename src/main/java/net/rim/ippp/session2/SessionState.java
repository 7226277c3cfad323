/*
 * Keeps session state for the whole process in static fields: three status flags, a packet queue
 * handler, a service and six Hashtables, so every caller sees the same objects. Each setter
 * replaces a value and each getter returns the current one. Nothing is created here, so the tables
 * and the handler are null until their setters run, and callers must set them before using what
 * the getters return. Only nextSequence() is synchronized; the other accessors are not.
 */
package net.rim.ippp.session2;

import java.util.Hashtable;

import net.rim.ippp.session2.queue.PacketQueue;
import net.rim.service.Service;

/**
 * <p>Global static state object used to maintain active session information.</p>
 */
public class SessionState {

    //
    //  Status fields
    //
    private static boolean initialized = false;
    private static boolean loggedIn = false;
    private static boolean secure = false;
    
    private static PacketQueue handler;

    private static Hashtable registry;
    private static Hashtable tokens;

    private static Hashtable listeners;
    private static Hashtable sessions;
    /**
     * Starts at 1, but nextSequence() increments before it returns, so the first value handed out
     * is 2.
     */
    private static byte sequence = 1;

    private static Hashtable cache;
    private static Hashtable pending;

    private static Service service;


    /*
     *  Accessor methods
     */

    public static Hashtable getListeners() {
        return listeners;
    }

    public static Hashtable getSessions() {
        return sessions;
    }

    public static Hashtable getCache() {
        return cache;
    }

    public static Hashtable getPending() {
        return pending;
    }

    public static PacketQueue getHandler() {
        return handler;
    }

    public static Hashtable getRegistry() {
        return registry;
    }

    /**
     * Values come out as 2, 3, … 126, then 1, then 2 again. For example, when the counter is 126
     * the next call raises it to 127, which is reset, so the call returns 1. Because the method is
     * synchronized on the class, concurrent callers advance the counter one at a time.
     */
    public static synchronized byte nextSequence() {
        sequence++;
        // the sequence wraps back to 1 instead of reaching 127
        if (sequence == 127) {
            sequence = 1;
        }
        return sequence;
    }

    public static Hashtable getTokens() {
        return tokens;
    }

    public static Service getService() {
        return service;
    }

    public static boolean isSecure() {
        return secure;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /*
     *  Setter methods
     */

    public static void setListeners(Hashtable h) {
        listeners = h;
    }

    public static void setSessions(Hashtable h) {
        sessions = h;
    }

    public static void setSecure(boolean secure) {
        SessionState.secure = secure;
    }

    public static void setLoggedIn(boolean loggedIn) {
        SessionState.loggedIn = loggedIn;
    }

    public static void setInitialized(boolean initialized) {
        SessionState.initialized = initialized;
    }

    public static void setCache(Hashtable h) {
        cache = h;
    }

    public static void setPending(Hashtable h) {
        pending = h;
    }

    public static void setHandler(PacketQueue handler) {
        SessionState.handler = handler;
    }

    public static void setRegistry(Hashtable h) {
        registry = h;
    }

    public static void setTokens(Hashtable h) {
        tokens = h;
    }

    public static void setService(Service service)
    {
        SessionState.service = service;
    }
}

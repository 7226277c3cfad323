/*
 * Keeps the BBSIP layer's state in static fields shared by the whole process. This state covers
 * the registered service and a stop flag; the primary and secondary SIP server names, ports,
 * active flags, last ping times and health counters; ping and polling timing; the GME output
 * stream and lock; the UDP socket and its lock object; the provisioning parser; and a BMS
 * notification flag. BBSIPProtocol registers itself through setService and raises the stop flag in
 * stop(). Because every member is static, constructing an instance resets shared fields instead of
 * creating new state, and the accessors add no synchronization of their own.
 */
package net.rim.protocol.bbsip;

import java.net.DatagramSocket;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.protocol.bbsip.parsing.BBSIPMessageParser;
import net.rim.service.Service;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * BBSIP layer metadata.
 */
public class BBSIPLayerSharedData {
    /**
     * Set by BBSIPProtocol's constructor, which passes itself in; null until then.
     */
    private static Service service = null;
    /**
     * Raised by BBSIPProtocol.stop() before it interrupts the layer thread; only
     * setLayerStopping(false) or the constructor clears it.
     */
    private static boolean layerStopping = false;

    /* primary/secondary SIP Server information */
    protected static String primarySipServerName = null;
    protected static int primSipServerPort = 0;
    protected static int primSipServerGmePort = 0;
    /**
     * Active flag, last ping time and health counter are kept in parallel for the primary (prim)
     * and secondary (second) server, each with its own accessors; the constructor resets all of
     * them except lastPingtimePrim.
     */
    static boolean primSipSrvActiveState = false;
    static long lastPingtimePrim = 0;
    /**
     * A counter: IncrementPrimHealthScores adds one per call and IsPrimInGoodHealth reports good
     * health only while it is exactly zero.
     */
    static int primHealthScores = 0;
    protected static String secondarySipServerName = null;
    protected static int secondSipServerPort = 0;
    static boolean secondSipSrvActiveState = false;
    static long lastPingtimeSecond = 0;
    static int secondHealthScores = 0;
    /* Ping time out. 2 seconds is default */
    protected static int pingTimeout = 2000;
    /**
     * Milliseconds, so 600000 is 600 seconds.
     */
    protected static int pingInterval = 600000;

    /* GME extension */
    protected static ServiceToServiceFilterOutputStream gmeOutputStream = null;
    /**
     * Stays null until the first instance is constructed, so getLock() returns null before that;
     * each construction replaces it with a fresh ReentrantLock.
     */
    protected static Lock lock = null;

    /* Client connection */
    static int listenPort = 0;

    /**
     * Not touched by the constructor, so a value set through setDebugMode survives a reset.
     */
    private static int debugMode = 0;

    /* Datagram (UDP) for receiving */
    static int datagramBufferSize = 5 * 1024;
    /**
     * None of these three has a field initializer. sipServerPollingInterval and maxHealthScores
     * start at zero and the constructor never resets them, while time2Sleep stays zero until the
     * constructor sets it to 20000.
     */
    static int sipServerPollingInterval;
    static int maxHealthScores;
    static long time2Sleep;
    /**
     * The socket and its lock object are only stored here; both stay null until set through
     * setDGramSocket and setDGramSocketLock.
     */
    protected static DatagramSocket dGramSocket;
    protected static Object dGramSocketLock;

    /* provisioning queue */
    static BBSIPMessageParser provqueue;

    /* bms notification */
    static boolean bmsNotify;

    /**
     * Resets shared static state for every caller in the process, not just this instance.
     * datagramBufferSize, debugMode, maxHealthScores, sipServerPollingInterval, the socket, its
     * lock, provqueue and bmsNotify keep their current values.
     */
    public BBSIPLayerSharedData() {
        service = null;
        layerStopping = false;
        gmeOutputStream = null;
        listenPort = 0;
        // default 2 seconds as ping timeout
        pingTimeout = 2000;
        // default 600 seconds as ping interval
        pingInterval = 600000;
        primSipSrvActiveState = false;
        secondSipSrvActiveState = false;
        primarySipServerName = null;
        primSipServerPort = 0;
        secondarySipServerName = null;
        secondSipServerPort = 0;
        // A new lock object each time: a thread holding the lock it got earlier from getLock() no
        // longer shares it with callers that ask afterwards.
        lock = new ReentrantLock();
        time2Sleep = 20000;
        secondHealthScores = 0;
        primHealthScores = 0;
        lastPingtimeSecond = 0;
        primSipServerGmePort = 0;
    }

    public static void IncrementPrimHealthScores() {
        primHealthScores++;
    }

    public static int getPrimHealthScores() {
        return primHealthScores;
    }

    public static void resetPrimHealthScores() {
        primHealthScores = 0;
    }

    /**
     * True only for a count of exactly zero. After one IncrementPrimHealthScores call the count is
     * 1, and this returns false until resetPrimHealthScores runs.
     */
    public static boolean IsPrimInGoodHealth() {
        if (primHealthScores == 0)
            return true;
        return false;
    }

    public static void setPrimSIPSrvActiveState(boolean ps) {
        primSipSrvActiveState = ps;
    }

    public static boolean getPrimSIPSrvActiveState() {
        return primSipSrvActiveState;
    }

    public static void setLastPingtimePrim(long lpt) {
        lastPingtimePrim = lpt;
    }

    public static long getLastPingtimePrim() {
        return lastPingtimePrim;
    }

    public static void IncrementSecondHealthScores() {
        secondHealthScores++;
    }

    public static int getSecondHealthScores() {
        return secondHealthScores;
    }

    public static void resetSecondHealthScores() {
        secondHealthScores = 0;
    }

    /**
     * Same rule as the primary check: good only while secondHealthScores is zero.
     */
    public static boolean IsSecondInGoodHealth() {
        if (secondHealthScores == 0)
            return true;
        return false;
    }

    public static void setSecondSIPSrvActiveState(boolean ss) {
        secondSipSrvActiveState = ss;
    }

    public static boolean getSecondSIPSrvActiveState() {
        return secondSipSrvActiveState;
    }

    public static void setLastPingtimeSecond(long lst) {
        lastPingtimeSecond = lst;
    }

    public static long getLastPingtimeSecond() {
        return lastPingtimeSecond;
    }

    public static void setListenPort(int port) {
        listenPort = port;
    }

    public static int getListenPort() {
        return listenPort;
    }

    public static Service getService() {
        return service;
    }

    public static void setService(Service service) {
        BBSIPLayerSharedData.service = service;
    }

    public static void setPingTimeout(int timeout) {
        pingTimeout = timeout;
    }

    public static int getPingTimeout() {
        return pingTimeout;
    }

    public static void setPingInterval(int interval) {
        pingInterval = interval;
    }

    public static int getPingInterval() {
        return pingInterval;
    }

    public static void setLayerStopping(boolean stopping) {
        layerStopping = stopping;
    }

    public static boolean isLayerStopping() {
        return layerStopping;
    }

    public static ServiceToServiceFilterOutputStream getGMEOutputStream() {
        return gmeOutputStream;
    }

    public static void setGMEOutputStream(ServiceToServiceFilterOutputStream gmeQueue) {
        gmeOutputStream = gmeQueue;
    }

    public static void setDebugMode(int debug) {
        debugMode = debug;
    }

    public static int getDebugMode() {
        return debugMode;
    }

    public static void setDataGramBufferSize(int bufferSize) {
        datagramBufferSize = bufferSize;
    }

    public static int getDataGramBufferSize() {
        return datagramBufferSize;
    }

    public static int getSIPServerPollingInternal() {
        return sipServerPollingInterval;
    }

    public static void setSIPServerPollingInternal(int timeout) {
        sipServerPollingInterval = timeout;
    }

    public static String getPrimarySIPServerName() {
        return primarySipServerName;
    }

    public static void setPrimarySIPServerName(String name) {
        primarySipServerName = name;
    }

    public static String getSecondarySIPServerName() {
        return secondarySipServerName;
    }

    public static void setSecondarySIPServerName(String name) {
        secondarySipServerName = name;
    }

    public static void setSIPServerPollingInternal(String name) {
        secondarySipServerName = name;
    }

    public static int getSecondSIPSServerPort() {
        return secondSipServerPort;
    }

    public static void setSecondSIPServerPort(int port) {
        secondSipServerPort = port;
    }

    public static int getPrimSIPSServerPort() {
        return primSipServerPort;
    }

    public static void setPrimSIPServerPort(int port) {
        primSipServerPort = port;
    }

    public static int getPrimSIPSServerGMEPort() {
        return primSipServerGmePort;
    }

    public static void setPrimSIPServerGMEPort(int port) {
        primSipServerGmePort = port;
    }

    public static Lock getLock() {
        return lock;
    }

    public static void setTime2Sleep(long time) {
        time2Sleep = time;
    }

    public static long getTime2Sleep() {
        return time2Sleep;
    }

    public static void setDGramSocket(DatagramSocket socket) {
        dGramSocket = socket;
    }

    public static DatagramSocket getDGramSocket() {
        return dGramSocket;
    }

    public static int getMaxHealthScores() {
        return maxHealthScores;
    }

    public static void setMaxHealthScores(int num) {
        maxHealthScores = num;
    }

    public static BBSIPMessageParser getProvqueue() {
        return provqueue;
    }

    public static void setProvqueue(BBSIPMessageParser provqueue) {
        BBSIPLayerSharedData.provqueue = provqueue;
    }

    public static boolean getBMSNotify() {
        return bmsNotify;
    }

    /**
     * Takes no argument: this always sets the flag to true, and resetBMSnotify sets it to false;
     * the field starts false.
     */
    public static void setBMSnotify() {
        bmsNotify = true;
    }

    public static void resetBMSnotify() {
        bmsNotify = false;
    }

    public static void setDGramSocketLock(Object lock) {
        dGramSocketLock = lock;
    }

    public static Object getDGramSocketLock() {
        return dGramSocketLock;
    }

}

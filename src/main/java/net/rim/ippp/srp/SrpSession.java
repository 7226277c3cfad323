/*
 * Keeps a process-wide table of SRP sessions keyed by string, together with each session's
 * endpoint settings, streams, buffers, secure channel and ping time. The static protocol, shutdown
 * flag and packet-logging flag are shared by every session and read by the worker threads. The
 * session runner stores the reader and writer, then the packet manager registers itself, and the
 * receiver, ping sender and GME listener reach one another only through this object.
 */
package net.rim.ippp.srp;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import net.rim.ippp.translation.ByteBuffer2;
import net.rim.ippp.translation.ByteStream;
import net.rim.ippp.proxy.server.protocol.srp.io.PacketReader;
import net.rim.ippp.proxy.server.protocol.srp.io.PacketWriter;
import net.rim.protocol.srp.SRPprotocol;
import net.rim.protocol.srp.SRPprotocolSharedData;
import net.rim.protocol.srp.SecureChannel;

/**
 * Class to encapsulate SRP session information.
 */
public class SrpSession {
 
  private String name;
  private String peerName;
  private String clientId;
  private String host;
  private String port;
  private String timeout;  
  private byte mode;
  private Properties config;
  private PacketReader input;
  private PacketWriter output;
  private SrpSessionRunner runner;
  private SrpPacketManager packetManager;
  private ByteBuffer2 inBuffer;
  private ByteBuffer2 outBuffer;
  private ByteStream inStream;
  private ByteStream outStream;
  private SecureChannel channel = null;
  private boolean secured;  
  /**
   * Zero means no ping time is recorded; the ping sender resets it to 0 after a timeout and treats
   * 0 as a separate case.
   */
  private long lastPingTime; // epoch time
  private String sessionId;

  private static SRPprotocol protocol;
  /**
   * Each Hashtable method is synchronized on its own, and the table rejects null keys with a
   * NullPointerException.
   */
  private static Hashtable<String, SRPprotocolSharedData>  sessions = new Hashtable<String,SRPprotocolSharedData> ();
  /**
   * These flags are shared by every session; the worker loops stop once shutdown is true.
   */
  private static boolean packetLogging = false;
  private static boolean shutdown = false;
  /**
   * Per-session close flag; the receiver and ping sender loops exit when it becomes true, and the
   * receiver ignores read errors once it is set.
   */
  private boolean closed;
  
  public static final int BUFFER_SIZE = 65536;

  public String getName() {
    return name;
  }

  public ByteBuffer2 getInBuffer() {
    return inBuffer;
  }

  public ByteBuffer2 getOutBuffer() {
    return outBuffer;
  }

  public String getPeerName() {
    return peerName;
  }
  public ByteStream getInStream() {
    return inStream;
  }

  public ByteStream getOutStream() {
    return outStream;
  }

  public PacketReader getInput() {
    return input;
  }

  public PacketWriter getOutput() {
    return output;
  }

  public Properties getConfig() {
    return config;
  }

  public static SRPprotocol getProtocol() {
    return protocol;
  }  

  public SrpPacketManager getPacketManager() {
    return packetManager;
  }

  public SrpSessionRunner getRunner() {
    return runner;
  }

  /**
   * Returns the session for the key, creating it if it does not exist yet.
   */
  public static SrpSession getSession(String key) {
    return getOrCreateSession(key, true);
  }
  
  /**
   * With create false an unknown key yields null; with create true a fresh empty session is
   * stored, so later lookups with the same key return that same object.
   */
  public static SrpSession getOrCreateSession(String key, boolean create) {
    SrpSession session = (SrpSession) sessions.get(key);
    if (create && session == null) {
      session = new SrpSession();
      ((Hashtable) sessions).put(key, session);
    }
    return session;
  }

  /**
   * Returns the table's live key view, so it reflects later additions and removals.
   */
  public static Set<String> getSessionKeys() {
    return sessions.keySet();
  }

  public String getClientId() {
    return clientId;
  }

  public byte getMode() {
    return mode;
  }

  public long getLastPingTime() {
    return lastPingTime;
  }

  public static boolean isShutdown() {
    return shutdown;
  }

  public boolean isClosed() {
    return closed;
  }
  
  public void setClosed(boolean closed){
    this.closed=closed;
  }

  public static boolean isPacketLogging() {
    return packetLogging;
  }

  /**
   * The four synchronized setters call notifyAll so any thread waiting on this session's monitor
   * wakes once the name, peer name or a buffer is set.
   */
  public synchronized void setName(String string) {
    name = string;
    this.notifyAll();
  }

  public synchronized void setInBuffer(ByteBuffer2 buffer) {
    inBuffer = buffer;
    this.notifyAll();
  }

  public synchronized void setOutBuffer(ByteBuffer2 buffer) {
    outBuffer = buffer;
    this.notifyAll();
  }

  public synchronized void setPeerName(String string) {
    peerName = string;
    this.notifyAll();
  }

  public static void setShutdown(boolean b) {
    shutdown = b;
  }

  /**
   * Returns the removed session, or null when the key was absent.
   */
  public static SrpSession removeSession(String key) {
    return (SrpSession) sessions.remove(key);
  }

  public static void setPacketLogging(boolean b) {
    packetLogging = b;
  }

  public void setInStream(ByteStream stream) {
    inStream = stream;
  }

  public void setOutStream(ByteStream stream) {
    outStream = stream;
  }

  public void setInput(PacketReader reader) {
    input = reader;
  }

  public void setOutput(PacketWriter writer) {
    output = writer;
  }

  public void setConfig(Properties props) {
    config = props;
  }

  public static void setProtocol(SRPprotocol srpProtocol) {
    protocol = srpProtocol;
  }

  public void setPacketManager(SrpPacketManager reader) {
    packetManager = reader;
  }

  public void setRunner(SrpSessionRunner runner) {
    this.runner = runner;
  }

  public void setClientId(String string) {
    clientId = string;
  }

  /**
   * @param channel
   */
  public void setChannel(SecureChannel channel) {
    this.channel = channel;
  }

  public SecureChannel getChannel() {
    return channel;
  }

  public void setMode(byte b) {
    mode = b;
  }

  public void setSecured(boolean b) {
    secured = b;
  }

  public boolean isSecured() {
    return secured;
  }

  public void setLastPingTime(long l) {
    lastPingTime = l;
  }

  /**
   * @return Returns the host.
   */
  public String getHost() {
    return host;
  }

  /**
   * @param host The host to set.
   */
  public void setHost(String host) {
    this.host = host;
  }

  /**
   * @return Returns the port.
   */
  public String getPort() {
    return port;
  }

  /**
   * @param port The port to set.
   */
  public void setPort(String port) {
    this.port = port;
  }

  /**
   * @return Returns the timeout.
   */
  public String getTimeout() {
    return timeout;
  }

  /**
   * @param timeout The timeout to set.
   */
  public void setTimeout(String timeout) {
    this.timeout = timeout;
  }

  /**
   * @return Returns the sessionId.
   */
  public String getSessionId() {
    return sessionId;
  }

  /**
   * @param sessionId The sessionId to set.
   */
  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }
}

/*
 * Runs the SRP protocol layer. On start it registers statistics counters and closes leftover
 * sessions. It then reads per-UID server settings from the layer's properties and builds a
 * session, a thread group and a queued runner thread for each configured UID, after which it
 * starts those threads and a listener. initialize and reconfigure share configureServers, which
 * starts new UIDs, restarts those whose connection settings changed and stops those no longer
 * listed. Runner threads wait in the threads table until startThreads launches and empties it, so
 * configureServers must run before startThreads.
 */
package net.rim.protocol.srp;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.platform.layers.protocol.BaseLayer;
import net.rim.ippp.srp.SrpSession;
import net.rim.ippp.srp.SrpSessionRunner;
import net.rim.ippp.platform.layers.protocol.srp.logging.LogAttributeName;
import net.rim.ippp.platform.layers.protocol.srp.logging.SrpLogger;
import net.rim.ippp.srp.thread.SrpGmeListener;
import net.rim.ippp.threading.LoggingThreadGroup;
import net.rim.ippp.threading.ThreadUtils;
import net.rim.ippp.translation.ByteStream;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.utilities.base64.Base64;

public class SRPprotocol extends BaseLayer
{
  /**
   * Shared by every logging method: each one fills it, logs it and clears it, so attributes never
   * carry over into the next event.
   */
  private PaneLogAttribute logAttribute = new PaneLogAttribute();
 

  private SrpGmeListener protocolThread;

  /**
   * Runner threads created by startConnection but not yet started, keyed by UID.
   */
  private Hashtable threads;

  /**
   * One thread group per running UID; stopConnection removes and interrupts its entry, and stop
   * interrupts every entry without removing it.
   */
  private Hashtable threadGroups;

  @Override
  public Vector getDatagramStatusNames()
  {
    Vector names = new Vector();

    names.addElement("DatagramStatus");

    return names;
  }

  @Override
  public Vector getConnectionStatusNames()
  {
    Vector names = new Vector();

    names.addElement("ConnectionStatus");

    return names;
  }

  /**
   * Returns null for a UID never registered or already stopped.
   */
  public ThreadGroup getThreadGroup(String uid)
  {
    return (ThreadGroup) this.threadGroups.get(uid);
  }

  public void initialize()
    throws Throwable
  {
    StatisticsLogger.addVariable("SRPRefusedPackets");
    StatisticsLogger.addVariable("SRPInvalidPackets");
    StatisticsLogger.addVariable("SRPConnectionFailures");
    StatisticsLogger.addVariable("SRPConnectionSuccesses");
    StatisticsLogger.setStatusVariable("Is Connected", "None");
    StatisticsLogger.setStatusVariable("LastConnectionAttempt", new Date());
    LogAttributeName.protocolName = getName();

    // Both tables are replaced, so groups and threads from an earlier initialize are no longer
    // reachable from them.
    this.threads = new Hashtable();
    this.threadGroups = new Hashtable();
    // Sessions left from an earlier run are dropped as well, so every configured UID is started again.
    for (Iterator old = new HashSet(SrpSession.getSessionKeys()).iterator(); old.hasNext(); ) {
      SrpSession session = SrpSession.removeSession((String) old.next());
      if (session != null) {
        session.setClosed(true);
      }
    }
    // Any value other than "true" (ignoring case) turns packet logging off; an error while reading
    // leaves the setting as it was.
    try {
      boolean doPacketLogging = new Boolean(getProperties().getProperty(getName() + ".logging", "false")).booleanValue();

      SrpSession.setPacketLogging(doPacketLogging);
    } catch (Throwable e) {
    }
    // The protocol must be registered before configureServers and the listener, which is built
    // from SrpSession.getProtocol().
    SrpSession.setProtocol(this);
    configureServers();

    this.protocolThread = new SrpGmeListener(SrpSession.getProtocol());

    this.logAttribute.add(LogAttributeName.NAME, getName().toString());
    this.logAttribute.add(LogAttributeName.EVENT, LogAttributeName.INITIALIZE);
    SrpLogger.log(4, this.logAttribute);

    this.logAttribute.clear();
  }

  private void configureServers()
    throws Throwable
  {
    Properties props = getProperties();
    String srpServers = props.getProperty("SRP.UID", "").trim();

    // No SRP servers configured: shut the service down.
    if ((srpServers == null) || (srpServers.length() == 0)) {
      IPProxyServiceApplication.getApplication().stop(true);
      return;
    }
    // The list is copied under MSRP.SRPServers, which stop later uses in its shutdown message.
    props.setProperty("MSRP.SRPServers", srpServers);

    // Duplicates collapse in the set, so "A,B,A" gives {A, B}; tokens are not trimmed, so "A, B"
    // gives "A" and " B".
    StringTokenizer strTok = new StringTokenizer(srpServers, ",");
    HashSet newUids = new HashSet();

    while (strTok.hasMoreTokens()) {
      newUids.add(strTok.nextToken());
    }

    Iterator it = newUids.iterator();
    String besId = "";
    while (it.hasNext()) {
      String uid = ((String) it.next()).toString();

      // configureConnection later requires this per-UID UID entry to be present.
      props.setProperty("MSRP." + uid + ".UID", uid);

      besId = props.getProperty("MSRP." + uid + ".BesID");

      // A password found under the BesID is stored Base64-encoded, while the shared
      // SRP.SecureChannel.Password is copied unchanged; with neither, no per-UID password is
      // written.
      if (besId != null)
      {
        String password = props.getProperty("SRP.SecureChannel." + besId + ".Password");

        if (password != null) {
          props.setProperty("MSRP." + uid + ".SecureChannel.Password", Base64.encode(password));
        } else
        {
          password = props.getProperty("SRP.SecureChannel.Password");
          if (password != null) {
            props.setProperty("MSRP." + uid + ".SecureChannel.Password", password);
          }
        }
      }

      // An existing session is kept as it is unless one of its connection settings changed.
      if (SrpSession.getOrCreateSession(uid, false) != null) {
        if (isConfigChanged(uid)) {
          stopConnection(uid);
          startConnection(uid);
        }
      }
      else startConnection(uid);

    }

    // UIDs to drop are collected first, so the session key collection is not changed by
    // stopConnection while it is being iterated.
    HashSet deadUids = new HashSet();
    String uid;
    for (Iterator it1 = SrpSession.getSessionKeys().iterator(); it1.hasNext(); ) {
      uid = ((String)it1.next()).toString();

      if (!newUids.contains(uid)) deadUids.add(uid);

    }

    Iterator it1 = deadUids.iterator();
    while (it1.hasNext()) {
      uid = ((String) it1.next()).toString();

      stopConnection(uid);
    }
  }

  /**
   * An unknown UID does nothing; otherwise the session is removed and marked closed, its thread
   * group is interrupted and the runner's connection is closed.
   */
  private void stopConnection(String uid)
    throws Throwable
  {
    SrpSession session = SrpSession.removeSession(uid);
    if (session != null) {
      session.setClosed(true);

      ThreadUtils.interruptAll((ThreadGroup)this.threadGroups.remove(uid));
      session.getRunner().getConnection().close();
    }
  }

  /**
   * Uses the same defaults as configureConnection, so an unset value compares equal; with Port
   * unset everywhere, "3101" matches the stored "3101". The session must already exist.
   */
  private boolean isConfigChanged(String uid)
  {
    SrpSession session = SrpSession.getSession(uid);

    return (!getSetting(uid, "AuthenticationString").equals(session.getName())) || (!getSetting(uid, "InetAddress", "localhost").equals(session.getHost())) || (!getSetting(uid, "Port", "3101").equals(session.getPort())) || (!getSetting(uid, "Timeout", "10000").equals(session.getTimeout()));
  }

  private String getSetting(String uid, String settingName)
  {
    return getSetting(uid, settingName, null);
  }

  /**
   * With MSRP.A.Port=4000 and SRP.Port=3200, UID A gets "4000"; without the MSRP entry it gets
   * "3200", and with neither it gets the default.
   */
  private String getSetting(String uid, String settingName, String defaultValue)
  {
    String value = getProperties().getProperty("MSRP." + uid + "." + settingName);
    if (value == null) value = getProperties().getProperty("SRP." + settingName, defaultValue);

    return value;
  }

  /**
   * Builds everything for one UID but leaves its thread unstarted; startThreads launches it.
   */
  private void startConnection(String uid)
    throws Throwable
  {
    SrpSession.getSession(uid).setConfig(getProperties());

    configureConnection(uid);
    registerThreadGroup(uid, new LoggingThreadGroup(getName().toString() + "/" + uid));

    Enumeration routes = getRoutes().keys();

    // Only the first route feeds the session's input stream.
    if (routes.hasMoreElements()) {
      String routeName = (String)routes.nextElement();

      ByteStream bs = new ByteStream(this, routeName);
      SrpSession.getSession(uid).setInStream(bs);
    }

    // The group must already be registered, because getThreadGroup(uid) returns null otherwise.
    SrpSessionRunner connectionRunner = new SrpSessionRunner(getThreadGroup(uid), uid);

    this.threads.put(uid, new Thread(getThreadGroup(uid), connectionRunner, "SRPmainProtocolThread"));
  }

  /**
   * The UID check reads the session's copy of the properties, which carries the MSRP.<uid>.UID
   * entry written by configureServers; a missing authentication string or UID throws
   * NullPointerException with a localized message.
   */
  public void configureConnection(String uid)
  {
    Properties props = SrpSession.getSession(uid).getConfig();
    String str = getSetting(uid, "AuthenticationString");
    String uidStr = props.getProperty("MSRP." + uid + ".UID");

    if (str == null)
      throw new NullPointerException(" " + SrpLogger.getMessage("MSRP_STRING_MISSING") + " ");
    if (uidStr == null) {
      throw new NullPointerException(" " + SrpLogger.getMessage("MSRP_UID_MISSING") + " ");
    }

    SrpSession session = SrpSession.getSession(uid);
    session.setName(str);
    session.setPeerName(str);
    session.setClientId(uidStr);
    session.setHost(getSetting(uid, "InetAddress", "localhost"));
    session.setPort(getSetting(uid, "Port", "3101"));
    session.setTimeout(getSetting(uid, "Timeout", "10000"));

    // The session ID comes from the per-UID secure channel password, or otherwise from
    // SRP.SecureChannel.Password.
    session.setSessionId(getSetting(uid, "SecureChannel.Password"));
  }

  @Override
  public void reportConnected() throws Throwable
  {
    this.logAttribute.add(LogAttributeName.NAME, getName());
    this.logAttribute.add(LogAttributeName.EVENT, LogAttributeName.CONNECT);
    SrpLogger.log(4, this.logAttribute);
    this.logAttribute.clear();
  }

  @Override
  public void reportDisconnected() throws Throwable
  {
    this.logAttribute.add(LogAttributeName.NAME, getName());
    this.logAttribute.add(LogAttributeName.EVENT, LogAttributeName.DISCONNECT);
    SrpLogger.log(4, this.logAttribute);
    this.logAttribute.clear();
  }

  public void registerThreadGroup(String uid, ThreadGroup threadGroup)
  {
    this.threadGroups.put(uid, threadGroup);
  }

  /**
   * Order: clear the shutdown flag, build sessions and queued threads, start the runners, then
   * start the listener.
   */
  @Override
  public void start()
    throws Throwable
  {
    SrpSession.setShutdown(false);
    initialize();
    this.logAttribute.add(LogAttributeName.NAME, getName());
    this.logAttribute.add(LogAttributeName.EVENT, LogAttributeName.START);
    SrpLogger.log(4, this.logAttribute);
    this.logAttribute.clear();

    startThreads();

    this.protocolThread.start();
  }

  private void startThreads()
  {
    Enumeration threadIds = this.threads.elements();

    while (threadIds.hasMoreElements()) {
      Thread tempThread = (Thread)threadIds.nextElement();

      tempThread.start();
    }

    // Clearing means a later reconfigure starts only newly queued threads; starting an already
    // started Thread would throw IllegalThreadStateException.
    this.threads.clear();
  }

  /**
   * Sets the shutdown flag and interrupts every group and the listener; sessions stay in place.
   */
  @Override
  public void stop()
    throws Throwable
  {
    SrpSession.setShutdown(true);
    this.logAttribute.add(LogAttributeName.NAME, getName());
    this.logAttribute.add(LogAttributeName.EVENT, LogAttributeName.STOP);
    SrpLogger.log(4, this.logAttribute);
    this.logAttribute.clear();

    Enumeration groups = this.threadGroups.elements();

    while (groups.hasMoreElements()) {
      ThreadGroup tempGroup = (ThreadGroup)groups.nextElement();
      ThreadUtils.interruptAll(tempGroup);
    }
    this.protocolThread.interrupt();

    logMessage("EV_MDS_DISC_SRP", new String[] { getProperties().getProperty("MSRP.SRPServers"), SrpLogger.getMessage("SHUTDOWN") });
  }

  /**
   * Re-reads the current properties, starts any runner threads queued for new or changed UIDs and
   * has the listener reload its UIDs.
   */
  public void reconfigure()
    throws Throwable
  {
    configureServers();
    startThreads();
    this.protocolThread.loadUid();
  }

  /**
   * For the message "Lost % due to %" with {"A,B", "shutdown"}, the result is "Lost A,B due to
   * shutdown"; parameters left over after the last '%' are dropped.
   */
  private void logMessage(String message, String[] parameters)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(SrpLogger.getMessage(message));

    // Each parameter replaces the next '%' placeholder in the message.
    for (int loop = 0; loop < parameters.length; loop++) {
      int offset = sb.indexOf("%");
      if (offset != -1) {
        sb.deleteCharAt(offset);
        sb.insert(offset, parameters[loop]);
      }
    }

    SrpLogger.log(0, sb.toString());
  }
}

/*
 * Holds the gateway's process-wide static state: protocol, message sender, sink queue,
 * configuration, logging flags, one login record and the processor that currently holds the login.
 * setProperties fills the record with the shortcode, name and password from SMP.authentication and
 * sets logMsgLength. Processors call login on a successful bind_transceiver and logout on unbind.
 * They read the credentials through synchronized getters, which share the class lock with login
 * and logout, so the flag and processor are read and written under one lock.
 */
package net.rim.ippp.smpp;

import org.smpp.smscsim.util.Record;

import java.util.Properties;

import net.rim.ippp.proxy.core.protocol.smpp.engine.MessageSender;
import net.rim.ippp.a.b.g.ap.queue.FlowControlQueue;
import net.rim.protocol.smp.SmpProtocol;

/**
 * Process-wide gateway state. Login data and the current processor are single slots shared by
 * every session.
 */
public class SmppSessionState {

  private static SmpProtocol protocol;

  private static MessageSender handler;

  private static FlowControlQueue sink;

  private static Properties properties;

  private static boolean logging;

  private static boolean verbose;

  /**
   * One record holds the shortcode, name, password and login flag, all stored as strings.
   */
  private static Record loginRecord = new Record();

  /**
   * The processor holding the login. A new successful bind_transceiver unbinds it through this
   * slot before calling login.
   */
  private static SmppPduProcessor currentProcessor = null;

  public static final String DEFAULT_PORT = "2775";

  public static final String SYSTEM_ID = "RIM SMPP GW";

  public static final byte ADDR_TON_ALPHANUMERIC = 5;

  public static final byte ADDR_NPI_PRIVATE = 9;

  public static final String KEY_NAME = "name";

  public static final String KEY_PASSWORD = "password";

  public static final String KEY_SHORTCODE = "shortcode";

  /**
   * Stored as the text "true" or "false" from Boolean.toString, and parsed back in isLoggedIn.
   */
  private static final String KEY_IS_LOGIN = "isLogin";

  /**
   * Characters of message text kept in log lines. The message payload TLV keeps twice this.
   */
  public static int logMsgLength = 12;

  private static final int DEFAULT_LOG_MSG_LENGTH = 12;

  public static void setProtocol(SmpProtocol protocol) {
    SmppSessionState.protocol = protocol;
  }

  public static SmpProtocol getProtocol() {
    return SmppSessionState.protocol;
  }

  public static MessageSender getHandler() {
    return SmppSessionState.handler;
  }

  public static Properties getProperties() {
    return SmppSessionState.properties;
  }

  public static FlowControlQueue getSink() {
    return SmppSessionState.sink;
  }

  public static boolean isVerbose() {
    return SmppSessionState.verbose;
  }

  public static boolean isLogging() {
    return SmppSessionState.logging;
  }

  public static synchronized void setHandler(MessageSender handler) {
    SmppSessionState.handler = handler;
  }

  public static void setVerbose(boolean verbose) {
    SmppSessionState.verbose = verbose;
  }

  public static void setLogging(boolean logging) {
    SmppSessionState.logging = logging;
  }

  public static void setProperties(Properties properties) {

    SmppSessionState.properties = properties;
    // Initialize the username/password for login.
    String value = SmppSessionState.properties.getProperty("SMP.authentication");
    if (value != null) {
      // The value must split into exactly three fields: shortcode, name and password, in that
      // order. For example "1234, gw, secret" stores 1234, gw and secret after trimming. Any other
      // field count leaves the record unchanged.
      String[] fields = value.split(",");
      if (fields != null && fields.length == 3) {

        loginRecord.set("shortcode", fields[0].trim());
        loginRecord.set(KEY_NAME, fields[1].trim());
        loginRecord.set(KEY_PASSWORD, fields[2].trim());
        // A fresh configuration always starts logged out.
        loginRecord.set(KEY_IS_LOGIN, Boolean.toString(false));
      }
    }
    // Configure the log message size.
    try {
      String msgLenString = SmppSessionState.properties.getProperty("SMP.logging.msglen");
      // A missing value, a non-numeric value or a value below 12 falls back to 12. For example "8"
      // gives 12 and "40" gives 40.
      if (msgLenString == null || (logMsgLength = Integer.parseInt(msgLenString)) < DEFAULT_LOG_MSG_LENGTH) {
        logMsgLength = DEFAULT_LOG_MSG_LENGTH;
      }
    } catch (NumberFormatException e) {
      logMsgLength = DEFAULT_LOG_MSG_LENGTH;
    }
  }

  public static void setSink(FlowControlQueue sink) {
    SmppSessionState.sink = sink;
  }

  /**
   * Synchronized with login and logout, so the flag and the current processor are updated under
   * the same lock.
   */
  public static synchronized boolean isLoggedIn() {
    if (loginRecord != null) {
      // Boolean.valueOf reads anything other than "true" (ignoring case) as false, null included.
      return Boolean.valueOf(loginRecord.getValue(KEY_IS_LOGIN)).booleanValue();
    }
    return false;
  }

  public static synchronized void logout() {

    loginRecord.set(KEY_IS_LOGIN, Boolean.toString(false));
    // Clearing the processor together with the flag keeps both slots in step. Both the UNBIND path
    // and the forced unbind of an old processor come through here.
    currentProcessor = null;
  }

  public static synchronized void login(String name, SmppPduProcessor processor) {

    loginRecord.set(KEY_IS_LOGIN, Boolean.toString(true));
    // A null name keeps the shortcode already stored.
    if (name != null)
      loginRecord.set(KEY_SHORTCODE, name);
    // The last caller wins. A processor that logs in replaces any earlier one without a check.
    currentProcessor = processor;
  }

  public static synchronized SmppPduProcessor getCurrentProcessor() {
    return currentProcessor;
  }

  public static synchronized String getSystemId() {
    return loginRecord.getValue(KEY_NAME);
  }

  public static synchronized String getPassword() {
    return loginRecord.getValue(KEY_PASSWORD);
  }

  public static synchronized String getShortcode() {
    return loginRecord.getValue(KEY_SHORTCODE);
  }

}

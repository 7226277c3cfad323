/*
 * Holds process-wide mail state in static fields (protocol, mail context, store, transport,
 * handler and a ready flag), set and read through static accessors with no instance state
 * involved. Nothing is assigned at class load, so each getter returns null, or false for getReady,
 * until its setter has run. Only setContext and setProtocol synchronize on the class.
 */
package net.rim.protocol.cmimelayer;

import net.rim.ippp.mail.relay.MailHandler;

import common.core.mail.MailContext;
import common.core.mail.MailStore;
import common.core.mail.MailTransport;

public class CmimeState {
  private static CmimeProtocol protocol;
  private static MailContext context;

  private static MailStore store;
  private static MailTransport transport;

  private static boolean ready;

  private static MailHandler mailHandler;

  /**
   * There are no instance fields, so creating an object leaves the shared state unchanged.
   */
  public CmimeState() {
  }

  public static MailContext getContext() {
    return context;
  }

  public static CmimeProtocol getProtocol() {
    return protocol;
  }

  public static MailStore getStore() {
    return store;
  }

  public static MailTransport getTransport() {
    return transport;
  }

  public static MailHandler getMailHandler() {
    return mailHandler;
  }

  public static boolean getReady() {
    return ready;
  }

  public synchronized static void setContext(MailContext context) {
    CmimeState.context = context;
  }

  public synchronized static void setProtocol(CmimeProtocol protocol) {
    CmimeState.protocol = protocol;
  }

  public static void setReady(boolean ready) {
    CmimeState.ready = ready;
  }

  public static void setStore(MailStore store) {
    CmimeState.store = store;
  }

  public static void setTransport(MailTransport transport) {
    CmimeState.transport = transport;
  }

  public static void setMailHandler(MailHandler mailHandler) {
    CmimeState.mailHandler = mailHandler;
  }

}

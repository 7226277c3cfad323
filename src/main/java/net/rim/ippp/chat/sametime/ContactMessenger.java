/*
 * Holds a sender id, a contact id and a member list for one conversation. Once an
 * ImChannelListener has been set, it sends text and typing notices through that listener's Im.
 * getServiceKey returns the sender id and getDisplayName the contact id. Until setImSession is
 * called, each send is logged at level 1 and dropped without an exception.
 */
package net.rim.ippp.chat.sametime;

import com.lotus.sametime.im.Im;

import java.util.Vector;

import net.rim.ippp.chat.sametime.listeners.ImChannelListener;
import net.rim.ippp.im.session.ContactListSource;
import net.rim.ippp.proxy.logging.ProxyLog;

/**
 * Sends messages and typing notifications to a contact over a Sametime IM.
 */

public class ContactMessenger implements ContactListSource {

  public String senderId;
  public String contactId;
  public Vector<String> memberIds;
  public ImChannelListener imSession;

  public ContactMessenger(String sender, String contact, Vector<String> memberIds) {
    this.senderId = sender;
    this.contactId = contact;
    this.memberIds = memberIds;
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.im.session.ContactListSource#getServiceKey()
   */
  public String getServiceKey() {
    return this.senderId;
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.im.session.ContactListSource#getDisplayName()
   */
  public String getDisplayName() {
    return this.contactId;
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.im.session.ContactListSource#getMemberList()
   */
  public Vector<String> getMemberList() {
    return this.memberIds;
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.im.session.ContactListSource#addEntry(java.lang.String, java.lang.String, java.lang.String)
   */
  public void addEntry(String sender, String contact, String entry) {
    if (this.imSession == null) {
      ProxyLog.logAtLevel(1, "Unable to send message to contact " + contact);
      return;
    }

    // Sending also needs the listener to hold an Im; when it holds none, the send is logged and
    // skipped.
    Im im = this.imSession.getIm();
    if (im == null) {
      ProxyLog.logAtLevel(1, "Unable to create an IM from user " + sender + " to user " + contact);
      return;
    }

    // A data message with the same type as setFlag but subtype 1 is sent before the text; setFlag
    // sends subtype 0 alone.
    im.sendData(true, 1, 1, null);
    im.sendText(true, entry);
  }

  /* (non-Javadoc)
   * @see net.rim.ippp.im.session.ContactListSource#setFlag(java.lang.String, java.lang.String, boolean)
   */
  public void setFlag(String sender, String contact, boolean status) {
    if (this.imSession == null) {
      ProxyLog.logAtLevel(1, "Unable to send typing to contact " + contact);
      return;
    }

    Im im = this.imSession.getIm();
    if (im == null) {
      ProxyLog.logAtLevel(1, "Unable to create an IM from user " + sender + " to user " + contact);
      return;
    }

    // Sends the same data message whatever status is.
    im.sendData(true, 1, 0, null);
  }

  public ImChannelListener getImSession() {
    return imSession;
  }

  public void setImSession(ImChannelListener imSession) {
    this.imSession = imSession;
  }

  /**
   * Ends the session.
   */
  public void endSession() {
    // Closes the Im but keeps the listener reference, so later sends still reach it.
    if (this.imSession != null) {
      this.imSession.closeIm();
    }
  }

}

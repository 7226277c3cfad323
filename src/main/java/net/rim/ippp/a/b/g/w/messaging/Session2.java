/*
 * Declares one messaging session as held by SessionManager. It offers outbound operations
 * (presence, text, messages, invites, contact, folder, conversation, privacy, group and list
 * updates), each of which may throw ServerException. It also offers close, state queries and a
 * last-activity timestamp that SessionManager uses to pick idle sessions for eviction.
 */
package net.rim.ippp.a.b.g.w.messaging;

import net.rim.ippp.proxy.services.messenger.im.error.ServerException;

public abstract interface Session2
{
  public abstract void sendPresence(int serviceId, String paramString1, String paramString2, String userName, String password, String paramString5, int paramInt2, String paramString6) throws ServerException;

  /**
   * SessionManager calls this with an empty string just before sending code 303 to drop a session,
   * and with out-of-coverage text from its timeout monitor.
   */
  public abstract void sendText(String text) throws ServerException;

  public abstract void close() throws ServerException;

  public abstract void sendAck(String groupName) throws ServerException;

  public abstract void sendMessage(String paramString1, String paramString2) throws ServerException;

  public abstract void sendInvite(String paramString1, String paramString2, String newName) throws ServerException;

  public abstract void sendContactUpdate(String contactId, String paramString2, String paramString3, String paramString4) throws ServerException;

  public abstract void sendUserDetails(String contactId, String paramString2, String paramString3, String paramString4, String paramString5) throws ServerException;

  public abstract void setFlag(String paramString1, boolean paramBoolean, String paramString2) throws ServerException;

  public abstract void sendFolderUpdate(String contactId, String paramString2, String paramString3) throws ServerException;

  public abstract void sendConversationUpdate(String contactId, String newName) throws ServerException;

  public abstract void setOption(String contactId, boolean block) throws ServerException;

  public abstract void sendNotification(boolean online, int status, String statusText) throws ServerException;

  public abstract void sendPrivacyUpdate(String userId, boolean typing, String conferenceId) throws ServerException;

  public abstract void sendSearchResults(String paramString1, String paramString2, String paramString3, String paramString4, String message) throws ServerException;

  public abstract void sendGroupMessage(String paramString1, String paramString2, String[] recipients, String conferenceId, String message) throws ServerException;

  public abstract void sendBroadcast(String[] userIds, String conferenceId, String paramString2, String paramString3, String paramString4) throws ServerException;

  public abstract void sendListUpdate(String[] paramArrayOfString, String conferenceId, boolean accept, String reason) throws ServerException;

  public abstract void sendRemoval(String[] paramArrayOfString, String conferenceId, String paramString2) throws ServerException;

  /**
   * Returns the MessageSender through which SessionManager sends code 303 when it drops or logs
   * out a session.
   */
  public abstract MessageSender getErrorResponder();

  /**
   * SessionManager.logoutAll sends the empty text and code 303 only to sessions for which this
   * returns true.
   */
  public abstract boolean isClosed();

  /**
   * The timeout monitor sends its out-of-coverage text only to sessions for which this returns
   * true.
   */
  public abstract boolean isActive();

  /**
   * reserveSlot subtracts this from the current Calendar time in milliseconds, so a value in
   * another unit breaks its idle test.
   */
  public abstract long getLastActivity();

  public abstract void setLastActivity(long lastActivity);
}

/*
 * Extends ServiceSession with two callbacks: an update carrying a meeting id, an invitee id and
 * user ids, and a state change carrying an accept flag and a reason.
 */
package net.rim.ippp.a.b.g.w.messaging;

public abstract interface SessionListener
  extends ServiceSession
{
  public abstract void onUpdate(String meetingId, String inviteeId, String[] userIds);

  public abstract void onStateChange(boolean accept, String reason);
}

package net.rim.ippp.a.b.g.w.messaging;

/**
 * Callbacks for update and state-change events, on top of ServiceSession.
 */
public abstract interface SessionListener
  extends ServiceSession
{
  public abstract void onUpdate(String paramString1, String paramString2, String[] paramArrayOfString);

  public abstract void onStateChange(boolean paramBoolean, String paramString);
}

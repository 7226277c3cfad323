package net.rim.ippp.a.b.g.w.messaging;

import java.util.Vector;

import net.rim.ippp.a.b.t.aT.aU.aV.codec.BaseSetting;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.ValueGroup;

/**
 * Lookups return BaseSetting items and ValueGroup groups. Every count method takes a name as its
 * first argument, and some take a second key.
 */
public interface AccountStore
{
  public abstract Vector listNames();

  public abstract BaseSetting[] findItems(String paramString);

  public abstract BaseSetting findItem(String paramString1, String paramString2);

  public abstract BaseSetting addItem(String paramString1, String paramString2, String paramString3);

  public abstract ValueGroup getGroup(String paramString);

  public abstract int countUnread(String paramString);

  public abstract int countRead(String paramString);

  public abstract int countInFolder(String paramString1, String paramString2);

  public abstract int countReadInFolder(String paramString1, String paramString2);

  public abstract int countDeleted(String paramString);

  public abstract int countByOwner(String paramString1, String paramString2);

  public abstract int countPending(String paramString);

  public abstract void flush();
}

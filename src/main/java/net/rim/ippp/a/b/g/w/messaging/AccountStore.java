/*
 * Declares a store of settings organised by named group. Callers list group names, fetch all
 * BaseSetting items of a group or the one for a user id, add an item given a source group, a
 * target group and a user id, get a group's ValueGroup, read several counters keyed by group,
 * folder, user or owner, and flush.
 */
package net.rim.ippp.a.b.g.w.messaging;

import java.util.Vector;

import net.rim.ippp.a.b.t.aT.aU.aV.codec.BaseSetting;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.ValueGroup;

public interface AccountStore
{
  public abstract Vector listNames();

  public abstract BaseSetting[] findItems(String groupName);

  public abstract BaseSetting findItem(String groupName, String userId);

  public abstract BaseSetting addItem(String fromGroup, String toGroup, String userId);

  public abstract ValueGroup getGroup(String groupName);

  public abstract int countUnread(String groupName);

  public abstract int countRead(String groupName);

  public abstract int countInFolder(String groupName, String newName);

  public abstract int countReadInFolder(String userId, String nickname);

  public abstract int countDeleted(String userId);

  public abstract int countByOwner(String groupId, String userId);

  public abstract int countPending(String userId);

  public abstract void flush();
}

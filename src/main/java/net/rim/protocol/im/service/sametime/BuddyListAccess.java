/*
 * Contract for per-account buddy-list access: user identity, groups, adding a group, pushing a
 * contact's status, reading the list state (STATE_ACTIVE or STATE_INACTIVE), and cleanup.
 */
package net.rim.protocol.im.service.sametime;

import java.util.Vector;

public interface BuddyListAccess
{
  public static final int STATE_ACTIVE = 1;
  public static final int STATE_INACTIVE = 2;

  public abstract String getUserId();

  public abstract String getUserName();

  public abstract Vector getGroups();

  public abstract int addGroup( String name, String id, String type );

  public abstract void setContactStatus( String id, String status, boolean notify );

  public abstract int getStatus();

  public abstract void cleanup();
}

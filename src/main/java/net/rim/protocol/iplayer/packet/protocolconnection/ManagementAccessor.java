/*
 * ManagerHolder whose manager field gets a ManagementImpl on the first getManager call that finds
 * it null; later calls return that same object.
 */
package net.rim.protocol.iplayer.packet.protocolconnection;

import net.rim.shared.management.ManagedObjectManager;
import net.rim.shared.management.ManagerHolder;

public class ManagementAccessor extends ManagerHolder
{
  // Creates the manager on first access.
  public ManagedObjectManager getManager()
  {
    if (this.manager == null) {
      this.manager = new ManagementImpl();
    }
    return this.manager;
  }
}

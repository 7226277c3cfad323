package net.rim.ippp.platform.core.protocol.push.mds.servicebook;

import net.rim.ippp.services.ManagedService;

/**
 * Managed service that pushes service book records.
 *
 */
public interface ServiceBook2 extends ManagedService
{
  /**
   * Returned by PushService.getName as the service's name.
   */
  String SERVICE_NAME = "SERVICE_BOOK";
}

/*
 * Enables or disables IP-layer logging from IPPP.logging whenever the configuration changes;
 * logging is off when the property is absent.
 */
package net.rim.shared.service.admin;

import net.rim.protocol.iplayer.IPLayerRegistry;

class IpppLoggingListener
        implements ConfigurationListener
{
  final AdminService2 owner;


  IpppLoggingListener( AdminService2 owner )
  {
    this.owner = owner;
  }

  @Override
  public void onConfigurationChanged( MDSConfiguration config1 )
  {
    IPLayerRegistry.setLoggingEnabled( config1.getBooleanProperty( "IPPP.logging", false ) );
  }

}

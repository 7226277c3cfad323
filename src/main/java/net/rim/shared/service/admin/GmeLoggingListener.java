/*
 * Enables or disables GME message-action debugging from GME.logging whenever the configuration
 * changes; debugging is off when the property is absent.
 */
package net.rim.shared.service.admin;

import net.rim.protocol.gme.implementation.MessageActions;

class GmeLoggingListener
        implements ConfigurationListener
{
  final AdminService2 owner;


  GmeLoggingListener( AdminService2 owner )
  {
    this.owner = owner;
  }

  @Override
  public void onConfigurationChanged( MDSConfiguration mdsConfig )
  {
    MessageActions.setDebugEnabled( mdsConfig.getBooleanProperty( "GME.logging", false ) );
  }

}

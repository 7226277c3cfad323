/*
 * On each configuration change, copies the SRP.logging flag into SRPSession's process-wide
 * setting.
 */
package net.rim.shared.service.admin;

import net.rim.protocol.srp.SRPSession;

/**
 * SRP.logging drives SRPSession.setFeatureEnabled; an unset key means disabled.
 */
class SrpLoggingListener
        implements ConfigurationListener
{
  final AdminService2 owner;


  SrpLoggingListener( AdminService2 owner )
  {
    this.owner = owner;
  }

  @Override
  public void onConfigurationChanged( MDSConfiguration mdsConfig )
  {
    // Each reload reapplies the flag, so removing the key switches the feature back off.
    SRPSession.setFeatureEnabled( mdsConfig.getBooleanProperty( "SRP.logging", false ) );
  }

}

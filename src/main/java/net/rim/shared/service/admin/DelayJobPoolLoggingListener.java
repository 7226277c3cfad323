/*
 * Sets verbose output on the default delayed job pool from DelayJobPoolMgr.logging on each
 * configuration change; verbose is off when the property is unset.
 */
package net.rim.shared.service.admin;

import net.rim.utility.jobpool.DelayedJobPool;

class DelayJobPoolLoggingListener
        implements ConfigurationListener
{
  final AdminService2 owner;


  DelayJobPoolLoggingListener( AdminService2 owner )
  {
    this.owner = owner;
  }

  @Override
  public void onConfigurationChanged( MDSConfiguration mdsConfig )
  {
    DelayedJobPool.getDefault2().setVerbose( mdsConfig.getBooleanProperty( "DelayJobPoolMgr.logging", false ) );
  }

}

/*
 * Sets verbose output on the default job pool from DefaultJobPoolMgr.logging each time the
 * configuration changes; verbose is off when the property is absent.
 */
package net.rim.shared.service.admin;

import net.rim.utility.jobpool.JobPool;

class DefaultJobPoolLoggingListener
        implements ConfigurationListener
{
  final AdminService2 owner;


  DefaultJobPoolLoggingListener( AdminService2 owner )
  {
    this.owner = owner;
  }

  @Override
  public void onConfigurationChanged( MDSConfiguration mdsConfig )
  {
    JobPool.getDefault().setVerbose( mdsConfig.getBooleanProperty( "DefaultJobPoolMgr.logging", false ) );
  }

}

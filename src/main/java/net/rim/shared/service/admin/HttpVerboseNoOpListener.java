/*
 * Fills the verbose HTTP logging slot in the listener map but ignores every configuration change
 * it receives.
 */
package net.rim.shared.service.admin;

class HttpVerboseNoOpListener
        implements ConfigurationListener
{
  final AdminService2 owner;


  HttpVerboseNoOpListener( AdminService2 owner )
  {
    this.owner = owner;
  }

  @Override
  public void onConfigurationChanged( MDSConfiguration mdsConfig )
  {
    
  }

}

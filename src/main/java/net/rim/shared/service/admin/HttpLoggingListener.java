/*
 * Turns HTTP handler logging on or off from application.handler.http.logging on each configuration
 * change; logging is off when the property is unset.
 */
package net.rim.shared.service.admin;

import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;

class HttpLoggingListener
        implements ConfigurationListener
{
  final AdminService2 owner;


  HttpLoggingListener( AdminService2 owner )
  {
    this.owner = owner;
  }

  @Override
  public void onConfigurationChanged( MDSConfiguration mdsConfig )
  {
    HttpLog.setLogging( mdsConfig.getBooleanProperty( "application.handler.http.logging", false ) );
  }

}

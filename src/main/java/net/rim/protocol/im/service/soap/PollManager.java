/*
 * Connects the sync layer to a security session. send packs the device address, options, billing
 * and result handler into a LoginListener2 and passes it to SecurityClient.openSession with the
 * session id and priority. The policy document comes from the same client, and close shuts the
 * binding before the client.
 */
package net.rim.protocol.im.service.soap;

import java.io.IOException;

import net.rim.protocol.im.service.binding.BindingBase;
import net.rim.protocol.im.service.sync.BaseHandler;
import net.rim.protocol.im.service.sync.SyncConnector;
import net.rim.protocol.im.service.security.PolicyDocument;
import net.rim.protocol.im.service.security.SecurityClient;
import net.rim.protocol.im.service.security.SecurityConfig;

public class PollManager implements SyncConnector
{
  final BindingBase     binding;
  private final SecurityClient securityClient;
  final ApplicationInfo application;

  public PollManager(BindingBase binding_, SecurityConfig securityConfig_, ApplicationInfo application_)
  {
    binding = binding_;
    application = application_;
    // The SecurityClient is built here from the config and owned by this manager, which closes it
    // in close.
    securityClient = new SecurityClient(securityConfig_);
  }

  @Override
  public void send(String deviceAddress_, DeviceOptions2 deviceOptions_, BillingInfo billingInfo_, String sessionId_,
                   String priority_, BaseHandler handler_)
  {
    LoginListener2 listener_ = new LoginListener2(this, deviceAddress_, deviceOptions_, billingInfo_, handler_);
    securityClient.openSession(sessionId_, priority_, listener_);
  }

  @Override
  public PolicyDocument getTransport() throws IOException
  {
    return securityClient.getPolicy();
  }

  @Override
  public void close()
  {
    binding.close();
    securityClient.close();
  }
}

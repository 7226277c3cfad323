/*
 * Builds a transport Client whose connections come from a ConnectionFactory wrapping a
 * BasicAuthFilterFactory. The one-argument constructor passes null options, so the auth settings
 * and transport config handed on are both null.
 */
package net.rim.http;

import net.rim.auth.BasicAuthFilterFactory;
import net.rim.transport.Client;

public class DefaultConnector extends Client
{
   public DefaultConnector(ServerContext transport)
   {
      this(transport, null);
   }

   public DefaultConnector(ServerContext transport, ConnectionOptions options)
   {
      super(new ConnectionFactory(new BasicAuthFilterFactory(
               transport,
               options == null ? null : options.getSettings()), options),
            options == null ? null : options.getTransport());
   }
}

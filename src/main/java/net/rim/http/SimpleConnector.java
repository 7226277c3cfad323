/*
 * Builds a transport Client whose connections are set up by a RequestFactory around a
 * BasicAuthFilterFactory. Null options pass null auth settings and a null transport config to it.
 */
package net.rim.http;

import net.rim.auth.BasicAuthFilterFactory;
import net.rim.transport.Client;

public class SimpleConnector extends Client
{
   public SimpleConnector(ServerContext transport)
   {
      this(transport, null);
   }

   public SimpleConnector(ServerContext transport, ConnectionOptions options)
   {
      super(new RequestFactory(new BasicAuthFilterFactory(
               transport, options == null ? null : options.getSettings()), options),
            options == null ? null : options.getTransport());

   }
}

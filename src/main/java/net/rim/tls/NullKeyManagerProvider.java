/*
 * Default key manager provider that always returns null, so SSLContext.init receives no key
 * managers.
 */
package net.rim.tls;

import javax.net.ssl.KeyManager;

class NullKeyManagerProvider implements KeyManagerProvider
{
   @Override
   public KeyManager createKeyManager(String host, int port)
   {
      return null;
   }
}

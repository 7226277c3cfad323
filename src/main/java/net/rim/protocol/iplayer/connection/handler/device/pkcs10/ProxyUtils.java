/*
 * Helpers for outbound requests: one picks an authenticated HTTP proxy from the service's proxy
 * resolver, and one splits an account string into two parts.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.web.httpproxy.AuthenticatedProxy;
import net.rim.web.httpproxy.ProxyResolverHolder;

public class ProxyUtils {
   // Returns the first active HTTP proxy for the URL, or the last HTTP proxy found.
   public static AuthenticatedProxy findAuthenticatedProxy(String url) throws MalformedURLException {
      // Proxies are looked up for the service named by the MDSName property; an unparsable url
      // throws MalformedURLException.
      List proxies = new ArrayList(ProxyResolverHolder.getInstance().getResolver().findProxies(RimPublicProperties.getInstance().getProperty("MDSName"), new URL(url)));
      AuthenticatedProxy found = null;
      Iterator iterator = proxies.iterator();

      while(iterator.hasNext()) {
         Proxy proxy = (Proxy)iterator.next();
         // Non-HTTP proxies, and HTTP ones that are not AuthenticatedProxy, are skipped; each
         // match replaces found, so an inactive one is returned only when no active match follows.
         if (proxy.type() == Proxy.Type.HTTP && proxy instanceof AuthenticatedProxy) {
            found = (AuthenticatedProxy)proxy;
            if (found.isActive()) {
               return found;
            }
         }
      }

      return found;
   }

   // Splits at the first '@', or else at the first '\', into the parts before and after it.
   public static String[] splitUserAndDomain(String account) {
      if (account == null) {
         return null;
      } else {
         String second = null;
         String first = null;
         int separatorIndex = account.indexOf(64);
         if (separatorIndex == -1) {
            separatorIndex = account.indexOf(92);
         }

         if (separatorIndex != -1) {
            first = account.substring(0, separatorIndex);
            second = account.substring(separatorIndex + 1);
         }

         // Both parts exist only when a separator was found, and either may be empty: "user@"
         // gives {"user", ""}, while input with no separator gives null.
         if (second != null && first != null) {
            String[] parts = new String[]{first, second};
            return parts;
         } else {
            return null;
         }
      }
   }
}

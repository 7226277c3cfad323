/*
 * Bundles what a pool needs to acquire a connection: the URL dialled, a host:port key string,
 * whether a pooled connection may be reused, and whether a new one is forced.
 */
package net.rim.http;

import java.net.URL;

public class ConnectionKey
{
   // ---------- instance variables ----------
   public URL     url;
   public String  key;
   public boolean reuse;
   public boolean forceNew;
   
   // ---------- constructors ----------
   public ConnectionKey(URL url, String key, boolean reuse, boolean forceNew)
   {
      this.url = url;
      this.key = key;
      this.reuse = reuse;
      this.forceNew = forceNew;
   }
}

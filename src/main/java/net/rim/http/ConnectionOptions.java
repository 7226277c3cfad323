/*
 * Transport settings extended with an AuthFilter. The connectors read getSettings and the
 * inherited getTransport, and pass null for both when the options are null.
 */
package net.rim.http;

import net.rim.transport.http.auth.AuthFilter;

public class ConnectionOptions extends TransportConfig
{
   // ---------- instance variables ----------
   private AuthFilter settings;

   // ---------- setting accessors ----------
   public AuthFilter getSettings()
   {
      return settings;
   }

   public void setSettings(AuthFilter settings)
   {
      this.settings = settings;
   }
}

/*
 * Keeps Logger2.verbose in step with configuration by rereading the BBIM.logging.verbose flag,
 * with false as the fallback, on every change.
 */
package net.rim.protocol.im.logging;

import net.rim.shared.service.admin.ConfigurationListener;
import net.rim.shared.service.admin.MDSConfiguration;

final class VerboseConfigListener implements ConfigurationListener  {

   @Override
   public void onConfigurationChanged(MDSConfiguration settings) {
      Logger2.verbose = settings.getBooleanProperty("BBIM.logging.verbose",false);
   }
}

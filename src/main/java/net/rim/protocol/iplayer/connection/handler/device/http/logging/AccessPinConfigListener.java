/*
 * Updates only the PIN-logging flag of the Log4j access logger when its configuration key changes,
 * leaving the log service untouched.
 */
package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.ConfigurationListener;

class AccessPinConfigListener implements ConfigurationListener {

    final Log4jAccessLogger handler;

    AccessPinConfigListener(Log4jAccessLogger handler) {
        this.handler = handler;
    }

    @Override
    public void onConfigurationChanged(MDSConfiguration mdsconfiguration) {
        // Defaults to false when unset; only records built after this point see the new value.
        handler.pinLoggingEnabled = RimPublicProperties.getInstance().getBooleanProperty("Logging.access.pin", false);
    }
}

/*
 * Re-runs the Log4j access logger's full initialization whenever a subscribed configuration key
 * changes.
 */
package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.ConfigurationListener;

class AccessLogConfigListener implements ConfigurationListener {

    final Log4jAccessLogger handler;

    AccessLogConfigListener(Log4jAccessLogger handler) {
        this.handler = handler;
    }

    @Override
    public void onConfigurationChanged(MDSConfiguration mdsconfiguration) {
        // Rereads both flags and, if logging stays on, configures a fresh log service.
        handler.init();
    }
}

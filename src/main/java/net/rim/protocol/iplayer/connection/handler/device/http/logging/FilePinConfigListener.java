/*
 * Refreshes only the PIN-logging flag of the flat-file access logger on configuration change,
 * without restarting its timer.
 */
package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.ConfigurationListener;

class FilePinConfigListener implements ConfigurationListener {

    final FileAccessLogger owner;

    FilePinConfigListener(FileAccessLogger owner) {
        this.owner = owner;
    }

    @Override
    public void onConfigurationChanged(MDSConfiguration mdsconfiguration) {
        // Applies from the next formatted line; lines already queued keep their current form.
        owner.pinLoggingEnabled = RimPublicProperties.getInstance().getBooleanProperty("Logging.access.pin", false);
    }
}

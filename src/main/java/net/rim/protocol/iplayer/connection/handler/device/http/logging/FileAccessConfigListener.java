/*
 * Re-runs the flat-file access logger's initialization on a configuration change, which also
 * replaces its flush timer when file logging is on.
 */
package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.ConfigurationListener;

class FileAccessConfigListener implements ConfigurationListener {

    final FileAccessLogger owner;

    FileAccessConfigListener(FileAccessLogger owner) {
        this.owner = owner;
    }

    @Override
    public void onConfigurationChanged(MDSConfiguration mdsconfiguration) {
        owner.init();
    }
}

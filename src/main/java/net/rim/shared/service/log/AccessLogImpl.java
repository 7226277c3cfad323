/*
 * Decides once, at construction, whether access events are logged, then forwards each event at
 * info level to a PIN log service backend. When disabled, both logging methods return without
 * touching the backend.
 */
package net.rim.shared.service.log;

import java.io.File;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.core.ObjectPoolException;

public class AccessLogImpl implements AccessLogger {

    private final boolean enabled;

    private LogService backend;

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void logRecord(AccessEvent event) {
        if (!enabled) {
            return;
        }
        backend.logObject(LogService.LEVEL_INFO, event);
    }

    @Override
    public void logAccess(String identifier, String module, String message) {
        if (!enabled) {
            return;
        }
        AccessEvent event = new AccessEvent(module, message);
        event.setUserId(identifier);
        backend.logObject(LogService.LEVEL_INFO, event);
    }

    /**
     * Access logging stays off unless three things hold: the access key is true (default false),
     * the backend initializes, and the configured file location (default "logs") is an existing
     * directory.
     */
    AccessLogImpl() {
        RimPublicProperties properties = RimPublicProperties.getInstance();

        final boolean newEnabled = properties.getBooleanProperty(LoggingConfigKeys.accessKey, false);

        backend = new PinLogService();

        try {
			backend.initialize(properties);
        } catch (ObjectPoolException ex) {
            enabled = false;
            return;
        }

        // This local variable shadows the final field. Each path assigns the field exactly once:
        // in the catch above, or at the end.
        boolean enabled = true;

        if (newEnabled) {
            final String logDirectory = properties.getProperty(LoggingConfigKeys.fileLocationKey, "logs", true);
            enabled = logDirectory != null && new File(logDirectory).isDirectory();
        } else {
            enabled = false;
        }

        this.enabled = enabled;
    }
}

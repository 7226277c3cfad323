package net.rim.server.service.push.model;

import net.rim.shared.service.admin.ConfigurationListener;
import net.rim.shared.service.admin.MDSConfiguration;

/**
 * Listens for changes to the instance <code>PushService</code> configuration
 */
class ConfigListener implements ConfigurationListener
{
    /**
     * Applies configuration changes to the push service.
     */
    final DataPushService service;

    /**
     * Constructs a <code>ConfigListener</code> for the specified
     * <code>DataPushService</code>
     */
    ConfigListener(DataPushService service)
    {
        this.service = service;
    }

    /**
     * Looks up service configuration information.
     *
     * @param config the new configuration object
     */
    @Override
    public void onConfigurationChanged(final MDSConfiguration config)
    {
        // The field is static, so the new delay applies to every DataPushService. A missing
        // property means 0 ms.
        DataPushService.retryDelayMs = config.getLongProperty(
                "datapush.throttle.delay.ms",
                0L);
    }
}

/*
 * Gives boot code a prefixed view of the server properties through PrefixedProperties.
 */
package net.rim.shared.service.monitor.bisb;

import java.util.Properties;

import net.rim.shared.service.monitor.report.hub.PrefixedProperties;

/**
 * The health framework's boot settings: the server's properties read under the "bhs." prefix.
 */
class BootConfig extends PrefixedProperties
{
    BootConfig( Properties properties )
    {
        super( properties );
    }
}

/*
 * Options whose constructor changes only one default from OptionsBase: enabled starts true.
 */
package net.rim.ippp.platform.server.gateway.engine.runtime.service.security.certificate;

import net.rim.ippp.auth.OptionsBase;

public class SettingsDefaults extends OptionsBase {
    public SettingsDefaults() {
	enabled = true;
    }
}

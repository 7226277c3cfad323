package net.rim.protocol.auth.ticket.impl;

import net.rim.shared.service.admin.ConfigurationListener;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.protocol.auth.ticket.TokenException;

/**
 * The {@link ConfigRefreshListener} implementation reloads the keys used by a
 * {@link TokenIssuerImpl} whenever the {@link MDSConfiguration} changes.
 */
class ConfigRefreshListener implements ConfigurationListener {

    /** The token issuer whose keys are refreshed. */
    final TokenIssuerImpl owner;

    /**
     * Constructs a new listener for the specified token issuer.
     * 
     * @param owner
     *            The enclosing ticket service.
     */
    ConfigRefreshListener(TokenIssuerImpl owner) {
        // The listener writes the owner's keys field directly.
        this.owner = owner;
    }

    /**
     * The call-back that is notified when the configuration changes. The
     * callback reloads the keys and logs the outcome.
     * 
     * @param config
     *            The new configuration.
     */
    @Override
    public void onConfigChanged(MDSConfiguration config) {
        try {
            // Keys are replaced only when loading succeeds; on failure the previous keys stay in
            // use and the failure is logged.
            owner.keys = owner.loadKeys(config);
            owner.logRefresh();
        } catch (TokenException e) {
            owner.logFailure(e);
        }
    }
}

/*
 * Receives the whole MDSConfiguration whenever the Admin service reports a change to this MDS's
 * configuration.
 */
package net.rim.shared.service.admin;

/**
 * Told by the Admin service when the configuration of this MDS changes.
 */
public interface ConfigurationListener
{
    void onConfigurationChanged( MDSConfiguration configuration );
}

/*
 * Adapts a plain Properties object to PropertyReader by answering every key lookup from it. Typed
 * lookups such as getLongProperty therefore read that Properties; WindowedOutputConnection builds
 * one of these to read its timeouts. The owner and flowControl fields are only stored.
 */
package net.rim.protocol.iplayer.connection.handler;

import java.util.Properties;

import net.rim.shared.service.admin.PropertyReader;

/**
 * An utility class enabling property lookup.
 */
class ConnectionProperties extends PropertyReader {
    final HandlerSession owner;
    final Properties properties;
    final WindowedOutputConnection flowControl;

    ConnectionProperties(WindowedOutputConnection flowControl, HandlerSession owner, Properties properties) {
        this.flowControl = flowControl;
        this.owner = owner;
        this.properties = properties;
    }

    @Override
    protected String getProperty(String key) {
        return this.properties.getProperty(key);
    }
}

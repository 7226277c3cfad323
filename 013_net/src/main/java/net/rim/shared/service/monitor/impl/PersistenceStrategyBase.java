/*
 * Holds configuration properties and an initialization flag for persistence strategies.
 */
package net.rim.shared.service.monitor.impl;

import java.util.Properties;

public abstract class PersistenceStrategyBase {

    protected Properties properties = null;
    protected boolean initialized = false;
}

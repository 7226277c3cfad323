/*
 * Base for persistence strategies, giving them shared properties and an initialized flag.
 */
package net.rim.shared.service.monitor.impl;

import java.util.Properties;

public abstract class PersistenceStrategyBase {
   protected Properties properties = null;
   protected boolean initialized = false;
}

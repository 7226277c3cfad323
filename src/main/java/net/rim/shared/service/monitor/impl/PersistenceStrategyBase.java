package net.rim.shared.service.monitor.impl;

import java.util.Properties;

/**
 * Abstract class for a persistence strategy.
 * 
 */
public abstract class PersistenceStrategyBase {
  /* Properties */
  protected Properties properties = null;

  /** Strategy Availability Indicator */
  protected boolean isAvailable = false;
}

package net.rim.ippp.udp.log;

import net.rim.ippp.bridge.log.LogKeys;

/**
 * Adds one shared static name to the inherited bridge log keys.
 */
public class LogNames extends LogKeys
{
  static public String name;
}

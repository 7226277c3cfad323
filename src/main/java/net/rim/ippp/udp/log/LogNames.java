/*
 * Adds one static string field, name, to the bridge logging keys.
 */
package net.rim.ippp.udp.log;

import net.rim.ippp.proxy.core.bridge.logging.LogKeys;

public class LogNames extends LogKeys
{
  static public String name;
}

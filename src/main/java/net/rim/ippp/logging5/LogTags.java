/*
 * Adds a static label that LogUtil writes as the layer value on every logged line.
 */
package net.rim.ippp.logging5;

import net.rim.ippp.proxy.core.bridge.logging.LogKeys;

public class LogTags extends LogKeys {
    public static String label;
}

package net.rim.protocol.fslayer.logging;

import net.rim.service.support.ResourceKeys;

/**
 * This class contains the constants used in <code>FsLayerLog</code>.
 */
public class LogConstants extends ResourceKeys
{
    /**
     * Written under LAYER_KEY on every FsLayerLog line. It is static, so all callers share it.
     */
    public static String logPrefix;
}

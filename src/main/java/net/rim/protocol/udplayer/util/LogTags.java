package net.rim.protocol.udplayer.util;

import net.rim.service.support.ResourceKeys;

/**
 * LogTags holds a logging tag.
 */
public class LogTags extends ResourceKeys
{
    /**
     * Static and public, so a write is seen by every user of this class.
     */
    public static String tag;
}

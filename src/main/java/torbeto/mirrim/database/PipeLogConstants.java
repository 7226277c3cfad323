/*
 * Extends the service log constants with one shared, mutable log prefix.
 */
package torbeto.mirrim.database;

import net.rim.service.logging.ServiceLogConstants;

public class PipeLogConstants extends ServiceLogConstants
{
    public static String logPrefix;
}

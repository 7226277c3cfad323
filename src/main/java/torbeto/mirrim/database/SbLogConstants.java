/*
 * Service log constants with an added subsystem code of SB, held in a mutable static field.
 */
package torbeto.mirrim.database;

import net.rim.service.logging.ServiceLogConstants;

public class SbLogConstants extends ServiceLogConstants {
    public static String subsystemCode = "SB";
}

/*
 * Service log constants plus a static, mutable logCategory, initially null.
 */
package torbeto.mirrim.database;

import net.rim.service.logging.ServiceLogConstants;

public class PushServiceLogConstants extends ServiceLogConstants {
    public static String logCategory;
}

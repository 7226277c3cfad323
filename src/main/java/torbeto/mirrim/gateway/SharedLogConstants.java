/*
 * Holds one mutable static name that every user of the class shares.
 */
package torbeto.mirrim.gateway;

import net.rim.service.logging.ServiceLogConstants;

public class SharedLogConstants extends ServiceLogConstants {
public static String sharedName;
}

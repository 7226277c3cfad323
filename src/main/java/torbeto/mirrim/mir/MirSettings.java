/*
 * Adds one mutable static string setting, null until assigned, to inherited names.
 */
package torbeto.mirrim.mir;

import torbeto.mirrim.protocol.EventFieldNames;

public class MirSettings extends EventFieldNames {
    public static String configValue = null;    
}

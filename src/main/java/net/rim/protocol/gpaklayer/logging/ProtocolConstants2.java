/*
 * Holds log labels translated once when the class loads, plus a settable name tagging every logged
 * line.
 */
package net.rim.protocol.gpaklayer.logging;

import net.rim.service.support.ResourceKeys;

public class ProtocolConstants2 extends ResourceKeys {
   public static final String typeLabel = ProtocolLogger.getResource("TYPE");
   public static final String errorLabel = ProtocolLogger.getResource("ERROR");
   public static String logSource;
}

/*
 * Holds the SRP protocol version byte and the numeric packet type codes; the GME listener compares
 * header codes against TYPE_DATA.
 */
package net.rim.ippp.srp;

public class SrpConstants {

  public final static byte PROTOCOL_VERSION = 1;

  // Srp packet types
  public static final int TYPE_1 = 1;
  public static final int TYPE_2 = 2;
  public static final int TYPE_32 = 0x20;
  public static final int TYPE_33 = 0x21;
  public static final int TYPE_34 = 0x22;
  public static final int TYPE_35= 0x23;
  public static final int TYPE_DATA = 0x24;
}

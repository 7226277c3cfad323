/*
 * Holds the key-negotiation settings as static state that every caller shares. The static block
 * reads them once, when the class is first used: the device-key-change flag, the "bbime" feature
 * flag, the upgrade URL and the two upgrade version sets. The class also keeps the Diffie-Hellman
 * prime and subgroup order (big-endian byte arrays turned into positive BigIntegers), byte
 * constants for message types, and a Service reference and ready flag that other code sets and
 * reads. readVarInt and writeVarInt encode and decode ints as 7-bit groups, and each can read what
 * the other writes.
 */
package net.rim.ippp.keynego;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Vector;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.service.Service;

/**
 * Has only static members and keeps no per-instance state, so every caller sees the same
 * configuration.
 */
public class KeyNegoConfig {
	
	/**
	 * Set only in the static block and has no setter, so it stays fixed after the class loads.
	 */
	private static boolean allowDeviceKeyChange;
	
	/**
	 * Java runs static initializers in textual order, so this true is replaced at once by the
	 * Features.hasFeature result in the static block.
	 */
	private static boolean bbimeFeature = true;
	
	 /**
     * Entries of the comma-separated KeyNego.Upgrade.Recommend property
     */
    public static HashSet<String> recommendedVersions = new HashSet<String>();
    
    /**
     * Entries of the comma-separated KeyNego.Upgrade.Require property
     */
    public static HashSet<String> requiredVersions = new HashSet<String>();
	
    private static Service service;
    
    private static Vector pending = new Vector();
    /**
     * Stays false until setReady is called.
     */
    private static boolean ready = false;
    /**
     * Global message types
     */
	public static final byte MSG_TYPE_17 = (byte) 0x11;
	/**
	 * Each constant name gives the decimal value of its hex byte, for example 0x11 is 17 and 0x30
	 * is 48.
	 */
	public static final byte MSG_TYPE_18 = (byte) 0x12;
	public static final byte MSG_TYPE_19 = (byte) 0x13;
	public static final byte MSG_TYPE_20 = (byte) 0x14;
	public static final byte MSG_TYPE_21 = (byte) 0x15;
	public static final byte MSG_TYPE_22 = (byte) 0x16;
	public static final byte MSG_TYPE_33 = (byte) 0x21;
	public static final byte MSG_TYPE_34 = (byte) 0x22;
	public static final byte MSG_TYPE_35 = (byte) 0x23;
	public static final byte MSG_TYPE_36 = (byte) 0x24;
	public static final byte MSG_TYPE_37 = (byte) 0x25;
	public static final byte MSG_TYPE_48 = (byte) 0x30;
	public static final byte MSG_TYPE_49 = (byte) 0x31;
	
	/**
	 * Diffie-Hellman prime 'p', big-endian
	 */
	public static final byte[] DH_PRIME_BYTES = new byte[] { 0x00, (byte) 0xd6,
	    0x33, (byte) 0xe7, (byte) 0xf4, 0x73, (byte) 0x84, (byte) 0xa6, 0x19,
	    0x69, (byte) 0xc7, (byte) 0x8c, 0x53, (byte) 0xf6, 0x5d,
	    (byte) 0xa4, (byte) 0xd2, 0x3d, (byte) 0x8d, (byte) 0x8a,
	    0x20, 0x11, 0x1b, 0x6e, 0x32, 0x5f, (byte) 0x90, 0x7c,
	    (byte) 0xda, 0x27, (byte) 0x97, 0x23, 0x39, 0x77, 0x6b, 0x09,
	    0x39, (byte) 0xaf, (byte) 0xe0, (byte) 0xbf, 0x64, 0x05, (byte) 0x8b,
	    (byte) 0xc1, 0x10, 0x71, (byte) 0x95, (byte) 0xd8, (byte) 0xe8, (byte) 0xe1, 0x56, 0x46,
	    (byte) 0x8f, 0x49, (byte) 0x8a, (byte) 0xf2, (byte) 0x9f, (byte) 0x9f, 0x24, 0x51,
	    (byte) 0xe8, 0x0d, (byte) 0x95, (byte) 0xac, 0x60, (byte) 0xff, (byte) 0x81, (byte) 0x98, (byte) 0xa5,
	    (byte) 0x87, (byte) 0xfb, 0x2f, (byte) 0xa1, (byte) 0xe2, 0x28, 0x0d, 0x7a, 0x79,
	    0x1a, 0x4a, 0x34, 0x55, 0x34, (byte) 0x8a, 0x7f, 0x7e, 0x30, (byte) 0x86,
	    0x23, 0x0e, 0x15, 0x24, (byte) 0xe1, (byte) 0xdd, 0x1c, (byte) 0xb0, (byte) 0xd9, 0x16,
	    (byte) 0xd2, (byte) 0xda, 0x18, (byte) 0xd1, (byte) 0xd6, 0x64, 0x64, (byte) 0x83,
	    0x52, (byte) 0xe0, 0x3b, 0x65, (byte) 0xb5, (byte) 0x89, 0x79, (byte) 0x9d,
	    (byte) 0xda, 0x5b, 0x35, 0x2c, (byte) 0xc1, (byte) 0x8b, (byte) 0x8a, 0x75,
	    0x77, 0x28, (byte) 0x82, (byte) 0xf6, (byte) 0x89, (byte) 0xee, (byte) 0xa4, 0x60,
	    0x5a, (byte) 0xfe, 0x43,  (byte) 0xd0,  0x7b,  (byte) 0xbd, (byte) 0xe4,
	    0x3a,  0x3b,  0x19,  (byte) 0xe9,  (byte) 0xcc,  0x5e,  (byte) 0xc2,
	    0x53,  (byte) 0xad,  0x11, 0x4a,  0x0b, (byte) 0x84,  0x4c,
	    (byte) 0xf3, 0x1a,  (byte) 0xda, 0x7d,  0x5a, 0x78,  0x58,
	    0x60,  (byte) 0xb7,  (byte) 0xf7,  (byte) 0x9b,  (byte) 0xdd,  (byte) 0x9c,  0x35,
	    (byte) 0x9a,  0x15,  (byte) 0xa3,  (byte) 0xa6,  0x18,  (byte) 0x9d,  (byte) 0xa7,
	    0x3d,  (byte) 0xce,  0x66, (byte) 0xd5,  0x44,  0x0c,  0x5e,
	    0x44, 0x2b,  (byte) 0x8f,  (byte) 0xb8,  (byte) 0xea, 0x44, (byte) 0xec,
	    (byte) 0xe4,  (byte) 0xde,  (byte) 0xcd,  0x1e,  0x0d,  (byte) 0xcd,  0x7a,
	    (byte) 0xd9,  0x24, (byte) 0xe3,  (byte) 0xfc,  (byte) 0xac,  0x67,  0x61, (byte) 0x8e,
	    0x11,  0x19,  (byte) 0xae,  0x38, (byte) 0xd1,  0x50,  0x05,
	    0x59,  0x5f,  (byte) 0xcb,  (byte) 0xa0,  (byte) 0xaa,  0x07,  0x58,
	    (byte) 0xf8, (byte) 0x75, (byte) 0xec, 0x0b,  0x27,  0x4b,  0x7d,
	    (byte) 0x9d,  0x21,  (byte) 0xa3,  0x0e,  0x3e, (byte) 0xef, (byte) 0xff, 0x15, (byte) 0xcc,
	    (byte) 0xa1,  0x4f,  0x7b,  (byte) 0x8d,  0x45,  0x45,  0x65,
	    0x5e,  0x47,  (byte) 0xf4,  (byte) 0xa6,  (byte) 0x86, (byte) 0xf9,  0x19,
	    0x26,  0x74,  0x5e,  (byte) 0x83,  (byte) 0x8c,  0x30,  (byte) 0xdb,
	    0x30,  (byte) 0x81,  0x60, (byte) 0xe3,  (byte) 0xd7 };

	/**
	 * Diffie-Hellman subgroup order 'q', big-endian
	 */
	public static final byte[] DH_SUBGROUP_ORDER_BYTES = new byte[] { 0x29,
	    (byte) 0xa8, 0x28, (byte)0xc3,  0x58,  0x20, 0x73,  0x38, (byte) 0x86,
	    (byte) 0xb3,  (byte) 0xae, (byte) 0xf3,  (byte) 0xb2,  0x6c, (byte) 0x98,
	    (byte) 0x91, 0x10,  (byte) 0xdf,  (byte) 0xaa,  (byte) 0xcf, 0x1f,  (byte) 0x85,
	    0x3b, (byte) 0xd4,  0x21, 0x1f,  (byte) 0xfa,  0x6e,  0x43,
	    (byte) 0x86,  (byte) 0x82, 0x5c,  (byte) 0x8b,  0x38,  0x1a, (byte) 0x83,
	    0x7a,  0x33,  0x08,  0x23,  (byte) 0x83,  0x5e,  (byte) 0xc8,
	    0x49,  0x6b,  (byte) 0xaf,  0x5f,  0x59,  (byte) 0xf6,  (byte) 0xc5,
	    (byte) 0x9b, 0x2f,  (byte) 0x8f,  0x27,  0x6a,  (byte) 0x9e,  (byte) 0xe4,
	    0x46,  0x6b,  0x01,  (byte) 0x80,  0x7a,  0x7c,  (byte) 0xd6,  0x1e,
	    0x30,  (byte) 0xc5,  0x77,  0x33,  0x5d,  0x06,  (byte) 0xe9,  (byte) 0xea,
	    0x39,  (byte) 0xde,  (byte) 0xdc,  (byte) 0x89,  0x33,  0x42,  0x79,
	    0x7e,  0x4f,  0x74,  (byte) 0xed,  (byte) 0xde,  (byte) 0x80, (byte) 0xdf,
	    (byte) 0x84, (byte) 0xbd, 0x43,  (byte) 0xeb,  0x45,  0x2b, 0x05,  0x6a,(byte)  0xed,
	    (byte) 0x80,  (byte) 0xee,  (byte) 0x91,  0x37,  (byte) 0xc2,  (byte) 0xe0,
	    (byte) 0x91,  (byte) 0xfb, 0x16,  0x25,  (byte) 0x94, (byte) 0xe9,
	    0x2f,  (byte) 0xa1,  0x06,  0x0b,  0x4c,  (byte) 0x8a,  0x16,
	    0x0a,  0x2e,  (byte) 0xae,  (byte) 0xa5,  0x4f,  0x42,  (byte) 0xf3,  (byte) 0x95,
	    (byte) 0xc8,  0x57,  0x6b,  (byte) 0x8b,  (byte) 0xb3,  (byte) 0xdb,  0x22,
	    (byte) 0xbf,  (byte) 0xf1,  0x70,  (byte) 0xcd,  0x59, (byte) 0xc7, 0x1e,
	    0x4b,  (byte) 0xfe,  0x39,  (byte) 0xb4,  (byte) 0x89,  0x10, (byte) 0xc6,
	    0x4e, (byte) 0xdb,  0x7e,  0x55, 0x3d,  0x19,  0x3e,  0x1f, 0x6e,  0x16,
	    0x44,  0x0f,  0x05,  (byte) 0xba,  0x67,  (byte) 0xde, (byte) 0xb4,
	    (byte) 0xb8,  0x4c,  (byte) 0xa2,  (byte) 0xc0,  0x2b,  0x32,  0x26,
	    0x43, 0x73,  (byte) 0xcd,  (byte) 0xb7,  0x40,  0x0d,  (byte) 0xb9,
	    (byte) 0xe8,  (byte) 0x82,  0x70,  0x47,  (byte) 0xa5,  0x3d, (byte) 0xb1,
	    (byte) 0xf0, (byte) 0x9f, 0x65,  (byte) 0x8e,  (byte) 0xfe, (byte) 0x8f,
	    0x6b,  (byte) 0x8b,  0x17,  (byte) 0xd3,  0x0c,  (byte) 0x93,  (byte) 0x8a,
	    0x42,  (byte) 0xdd,  (byte) 0xa3,  0x6f, (byte) 0xe7,  0x3f, (byte) 0xd4,
	    (byte) 0xb5,  (byte) 0xb4,  (byte) 0xad,  0x22,  (byte) 0xbe,  0x26,  0x51,
	    0x64,  0x74,  (byte) 0xc1,  (byte) 0xe1,  0x6c,  (byte) 0xee,  (byte) 0x8b,
	    0x4a,  0x77,  0x2e,  (byte) 0xa7,  (byte) 0xa9,  (byte) 0x8c, (byte) 0xed,
	    (byte) 0xac,  0x36,  (byte) 0xa1,  0x42,  0x16,  (byte) 0xf2,  0x54,
	    (byte) 0xa0,  (byte) 0xd8,  0x3e,  0x19,  (byte) 0xa0,  (byte) 0xcc,
	    0x3a,  (byte) 0xcf,  (byte) 0xe2,  0x5b,  (byte) 0x86,  0x48,  (byte) 0x8e,
	    0x28,  0x30,  0x1a,  (byte) 0xf7,  0x6d,  (byte) 0xbc,  (byte) 0xa0,
	    0x7f,  0x48,  0x37,  (byte) 0xf3,  0x3b,  0x64 };

	/**
	 * Diffie-Hellman prime 'p'
	 */
	public static final BigInteger dhPrime = new BigInteger(1, DH_PRIME_BYTES);

	/**
	 * Diffie-Hellman subgroup order 'q'
	 */
	public static final BigInteger dhSubgroupOrder = new BigInteger(1,
	    DH_SUBGROUP_ORDER_BYTES);

	
	/**
	 * The name of the simulator KeyStore
	 */
	public static final String KEYSTORE_NAME = "KeyNego.simulator.keystore";

	/**
	 * Return whether the device key can changed.
	 * 
	 * @return <code>true</code> if device key change is enabled
	 */
	public static boolean getAllowDeviceKeyChange() {
		return allowDeviceKeyChange;
	}
	
	static {
		// Falls back to false when the property is not set.
		allowDeviceKeyChange = RimPublicProperties.getInstance().getBooleanProperty("KeyNego.Keystore.AllowDeviceKeyChange", false);
		 bbimeFeature = Features.hasFeature("bbime");
      
	// This assigns the field declared further down, which Java allows in a static block because
	// the field is written, not read. The second argument is the value used when the property is
	// not set.
	upgradeUrl = RimPublicProperties.getInstance().getProperty("KeyNego.Upgrade.URL", "http://downloads.example/GoogleTalk/");
      // A null value skips the loop and leaves the set empty.
      String recommend = RimPublicProperties.getInstance().getProperty("KeyNego.Upgrade.Recommend");
      if (recommend != null) {
          // String.split does not trim, so "a, b" stores "a" and " b". Inner empty items are kept
          // and trailing ones dropped, so "a,,b," stores "a", "" and "b".
          String[] split = recommend.split(",");
          for (String item : split) {
              // HashSet drops repeated entries, so listing a version twice has no effect.
              recommendedVersions.add(item);
          }
      }

      // Parsed the same way as the recommend list, with the same rules for spaces and empty
      // entries.
      String require = RimPublicProperties.getInstance().getProperty("KeyNego.Upgrade.Require");
      if (require != null) {
          String[] split = require.split(",");
          for (String item : split) {
              requiredVersions.add(item);
          }
      }		
	}

	public static boolean getBbimeFeature() {
		return bbimeFeature;
  }
  
    /**
     * Public and not final, so any class can replace the value the static block read.
     */
    public static String upgradeUrl;
    
  /**
   * Returns null until setService has been called.
   */
  public static Service getService() {
	  return service;
  }
  /**
   * Replaces the shared reference for every caller of getService.
   */
  public static void setService(Service s) {
	  service = s;
  }
  
  public static void setReady(boolean r) {
	  ready = r;
  }

  public static boolean getReady() {
	 return ready;
  }
	  
    /**
     * Read a variable-length integer from an input stream: 7 bits per byte,
     * most significant group first, high bit set on every byte but the last.
     *
     * @param in the input
     * @return the decoded varint
     * @throws IOException if an I/O error occurred
     * @throws NumberFormatException if the varint in the stream does not fit in an int.
     */
    public static int readVarInt(DataInputStream in) throws IOException
    {
        // The result builds up one 7-bit group per byte, shifted left before each new group is
        // ORed in.
        int result = 0;
        // Counts the bytes read so far that had the continuation bit set.
        int i = 0;
        while (true) {
            // At end of stream, readByte throws EOFException, which is an IOException.
            byte b = in.readByte();
            // The mask drops the sign bit of the signed byte, so each group adds 0 to 127.
            result |= b & 0x7f;
            // A clear high bit marks the last byte. For example, 0x81 0x00 gives 1, then 1 << 7 =
            // 128.
            if ((b & 0x80) == 0) {
                break;
            }
            // At most five bytes are allowed. Before the fifth byte, the result holds 28 bits.
            // Bits 25 to 27 (mask 0xE000000) would pass bit 31 when shifted by 7, so they must be
            // zero.
            if (++i > 4 || i == 4 && (result & 0xE000000) != 0) {
                throw new NumberFormatException();
            }
            // Shifting happens only when another byte follows, so the last group stays in the low
            // 7 bits.
            result <<= 7;
        }
        return result;
    }

    /**
     * Encode an integer in ASN.1 style varint into an output stream.
     *
     * @param out the output
     * @param num the number to encode
     * @throws IOException if writing fails
     */
    public static void writeVarInt(OutputStream out, int num) throws IOException
    {
        // The top group starts at bit 28 and holds only the 4 high bits. The other groups are 7
        // bits at shifts 21, 14, 7 and 0.
        int bitsUsed = 28;
        int nbytes = 5;

        // Skips leading all-zero groups. It stops with bitsUsed at 0, so at least one byte is
        // always written. For 0, the output is a single 0x00. For 128, it stops at shift 7.
        while (bitsUsed > 0 && (num >>> bitsUsed & 0x7f) == 0) {
            bitsUsed -= 7;
            nbytes--;
        }

        // Writes each higher group with bit 0x80 set. For 128, this writes 0x81. A negative int
        // keeps its 4-bit top group, so it takes all five bytes.
        while (bitsUsed > 0) {
            out.write((byte)((num >>> bitsUsed & 0x7f) | 0x80));
            bitsUsed -= 7;
        }

        // The low 7 bits go last with the high bit clear, ending the varint that readVarInt reads.
        // For 128, the full output is 0x81 0x00.
        out.write((byte)(num & 0x7f));
    }
    

}

/*
 * Integer and byte constants for the BSM handler. Being static final primitives, they are inlined
 * at compile time into every class that reads them, so changing a value means recompiling those
 * users.
 */
package net.rim.protocol.iplayer.connection.handler.device.bsm;

/**
 * Constants used by the BSM handler.
 */
interface BsmConstants  {
    public static final int VALUE_1 = 1;
    public static final int VALUE_3 = 3;
    
    public static final int VALUE_0 = 0;
    public static final int VALUE_195 = 195;
    
    /**
     * Written in hex: 0x80 is 128 and 0x40 is 64, as the names say.
     */
    public static final int VALUE_128 = 0x80;
    public static final int VALUE_64 = 0x40;
    
    /**
     * The A group and the B group hold identical values, 0x05 through 0x0c, so each A constant
     * equals the B constant of the same name.
     */
    public static final byte BYTE_FIVE_A = (byte) 0x05;
    public static final byte BYTE_SIX_A = (byte) 0x06;
    public static final byte BYTE_SEVEN_A = (byte) 0x07;
    public static final byte BYTE_EIGHT_A = (byte) 0x08;
    public static final byte BYTE_NINE_A = (byte) 0x09;
    public static final byte BYTE_TEN_A = (byte) 0x0a;
    public static final byte BYTE_ELEVEN_A = (byte) 0x0b;
    public static final byte BYTE_TWELVE_A = (byte) 0x0c;
    
    public static final byte BYTE_FIVE_B = (byte) 0x05;
    public static final byte BYTE_SIX_B = (byte) 0x06;
    public static final byte BYTE_SEVEN_B = (byte) 0x07;
    public static final byte BYTE_EIGHT_B = (byte) 0x08;
    public static final byte BYTE_NINE_B = (byte) 0x09;
    public static final byte BYTE_TEN_B = (byte) 0x0a;
    public static final byte BYTE_ELEVEN_B = (byte) 0x0b;
    public static final byte BYTE_TWELVE_B = (byte) 0x0c;
    public static final byte BYTE_THIRTEEN = (byte) 0x0d;
    public static final byte BYTE_FOURTEEN = (byte) 0x0e;
}

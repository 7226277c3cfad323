package net.rim.shared.device;

/**
 * Manages device id numbers. This class manages decimal <=> hex number conversions for device IDs
 * only. It is not a general purpose hex/decimal converter.
 */
public class DeviceId {
  /**
   * (100,000) Minimum valid decimal device id
   */
  public static final int MIN_ID = 100000;
  
  /**
   * (16,777,216) Maximum valid decimal device id
   */
  public static final int MAX_ID = 16777216;
  
  /**
   * Parses a device ID from an ASCII byte array containing its decimal or hexadecimal text.
   */
  public static int fromBytes(byte[] input) {
    // Decoded with the platform default charset; the result is narrowed to int.
    return (int) parse(new String(input));
  }
  
  /**
   * Parses a device ID from a string. The string should contain a device ID in either decimal or
   * hexadecimal format. Values outside the valid decimal range are read as hexadecimal.
   * 
   * @param id A decimal or hexadecimal device ID.
   * @return The device ID corresponding to the input value
   */
  public static long parse(String id) {
    
    boolean isDecimal;
    long value = -1;
    
    try {
      value = Long.parseLong(id);
      // Decimal text counts as decimal only within MIN_ID..MAX_ID; "99999" is below MIN_ID, so it
      // is read as hex 0x99999 = 629145.
      isDecimal = (value >= MIN_ID && value <= MAX_ID);
    } catch (NumberFormatException e) {
      isDecimal = false;
    }
    
    if (!isDecimal)
      // Try to parse as hexadecimal
      value = Long.parseLong(id, 16);
    
    return value;
  }
  
  /**
   * Formats a device ID as either a decimal or hexadecimal value. IDs within the valid decimal
   * range are formatted as decimal, all others as lowercase hexadecimal.
   * 
   * @param id Device ID number to format
   * @return The string representation of the device ID number
   */
  public static String format(long id) {
    boolean isDecimal;
    String value = null;
    try {
      isDecimal = (id >= MIN_ID && id <= MAX_ID);
    } catch (NumberFormatException e) {
      isDecimal = false;
    }
    
    // Mirrors parse: 50000 is out of decimal range, so it formats as "c350", which parses back to
    // 50000.
    if (!isDecimal) {
      value = Long.toHexString(id).toLowerCase();
    } else {
      value = Long.toString(id).toLowerCase();
    }
    return value;
  }
}

/*
 * An address read from properties under a prefix, defaulting to the caller's valid flag, type and
 * plan 1, and an eleven-digit ASCII number. write emits a fixed-size record whose buffer length
 * and trailing padding depend on SMSHelper.isPuzzle, while writePDU emits the compact
 * nibble-packed form.
 */
package net.rim.sdk.sms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

class SMSAddress {
  private boolean addressValidFlag;
  private int typeOfNumber;
  private int numberingPlan;
  private int reserved0; // BYTE reserved0
  private byte[] addressValue;
  private static final byte[] defaultAddress = {
    '1', '5', '5', '5', '0', '1', '0', '0', '1', '2', '3'
  };
    
  SMSAddress(Properties properties, String prefix, boolean valid) {
    addressValidFlag = SMSHelper.getBoolean(properties, prefix, "addressValidFlag", valid);
    typeOfNumber = SMSHelper.getInt(properties, prefix, "typeOfNumber", 1);
    numberingPlan = SMSHelper.getInt(properties, prefix, "numberingPlan", 1);
    addressValue = SMSHelper.getByteArray(properties, prefix, "addressValue", defaultAddress);
  }
  
  void write(OutputStream out) throws IOException {
    int maxAddrLen;
    // The buffer holds 20 or 33 bytes, and unused bytes stay zero; an addressValue longer than
    // this makes the copy or loop below throw an index exception.
    if (SMSHelper.isPuzzle()) maxAddrLen = 19 + 1;
    else maxAddrLen = 32 + 1;
    
    SMSHelper.writeBOOL(out, addressValidFlag);
    out.write(addressValue.length);
    out.write(typeOfNumber);
    out.write(numberingPlan);
    out.write(reserved0);
    byte[] address = new byte[maxAddrLen];
    //convert ascii address to raw values
    if (typeOfNumber == 5 || typeOfNumber == 100) {
      //do not convert if typeOfNumber is 5 or 100
      System.arraycopy(addressValue, 0, address, 0, addressValue.length);
    } else {
      for (int i = 0; i < addressValue.length; i++) {
        // Subtracting 48 turns each ASCII digit into its value, so '7' (55) becomes 7.
        address[i] = (byte)(addressValue[i] - 48);
      }
    }
    out.write(address);
    if (SMSHelper.isPuzzle() == false) {
      out.write(0); // reserved0 
      out.write(0); // reserved1
      out.write(0); // reserved2 
    }
  }
  
  // Writes the number of digits, the type of address and the digits as BCD with swapped nibbles
  void writePDU(OutputStream out) throws IOException {
    // An invalid address is just a zero length byte, with no type byte and no digits.
    if (addressValidFlag == false) {
      out.write(0);
      return;
    }
    
    out.write(addressValue.length); // number of address digits
    // With the default type and plan of 1 this is 0x80 | 0x10 | 0x01 = 0x91; neither value is
    // masked, so typeOfNumber must fit three bits and numberingPlan four.
    int typeOfAddress = 0x80 | (typeOfNumber << 4) | numberingPlan;
    out.write(typeOfAddress);
    for (int i=0; i<addressValue.length; i += 2) {
      int value = addressValue[i] - '0';
      // With an odd digit count the last read runs past the end and throws, and the high nibble
      // becomes 0xF; for example "123" writes 0x21 then 0xF3.
      try { value |= (addressValue[i+1] - '0') << 4; }
      catch(IndexOutOfBoundsException ex) { value |= 0xf0; }
      out.write(value);
    }
  }
  
  void read(InputStream in) throws IOException, ClassNotFoundException { 
  }
}

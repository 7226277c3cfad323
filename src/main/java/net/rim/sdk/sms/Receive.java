/*
 * Dumps one received SMS header record as a listing of size, value and field name, so a sender's
 * byte layout can be checked by eye. The main method threads a single offset through the buffer.
 * Each read helper prints one structure, advances past its fixed width and returns the new offset,
 * which the caller passes to the next helper, so the calls must stay in wire order. Multi-byte
 * flags and periods are shown by their first byte only, and the eight-byte timestamp is assembled
 * little-endian. Whatever follows the header, up to the packet length, is printed as text and as
 * hex.
 */
package net.rim.sdk.sms;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class Receive {
  public static void main(String[] args) {
    // Receives a single UDP datagram on port 21317 and prints each header field as size, tab,
    // value, then exits.
    try {
      DatagramSocket s = new DatagramSocket(21317);
      // The fixed header takes 194 bytes, which leaves room for up to 830 bytes of message data.
      byte[] buf = new byte[1024];
      DatagramPacket p = new DatagramPacket(buf, buf.length);
      // A datagram longer than 1024 bytes is cut off by receive.
      s.receive(p);
      // offset is the only parser state, so a helper that returns the wrong width shifts every
      // field after it.
      int offset = 0;
      offset = readAddress("srcAddress", buf, offset);
      offset = readAddress("destAddress", buf, offset);
      offset = readAddress("scAddress", buf, offset);
      offset = readProtocolId(buf, offset);
      offset = readDataCoding(buf, offset);
      offset = readValidityPeriod(buf, offset);
      
      System.out.println("\n# scTimeStamp QWORD\n");
      long mark = 0;
      // Byte i is shifted left by 8*i, so leading bytes 01 02 followed by zeros give 0x0201 = 513.
      // The 0xff mask keeps a byte of 0x80 or above from sign-extending into the upper bits.
      for (int i = 0; i<8; i++, offset++) {
        mark += ((long)(buf[offset] & 0xff)) << (i*8);
      }
      System.out.println("8\t" + mark);
      
      System.out.println("\n# userDataHeaderPresent BOOL\n");
      // Each BOOL takes four bytes, but only its first byte is printed, as a signed value.
      System.out.println("4\t" + buf[offset]);
      offset += 4;
      
      System.out.println("\n# statusReportRequest BOOL\n");
      System.out.println("4\t" + buf[offset]);
      offset += 4;
      
      System.out.println("\n# fromSIM BOOL\n");
      System.out.println("4\t" + buf[offset]);
      offset += 4;
      
      System.out.println("\n# smsMessageIndication SMS_MESSAGE_INDICATION\n");
      System.out.println("1\t" + buf[offset]);
      offset++;
      
      System.out.println("\n# smsRecordStatus SMS_RECORD_STATUS\n");
      System.out.println("1\t" + buf[offset]);
      offset++;
      
      System.out.println("\n# smsPrivacy SMS_PRIVACY\n");
      System.out.println("1\t" + buf[offset]);
      offset++;
      
      System.out.println("\n# smsPriority SMS_PRIORITY\n");
      System.out.println("1\t" + buf[offset]);
      offset++;
      
      System.out.println("\n# smsLanguage SMS_LANGUAGE\n");
      System.out.println("1\t" + buf[offset]);
      offset++;
      // The reserved byte is skipped, not read, and the printed 0 is a constant.
      System.out.println("1\t" + 0 + "\t# reserved0");
      offset++;
      
      offset = readAddress("smsCallback", buf, offset);
      offset = readDeliveryTime(buf, offset);
      
      System.out.println("\n# replyPath BOOL\n");
      System.out.println("4\t" + buf[offset]);
      offset += 4;
      
      System.out.println("\n# Data\n");
      // With the fixed widths above, the data starts at offset 194, so a 200-byte packet gives 6
      // data bytes. A packet shorter than the header gives a negative length, and new String then
      // throws; the catch below prints that exception.
      int length = p.getLength() - offset;
      System.out.println(length + "\t\"" + new String(buf, offset, length) + "\"");
      // Everything after the header is treated as message data and decoded with the platform
      // charset. Bytes of 0x80 or above print sign-extended, e.g. 0xE8 prints as ffffffe8.
      System.out.print("\t");
      for (int i = 0; i<length; i++) System.out.print(Integer.toHexString(buf[offset + i]) + " ");
      System.out.println("");
    } catch(Exception ex) {
      ex.printStackTrace();
    }        
  }
  
  private static int readAddress(String type, byte[] buf, int offset) {
    System.out.println("\n# " + type + " SMS_ADDRESS\n");
    // Layout: 4-byte flag, then length, type, plan and reserved bytes, then a 20-byte digit field,
    // 28 bytes in all. Reserved is printed as 0, not read.
    System.out.println("4\t" + buf[offset] + "\t# addressValidFlag");
    offset += 4;
    // length is a signed byte, so a negative value prints no digits. Each digit byte prints as its
    // decimal number, so 0x35 shows as 53.
    int length = buf[offset];
    System.out.println("1\t" + length + "\t# length");
    offset += 1;
    System.out.println("1\t" + buf[offset] + "\t# TYPE_OF_NUMBER");
    offset += 1;
    System.out.println("1\t" + buf[offset] + "\t# NUMBERING_PLAN");
    offset += 1;
    System.out.println("1\t" + 0 + "\t# reserved 0");
    offset += 1;
    System.out.print("20\t\"");
    for (int i = 0; i<length; i++) System.out.print(buf[offset + i]); 
    System.out.println("\"");
    // The return skips the whole 20-byte digit field whatever length says, which keeps the next
    // structure aligned.
    return offset + 20;
  }
  
  private static int readProtocolId(byte[] buf, int offset) {
    System.out.println("\n# smsProtocolId SMS_PROTOCOL_ID\n");
    // 8 bytes: a 4-byte flag and four single bytes.
    System.out.println("4\t" + buf[offset] + "\t# protocolIdValidFlag");
    offset += 4;
    System.out.println("1\t" + buf[offset] + "\t# PROTOCOL_MEANING");
    offset += 1;
    System.out.println("1\t" + buf[offset] + "\t# PROTOCOL_ID");
    offset += 1;
    System.out.println("1\t" + 0 + "\t# reserved0");
    offset += 1;
    System.out.println("1\t" + 0 + "\t# reserved1");
    offset += 1;
    return offset;
  }
  
  /**
   * The offsets advance as 4+1+1+1+1, then four 4-byte flags, then 1+1+1+1, which adds up to the
   * 28 bytes.
   */
  private static int readDataCoding(byte[] buf, int offset) {
    System.out.println("\n# smsCodingScheme SMS_DATA_CODING\n");
    // 28 bytes in all. Reserved bytes are printed as 0 rather than read.
    System.out.println("4\t" + buf[offset] + "\t# dataCodingValidFlag");
    offset += 4;
    System.out.println("1\t" + buf[offset] + "\t# MSG_CODING");
    offset += 1;
    System.out.println("1\t" + buf[offset] + "\t# MSG_CLASS");
    offset += 1;
    System.out.println("1\t" + 0 + "\t# reserved0");
    offset += 1;
    System.out.println("1\t" + 0 + "\t# reserved1");
    offset += 1;
    System.out.println("4\t" + buf[offset] + "\t# compressedText");
    offset += 4;
    System.out.println("4\t" + buf[offset] + "\t# msgWaitingIndPresent");
    offset += 4;
    System.out.println("4\t" + buf[offset] + "\t# storeMessage");
    offset += 4;
    System.out.println("4\t" + buf[offset] + "\t# indActive");
    offset += 4;
    System.out.println("1\t" + buf[offset] + "\t# SMS_IND_TYPE");
    offset += 1;
    System.out.println("1\t" + buf[offset] + "\t# numMessages");
    offset += 1;
    System.out.println("1\t" + 0 + "\t# reserved0");
    offset += 1;
    System.out.println("1\t" + 0 + "\t# reserved1");
    offset += 1;
    return offset;
  }
  
  private static int readValidityPeriod(byte[] buf, int offset) {
    System.out.println("\n# smsValidityPeriod SMS_VALIDITY_PERIOD\n");
    // 8 bytes; only the first byte of each 4-byte field is printed.
    System.out.println("4\t" + buf[offset] + "\t# validityPeriodValidFlag");
    offset += 4;
    System.out.println("4\t" + buf[offset] + "\t# validityPeriod");
    return offset + 4;
  }
  
  /**
   * Uses the same 8-byte layout as readValidityPeriod: two 4-byte fields, each printed by its
   * first byte.
   */
  private static int readDeliveryTime(byte[] buf, int offset) {
    System.out.println("\n# smsDeliveryTime SMS_DELIVERY_TIME\n");
    System.out.println("4\t" + buf[offset] + "\t# deliveryTPeriodValidFlag");
    offset += 4;
    System.out.println("4\t" + buf[offset] + "\t# deliveryPeriod");
    return offset + 4;
  }
}

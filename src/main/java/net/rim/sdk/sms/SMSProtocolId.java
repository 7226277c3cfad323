/*
 * Protocol identifier settings read from properties under a prefix. write emits the flag, meaning,
 * id and two reserved bytes that are never assigned and so stay zero, while writePDU merges
 * meaning and id into one byte.
 */
package net.rim.sdk.sms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

class SMSProtocolId {
  private boolean protocolIdValidFlag;
  private int protocolMeaning; // SMS_PROTOCOL_MEANING 
  private int protocolId; // SMS_PROTOCOL_TYPE
  private int reserved0; // BYTE 
  private int reserved1; // BYTE 
  
  SMSProtocolId(Properties properties, String prefix) {
    protocolIdValidFlag = SMSHelper.getBoolean(properties, prefix, "protocolIdValidFlag", true);
    protocolMeaning = SMSHelper.getInt(properties, prefix, "protocolMeaning", 0x00);
    protocolId = SMSHelper.getInt(properties, prefix, "protocolId", 0x00);
  }
  
  void write(OutputStream out) throws IOException {
    SMSHelper.writeBOOL(out, protocolIdValidFlag);
    out.write(protocolMeaning);
    out.write(protocolId);
    out.write(reserved0);
    out.write(reserved1);
  }
  
  void writePDU(OutputStream out) throws IOException {
    // The two values are OR'd unmasked, so their bits must not overlap; protocolIdValidFlag is not
    // checked, so this byte is written even when the flag is false.
    out.write(protocolMeaning | protocolId);
  }
  
  void read(InputStream in) throws IOException, ClassNotFoundException {
  }
}

/*
 * Data coding settings read from properties under a prefix, with a nested MsgWaitingInd read under
 * prefix + ".msgWaitingInd". write emits the fixed record with the nested indication last, and
 * writePDU emits one coding byte. encodeData writes the user-data length byte, the optional header
 * and the body in the form msgCoding selects.
 */
package net.rim.sdk.sms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;

class SMSDataCoding {
  private boolean dataCodingFlagValid;
  private int msgCoding; // SMS_MSG_CODING
  private int msgClass; // SMS_MSG_CLASS
  private int reserved0; // BYTE reserved0
  private int reserved1; // BYTE reserved1
  private boolean compressedText;
  private boolean msgWaitingIndPresent;
  private MsgWaitingInd msgWaitingInd;
  
  SMSDataCoding(Properties properties, String prefix) {
    dataCodingFlagValid = SMSHelper.getBoolean(properties, prefix, "dataCodingFlagValid", true);
    msgCoding = SMSHelper.getInt(properties, prefix, "msgCoding", 0);
    msgClass = SMSHelper.getInt(properties, prefix, "msgClass", 1);
    compressedText = SMSHelper.getBoolean(properties, prefix, "compressedText", false);
    msgWaitingIndPresent = SMSHelper.getBoolean(properties, prefix, "msgWaitingIndPresent", false);
    msgWaitingInd = new MsgWaitingInd(properties, prefix + ".msgWaitingInd");
  }
  
  void write(OutputStream out) throws IOException {
    SMSHelper.writeBOOL(out, dataCodingFlagValid);
    out.write(msgCoding);
    out.write(msgClass);
    out.write(reserved0);
    out.write(reserved1);
    SMSHelper.writeBOOL(out, compressedText);
    SMSHelper.writeBOOL(out, msgWaitingIndPresent);
    msgWaitingInd.write(out);
  }
  
  void writePDU(OutputStream out) throws IOException {
    if (msgWaitingIndPresent) {
      msgWaitingInd.writePDU(out);
    } else {
      int dcs = 0x10; // message class is present
      if (compressedText) dcs |= 0x20;
      // The fields are OR'd in unmasked: the defaults (coding 0, class 1) give 0x11, and coding 2
      // with class 1 gives 0x19.
      dcs |= msgCoding << 2;
      dcs |= msgClass;
      out.write(dcs);
    }
  }
  
  void read(InputStream in) throws IOException, ClassNotFoundException {
  }
  
  void encodeData(byte[] data, byte[] userDataHeader, OutputStream out) throws IOException {
    switch (msgCoding) {
      case 0 :
        
        // pack the 7-bit characters into octets
        
        int fill = 0;
        if (userDataHeader != null) {
          // The length byte counts septets: the header rounded up to whole septets plus the characters,
          // with fill bits putting the first character on a septet boundary. out.write keeps only the
          // low 8 bits, so a total above 255 wraps.
          int headerSeptets = (userDataHeader.length * 8 + 6) / 7;
          // For example a 6-byte header is 48 bits, which rounds up to 7 septets (49 bits), so
          // fill is 1.
          fill = headerSeptets * 7 - userDataHeader.length * 8;
          out.write(data.length + headerSeptets);
          out.write(userDataHeader);
        } else {
          out.write(data.length);
        }
        // Without fill the packed octets go straight to out; with fill they are buffered first so
        // they can be shifted afterwards.
        OutputStream dst = fill > 0 ? new ByteArrayOutputStream() : out;
        // mask counts how many low bits of the current character are already used, and each octet
        // takes that character's remaining bits plus the low bits of the next one; 'A', 'B' (0x41,
        // 0x42) pack to 0x41, 0x21.
        for (int i=0, mask=0; i<data.length; ) {
          int c = (data[i++]) >> mask;
          mask++;
          if (i >= data.length) { dst.write((byte)c); break; }
          c |= (data[i]) << (8-mask) & 0xff;
          dst.write((byte)c);
          // After seven shifts the next character has gone whole into this octet, so it is skipped
          // and eight characters fill seven octets.
          if (mask == 7) { mask = 0; i++; }
        }
        if (fill > 0) {
          // shift the packed text up by the fill bits that follow the header
          byte[] p = ((ByteArrayOutputStream) dst).toByteArray();
          int carry = 0;
          for (int k = 0; k < p.length; k++) {
            out.write(((p[k] & 0xff) << fill | carry) & 0xff);
            carry = (p[k] & 0xff) >> (8 - fill);
          }
          // The shift can push the last bits into one extra octet: with fill 1 and eight
          // characters, 64 bits need 8 octets but only 7 were packed, so the final carry is
          // written.
          if ((fill + 7 * data.length + 7) / 8 > p.length) out.write(carry);
        }
        
        break;
      case 1 :
      
        if (userDataHeader != null) {
          out.write(data.length + userDataHeader.length);
          out.write(userDataHeader);
        } else {
          out.write(data.length);
        }
        out.write(data);
        break;
      case 2 :
        if (userDataHeader != null) {
          out.write(data.length * 2 + userDataHeader.length);
          out.write(userDataHeader);
        } else {
          out.write(data.length * 2);
        }
        // UnicodeBigUnmarked is UTF-16 big-endian with no byte-order mark, so each byte written as
        // a char becomes two octets, which matches the doubled length. The flush pushes the
        // writer's buffered bytes into out. A msgCoding other than 0, 1 or 2 writes nothing at
        // all.
        Writer writer = new OutputStreamWriter(out, "UnicodeBigUnmarked");
        for (int i=0; i< data.length; i++) writer.write(data[i]);
        writer.flush();
        break;
    }
  }
}

/*
 * Holds message-waiting indication settings read from properties under a prefix and writes them
 * two ways: write emits the six-byte record, and writePDU folds them into the single coding byte
 * that SMSDataCoding.writePDU writes in place of its own when an indication is present.
 */
package net.rim.sdk.sms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

class MsgWaitingInd {
  private boolean storeMessage;
  private boolean indActive;
  private int indType;
  private int numMessages; // BYTE numMessages
  private int reserved0;
  private int reserved1;
  
  MsgWaitingInd(Properties properties, String prefix) {
    storeMessage = SMSHelper.getBoolean(properties, prefix, "storeMessage", false);
    indActive = SMSHelper.getBoolean(properties, prefix, "indActive", false);
    indType = SMSHelper.getInt(properties, prefix, "indType", 0);
    numMessages = SMSHelper.getInt(properties, prefix, "numMessages", 0);
  }
  
  void write(OutputStream out) throws IOException {
    SMSHelper.writeBOOL(out, storeMessage);
    SMSHelper.writeBOOL(out, indActive);
    out.write(indType);
    out.write(numMessages);
    out.write(reserved0);
    out.write(reserved1);
  }
  
  void writePDU(OutputStream out) throws IOException {
    int dcs;
    if (storeMessage) dcs = 0xd0; // store
    else dcs = 0xc0; // discard
    if (indActive) dcs |= 8;
    // indType is OR'd in unmasked, so it must fit the low bits; for example store, active and type
    // 0 give 0xd0 | 8 = 0xd8.
    dcs |= indType;
    out.write(dcs);
  }
   
  void read(InputStream in) throws IOException, ClassNotFoundException {
  }
}

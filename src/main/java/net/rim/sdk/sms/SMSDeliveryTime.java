/*
 * Reads a delivery-period flag (key "deliveryTPeriodFlag") and a 32-bit period from properties
 * under a prefix, and writes them as a BOOL followed by a DWORD.
 */
package net.rim.sdk.sms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

class SMSDeliveryTime {
  private boolean deliveryTPeriodValidFlag;
  private int deliveryPeriod; // UINT32
  
  SMSDeliveryTime(Properties properties, String prefix) {
    deliveryTPeriodValidFlag = SMSHelper.getBoolean(properties, prefix, "deliveryTPeriodFlag", false);
    deliveryPeriod = SMSHelper.getInt(properties, prefix, "deliveryPeriod", 0x0);
  }
  
  void write(OutputStream out) throws IOException {
    SMSHelper.writeBOOL(out, deliveryTPeriodValidFlag);
    SMSHelper.writeDWORD(out, deliveryPeriod);
  }
  
  void read(InputStream in) throws IOException, ClassNotFoundException {
  }
}

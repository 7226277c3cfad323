/*
 * Builds a full SMS header from one Properties object: the address, protocol, coding, validity and
 * delivery parts each read keys under their own prefix, and the other scalars read unprefixed
 * keys. write emits the fixed binary record, and writePDU emits the PDU fields that come before
 * the user data. encodeData passes the user data to the same coding scheme whose byte writePDU
 * already wrote, so length units and coding stay consistent.
 */
package net.rim.sdk.sms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

class SMSHeader {
  private SMSAddress srcAddr;
  private SMSAddress destAddr;
  private SMSAddress scAddr;
  private SMSProtocolId smsProtocolId;
  private SMSDataCoding smsCodingScheme;
  private SMSValidityPeriod smsValidityPeriod;
  private long scTimestamp; // QWORD
  private boolean userDataHeaderPresent; // BOOL
  private boolean statusReportRequest; // BOOL
  private boolean fromSIM; // BOOL
  private int smsMessageIndication; // BYTE
  private int smsRecordStatus; // BYTE smsRecordStatus
  private int smsPrivacy; // BYTE smsPrivacy
  private int smsPriority; // BYTE smsPriority
  private int smsLanguage; // BYTE smsLanguage
  private SMSAddress smsCallback;
  private SMSDeliveryTime smsDeliveryTime;
  private boolean replyPath; // BOOL
  private int smsStorageType;
  
  SMSHeader(Properties properties) {
    srcAddr = new SMSAddress(properties, "srcAddr", true);
    destAddr = new SMSAddress(properties, "destAddr", true);
    // scAddr and smsCallback default to invalid, so unless a property sets the flag, scAddr's PDU
    // form is a single zero byte.
    scAddr = new SMSAddress(properties, "scAddr", false);
    smsProtocolId = new SMSProtocolId(properties, "smsProtocolId");
    smsCodingScheme = new SMSDataCoding(properties, "smsCodingScheme");
    smsValidityPeriod = new SMSValidityPeriod(properties, "smsValidityPeriod");
    scTimestamp = SMSHelper.getLong(properties, null, "scTimeStamp", 0L);
    userDataHeaderPresent = SMSHelper.getBoolean(properties, null, "userDataHeaderPresent", false);
    statusReportRequest = SMSHelper.getBoolean(properties, null, "statusReportRequest", false);
    fromSIM = SMSHelper.getBoolean(properties, null, "fromSIM", false);
    smsMessageIndication = SMSHelper.getInt(properties, null, "smsMessageIndication", 0x00);
    smsRecordStatus = SMSHelper.getInt(properties, null, "smsRecordStatus", 0x03);
    smsPrivacy = SMSHelper.getInt(properties, null, "smsPrivacy", 0x00);
    smsPriority = SMSHelper.getInt(properties, null, "smsPriority", 0x00);
    smsLanguage = SMSHelper.getInt(properties, null, "smsLanguage", 0x00);
    smsCallback = new SMSAddress(properties, "smsCallback", false);
    smsDeliveryTime = new SMSDeliveryTime(properties, "smsDeliveryTime");
    replyPath = SMSHelper.getBoolean(properties, null, "replyPath", false);
    smsStorageType = SMSHelper.getInt(properties, null, "smsStorageType", 0x03);
  }
  
  /**
   * The call order here is the record layout, and moving any field shifts every offset after it.
   */
  void write(OutputStream out) throws IOException {
    srcAddr.write(out);
    destAddr.write(out);
    scAddr.write(out);
    smsProtocolId.write(out);
    smsCodingScheme.write(out);
    smsValidityPeriod.write(out);
    SMSHelper.writeQWORD(out, scTimestamp);
    SMSHelper.writeBOOL(out, userDataHeaderPresent);
    SMSHelper.writeBOOL(out, statusReportRequest);
    SMSHelper.writeBOOL(out, fromSIM);
    out.write(smsMessageIndication);
    out.write(smsRecordStatus);
    out.write(smsPrivacy);
    out.write(smsPriority);
    out.write(smsLanguage);
    out.write(0); // reserved0
    // When isPuzzle is true the record is shorter: these two reserved bytes, and the storage type
    // with its three padding bytes at the end, are left out.
    if (SMSHelper.isPuzzle() == false) {
      out.write(0); // reserved1 
      out.write(0); // reserved2
    }
    smsCallback.write(out);
    smsDeliveryTime.write(out);
    SMSHelper.writeBOOL(out, replyPath);
    if (SMSHelper.isPuzzle() == false) {
      out.write(smsStorageType); // smsStorageType
      out.write(0); // reserved0
      out.write(0); // reserved1
      out.write(0); // reserved2
    }
  }

  void writePDU(OutputStream out) throws IOException {
    scAddr.writePDU(out);

    // The two first-octet values differ only in bit 0x40, which is set when userDataHeaderPresent
    // is true.
    if (userDataHeaderPresent) out.write(0x51); else out.write(0x11);
    out.write(0x00); // TP-MR
    destAddr.writePDU(out);
    smsProtocolId.writePDU(out);
    smsCodingScheme.writePDU(out);
    smsValidityPeriod.writePDU(out);
  }
  
  void read(InputStream in) throws IOException, ClassNotFoundException {
  }
  
  /**
   * The length byte it writes counts septets, octets or doubled octets depending on msgCoding, the
   * same field that set the coding byte in writePDU.
   */
  void encodeData(byte[] data, byte[] userDataHeader, OutputStream out) throws IOException {
    smsCodingScheme.encodeData(data, userDataHeader, out);
  }
}

/*
 * Shared constants for the certificate request code. They cover status bytes that CertRequestTask
 * writes to the device stream, values stored as a request's validity days, and profile type
 * numbers compared with PkcsRequestConfig.getType.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

/**
 * Response codes and request types used by the certificate request handlers.
 */
public interface ResponseCodes2
{
  /**
   * Cast to byte, 0xff holds the value -1.
   */
  public final static byte CODE_MINUS_ONE = (byte)0xff;
  public final static byte CODE_ZERO = (byte)0x00;
  public final static byte CODE_ONE = (byte)0x01;
  public final static byte CODE_TWO = (byte)0x02;
  public final static byte CODE_THREE = (byte)0x03;
  public final static byte CODE_FOUR = (byte)0x04;
  public final static byte CODE_FIVE = (byte)0x05;
  public final static byte CODE_SIX = (byte)0x06;

  /**
   * The _ALT constants hold the same values as CODE_FOUR, CODE_FIVE and CODE_SIX, so a comparison
   * cannot tell them apart.
   */
  public final static byte CODE_FOUR_ALT = (byte)0x04;
  public final static byte CODE_FIVE_ALT = (byte)0x05;
  public final static byte CODE_SIX_ALT = (byte)0x06;

  public final static byte CODE_SEVEN = (byte)0x07;
  public final static byte CODE_EIGHT = (byte)0x08;
  public final static byte CODE_NINE = (byte)0x09;
  
  public final static byte CODE_TEN = (byte)0x0a;
  public final static byte CODE_ELEVEN = (byte)0x0b;
  
  public final static byte CODE_TWENTY = (byte)0x14;  
  /**
   * These are sent with DataOutputStream.writeByte, one byte per code. CERT_UNAVAILABLE is also
   * stored as a validity-days value.
   */
  public final static byte WAITING_END_ENTITY_CERT = (byte)0x15;
  public final static byte UNAUTHORIZED = (byte)0x16;
  public final static byte PROFILE_NOT_FOUND = (byte)0x17;
  public final static byte CERT_UNAVAILABLE = (byte)0x18;
  public final static byte CODE_TWENTY_FIVE = (byte)0x19;

  public final static byte CODE_TWENTY_SIX = (byte)0x1a;
  /**
   * From here the constants are int, but every value fits in one byte, so writeByte sends
   * HTTP_ERROR, CHAIN_ERROR and NO_REQUEST_ID without loss. PENDING_ISSUE is compared with
   * validity days instead.
   */
  public final static int CODE_TWENTY_SEVEN = 0x1b;
  public final static int SERVICE_ERROR = 0x1c;
  public final static int CODE_TWENTY_NINE = 0x1d;
  
  public final static int HTTP_ERROR = 0x1e;
  public final static int CODE_THIRTY_ONE = 0x1f;
  public final static int CHAIN_ERROR = 0x20;
  public final static int NO_REQUEST_ID = 0x21;
  public final static int PENDING_ISSUE = 0x22;
  
  /**
   * Profile type values. CertRequestTask treats TYPE_END_ENTITY differently when building the
   * request id and when the CA returns nothing.
   */
  public final static int TYPE_NONE = 0;
  public final static int TYPE_ONE = 1;
  public final static int TYPE_END_ENTITY = 2;
}

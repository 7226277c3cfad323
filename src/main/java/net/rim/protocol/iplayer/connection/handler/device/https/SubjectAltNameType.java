/*
 * Kinds of subject alternative name, each tied to the Integer general-name tag that
 * CertificateNames compares against the first element of each name entry.
 */
package net.rim.protocol.iplayer.connection.handler.device.https;

/**
 *  Specifies the type of a subject alternative name.
 */
public enum SubjectAltNameType {
  EMAIL ( 1 ),
  DNS( 2 ),
  X400( 3 ),
  DIRECTORY( 4 ),
  EDI_PARTY( 5 ),
  URL( 6 ),
  IPV4( 7 ),
  REGISTERED_ID( 8 );

  public static SubjectAltNameType fromString(String name) {
      return Enum.valueOf(SubjectAltNameType.class, name);
  }

  private final Integer code;

  SubjectAltNameType( Integer code ) {
    this.code = code;
  }

  /**
   * Integer.equals is true only for an Integer of the same value, so a tag held in another numeric
   * type never matches.
   */
  boolean matches( Object obj ) {
    return code.equals( obj );
  }

  String convertToString( Object obj ) {
    return obj.toString();
  }
}

/*
 * Static helpers for X.509 certificates that match a host name against the names a certificate
 * carries, build a ';'-delimited text description of a chain, and do a few small conversions. Host
 * matching runs matchesCertificate, then getHostNames, which takes DNS and IP subject alternative
 * names and falls back to the subject common name only when there are none. It then runs
 * matchesAny and matchesHostName, which accept an exact case-insensitive match or a wildcard
 * pattern checked by matchesWildcard. The class keeps no mutable state.
 */
package net.rim.protocol.iplayer.connection.handler.device.https;

import java.math.BigInteger;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import net.rim.utility.buffer.HexBuffer;
import net.rim.utility.text.Text;

public class CertificateNames {

  /**
   * Types used by getHostNames; an EnumSet iterates in declaration order, so DNS names come before
   * IP addresses in the result.
   */
  private static final EnumSet subjectAltNameTypes = EnumSet.of( SubjectAltNameType.DNS, SubjectAltNameType.IPV4 );
  private static final String commonNamePrefix = "cn=";
  private static final char separator = ';';

  /**
   * Each certificate's fields are followed by one more separator, so a one-certificate chain
   * yields issuer;subject;notAfter;notBefore;serial;version;;; and a null entry makes
   * describeCertificate throw.
   */
  public static String toCertificateString( X509Certificate[] certificates ) {
    if( certificates == null || certificates.length <= 0 ) {
      throw new IllegalArgumentException();
    }

    StringBuilder sb = new StringBuilder();
    for( X509Certificate certificate : certificates ) {
      sb.append( describeCertificate( certificate ) ).append( separator );
    }
    return sb.toString();
  }

  public static boolean matchesCertificate( String hostName, X509Certificate certificate ) throws CertificateParsingException {
    String[] names = getHostNames( certificate );
    if( names == null ) {
      return false;
    }
    return matchesAny( hostName, names );
  }

  /**
   * Returns null, not an empty array, when the certificate has neither a DNS or IP alternative
   * name nor a common name.
   */
  public static String[] getHostNames( X509Certificate certificate ) throws CertificateParsingException {
    String[] names = getSubjectAltNames( certificate, subjectAltNameTypes );
    if( names != null && names.length > 0 ) {
      return names;
    }
    String name = getCommonName( certificate );
    if( name == null ) {
      return null;
    }
    return new String[] { name };
  }

  public static String[] getSubjectAltNames( X509Certificate certificate, SubjectAltNameType type ) throws CertificateParsingException {
    Collection names = new ArrayList();
    collectSubjectAltNames( certificate, type, names );
    return toStringArray( names );
  }

  /**
   * Names of every requested type are gathered into one list, type by type, so output order
   * follows the set's iteration order; the result is null when nothing matched.
   */
  public static String[] getSubjectAltNames( X509Certificate certificate, EnumSet types ) throws CertificateParsingException {
    Collection names = new ArrayList();
    for( Iterator it = types.iterator(); it.hasNext(); ) {
      SubjectAltNameType type = (SubjectAltNameType) it.next();
      collectSubjectAltNames( certificate, type, names );
    }
    return toStringArray( names );
  }

  public static void collectSubjectAltNames( X509Certificate certificate, SubjectAltNameType type, Collection out ) throws CertificateParsingException {
    // Each entry from getSubjectAlternativeNames is a list whose first element is the Integer
    // general-name tag and whose second is the value; a null collection means the extension is
    // absent and nothing is added.
    Collection altNames = certificate.getSubjectAlternativeNames();
    if( altNames != null ) {
      for( Iterator it = altNames.iterator(); it.hasNext(); ) {
        List altName = (List) it.next();
        if( type.matches( altName.get( 0 ) ) ) {
          out.add( type.convertToString( altName.get( 1 ) ) );
        }
      }
    }
  }

  public static String getCommonName( X509Certificate certificate ) {
    X500Principal principal = certificate.getSubjectX500Principal();
    String name = principal.getName( "RFC2253" );
    return extractCommonName( name );
  }

  public static String extractCommonName( String name ) {
    if( Text.isNullOrEmpty( name ) ) {
      return null;
    }
    // Lowercase it so that we can find it reliably.
    name = name.toLowerCase();
    // A normal name will look like:
    // OU=xxx,CN=www.host.example,O=yyy,L=zzz,ST=mm,C=rr

    // Find the common name.
    int commonNameIndex = indexOfCommonName( name );
    if( commonNameIndex == -1 ) {
      return null;
    }
    String commonName = name.substring( commonNameIndex + commonNamePrefix.length() );
    // Find the end of the common name.
    int endIndex = commonName.indexOf( ',' );
    if( endIndex != -1 ) {
      commonName = commonName.substring( 0, endIndex ).trim();
    } else {
      commonName = commonName.trim();
    }
    return commonName;
  }

  /**
   * The index of the "cn=" that starts an attribute of the RFC 2253 name, found ignoring case, or
   * -1. A "cn=" inside an earlier attribute value is skipped.
   */
  public static int indexOfCommonName( String name ) {
    String lowerCaseName = name.toLowerCase();
    int index = lowerCaseName.indexOf( commonNamePrefix );
    // A match at index 0 starts the name and is accepted, and -1 also ends the loop. Otherwise the
    // search resumes one character later, so in o=a\,cn=x,cn=y the first cn=, which follows an
    // escaped comma, is skipped and the second is returned.
    while( index > 0 && !isAttributeStart( name, index ) ) {
      index = lowerCaseName.indexOf( commonNamePrefix, index + 1 );
    }
    return index;
  }

  public static boolean matchesAny( String hostName, String[] names ) {
    boolean matches = false;
    // Stops at the first name that matches; a null array gives false.
    for( int i = 0, count = ( names == null ? 0 : names.length ); i < count && !matches; i++ ) {
      matches |= matchesHostName( hostName, names[i] );
    }
    return matches;
  }

  public static boolean matchesHostName( String hostName, String certName ) {
    if( Text.isNullOrEmpty( certName ) ) {
      return false;
    }
    if( certName.equalsIgnoreCase( hostName ) ) {
      return true;
    }
    if( certName.indexOf( '*' ) != -1 ) {
      return matchesWildcard( hostName, certName );
    }
    return false;
  }

  public static boolean matchesWildcard( String hostName, String wildcardName ) {
    if( Text.isNullOrEmpty( hostName ) || Text.isNullOrEmpty( wildcardName ) ) {
      return false;
    }
    String[] hostParts = hostName.split( "\\." );
    String[] nameParts = wildcardName.split( "\\." );
    int partCount = hostParts.length;
    // The number of parts need to match:
    if( partCount != nameParts.length ) {
      return false;
    }
    // We may have an IP:
    if( Character.isDigit( nameParts[partCount - 1].charAt( 0 ) ) ) {
      return false;
    }
    // The rest of the name has to match, ignoring case.
    for( int i = 1; i < partCount; i++ ) {
      if( !hostParts[i].equalsIgnoreCase( nameParts[i] ) ) {
        return false;
      }
    }
    // The "*" can come only at the end of the first component.
    int wildcardIndex = nameParts[0].indexOf( '*' );
    if( wildcardIndex != nameParts[0].length() - 1 ) {
      return false;
    }
    // A single "*" should match everything.
    if( wildcardIndex == 0 ) {
      return true;
    }
    return matchesDomainSuffix( hostParts[0], nameParts[0].substring( 0, wildcardIndex ) );
  }

  public static boolean isSelfSigned( X509Certificate certificate ) {
    return certificate.getIssuerX500Principal().equals( certificate.getSubjectX500Principal() );
  }

  /**
   * BigInteger(byte[]) reads the bytes as big-endian two's complement, so a first byte of 0x80 or
   * above produces a negative number.
   */
  public static BigInteger toBigInteger( String serialNumber ) {
    byte[] bytes = HexBuffer.parseHex( serialNumber );
    return new BigInteger( bytes );
  }

  private static boolean matchesDomainSuffix( String hostName, String suffix ) {
    // Reference comparison: true when both are the same object, including both null.
    if( hostName == suffix ) {
      return true;
    }
    if( hostName == null || suffix == null ) {
      return false;
    }
    if( suffix.length() > hostName.length() ) {
      return false;
    }
    // True when hostName begins with suffix, compared exactly first and then ignoring case.
    return hostName.startsWith( suffix ) || hostName.toLowerCase().startsWith( suffix.toLowerCase() );
  }

  private static boolean isAttributeStart( String name, int index ) {
    // Called only with index above 0. The character before must be ',' or '+' and must not be
    // escaped: one backslash in a\,cn= gives false, while two in a\\,cn= give true.
    char previous = name.charAt( index - 1 );
    if( previous != ',' && previous != '+' ) {
      return false;
    }
    int backslashes = 0;
    for( int i = index - 2; i >= 0 && name.charAt( i ) == '\\'; i-- ) {
      backslashes++;
    }
    return backslashes % 2 == 0;
  }

  private static String[] toStringArray( Collection strs ) {
    int len = ( ( strs != null ) ? strs.size() : 0 );
    return ( ( len > 0 ) ? (String[]) strs.toArray( new String[len] ) : null );
  }

  private static String describeCertificate( X509Certificate cert ) {
    if( cert == null ) {
      throw new IllegalArgumentException();
    }

    // Issuer and subject are the getIssuerDN/getSubjectDN string forms, both times are
    // milliseconds since the epoch, the serial is decimal and the version is the integer from
    // getVersion.
    StringBuilder sb = new StringBuilder();
    // IssuerName
    sb.append( trimOrEmpty( cert.getIssuerDN().getName() ) ).append( separator );
    // SubjectName
    sb.append( trimOrEmpty( cert.getSubjectDN().getName() ) ).append( separator );
    // ExpirationTime
    sb.append( trimOrEmpty( Long.toString( cert.getNotAfter().getTime() ) ) ).append( separator );
    // EffectiveTime
    sb.append( trimOrEmpty( Long.toString( cert.getNotBefore().getTime() ) ) ).append( separator );
    // SerialNumber
    sb.append( trimOrEmpty( cert.getSerialNumber().toString() ) ).append( separator );
    // Version
    sb.append( cert.getVersion() ).append( separator );
    // Empty trailing field
    sb.append( separator );
    // Return a string that contains ';'-delimited certificate fields.
    return sb.toString();
  }

  private static String trimOrEmpty( String str ) {
    return ( ( str == null ) ? "" : str.trim() );
  }
}

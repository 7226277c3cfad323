/*
 * Guesses a MIME type either from a file extension, through a shared Tomcat MimeMap extended with
 * png, or from the leading bytes of content compared against fixed signatures. Content checks run
 * in a fixed order and the first matching signature wins. Unmatched or too-short data yields null.
 */
package net.rim.utility.filesystem;

import org.apache.tomcat.util.http.MimeMap;

/**
 * MimeMagic handles both file extension and magic number based mime type
 * determination.
 */
public class MimeMagic 
{
  static private final byte[] GIF87a = { (byte)'G', (byte)'I', (byte)'F',
                                         (byte)'8', (byte)'7', (byte)'a' };
  static private final byte[] GIF89a = { (byte)'G', (byte)'I', (byte)'F',
                                         (byte)'8', (byte)'9', (byte)'a' };
  static private final byte[] JPEG   = { (byte)0xff, (byte)0xd8, (byte)0xff };
  static private final byte[] PNG    = { (byte)0x89, (byte)'P', (byte)'N',
                                         (byte)'G', (byte)0x0d, (byte)0x0a,
                                         (byte)0x1a, (byte)0x0a };
  static private final byte[] BMP    = { (byte)'B', (byte)'M' };
  static private final byte[] TIFF_LE= { (byte)'I', (byte)'I', (byte)42 };
  static private final byte[] TIFF_BE= { (byte)'M', (byte)'M', (byte)42 };
  static private final byte[] PDF    = { (byte)'%', (byte)'P', (byte)'D',
                                         (byte)'F', (byte)'-' };

  /**
   * Shared by all callers; the static block adds the png entry once, when the class loads.
   */
  static private MimeMap _extensionMap = new MimeMap();
  static
  {
    _extensionMap.addContentType ( "png", "image/png" );
  }

  public static String guessMimeType ( String extension )
  {
    return _extensionMap.getContentType( extension );
  }

  /**
   * Compares only the first signature.length bytes and assumes data is at least that long, so
   * callers must check the length first.
   */
  private static boolean matches ( byte[] signature, byte[] data )
  {
    for ( int i = 0; i < signature.length; i++ )
    {
      if ( signature[i] != data[i] ) return false;
    }
    return true;
  }

  /**
   * Guess the mime type of a file given the data in the file.
   * @return mime type of the given data OR null if unknown
   */
  public static String guessMimeType ( byte[] data )
  {
    String mimeType = null;

    // Requiring more than 8 bytes keeps matches within bounds, since the longest signature, PNG,
    // has 8 bytes; data of exactly 8 bytes therefore returns null.
    if ( data != null && data.length > 8 )
    {
      if ( matches ( GIF87a, data ) || matches ( GIF89a, data ) )
      {
        mimeType = "image/gif";
      }
      else if ( matches ( PNG, data ) )
      {
        mimeType = "image/png";
      }
      else if ( matches ( JPEG, data ) )
      {
        mimeType = "image/jpeg";
      }
      else if ( matches ( BMP, data ) )
      {
        mimeType = "image/bmp";
      }
      else if ( matches ( TIFF_LE, data ) )
      {
        mimeType = "image/tiff";
      }
      else if ( matches ( TIFF_BE, data ) )
      {
        mimeType = "image/tiff";
      }
      else if ( matches ( PDF, data ) )
      {
        mimeType = "application/pdf";
      }
    }

    return mimeType;
  }
}

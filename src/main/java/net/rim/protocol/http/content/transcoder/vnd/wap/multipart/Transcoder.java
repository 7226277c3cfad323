/*
 * Converts a textual MIME multipart HTTP body (multipart/mixed, alternative or related) into the
 * binary WAP multipart encoding, transcoding each part along the way. The body is split at its
 * boundary with commons-fileupload's MultipartStream. Each part's content type is settled, and
 * when a transcoder matches, the part is run through it as a standalone request or response. While
 * the parts are transcoded, the device request carries an x-rim-ignore-image header listing every
 * part's Content-Location. The parts are then written out in WSP form, and the transmission's
 * body, Content-Length and Content-Type are replaced.
 */
package net.rim.protocol.http.content.transcoder.vnd.wap.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.rim.ippp.wap.codec.WspHeaderEncoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.ContentTypeDetector;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.web.utilities.multipart.MultipartElement;

import org.apache.commons.fileupload.MultipartStream;

public class Transcoder extends RIMHttpContentTranscoder
{
  /**
   * Matched case-sensitively at its last occurrence in extractBoundary; the text after it is taken
   * as the boundary.
   */
  public static final String BOUNDARY_PARAM = "boundary=";

  /**
   * Each standard multipart type below is paired with its WAP binary counterpart; transcodeParts
   * maps the standard type to the WAP type for the output Content-Type.
   */
  private static final String multipartMixed             = "multipart/mixed";
  private static final String wapMultipartMixed          = "application/vnd.wap.multipart.mixed";
  private static final String multipartAlternative       = "multipart/alternative";
  private static final String wapMultipartAlternative    = "application/vnd.wap.multipart.alternative";
  private static final String multipartRelated           = "multipart/related";
  private static final String wapMultipartRelated        = "application/vnd.wap.multipart.related";

  /**
   * Registers the reverse mapping, from WAP type to standard type, in the inherited
   * _acceptMapping.
   */
  public Transcoder()
  {
    _acceptMapping.put( wapMultipartMixed, multipartMixed );
    _acceptMapping.put( wapMultipartAlternative, multipartAlternative );
    _acceptMapping.put( wapMultipartRelated, multipartRelated );
  }

  /**
   * Request path: the request is both the transmission rewritten and the request whose Accept
   * header picks part transcoders, and parts are re-run as requests. A null or empty body returns
   * at once. Any exception, including runtime ones from part transcoders, is logged and not
   * rethrown.
   */
  public void transcodeServer( HttpRequest httpRequest ) throws HttpContentTranscoderException
  {
    byte[] content = httpRequest.getContent();
    if( content == null || content.length == 0 ) return;
    try
    {
      transcodeParts( httpRequest, httpRequest, content, true );
    }
    catch( Exception e )
    {
      TranscoderLogger.log( "http", ThrowableStackTrace.toString( e ) );
    }
  }

  /**
   * Response path: the inherited _deviceRequest supplies the Accept header and URL, and each part
   * is transcoded as a response.
   */
  public void transcodeServer( HttpResponse httpResponse )  throws HttpContentTranscoderException
  {
    byte[] content = httpResponse.getContent();
    if( content == null || content.length == 0 ) return;
    try
    {
      transcodeParts( httpResponse, _deviceRequest, content, false );
    }
    catch( Exception e )
    {
      TranscoderLogger.log( "http", ThrowableStackTrace.toString( e ) );
    }
  }

  /**
   * Returns the encoded body, or null when there is no boundary, the type is not one of the three
   * standard multipart types, or an IOException occurs. Callers ignore the return and rely on the
   * changes made to trans and req. storeIgnoreImageHeader chooses whether parts go to
   * sub-transcoders as requests (true) or as responses (false).
   */
  private byte[] transcodeParts( HttpTransmission trans, HttpRequest req, byte[] content, boolean storeIgnoreImageHeader )
  {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    ByteArrayInputStream bin = new ByteArrayInputStream( content );
    ByteArrayOutputStream out = null;
    MultipartStream multipartStream = null;
    try
    {
      HttpHeader hdr = trans.getHeader( "Content-Type" );
      String contentType = hdr.getValue();
      String boundary = extractBoundary( contentType );
      // Without a boundary the body cannot be split, so the transmission's content is not touched.
      if( boundary == null ) return null;
      // Parameters are dropped, so "multipart/related; type=text/html; boundary=x" compares as
      // "multipart/related".
      int indexOfSemicolon = contentType.indexOf( ';' );
      if( indexOfSemicolon != -1 )
        contentType = contentType.substring( 0, indexOfSemicolon ).trim();

      String yieldendContentType = null;
      if ( multipartMixed.equalsIgnoreCase( contentType ) )
        yieldendContentType = wapMultipartMixed;
      else if ( multipartAlternative.equalsIgnoreCase( contentType ) )
        yieldendContentType = wapMultipartAlternative;
      else if ( multipartRelated.equalsIgnoreCase( contentType ) )
        yieldendContentType = wapMultipartRelated;
      else
      {
        return null;
      }

      multipartStream = new MultipartStream( new ByteArrayInputStream( content ),
          boundary.getBytes() );

      // If no first boundary is found, the list stays empty and the output is a single zero count
      // byte.
      boolean nextPart = multipartStream.skipPreamble();
      ArrayList list = new ArrayList();
      while( nextPart )
      {
        String headers = multipartStream.readHeaders();
        // A fresh buffer is used for each part, since every element keeps its own copy of the
        // bytes.
        out = new ByteArrayOutputStream( 1024 );
        multipartStream.readBodyData( out );
        list.add( new MultipartElement( headers, out.toByteArray() ) );
        // readBoundary returns false after the closing boundary, which ends the loop.
        nextPart = multipartStream.readBoundary();
      }
      int size = list.size();
      // Builds a comma list with a trailing comma; for example, parts at a.png and b.gif give
      // "a.png,b.gif,". The header lives on req only while the parts below are transcoded.
      StringBuffer ignoreImageURLs = new StringBuffer();
      for ( int i = 0; i < size; i++ )
      {
        MultipartElement me = (MultipartElement)list.get( i );
        String contentLocation = me.getHeaderValue( "Content-Location" );
        if ( contentLocation != null )
        {
          ignoreImageURLs.append( contentLocation );
          ignoreImageURLs.append( "," );
        }
      }
      if( ignoreImageURLs.length() > 0 )
      {
        req.setHeader( new HttpHeader( "x-rim-ignore-image", ignoreImageURLs.toString() ) );
      }
      for ( int i = 0; i < size; i++ )
      {
        MultipartElement me = (MultipartElement)list.get( i );
        byte[] body = me.getBody();
        String elementContentType = me.getHeaderValue( "Content-Type" );
        String elementContentLocation = me.getHeaderValue( "Content-Location" );
        // get a more reliable content type for this body
        if ( elementContentType != null && elementContentType.startsWith( "text/vnd.wap.wml" ) &&
             !ContentTypeDetector.isWml( body ) )
        {
            // A part labelled WML whose bytes fail the WML check is treated as untyped, so the
            // detection below sets its type from the body.
            elementContentType = null;                    
        }
        if ( elementContentType == null )
          elementContentType = ContentTypeDetector.detectContentType( body );
        else
        {
          // Declared types lose parameters such as charset before lookup; detected types are used
          // as returned.
          int elementIndexOfSemicolon = elementContentType.indexOf( ';' );
          if( elementIndexOfSemicolon != -1 )
            elementContentType = elementContentType.substring( 0, elementIndexOfSemicolon ).trim();
        }
        // The part's own x-rim-transcode-content header is the fallback that selectTranscoder
        // consults when the Accept header gives no match.
        String selectedTranscoder = selectTranscoder( req, elementContentType, me.getHeaderValue( "x-rim-transcode-content" ) );
        if ( selectedTranscoder != null )
        {
          StringBuffer tmsg = new StringBuffer();
          tmsg.append( "[" );
          tmsg.append( selectedTranscoder );
          tmsg.append( "] : content type " );
          tmsg.append( elementContentType );
          if ( elementContentLocation != null )
          {
            tmsg.append( ", content location " );
            tmsg.append( elementContentLocation );
          }
          TranscoderLogger.log( "Multipart", tmsg.toString() );
          HttpContentTranscoder transcoder = HttpContentTranscodersList.create( selectedTranscoder );
          // create may return null, in which case the part keeps its original body and headers.
          if ( transcoder != null )
          {
            URL baseURL = req.getURL();
            transcoder.setURL( baseURL );
            HttpTransmission result = null;
            if ( storeIgnoreImageHeader )
            {
              // The part is wrapped in a new request carrying req's method, version and URL, the
              // device id header from trans, and then the part's own headers.
              HttpRequest request = new HttpRequest();
              request.setMethod( req.getMethod() );
              request.setVersion( req.getVersion() );
              URL url = baseURL;
              request.setRequestURI( url.toString() );
              List headerList = me.getHeaders();
              request.setHeader( trans.getHeader( "x-rim-deviceid" ) );
              Iterator iter = headerList.iterator();
              while ( iter.hasNext() )
              {
                HttpHeader header = (HttpHeader)iter.next();
                request.setHeader( header );
              }
              request.setContent( body );
              transcoder.transcodeServer( request, null );
              result = request;
            }
            else
            {
              HttpResponse response = new HttpResponse();
              List headerList = me.getHeaders();
              Iterator iter = headerList.iterator();
              while ( iter.hasNext() )
              {
                HttpHeader header = (HttpHeader)iter.next();
                response.setHeader( header );
              }
              response.setContent( body );
              transcoder.transcodeServer( req, response );
              result = response;
            }

            // The part takes the transcoded body and its new Content-Type and Content-Length. Both
            // headers must exist on the result, since their values are read directly.
            me.setBody( result.getContent() );
            me.setHeader( "Content-Type", result.getHeader( "Content-Type" ).getValue() );
            me.setHeader( "Content-Length", result.getHeader( "Content-Length" ).getValue() );
          } //transcoder != null
        }//selectedTranscoder != null
        else
        {
          // When no transcoder matches, the part is kept unchanged and only logged.
          StringBuffer tmsg = new StringBuffer();
          tmsg.append( TranscoderLogger.getResource( "TRANSCODER_NOT_FOUND_FOR_CONTENT_LOCATION" ) );
          tmsg.append( " " );
          tmsg.append( elementContentLocation );
          TranscoderLogger.log( "Multipart", tmsg.toString() );
        }
      }
      req.removeHeader( "x-rim-ignore-image" );
      // Output layout: a uintvar part count, then for each part a uintvar header length, a uintvar
      // body length, the WSP-encoded headers and the body.
      writeEncodedLength( bout, list.size() );
      for ( int i = 0; i < size; i++ )
      {
        MultipartElement me = (MultipartElement)list.get( i );
        // Headers, including any replaced above, are re-encoded to WSP binary form for each part.
        WspHeaderEncoder header = new WspHeaderEncoder();
        header.addHeaders( me.getHeadersStr(), true );
        byte[] headerContent = header.toByteArray();
        byte[] body = me.getBody();
        writeEncodedLength( bout, headerContent.length );
        writeEncodedLength( bout, body.length );
        bout.write( headerContent );
        bout.write( body );
      }
      byte[] result = bout.toByteArray();

      // The new body replaces the original, and Content-Type becomes the WAP form; for example,
      // multipart/mixed becomes application/vnd.wap.multipart.mixed.
      if ( trans != null )
      {
        trans.setContent( result );
        setHttpHeaderValue( "Content-Length", Integer.toString( result.length ), trans, false );
        setHttpHeaderValue( "Content-Type", yieldendContentType, trans, true );
      }
      return result;
    }
    catch( IOException e )
    {
    }
    finally
    {
      try
      {
        bin.close();
      }
      catch( IOException ioE )
      {
      }
      try
      {
        bout.close();
      }
      catch( IOException ioE )
      {
      }
    }
    return null;
  }

  private String selectTranscoder( HttpRequest req, String elementContentType, String contentLocation )
  {
    String result = null;
    MediaType mediaType = new MediaType( elementContentType );
    MediaTypesOrderedList otherMediaTypes = new MediaTypesOrderedList();
    HttpHeader header = req.getHeader( "Accept" );
    if ( header != null )
    {
      List acceptedMediaTypes = null;
      otherMediaTypes.add( header.getValue() );
      acceptedMediaTypes = otherMediaTypes.getOrderedList();
      Iterator iter = acceptedMediaTypes.iterator();
      String mediaS = mediaType.getMediaRange().toString();
      while ( iter.hasNext() )
      {
        MediaType acceptedMediaType = (MediaType)iter.next();
        String acceptedMediaS = acceptedMediaType.getMediaRange().toString();
        result = HttpContentTranscodersList.getContentTranscoder( _deviceId, mediaS, acceptedMediaS );
        if ( result != null )
          break;
      }
    }
    if ( contentLocation != null && result == null )
    {
      // For example, "image/png, text/html" yields {image/png, text/html}, so a part typed
      // image/png qualifies.
      HashSet values = parseCommaList( contentLocation.trim() );
      if ( contentLocation.equals( "*/*" ) || values.contains( elementContentType ) )
        result = HttpContentTranscodersList.getContentTranscoder( _deviceId, elementContentType );
    }
    return result;
  }

  /**
   * Splits on commas, trims each item and drops empty ones; for example, "a,, b ," gives {a, b},
   * and duplicates collapse in the set.
   */
  private HashSet parseCommaList( String s )
  {
    HashSet set = new HashSet( 4 );
    String[] values = s.split( "," );
    for( int i=0; i < values.length; i++ )
    {
      String value = values[i].trim();
      if( value.length() > 0 ) set.add( value );
    }
    return set;
  }

  /**
   * Takes the text after the last "boundary=" up to the next ';' or the end, then strips one
   * trailing newline and one pair of surrounding double quotes. For example, `multipart/mixed;
   * boundary="xyz"; x=1` gives xyz. Null input, a missing parameter or an empty result give null.
   */
  private final String extractBoundary( String contentType )
  {
    String boundary = null;

    if( contentType != null && contentType.lastIndexOf( BOUNDARY_PARAM ) != -1 )
    {
      int pos = contentType.lastIndexOf( BOUNDARY_PARAM ) + BOUNDARY_PARAM.length();
      int end = contentType.indexOf( ';', pos );

      if( end == -1 )
        end = contentType.length();

      boundary = contentType.substring( pos, end );

      if( boundary.endsWith( "\n" ) )
        boundary = boundary.substring( 0, boundary.length() - 1 );

      if( boundary.startsWith( "\"" ) && boundary.endsWith( "\"" ) )
        boundary = boundary.substring( 1, boundary.length() - 1 );
    }

    if( boundary != null && boundary.length() < 1 )
      boundary = null;

    return boundary;
  }

  // writes the value in 7-bit groups, high bit set on all but the last byte
  private void writeEncodedLength( OutputStream to, int length ) throws IOException
  {
    // A shift of 28 points at the highest 7-bit group of a 32-bit int. The first loop skips
    // leading all-zero groups, so no 0x80 padding bytes are written.
    int shift = 28;
    int packedByte = 5;
    while( shift > 0 && ( ( length >>> shift ) & 0x7f ) == 0 )
    {
      shift -= 7;
      packedByte--;
    }
    while( shift > 0 )
    {
      // Setting 0x80 marks a continuation byte, and write keeps only the low 8 bits, so higher
      // groups drop out. For example, for 300 the first loop stops at shift 7, this writes 0x80|2
      // = 0x82, and the final write adds 300 & 0x7F = 0x2C.
      int b = 0x80 | ( length >>> shift );
      to.write( b );
      shift -= 7;
    }
    // The last group has its high bit clear; a length of 0 is written as the single byte 0x00.
    to.write( length & 0x7F );
  }
}

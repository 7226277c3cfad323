package net.rim.protocol.http.content.transcoder.vnd.wap.wml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.utility.RawContentEncoding;
import net.rim.protocol.http.content.transcoder.vnd.wap.wml.logging.WmlTranscoderLogger;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.xml.XmlParser;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class performs WML transcoding.  It converts WML to its binary format, WMLC.
 */
public class WmlTranscoder extends RIMHttpContentTranscoder
{
  // content types and headers
  private static final String WML_TYPE = "text/vnd.wap.wml";
  private static final String WMLC_TYPE = "application/vnd.wap.wmlc";
  private static final String ORIGINAL_ENCODING_HEADER = "x-rim-original-encoding";
  private static final String PROXY_ENCODING_HEADER = "x-rim-proxy-encoding";

  /**
   * Static, so a setParameter call on any instance applies to all; it is VALIDATION_NONE until
   * set.
   */
  private static int validationMode; // set by setParameter
  // Tag definitions for validation
  private static final int VALIDATION_NONE = 0; // no validation
  private static final int VALIDATION_WELLFORM = 1; // only use well form validation
  private static final int VALIDATION_STRICT = 2; // use full validation

  /**
   * Overwritten on every transcodeServer call; afterwards it holds the encoding the transcoding
   * actually used.
   */
  private String encoding = "iso-8859-1";

  /**
   * Constructor
   */
  public WmlTranscoder()
  {
    _acceptMapping.put( WMLC_TYPE, WML_TYPE );
  }

  /*
   * Not implemented.
   */
  public void transcodeDevice( HttpRequest request ) throws HttpContentTranscoderException
  {
  }

  /*
   * Not implemented.
   */
  public void transcodeDevice( HttpResponse response ) throws HttpContentTranscoderException
  {
  }

  /*
   * Transcode wml to wmlc.
   */
  public void transcodeServer( HttpRequest request ) throws HttpContentTranscoderException
  {
    // Charset choice: a forced charset wins, then a charset in Content-Type, then a guess from the
    // bytes using the default charset header, which may be absent.
    try
    {
      byte[] contentBytes = request.getContent();
      // False only with a forced charset; handed to WmlTranscoder2.
      boolean browserNeedsError = true;
      HttpHeader rimForceCharset = request.getHeader( "x-rim-force-charset" );
      HttpHeader rimDefaultCharset = request.getHeader( "x-rim-default-charset" );
      // Get the headers
      HttpHeader contentTypeHeader = request.getHeader( "Content-Type" );
      // A forced charset overrides everything else
      if( rimForceCharset != null )
      {
        encoding = rimForceCharset.getValue();
        browserNeedsError = false;
      }
      else
      {
        String defaultEncoding = null;
        // Default charset used when guessing the encoding
        if( rimDefaultCharset != null )
        {
          defaultEncoding = rimDefaultCharset.getValue();
        }
        String contentType = ( contentTypeHeader != null ) ? contentTypeHeader.getValue() : null;
        int charsetLocation = ( contentType != null ) ? contentType.indexOf( "charset=" ) : -1;
        // Get charset from the content if it exists in content type.
        if( charsetLocation != -1 )
        {
          // Takes everything after "charset=" to the end, e.g. "text/vnd.wap.wml; charset=utf-8"
          // gives "utf-8". The match is case-sensitive; a later parameter and quotes are dropped.
          encoding = WmlContentTranscoder.charsetValue( contentType.substring( charsetLocation + "charset=".length() ) );
        }
        // Otherwise we must guess encoding of the content
        else
        {
          encoding = RawContentEncoding.guessEncoding( contentBytes, defaultEncoding );
        }
      }

      boolean success = false;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int tryCount = 0;
      int maxAttempts = 3;
      // Perform the translation - may have to loop if we have a wierd encoding
      while( tryCount < maxAttempts && !success )
      {
        try
        {
          ByteArrayInputStream bais = new ByteArrayInputStream( contentBytes );
          InputStreamReader reader = new InputStreamReader( bais, encoding );
          // Set the output to the data output stream
          DataOutputStream dos = new DataOutputStream( out );
          // Do the conversion
          new WmlTranscoder2( reader, dos, _url, encoding, isDefaultProfile(), browserNeedsError ).transcode();
          // Close and flush streams
          dos.close();
          reader.close();
          // Set the content to be the result of the translation
          request.setContent( out.toByteArray() );
          success = true;
        }
        catch( WmlEncodingException enc )
        {
          encoding = enc.getEncoding();
          tryCount++;
          continue;
        }
      }

      // Equal to maxAttempts only when all attempts failed; success on the third leaves tryCount
      // at 2.
      if( tryCount == maxAttempts )
      {
        // Wrapped by the catch at the end of this method.
        throw new IOException();
      }

      // Add the x-rim-original-encoding
      if( request.getHeader( ORIGINAL_ENCODING_HEADER ) == null )
      {
        request.putHeader( new HttpHeader( ORIGINAL_ENCODING_HEADER, encoding ) );
      }

      // Add the x-rim-proxy-encoding
      request.putHeader( new HttpHeader( PROXY_ENCODING_HEADER, encoding ) );
      // Get the CL and update...
      HttpHeader contentLengthHeader = request.getHeader( "Content-Length" );
      if( contentLengthHeader != null )
      {
        // Content-Length is updated only if the header exists, and then to the transcoded size.
        contentLengthHeader.setValue( String.valueOf( out.size() ) );
      }
      if( contentTypeHeader != null )
      {
        contentTypeHeader.setValue( WMLC_TYPE );
      }
      else
      {
        // Set the header if it's missing
        request.putHeader( new HttpHeader( "Content-Type", WMLC_TYPE ) );
      }
    }
    catch( Throwable e )
    {
      // Wrap any failure in a transcoder exception
      StringBuffer buffer = new StringBuffer();
      // Any failure, including an unsupported encoding name, leaves as one
      // HttpContentTranscoderException whose message is CRLF followed by the formatted throwable.
      buffer.append( "\r\n" ).append( ThrowableStackTrace.toString( e ) );
      throw new HttpContentTranscoderException( buffer.toString() );
    }
  }

  /*
   * Transcode wml to wmlc.
   */
  public void transcodeServer( HttpResponse response ) throws HttpContentTranscoderException
  {
    // Unlike the request path, failures here are not thrown; the response itself becomes a 500
    // plain-text error.
    try
    {
      boolean browserNeedsError = true;
      byte[] contentBytes = response.getContent();
      // Charset hints come from the device request headers, not from the response.
      HttpHeader rimForceCharset = _deviceRequest.getHeader( "x-rim-force-charset" );
      HttpHeader rimDefaultCharset = _deviceRequest.getHeader( "x-rim-default-charset" );

      HttpHeader contentTypeHeader = response.getHeader( "Content-Type" );
      if( rimForceCharset != null )
      {
        encoding = rimForceCharset.getValue();
        browserNeedsError = false;
      }
      else
      {
        String defaultEncoding = null;
        if( rimDefaultCharset != null )
        {
          defaultEncoding = rimDefaultCharset.getValue();
        }
        String contentType = ( contentTypeHeader != null ) ? contentTypeHeader.getValue() : null;
        int charsetLocation = ( contentType != null ) ? contentType.indexOf( "charset=" ) : -1;
        if( charsetLocation != -1 )
        {
          encoding = WmlContentTranscoder.charsetValue( contentType.substring( charsetLocation + "charset=".length() ) );
        }
        else
        {
          encoding = RawContentEncoding.guessEncoding( contentBytes, defaultEncoding );
        }
      }

      // Validate before transcoding; failures are reported by the handlers below
      switch( validationMode )
      {
        case VALIDATION_NONE:
          break;
        case VALIDATION_WELLFORM:
          new XmlParser( false ).parseNonValidating( contentBytes, encoding );
          break;
        case VALIDATION_STRICT:
          new XmlParser( false ).parseValidating( contentBytes, encoding );
          break;
      }

      int tryCount = 0;
      int maxAttempts = 3;
      // Perform the translation - may have to loop if we have a wierd encoding
      boolean success = false;
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      while( tryCount < maxAttempts && success == false )
      {
        try
        {
          ByteArrayInputStream bais = new ByteArrayInputStream( contentBytes );
          InputStreamReader reader = new InputStreamReader( bais, encoding );
          DataOutputStream dos = new DataOutputStream( out );
          new WmlTranscoder2( reader, dos, _url, encoding, isDefaultProfile(), browserNeedsError ).transcode();
          dos.close();
          reader.close();
          response.setContent( out.toByteArray() );
          success = true;
        }
        catch( WmlEncodingException e )
        {
          encoding = e.getEncoding();
          tryCount++;
        }
      }

      if( tryCount == maxAttempts )
      {
        throw new IOException();
      }

      // Add the x-rim-original-encoding
      if( response.getHeader( ORIGINAL_ENCODING_HEADER ) == null )
      {
        response.putHeader( new HttpHeader( ORIGINAL_ENCODING_HEADER, encoding ) );
      }

      // Add the x-rim-proxy-encoding
      response.putHeader( new HttpHeader( PROXY_ENCODING_HEADER, encoding ) );
      HttpHeader contentLengthHeader = response.getHeader( "Content-Length" );
      if( contentLengthHeader != null )
      {
        contentLengthHeader.setValue( String.valueOf( out.size() ) );
      }
      if( contentTypeHeader != null )
      {
        contentTypeHeader.setValue( WMLC_TYPE );
      }
      else
      {
        response.putHeader( new HttpHeader( "Content-Type", WMLC_TYPE ) );
      }
      // case when validation failed
    }
    catch( SAXParseException e )
    {
      // This catch must stay before SAXException, its superclass; the compiler rejects the reverse
      // order.
      String exceptionString = null;
      StringBuffer buffer = new StringBuffer();
      buffer.append( "wml " ).append( WmlTranscoderLogger.getResource( "NOT_WELL_FORMED_OR_VALID" ) ).append( "\n" );
      if( e.getPublicId() != null )
      {
        buffer.append( "Public ID: " ).append( e.getPublicId() ).append( "\n" );
      }
      if( e.getSystemId() != null )
      {
        buffer.append( "System ID: " ).append( e.getSystemId() ).append( "\n" );
      }
      buffer.append( "Line: " ).append( e.getLineNumber() ).append( "\n" );
      buffer.append( "Column: " ).append( e.getColumnNumber() ).append( "\n" );
      buffer.append( e.getMessage() );
      exceptionString = buffer.toString();
      WmlTranscoderLogger.log( exceptionString );
      response.resetState();
      response.setStatus( 500 );
      response.setContentType( "text/plain" );
      // getBytes uses the platform default charset, and Content-Length counts those bytes.
      byte[] tmp = exceptionString.getBytes();
      response.setContentLength( tmp.length );
      response.setContent( tmp );
    }
    catch( SAXException e )
    {
      String exceptionString = "wml " + WmlTranscoderLogger.getResource( "NOT_WELL_FORMED_OR_VALID" ) + "\n" + e.getMessage();
      WmlTranscoderLogger.log( exceptionString );
      response.resetState();
      response.setStatus( 500 );
      response.setContentType( "text/plain" );
      byte[] tmp = exceptionString.getBytes();
      response.setContentLength( tmp.length );
      response.setContent( tmp );
    }
    catch( Throwable e )
    {
      // Catch everyhting
      WmlTranscoderLogger.logStackTraceOfThrowable( e );
      response.resetState();
      response.setStatus( 500 );
      response.setContentType( "text/plain" );
      // The body names only the compile error and the target type; details go to the log.
      byte[] tmp = new StringBuilder().append( "\r\n" ).append( WmlTranscoderLogger.getResource( "COMPILE_ERROR" ) ).append( " " ).append( WMLC_TYPE )
        .toString().getBytes();

      response.setContentLength( tmp.length );
      response.setContent( tmp );
    }
  }

  // Returns true if there is no device profile, or if the profile is
  // the default 3.6.1 profile.
  private boolean isDefaultProfile()
  {
    if( _deviceRequest == null ) return true;
    HttpHeader httpHeader = _deviceRequest.getHeader( "profile" );
    if( httpHeader == null ) return true;

    String profileName = httpHeader.getValue();

    // && binds tighter than ||, so a null value alone, or a value with both the prefix and the
    // "/3.6.1.rdf" suffix, counts as default.
    if( profileName == null || profileName.endsWith( "/3.6.1.rdf" )
      && profileName.startsWith( "http://www.vendor.example/go/mobile/profiles/uaprof/" ) )
    {
      return true;
    }

    return false;
  }

  /*
   * Sets the validation mode.
   */
  public void setParameter( String param )
  {
    String tmp;
    try
    {
      // Remove the surrounding markup
      tmp = param.replaceFirst( "<validation>", "" ).replaceFirst( "</validation>", "" );
      if( "none".equalsIgnoreCase( tmp ) )
      {
        validationMode = VALIDATION_NONE;
      }
      else if( "wellform".equalsIgnoreCase( tmp ) )
      {
        validationMode = VALIDATION_WELLFORM;
      }
      else
      {
        // Strict validation by default
        validationMode = VALIDATION_STRICT;
      }
    }
    catch( Exception e )
    {
      // Strict validation by default
      validationMode = VALIDATION_STRICT;
    }
  }
}

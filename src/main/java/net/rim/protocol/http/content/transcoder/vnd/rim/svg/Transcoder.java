/*
 * Converts an SVG body coming back from the server into binary PME and rewrites the response
 * headers to match. The constructor maps both PME MIME types to the SVG type in the inherited
 * _acceptMapping. The request hooks and the device-side response hook only check ENABLED and do
 * nothing else. transcodeServer(HttpResponse) runs the body through SVGCompiler with a fixed
 * property set and replaces the body with the result. On any exception it turns the response into
 * a 500 plain-text error carrying the exception message.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.svg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import net.rim.plazmic.internal.converter.ConversionException;
import net.rim.plazmic.internal.converter.svgtopme.PMEConverterContext;
import net.rim.plazmic.internal.converter.svgtopme.SVGCompiler;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * Transcodes SVG content returned by the server into PME content for the device.
 */
public class Transcoder extends RIMHttpContentTranscoder
{
  /** Feature is enabled. */ 
  private static final boolean ENABLED = true;
  
  /** SVG MIME Type. */
  private static final String SVG_MIME_TYPE = "image/svg+xml";
  
  /** PME MIME Type. */
  private static final String PME_MIME_TYPE = "application/x-vnd.rim.pme";
  
  /** Binary PME MIME Type. */
  private static final String PME_B_MIME_TYPE = "application/x-vnd.rim.pme.b";
  
  /** Value of the converter's SVG validation setting. */
  private String validateSvg = "true";
         
  /**
   * Default Constructor.
   */
  public Transcoder()
  {
    // Both PME variants map to the same SVG source type.
    _acceptMapping.put(PME_MIME_TYPE, SVG_MIME_TYPE);
    _acceptMapping.put(PME_B_MIME_TYPE, SVG_MIME_TYPE);
  }

  public void transcodeDevice(HttpRequest request)
  {
    if (!ENABLED)
      return;
  }
  
  public void transcodeDevice(HttpResponse response)
  {
    if (!ENABLED)
      return;
  }

  public void transcodeServer(HttpRequest request)
  {
    if (!ENABLED)
      return;
  }

  public void transcodeServer(HttpResponse response)
  {
    if (!ENABLED)
      return;

    try
    {
      // isBinary is never reassigned, so the binary branch below always runs and Content-Type
      // always becomes PME_B_MIME_TYPE.
      boolean isBinary = true;
      // Setup new Converted Output Buffer
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      
      // A null body skips conversion and gets a fixed HTML notice instead; the headers below are
      // still rewritten the same way for it.
      if (response.getContent() != null)
      {
        ByteArrayInputStream in = new ByteArrayInputStream(response.getContent());
        // Attach Converter
        SVGCompiler myConverter = new SVGCompiler();
        // Setup Properties
        Properties props = new Properties();

        // Which PME version
        props.setProperty("svgc.pmeVersion", "02");
        
        // Validation setting
        props.setProperty("svgc.validatesvg", validateSvg);
       
       // Background Color
        props.setProperty("svgc.bgColor", "white");


        // Binary output options
        if (isBinary) {
          // _url comes from the base class; if it were null, the resulting NullPointerException
          // would land in the Throwable catch and yield a 500.
          props.setProperty("svgc.svgURL", _url.toString());
          props.setProperty("svgc.pmbOutput", "true");
        }
        
        // Setup Converter Context
        PMEConverterContext context = new PMEConverterContext(props);
        
        // Convert
        myConverter.convert(in, out, context);
      }
      else
      {
        StringBuffer html = new StringBuffer();
        html.append("<HTML>\n");
        html.append("<HEAD>\n");
        html.append("<TITLE>SVG TRANSCODER</TITLE>\n");
        html.append("</HEAD>\n");
        html.append("<BODY>\n");
        html.append("SERVER IS NOT PUSHING APPROPRIATE CONTENT \n");
        html.append("</BODY>\n");
        html.append("</HTML>\n");
        
        // getBytes() uses the platform default charset; this text is plain ASCII, so the byte
        // count equals the character count.
        out.write(html.toString().getBytes());
      }
      
      // Set new SVG Output

      response.setContent(out.toByteArray());
      
      // Adjust Content Length
      HttpHeader contentLength = response.getHeader("Content-Length");
      // The length is built by appending the int to an empty string, so a 1532-byte result gives
      // "1532". The header is only updated when it already exists, never added.
      String val = "";
      if (contentLength != null)
      {
        val += (response.getContent().length);
        contentLength.setValue(val);
      }
      // Adjust Content Type
      HttpHeader contentType = response.getHeader("Content-Type");
      // Unlike Content-Length, Content-Type is added when it is absent.
      if (contentType != null) {
        contentType.setValue((isBinary ? PME_B_MIME_TYPE : PME_MIME_TYPE));
      } else {
        HttpHeader newContentType = new HttpHeader("Content-Type", (isBinary ? PME_B_MIME_TYPE : PME_MIME_TYPE));

        response.putHeader(newContentType);
      } 
      
    }
    catch (ConversionException conversionException)
    {
      // If we have a Conversion Exception
      response.resetState();
      // The error body is the exception's localized message. If that is null, toString() supplies
      // the class name instead.
      response.setStatus(500);
      response.setContentType("text/plain");
      String msg = conversionException.getLocalizedMessage();
      if (msg == null)
        msg = conversionException.toString();
      // The length is taken from the encoded bytes, not from msg.length(), so Content-Length
      // matches the body.
      byte[] bytes = msg.getBytes();
      int length = bytes.length;
      response.setContentLength(length);
      response.setContent(bytes);
    }
       
    catch (IOException ioException)
    {
      // I/O failures get the same 500 plain-text treatment as conversion failures, without
      // logging.
      response.resetState();
      response.setStatus(500);
      response.setContentType("text/plain");
      String msg = ioException.getLocalizedMessage();
      if (msg == null)
        msg = ioException.toString();
      byte[] bytes = msg.getBytes();
      int length = bytes.length;
      response.setContentLength(length);
      response.setContent(bytes);
    }
    catch (Throwable t)
    {
      // Only this catch-all branch logs the full stack trace, under the "svg" tag, before building
      // the same error response.
      TranscoderLogger.log("svg", ThrowableStackTrace.toString(t));
      
      response.resetState();
      response.setStatus(500);
      response.setContentType("text/plain");
      String msg = t.getLocalizedMessage();
      if (msg == null)
        msg = t.toString();
      byte[] bytes = msg.getBytes();
      int length = bytes.length;
      response.setContentLength(length);
      response.setContent(bytes);
    }
  }
}

/*
 * Turns SVG bodies that come back from a server into PME output before they reach the device, and
 * reports that pairing of MIME types to its caller. Only the server-side response method does
 * work: it compiles the body with SVGCompiler using settings picked from the device version, swaps
 * in the result, then fixes the Content-Length and Content-Type headers. A missing body is
 * replaced by a short HTML notice. Any failure turns the response into a 500 plain-text reply
 * carrying the exception's message.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.svg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import net.rim.plazmic.internal.converter.ConversionException;
import net.rim.plazmic.internal.converter.svgtopme.PMEConverterContext;
import net.rim.plazmic.internal.converter.svgtopme.SVGCompiler;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * A transcoder for transcoding SVG content
 */

public class Transcoder extends RIMHttpContentTranscoder
{
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String ACCEPT = "Accept";
    private static final String SVG_MIME_TYPE = "image/svg+xml";
    private static final String PME_MIME_TYPE = "application/x-vnd.rim.pme";

    private String validateSvg = "true"; // value of the compiler's svgc.validatesvg property

    /**
     * Builds a new one-entry map on each call, keyed by the PME type that is produced, whose value
     * is the SVG type named in the Accept line.
     */
    public HashMap getMapOfOutputToAcceptLine()
    {
        HashMap ret = new HashMap();
        ret.put( PME_MIME_TYPE, SVG_MIME_TYPE );

        return ret;
    }

    /**
     * Device-side requests pass through unchanged.
     */
    public void transcodeDevice( HttpRequest request ) throws HttpContentTranscoderException
    {
      
    }

    /**
     * Device-side responses pass through unchanged.
     */
    public void transcodeDevice( HttpResponse response ) throws HttpContentTranscoderException
    {        
    }

    /**
     * Server-side requests pass through unchanged.
     */
    public void transcodeServer( HttpRequest request ) throws HttpContentTranscoderException
    {
       
    }

    public void transcodeServer( HttpResponse response ) throws HttpContentTranscoderException
    {
        // Both branches below write into this buffer, so the header updates after them run on
        // either the compiled bytes or the HTML notice.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ByteArrayInputStream input = null;
                        
        try
        {   if ( response.getContent() != null ) 
            {                    
                input = new ByteArrayInputStream( response.getContent() );                                                                             
                // create SVGCompiler
                SVGCompiler svgc = new SVGCompiler();
                // create a properties
                Properties props = new Properties();
                // Set the pme version according to the device version
                int major = getDeviceVersion( 1 );
                // The two version parts are compared as a major and minor pair to choose the PME
                // format version.
                int minor = getDeviceVersion( 2 );
                // For example, 3.7 or 4.0 gives "02" and 3.8 gives "10". Any other pair sets no
                // svgc.pmeVersion property at all.
                if ( ( major == 3 && minor == 7 )
                  || ( major == 4 && minor == 0 ) )
                {
                    props.setProperty("svgc.pmeVersion","02");

                }
                else if ( major == 3 && minor == 8 )
                {
                    props.setProperty("svgc.pmeVersion","10");
                }
                //Set validateSvg property
                props.setProperty("svgc.validatesvg", validateSvg);
                // Set the BG color to white
                props.setProperty("svgc.bgColor","white");
                // ConversionException and IOException from the compiler skip the header updates
                // and go to the 500 handlers below.
                svgc.convert(input, output, new PMEConverterContext( props ));
            } 
            else 
            {
                // A null body still ends up labelled with the PME type below. getBytes() encodes
                // it with the platform default charset.
                StringBuffer sb = new StringBuffer();
                sb.append("<HTML>\n");
                sb.append("<HEAD>\n");
                sb.append("<TITLE>SVG TRANSCODER</title>\n");
                sb.append("</HEAD>\n");
                sb.append("<BODY>\n");
                sb.append("SERVER IS NOT PUSHING APPROPRIATE COTENT \n");
                sb.append("</BODY \n");
                sb.append("</HTML>\n");
                output.write(sb.toString().getBytes());
            }
    
            // The new body must be set before the length is read back from it on the next lines.
            response.setContent( output.toByteArray() );
            // Content-Length is rewritten only when the header already exists; none is added. A
            // 1234-byte body, for example, gives the value "1234".
            HttpHeader httpContentLength = response.getHeader( CONTENT_LENGTH );
            if( httpContentLength != null ) 
            {
                httpContentLength.setValue( new StringBuffer().append( "" ).append( response.getContent().length ).toString() );
            }            
            HttpHeader httpContentType = response.getHeader( CONTENT_TYPE );

            // Either way, Content-Type ends as the PME type, whether it is replaced or newly
            // added.
            if( httpContentType != null )
            {
                httpContentType.setValue( PME_MIME_TYPE );
            }
            else
            {
                httpContentType = new HttpHeader( CONTENT_TYPE, PME_MIME_TYPE );
                response.putHeader( httpContentType );
            }
                        
        }
        catch (ConversionException conversion) 
        {
            // Send error back to the browser.
            response.resetState();            
            // resetState clears the earlier response state first, so only the error status, type,
            // length and message remain.
            response.setStatus( 500 );
            response.setContentType( "text/plain" );
            // When getLocalizedMessage is null, toString is used instead. The length is the
            // encoded byte count, not the character count.
            byte contentBytes[] = ( conversion.getLocalizedMessage() != null ? conversion.getLocalizedMessage() : conversion.toString() ).getBytes();
            response.setContentLength( contentBytes.length );
            response.setContent( contentBytes );            
        }
        catch (IOException io) 
        {
            // Send error back to the browser.
            response.resetState();            
            // Same handling as the conversion failure above, for I/O errors during compilation.
            response.setStatus( 500 );
            response.setContentType( "text/plain" );
            byte contentBytes[] = ( io.getLocalizedMessage() != null ? io.getLocalizedMessage() : io.toString() ).getBytes();
            response.setContentLength( contentBytes.length );
            response.setContent( contentBytes );            
        }
        catch (Throwable t) 
        {
            // Send error back to the browser.
            response.resetState();
            // Catches every other error or runtime exception, so the caller always gets a response
            // instead of a thrown error.
            response.setStatus( 500 );
            response.setContentType( "text/plain" );
            byte contentBytes[] = ( t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.toString() ).getBytes();
            response.setContentLength( contentBytes.length );
            response.setContent( contentBytes ); 
        }
    }
}

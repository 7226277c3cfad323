package net.rim.protocol.http.content.transcoder.wmls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.HashMap;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * Transcodes HTTP response entities from WMLScript to it's Compiled form.
 * <p>
 * Additionally adds an <code>Accept</code> HTTP request header, with the value set to indicate
 * that this transcoder is capable of accepting content of type <code>application/vnd.wap.wmlscriptc</code> as transcoded output.
 * </p>
 * <dl>
 *   <dt>Accept</dt>
 *   <dd><code>application/vnd.wap.wmlscriptc</code></dd>
 * </dl>
 * 
 * @see net.rim.protocol.http.content.transcoder.wmls.Transcoder
 */
public class WmlscTranscoder extends HttpContentTranscoder
{
    public static final String WMLSC_CONTENT_TYPE     = "application/vnd.wap.wmlscriptc";
    public static final String WMLSCRIPT_CONTENT_TYPE = "text/vnd.wap.wmlscript";

    /**
     * Shared by all instances. It maps the output type to the input type it is produced from, and
     * is filled once in the static block.
     */
    private static HashMap contentTypeMap = new HashMap();

    private URL url;

    /**
     * Diagnostic stream handed to WmlScriptCompiler.compile; it defaults to System.out.
     */
    private PrintStream out = System.out;

    static
    {
        contentTypeMap.put( WMLSC_CONTENT_TYPE, WMLSCRIPT_CONTENT_TYPE );
    }

    
    /**
     * {@inheritDoc}
     */
    public HashMap getMapOfOutputToAcceptLine()
    {
        // Returns the shared static map itself, so any change a caller makes affects every
        // instance.
        return contentTypeMap;
    }

    public void setURL( URL url )
    {
        this.url = url;
    }

    /**
     * {@inheritDoc}
     */
    public void transcodeDevice( HttpRequest httpRequest ) throws HttpContentTranscoderException
    {
        // Requests and device-side traffic pass through unchanged; only server responses are
        // compiled.
        return;
    }

    /**
     * {@inheritDoc}
     */
    public void transcodeDevice( HttpResponse httpResponse ) throws HttpContentTranscoderException
    {
        return;
    }

    /**
     * {@inheritDoc}
     */
    public void transcodeServer( HttpRequest httpRequest )
        throws HttpContentTranscoderException
    {
        return;
    }

    /**
     * {@inheritDoc}
     */
    public void transcodeServer( HttpResponse httpResponse )
        throws HttpContentTranscoderException
    {
        // get the WMLScript file from the http response
        //-----------------------------------------------------------------------------
        byte [] content = httpResponse.getContent();
        // A response with no body is compiled from an empty stream instead of failing on null.
        if( content == null )
        {
            content = new byte[0];
        }

        ByteArrayInputStream wmlscriptStream = new ByteArrayInputStream( content );

        // create a ByteArrayOutputStream
        //----------------------------------------------------------------
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // Catching Throwable turns any compile or header failure, errors included, into the 500
        // response below.
        try
        {
            // translate to wmlsc stream
            //----------------------------------------------------------------
            WmlScriptCompiler.compile( wmlscriptStream, byteArrayOutputStream, null, out );

            // replace the content, update an existing Content-Length header
            // and set or add the Content-Type header
            //------------------------------------------------------------------------------------------------
            httpResponse.setContent( byteArrayOutputStream.toByteArray() );
            HttpHeader contentLengthHeader = httpResponse.getHeader( "Content-Length" );
            // Content-Length is only updated, never added, and its value is the compiled byte
            // count.
            if( contentLengthHeader != null )
            {
                contentLengthHeader.setValue( Integer.toString( byteArrayOutputStream.size() ) );
            }
            // Content-Type is overwritten if present and added otherwise, so the response always
            // leaves with the compiled type.
            HttpHeader contentTypeHeader = httpResponse.getHeader( "Content-Type" );
            if( contentTypeHeader != null )
            {
                contentTypeHeader.setValue( WMLSC_CONTENT_TYPE );
            }
            else
            {
                httpResponse.putHeader( new HttpHeader( "Content-Type", WMLSC_CONTENT_TYPE ) );
            }
        }
        catch( Throwable exception )
        {
            // reset the response and return the stack trace as a plain-text
            // body with status code 500
            //--------------------------------------------------------------------------------
            httpResponse.resetState();
            httpResponse.setStatus( 500 );
            httpResponse.setContentType( "text/plain");
            // getBytes uses the platform default charset. The length set next is the byte count,
            // which can differ from the character count.
            byte[] responseContent = ThrowableStackTrace.toString( exception ).getBytes();
            httpResponse.setContentLength( responseContent.length );
            httpResponse.setContent( responseContent );
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setDeviceRequest( HttpRequest httpDeviceRequest )
    {
        return;
    }
}

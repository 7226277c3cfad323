/*
 * Transcodes HTTP response bodies from SVG into PME, in text or binary form, on the
 * server-response path. The other three transcode hooks do nothing. transcodeServer(HttpResponse)
 * calls shouldConvert, which runs a ContentSniffer over the bytes and then may fall back to the
 * device's profile header. It then either compiles the SVG with SVGCompiler or passes the bytes
 * through unchanged, and rewrites the Content-Type and Content-Length headers to match. Any
 * failure replaces the whole response with a 500 plain-text body holding the exception's message.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.svg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import net.rim.plazmic.internal.converter.ConversionException;
import net.rim.plazmic.internal.converter.svgtopme.PMEConverterContext;
import net.rim.plazmic.internal.converter.svgtopme.PMEConverterContext.SpecificationLevel;
import net.rim.plazmic.internal.converter.svgtopme.SVGCompiler;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.utility.Profile;
import net.rim.utility.f.f;
import net.rim.utility.formatting.g;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * A transcoder that converts SVG into PME.
 */
public class Transcoder extends RIMHttpContentTranscoder
{
    private static final boolean ENABLED = true;
    private static final String SVG_MIME_TYPE = "image/svg+xml";
    private static final String PME_MIME_TYPE = "application/x-vnd.rim.pme";
    private static final String PME_BINARY_MIME_TYPE = "application/x-vnd.rim.pme.b";
    /**
     * Passed unchanged to the compiler as the svgc.validatesvg property on every conversion.
     */
    private String validateSvg = "true";
    /**
     * Default constructor.
     */
    public Transcoder()
    {
        // Both PME output types are keyed to the same SVG input type in the inherited mapping.
        _acceptMapping.put(PME_MIME_TYPE, SVG_MIME_TYPE);
        _acceptMapping.put(PME_BINARY_MIME_TYPE, SVG_MIME_TYPE);
    }
  
    /**
     * @param request
     *            the client request.
     * @see net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder#transcodeDevice(net.rim.web.retrieval.protocol.HttpRequest)
     */

    public void transcodeDevice(HttpRequest request)
    {
    }

    /**
     * @param response
     *            the response sent to the device.
     * @see net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder#transcodeDevice(net.rim.web.retrieval.protocol.HttpResponse)
     */
    public void transcodeDevice(HttpResponse response)
    {
    }

    /**
     * @see net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder#transcodeServer(net.rim.web.retrieval.protocol.HttpRequest)
     */
    public void transcodeServer(HttpRequest request)
    {
    }

    /**
     * @see net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder#transcodeServer(net.rim.web.retrieval.protocol.HttpResponse)
     */
    public void transcodeServer(HttpResponse response)
    {
        try
        {
            // Binary output is chosen when no preference is listed or the first preference is the
            // binary type. For example, a first preference of application/x-vnd.rim.pme gives
            // false.
            boolean cFormat = _preferredOutput.isEmpty() ? true
                              : _preferredOutput.get(0).equals(PME_BINARY_MIME_TYPE);
            // Every branch below replaces this value before it is written into the header.
            String textType = "text/plain";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] content = response.getContent();
            if (content!=null) {
                // Parses the whole document, so this runs before any forced override is applied.
                boolean shouldConvert = shouldConvert(content);
                // A true result here overrides whatever the sniffer decided.
                if(f.qc(SVG_MIME_TYPE)) {
                    // transcoding forced for SVG
                    shouldConvert = true;
                }
                if(shouldConvert) {
                    ByteArrayInputStream in = new ByteArrayInputStream(content);
                    // convert svg document into a pme document
                    // write the converted bytes to the output stream and set
                    // the correct header
                    SVGCompiler compiler = new SVGCompiler(); 
                    Properties props = new Properties();
                    int hMajor = getDeviceVersion(1);
                    int hMinor = getDeviceVersion(2);
                    // Caps the reported version at 4.1. For example, 4.2 and 5.0 both become 4.1,
                    // while 4.0 is left as it is.
                    if (hMajor > 4 || (hMajor == 4 && hMinor > 1)) {
                        hMajor = 4; hMinor = 1;
                    }
                    props.setProperty("svgc.handheldVersion", hMajor +"."+ hMinor);
                    props.setProperty("svgc.validatesvg", validateSvg);
                    props.setProperty("svgc.bgColor", "white");
                    // If _url is null this throws, and the Throwable handler turns it into a 500
                    // response.
                    props.setProperty("svgc.svgURL", _url.toString());
                    // When text output is wanted, the property is simply left unset rather than
                    // set to false.
                    if (cFormat) {
                        props.setProperty("svgc.pmbOutput", "true");
                    }
                    PMEConverterContext converterContext = new PMEConverterContext();
                    converterContext.setProperties(SpecificationLevel.USER_AGENT_PROFILE, props);
                    compiler.convert(in, out, converterContext);
                    // The header type follows what the converter reports it actually produced, not
                    // the cFormat request.
                    if (converterContext.isPMBOutput()) {
                        textType = PME_BINARY_MIME_TYPE;
                    } else {
                        textType = PME_MIME_TYPE;
                    }
                } else {
                    // In the pass-through path the bytes are copied unchanged and the original
                    // Content-Type is kept. SVG is assumed when that header is missing or has a
                    // null value.
                    out.write(content, 0, content.length);
                    HttpHeader type = response.getHeader("Content-Type");
                    textType = type != null ? type.getValue() : null;
                    if (textType==null) textType = SVG_MIME_TYPE;
                }
            }
            else {
                // Deal with null content.
                // We write back a minimal page instead.
                String emptyPage = "<HTML>\n" +
                "<HEAD>\n" + 
                "<TITLE>SVG TRANSCODER</TITLE>\n" +
                "</HEAD>\n" +
                "<BODY>\n" +
                "SERVER IS NOT PUSHING APPROPRIATE CONTENT \n" +
                "</BODY>\n" +
                "</HTML>\n";
                
                // Uses the platform default charset.
                out.write(emptyPage.getBytes());
                textType = "text/html";
            }
            // Must come before the header updates, because Content-Length is read back from the
            // new content.
            response.setContent(out.toByteArray());
            
            // Deal with HTTP Header
            HttpHeader contentLength = response.getHeader("Content-Length");
            // Content-Length is only corrected if it is already present and is never added.
            // Content-Type, by contrast, is added when it is missing.
            if (contentLength != null)
            {
                contentLength.setValue(response.getContent().length + "");
            }
            
            HttpHeader contentType = response.getHeader("Content-Type");
            if (contentType != null)
            {
                contentType.setValue(textType);
            }
            else {
                HttpHeader type = new HttpHeader("Content-Type",textType);
                response.putHeader(type);
            }
      
        }
        catch (ConversionException ce)
        {
            // Discards any partial content and headers, then sends a 500 with the exception's
            // message, or its toString when the message is null. The three handlers differ only in
            // that the last one also logs.
            response.resetState();
            response.setStatus(500);
            response.setContentType("text/plain");
            byte[] bytes = (ce.getLocalizedMessage() != null ? ce.getLocalizedMessage() : ce.toString()).getBytes();
            response.setContentLength(bytes.length);
            response.setContent(bytes);
        }
        catch (IOException ioe)
        {
            response.resetState();
            response.setStatus(500);
            response.setContentType("text/plain");
            byte[] bytes = (ioe.getLocalizedMessage() != null ? ioe.getLocalizedMessage() : ioe.toString()).getBytes();
            response.setContentLength(bytes.length);
            response.setContent(bytes);
        }
        catch (Throwable t) {
            // Logged before the reset so the failure is recorded even though the response body is
            // replaced.
            TranscoderLogger.log("svg", g.y(t));
            response.resetState();
            response.setStatus(500);
            response.setContentType("text/plain");
            byte[] bytes = (t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.toString()).getBytes();
            response.setContentLength(bytes.length);
            response.setContent(bytes);
        }
    }
    
    /**
     * Checks if the given svg should be converted.
     * SVG is converted unless the transcode flag or the device profile
     * says otherwise; DTD or Schema referenced SVG is always converted.
     * @param svg - the SVG bytes
     * @return true if SVG should be converted
     * 
     */
    private boolean shouldConvert(byte [] svg) {
        // Conversion is the default; each check below can only change it in order of precedence.
        boolean result = true;
        // Parse errors are swallowed inside the sniffer, leaving its flags at their defaults. An
        // I/O failure propagates out and ends in one of the 500 handlers.
        ContentSniffer contentSniffer = new ContentSniffer(svg);
        
        // Null means no matching transcode instruction was seen. Otherwise it is Boolean.valueOf
        // of the instruction's value, so transcode="no" yields false and skips conversion.
        Boolean transcode = contentSniffer.getTranscodeFlag();
        if (transcode != null) {
            result = transcode.booleanValue();
        } else if (contentSniffer.isDtdReferenced() || contentSniffer.isSchemaReferenced()) {
            // always transcode the DTD and Schema referenced SVG
            result = true;
        } else {
            // look at the profile header, which may indicate that SVG
            // transcoding is turned off for this device
            HttpHeader hdb = _deviceRequest.getHeader("profile");
            // A missing header or a null value leaves result true.
            String hd = hdb != null ? hdb.getValue() : null;
            if(hd!=null) {
                Profile profile = Profile.getInstance(hd);
                if(profile != null) {
                    // A true value at index 7 turns conversion off. If the profile cannot be
                    // obtained, result stays true.
                    result = !profile.getValueAsBoolean(7);
                }
            }
        }
        return result;
    }
    
    
}

/*
 * Compiles JavaScript bodies passing through the HTTP gateway into a compiled binary form, but
 * only when the device's Accept header announces a compiler version that matches this server's
 * compiler. setDeviceRequest must be called before transcoding, because both the version parse and
 * the session logging read the stored device request. Server-direction requests and responses both
 * go through compileJScript, and the device-direction calls do nothing. On success the body is
 * replaced, Content-Type is set, Content-Length is updated if present, and a pending cache entry
 * is recorded in the device's browser session.
 */
package net.rim.ippp.agent.core.gateway.http.content.transcoding.impl.vendor.jscript;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ecmascript.compiler.CompileError;
import net.rim.ecmascript.compiler.Compiler;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.iplayer.connection.handler.device.browsersession.BrowserState;
import net.rim.protocol.iplayer.connection.handler.device.browsersession.CacheEntry;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;

public abstract class JScriptTranscoder extends HttpContentTranscoder
{
	// the extend mime-type string that indicates the output content type
    //
    private static String contentType = "application/vnd.rim.jscriptc";
    
    // the associated Accept types for contentType
    //
    private static String acceptTypes = "application/x-javascript, text/javascript, text/ecmascript";
    
    /**
     * Maps the single output type to the Accept types it can be produced from. It is filled once
     * in the constructor and exposed through getMapOfOutputToAcceptLine.
     */
    private HashMap outputToAcceptLine = new HashMap();
    
    // request from the device
    private HttpRequest deviceRequest;
    
    
    public JScriptTranscoder()
    {
        outputToAcceptLine.put(contentType, acceptTypes);
    }
    
    
    /////////////////////////////////////////////////////////////
    //
    //  Methods overriden from HttpContentTranscoder
    //
    /////////////////////////////////////////////////////////////
    
    public HashMap getMapOfOutputToAcceptLine()
    {
        return outputToAcceptLine;
    }
    
    public void setDeviceRequest(HttpRequest request)
    {
        deviceRequest = request;
    }
    
    /**
     * Not used by this transcoder.
     *
     * @param url URL of the content
     *
     */
    public void setURL(URL url)
    {
    }
    
    /**
     * Device-direction traffic passes through unchanged; only server-direction content is
     * compiled.
     */
    public void transcodeDevice(HttpRequest request) throws HttpContentTranscoderException
    {
    }
    
    public void transcodeDevice(HttpResponse response) throws HttpContentTranscoderException
    {
    }
    
    public void transcodeServer(HttpRequest request) throws HttpContentTranscoderException
    {
        compileJScript((HttpTransmission) request);
    }
    
    public void transcodeServer(HttpResponse response) throws HttpContentTranscoderException
    {
        compileJScript((HttpTransmission) response);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    
    public void compileJScript(HttpTransmission transmission) throws HttpContentTranscoderException
    {   
        byte[] fileContents = transmission.getContent();
        
        RimPublicProperties publicProperties = RimPublicProperties.getInstance();

        // An absent or empty body is left as it is, with no header changes.
        if ( fileContents == null || fileContents.length == 0 )         
            return;
                    
        try
        {
            String accept = deviceRequest.getHeader("accept").getValue();
            
            int v = -1;
            
            int rimjscriptcAc = -1;
            int m=0, n=0;
            
            // the device announces "application/vnd.rim.jscriptc;v=major-minor-obfuscationId"
            if((rimjscriptcAc = accept.indexOf("application/vnd.rim.jscriptc;v=")) != -1)
            {
                // 31 is the length of the prefix "application/vnd.rim.jscriptc;v=", so start
                // points at the first character of the major version.
                int start = rimjscriptcAc+31;
                m = accept.indexOf('-', start);
                n = accept.indexOf('-', m+1);
                
                // The announcement ends at the next comma, or at the end of the header when it is
                // the last entry.
                int end = accept.indexOf(',', n+1);
                if(end < 0)
                    end = accept.length();
                
                String major = accept.substring(start, m).trim();
                String minor = accept.substring(m+1, n).trim();
                String obfuscationId = accept.substring(n+1, end).trim();
                
                // For example, "…;v=1-2-5, text/html" gives major 1, minor 2 and third field 5.
                // That makes v = 1002, and n, reused here, becomes 5, which is later passed to the
                // Compiler. v stays -1 when the prefix is absent.
                v = Integer.parseInt(major) * 1000 + Integer.parseInt(minor);
                n = Integer.parseInt(obfuscationId);
            }
            
            
            boolean acceptsCompiledOutput = false;
            
            if(v != -1)
            {
                int iMajorVersion = v / 1000;
                int iMinorVersion = v % 1000;
                
                // A nonzero device major must equal the compiler's major, and the minor is then
                // ignored. A major of 0 needs the compiler's major to be 0 as well and the minors
                // to be equal. So device 1-7 against compiler 1.3 is accepted, but device 0-2
                // against compiler 0.3 is not.
                if((iMajorVersion == Compiler.getMajorVersion() && iMajorVersion != 0) 
                        || (iMajorVersion == 0 && iMinorVersion ==  Compiler.getMinorVersion() && Compiler.getMajorVersion() == 0))
                {
                    acceptsCompiledOutput = true;
                }
            }
            
            // Compiling also needs the public property, which defaults to true when unset.
            // Otherwise the original script passes through untouched.
            if(!acceptsCompiledOutput || !publicProperties.getBooleanProperty("application.handler.html.javascript.UseCompiler", true))
            {
                return;
            }
            else
            {
                String text = null;
                
                OutputStream outputStream = new ByteArrayOutputStream();
                OutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
                
                try
                {
                    text = new String(fileContents);
                    
                    net.rim.ecmascript.compiler.Compiler compiler;
                    
                    compiler = new net.rim.ecmascript.compiler.Compiler(text, 0, System.err, n);
                    
                    // close below flushes the buffered stream into the byte array stream, so
                    // toByteArray must come after it.
                    compiler.compile().serialize(bufferedOutputStream);
                    
                    bufferedOutputStream.close();
                    
                    byte[] globalCompiledResult = ((ByteArrayOutputStream)outputStream).toByteArray();
                    
                    // An empty result keeps the original body and headers.
                    if (null == globalCompiledResult || (globalCompiledResult.length == 0))
                    {
                        return;
                    }
                    
                    // Transmission could be either Request or Response.                
                    logTranscoding(transmission, globalCompiledResult);
                                                           
                    // Set the transmission's content to point to the compile javascript
                    transmission.setContent(globalCompiledResult);
                    
                    // If transcoding succeeds...replace Content-Type in the header.                                                                  
                    setOrAddHeader("Content-Type", contentType, transmission, true);
                    
                    // Update Content-Length.
                    setOrAddHeader("Content-Length", Integer.toString(globalCompiledResult.length), transmission, false);    
                }
                catch (CompileError e) 
                {
                    // A script the compiler rejects is sent on uncompiled, and nothing is logged.
                    return;
                }
            }
        }
        catch(Exception e)
        {
            // Any other failure, such as a malformed version string making substring or parseInt
            // throw, is logged under "jscript" and not rethrown. The transmission keeps whatever
            // state it had reached.
            TranscoderLogger.log("jscript", e.toString());
        }               
    }
    
    /**
     * Records the compiled body as a pending cache entry in the device's browser session, looked
     * up by the x-rim-deviceid and x-rim-bsm-id headers of the stored device request. It runs
     * before the body and headers are replaced, so the copied headers are the transmission's
     * originals, while the length comes from the compiled bytes.
     */
    private void logTranscoding(HttpTransmission transmission, byte[] compiledContent) 
    {
        try
        {
            // get deviceId from the request
            String deivceId = null;
            HttpHeader didHeader = deviceRequest.getHeader("x-rim-deviceid");
            if (didHeader != null) {
                deivceId = didHeader.getValue();
            }
            
            //get bsmId from the request
            String bsmId = null;
            didHeader = deviceRequest.getHeader("x-rim-bsm-id");
            if (didHeader != null) {
                bsmId = didHeader.getValue();
            }
            
            // get the request URL
            URL url = deviceRequest.getURL();
            
            // get headers from transmission
            org.apache.commons.httpclient.HeaderGroup headers = 
                new org.apache.commons.httpclient.HeaderGroup();
            // Copies each header into a commons-httpclient HeaderGroup, the form that CacheEntry
            // takes.
            Enumeration headerNames = transmission.getHeaders();
            while (headerNames.hasMoreElements()) {
                HttpHeader header = (HttpHeader)headerNames.nextElement();
                headers.addHeader(new org.apache.commons.httpclient.Header(header.getName(), header.getValue()));
            }
            
            // add it into the session 
            BrowserState session = BrowserState.lookupSession(deivceId, bsmId);
            // When no session matches, nothing is recorded.
            if (session != null) {
                session.addPendingEntry(new CacheEntry(url.toString(), compiledContent.length, session.getDefaultExpiry(), headers));
            }
        }
        catch (IOException e) {
            // no agent session if exception happens
        }
    }
    
    /**
     * Overwrites an existing header's value. An absent header is created only when add is true, so
     * Content-Length changes only when the transmission already carried one.
     */
    private void setOrAddHeader(String key, String value, HttpTransmission transmission, boolean add)
    {
        HttpHeader headerValue = transmission.getHeader(key);
        
        if(headerValue != null)
        {
            headerValue.setValue(value);
        }
        else if(headerValue == null && add)
        {
            HttpHeader header = new HttpHeader(key, value);
            transmission.putHeader(header);
        }
    }            
}

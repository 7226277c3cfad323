/*
 * Feeds JavaScript through the vnd.rim.jscriptc Transcoder on a request whose Accept header names
 * the compiled-script type at the version of the Compiler on the class path, then checks the
 * rewritten response. Valid script is replaced by compiled bytes, and script that does not parse
 * is passed through untouched.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.jscriptc;

import static org.junit.Assert.assertEquals;

import net.rim.ecmascript.compiler.Compiler;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.junit.Test;

/** JavaScript to compiled script through the registered vnd.rim.jscriptc transcoder. */
public class JscriptcTranscoderTest
{
    private static HttpResponse transcode(String script) throws Exception
    {
        HttpRequest request = new HttpRequest();
        // The version parameter is built as major-minor-0 from the Compiler itself, so the request
        // always matches the compiler in use.
        request.putHeader(new HttpHeader("Accept", "text/html, application/vnd.rim.jscriptc;v="
            + Compiler.getMajorVersion() + "-" + Compiler.getMinorVersion() + "-0"));
        HttpResponse response = new HttpResponse();
        response.setStatus(200);
        response.putHeader(new HttpHeader("Content-Type", "application/x-javascript"));
        response.putHeader(new HttpHeader("Content-Length", Integer.toString(script.length())));
        response.setContent(script.getBytes());
        new Transcoder().transcodeServer(request, response);
        return response;
    }

    @Test
    public void scriptIsCompiledForTheDevice() throws Exception
    {
        HttpResponse response = transcode("var total = 0; function add(n) { total = total + n; return total; }");

        assertEquals("application/vnd.rim.jscriptc", response.getHeader("Content-Type").getValue());
        byte[] compiled = response.getContent();
        // ISO-8859-1 maps each byte to one char, so the first four bytes can be compared directly
        // with the ESCS marker.
        assertEquals("ESCS", new String(compiled, 0, 4, "ISO-8859-1"));
        assertEquals(Integer.toString(compiled.length), response.getHeader("Content-Length").getValue());
    }

    @Test
    public void scriptThatDoesNotCompileIsSentAsItIs() throws Exception
    {
        HttpResponse response = transcode("function (");

        // When compiling fails, both the type and the body stay exactly as the server sent them.
        assertEquals("application/x-javascript", response.getHeader("Content-Type").getValue());
        assertEquals("function (", new String(response.getContent()));
    }
}

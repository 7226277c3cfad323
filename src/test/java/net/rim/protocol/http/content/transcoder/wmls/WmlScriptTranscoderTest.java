package net.rim.protocol.http.content.transcoder.wmls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import net.rim.protocol.http.content.transcoder.wmls.bytecode.BytecodeFile;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.junit.Test;

/** WMLScript to WMLScript bytecode through the registered wmls transcoder. */
public class WmlScriptTranscoderTest
{
    private static HttpResponse transcode(String script) throws Exception
    {
        HttpResponse response = new HttpResponse();
        response.setStatus(200);
        response.putHeader(new HttpHeader("Content-Type", "text/vnd.wap.wmlscript"));
        // The header is sized from the script's chars, which is a valid byte count here only
        // because both scripts are ASCII; the test checks that the transcoder rewrites it.
        response.putHeader(new HttpHeader("Content-Length", Integer.toString(script.length())));
        response.setContent(script.getBytes("UTF-8"));
        new Transcoder().transcodeServer(new HttpRequest(), response);
        return response;
    }

    @Test
    public void scriptCompilesToBytecodeThatReadsBack() throws Exception
    {
        HttpResponse response = transcode("extern function check(x) { if (x > 10) { return \"big\"; } else { return \"small\"; } }\n"
            + "function twice(n) { var s = 0; while (n > 0) { s += n; n--; } return s * 2; }\n");

        assertEquals("application/vnd.wap.wmlscriptc", response.getHeader("Content-Type").getValue());
        byte[] code = response.getContent();
        assertEquals(Integer.toString(code.length), response.getHeader("Content-Length").getValue());
        // version 1.1 header, then the code size as a multi-byte integer
        assertEquals(0x01, code[0]);
        // Reading the whole file back shows that everything after the version byte parses too.
        // check and twice give the two function pool entries, whether extern or not.
        BytecodeFile file = new BytecodeFile().read(new ByteArrayInputStream(code));
        assertEquals(2, file.getFunctionPool().size());
        assertEquals(0, file.getPragmaPool().size());
    }

    @Test
    public void syntaxErrorGivesServerError() throws Exception
    {
        HttpResponse response = transcode("extern function broken( { var = ; }");

        assertEquals(500, response.getStatusAsInt());
        assertTrue(new String(response.getContent()).contains("Syntax error"));
    }
}

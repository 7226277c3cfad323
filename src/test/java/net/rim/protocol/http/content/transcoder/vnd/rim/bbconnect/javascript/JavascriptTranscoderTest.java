package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.javascript;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.InflaterInputStream;

import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.junit.Test;

/** Scripts re-encoded for the device by the registered vnd.rim.bbconnect.javascript transcoder. */
public class JavascriptTranscoderTest
{
    @Test
    public void scriptIsDeflatedForTheDevice() throws Exception
    {
        StringBuilder js = new StringBuilder();
        for (int i = 0; i < 30; i++)
        {
            js.append("function f").append(i).append("(a) { return document.getElementById(a).value; }\n");
        }
        HttpRequest request = new HttpRequest();
        request.putHeader(new HttpHeader("x-rim-bbc-accept-encoding", "deflate"));
        HttpResponse response = new HttpResponse();
        response.setStatus(200);
        response.putHeader(new HttpHeader("Content-Type", "application/x-javascript"));
        response.setContent(js.toString().getBytes("UTF-8"));
        new Transcoder().transcodeServer(request, response);

        assertEquals("deflate", response.getHeader("x-rim-bbc-content-encoding").getValue());
        InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(response.getContent()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0;)
        {
            out.write(buffer, 0, n);
        }
        assertEquals(js.toString(), out.toString("UTF-8"));
    }
}

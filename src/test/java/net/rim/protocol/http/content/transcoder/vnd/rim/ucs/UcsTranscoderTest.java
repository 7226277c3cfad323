/*
 * Runs a PDF response through the vnd.rim.ucs transcoder taken from the shipped registry while an
 * AttachmentServer listens locally. startServer starts the server and writes its host, both ports
 * and a timeout into the shared RimPublicProperties instance, which the transcoder reads, so this
 * must happen before every transcode. stopServer closes the server after each test. A reachable
 * server yields a 200 application/vnd.rim.ucs response with the document body and an MD5 header; a
 * closed server yields a 500.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.ucs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.ucs.AttachmentServer;

/** Documents sent through the attachment server by the registered vnd.rim.ucs transcoder. */
public class UcsTranscoderTest
{
    private AttachmentServer server;

    @Before
    public void startServer() throws Exception
    {
        // The server is built with 0 for both ports, and the ports it actually uses are read back
        // after start, so the properties always name the live listeners.
        server = new AttachmentServer(0, 0);
        server.start();
        RimPublicProperties properties = RimPublicProperties.getInstance();
        properties.setProperty("Attachment.Server.host", "127.0.0.1");
        properties.setProperty("Attachment.Server.port.asp", Integer.toString(server.getAspPort()));
        properties.setProperty("Attachment.Server.port.rqp", Integer.toString(server.getRqpPort()));
        properties.setProperty("Attachment.Server.timeout", "5000");
    }

    @After
    public void stopServer() throws Exception
    {
        server.close();
    }

    private static HttpResponse transcode(HttpRequest request, byte[] document) throws Exception
    {
        HttpResponse response = new HttpResponse();
        response.setStatus(200);
        response.putHeader(new HttpHeader("Content-Type", "application/pdf"));
        response.setContent(document);
        // as the device HTTP handler takes it from the shipped registry
        HttpContentTranscoder transcoder = HttpContentTranscodersList.create("vnd.rim.ucs");
        assertTrue(transcoder instanceof Transcoder);
        transcoder.transcodeServer(request, response);
        return response;
    }

    @Test
    public void documentComesBackAsUcs() throws Exception
    {
        HttpRequest request = new HttpRequest();
        request.putHeader(new HttpHeader("x-rim-deviceid", "2100000a"));
        byte[] document = "%PDF-1.4 a small document".getBytes();
        HttpResponse response = transcode(request, document);

        assertEquals(200, response.getStatusAsInt());
        assertEquals("application/vnd.rim.ucs", response.getHeader("Content-Type").getValue());
        // The device receives the document bytes exactly as given; only the type and the headers
        // change.
        assertArrayEquals(document, response.getContent());
        // the MD5 of the document is sent to the server and reported back to the device, each
        // digest byte as its hex digits without padding
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(document))
        {
            md5.append(Integer.toHexString(b & 0xFF));
        }
        assertEquals(md5.toString(), response.getHeader("x-rim-as-rspparam-MD5").getValue());
    }

    @Test
    public void unreachableServerGivesServerError() throws Exception
    {
        // Closing the server before transcoding leaves the configured ports with no listener, so
        // the transcoder cannot reach it and sets status 500. The @After method then calls close
        // again on the already closed server.
        server.close();
        HttpResponse response = transcode(new HttpRequest(), "%PDF-1.4".getBytes());

        assertEquals(500, response.getStatusAsInt());
    }
}

/*
 * Builds an HTTP response around image bytes, asks the shipped transcoder registry which
 * transcoder handles that content type for a device that accepts image/vnd.rim.png, and runs that
 * transcoder on the response in place. One test encodes a real JPEG and checks that the result
 * still decodes and carries the source size. The other feeds bytes that are not an image and
 * checks that nothing is changed.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.junit.Test;

/** Images converted for the device by the registered vnd.rim.image transcoder. */
public class ImageTranscoderTest
{
    /**
     * The response is filled the way a server reply arrives: status, type, a Content-Length
     * matching the input, and the body. This lets the tests see afterwards whether the transcoder
     * rewrote the length.
     */
    private static HttpResponse transcode(String type, byte[] image) throws Exception
    {
        HttpResponse response = new HttpResponse();
        response.setStatus(200);
        response.putHeader(new HttpHeader("Content-Type", type));
        response.putHeader(new HttpHeader("Content-Length", Integer.toString(image.length)));
        response.setContent(image);
        // the device's request, as the HTTP handler hands it on
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        request.setRequestURI("http://localhost/picture");
        // the transcoder the shipped registry picks for this type and a device accepting PNG
        String name = HttpContentTranscodersList.getContentTranscoder(null, type, "image/vnd.rim.png");
        HttpContentTranscoder transcoder = HttpContentTranscodersList.create(name);
        // Fails fast if the registry maps the type to some other transcoder, so the assertions
        // below always exercise this package's Transcoder.
        assertTrue(transcoder instanceof Transcoder);
        transcoder.transcodeServer(request, response);
        return response;
    }

    @Test
    public void jpegBecomesAnImageTheDeviceReads() throws Exception
    {
        // A 40 by 20 picture with its left half red; the width and height differ so that a swapped
        // order in the size header would show.
        BufferedImage picture = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 20, 20);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpeg", jpeg);

        HttpResponse response = transcode("image/jpeg", jpeg.toByteArray());

        // The header reports the source size as width,height, here 40,20, whatever size the
        // converted image has.
        assertEquals("40,20", response.getHeader("X-Rim-Image-Original-Size").getValue());
        assertEquals(Integer.toString(response.getContent().length), response.getHeader("Content-Length").getValue());
        assertNotNull(ImageIO.read(new ByteArrayInputStream(response.getContent())));
    }

    @Test
    public void unreadableImageIsLeftAlone() throws Exception
    {
        byte[] garbage = "not really a png".getBytes();
        HttpResponse response = transcode("image/png", garbage);

        // An image the decoder cannot read gets no size header and keeps its exact bytes.
        assertNull(response.getHeader("X-Rim-Image-Original-Size"));
        assertArrayEquals(garbage, response.getContent());
    }
}

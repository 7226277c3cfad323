/*
 * Runs KML and zipped KMZ through the vnd.rim.kml Transcoder for a device recorded at version
 * 5000000, then decodes the binary result with the project's BinaryStream and NoOpKmlHandler.
 * transcode stores the device version in DeviceStorage under the id it then puts in the request
 * header. It sets the timeout parameter and the device request, and only then calls
 * transcodeServer, so the transcoder can find the version. read turns the output into a list of
 * labels that both inputs must match exactly. A malformed document must yield return code 32 with
 * no content.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.rim.protocol.http.content.transcoder.vnd.rim.kml.io.BinaryStream;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.tle.NoOpKmlHandler;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.junit.Test;

/** KML and KMZ turned into the map format of 5.0 devices by the registered vnd.rim.kml transcoder. */
public class KmlTranscoderTest
{
    /**
     * One document with a named style, a folder, a point placemark, and a three-point line that
     * refers to the style by #red. The expected list in the first test is derived from exactly
     * this content.
     */
    private static final String KML = "<kml><Document><name>Trip</name>"
            + "<Style id=\"red\"><LineStyle><color>ff0000ff</color><width>3</width></LineStyle></Style>"
            + "<Folder><name>Stops</name>"
            + "<Placemark><name>Start</name><Point><coordinates>-75.5,45.25</coordinates></Point></Placemark>"
            + "<Placemark><name>Road</name><styleUrl>#red</styleUrl>"
            + "<LineString><coordinates>-75.5,45.25 -75.4,45.3 -75.3,45.2</coordinates></LineString></Placemark>"
            + "</Folder></Document></kml>";

    private static HttpResponse transcode(String type, byte[] content) throws Exception
    {
        // the HTTP handler records the device's version under its id; the transcoder reads it back
        DeviceStorage.getDeviceStorageFor("2100000a").add(new DeviceStorageRecord("DeviceVersion", Integer.valueOf(5000000)));
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        request.setRequestURI("http://localhost/trip");
        request.putHeader(new HttpHeader("x-rim-deviceid", "2100000a"));
        HttpResponse response = new HttpResponse();
        response.setStatus(200);
        response.putHeader(new HttpHeader("Content-Type", type));
        response.putHeader(new HttpHeader("Content-Length", Integer.toString(content.length)));
        response.setContent(content);
        Transcoder transcoder = new Transcoder();
        transcoder.setParameter("<timeoutPeriod>600000</timeoutPeriod>");
        // The device request is set before transcodeServer because the one-argument call receives
        // only the response, and the device id reaches the transcoder through the request header.
        transcoder.setDeviceRequest(request);
        transcoder.transcodeServer(response);
        return response;
    }

    /** Reads the map back with the project's own TLE reader: names of the document, folder, placemark and line. */
    private static List<String> read(byte[] tle) throws Exception
    {
        BinaryStream stream = new BinaryStream(tle, 0, tle.length, true);
        // The stream starts with a header byte array, read before parse so that the handler starts
        // at the map data; its UTF-8 text becomes the first label.
        byte[] header = stream.readByteArray();
        final List<String> names = new ArrayList<String>();
        names.add(new String(header, "UTF-8"));
        // Each overridden callback appends its own label, so the list records the order in which
        // callbacks fire. The labels are this test's own and are paired with the callbacks as
        // written here, not by their method names.
        new NoOpKmlHandler()
        {
            public void onDocumentOpen(String name, String d, int x, int y, int w, int h, String t) { names.add("map " + name); }
            public void onStyleOpen(int l, String name, String d, int a, int b, int c, int e, int f, String t, int v) { names.add("folder " + name); }
            public void onTrack(int l, String name, String d, int style, int x, int y, String a, String b, String c, String e, String t, int v) { names.add("point " + name + " " + x + "," + y); }
            public void onPlacemarkOpen(int l, String name, String d, int a, int b, int c, int e, int style, String t, int v) { names.add("line " + name + " style " + style); }
            public void onBounds(net.rim.protocol.http.content.transcoder.vnd.rim.kml.binary.IntPairBuffer xs,
                    net.rim.protocol.http.content.transcoder.vnd.rim.kml.binary.IntPairBuffer ys, int a, int b, int c, int e) { names.add("coordinates " + xs.getCount()); }
        }.parse(stream);
        return names;
    }

    @Test
    public void kmlAndKmzBecomeTheSameMap() throws Exception
    {
        HttpResponse kml = transcode("application/vnd.google-earth.kml+xml", KML.getBytes("UTF-8"));
        assertEquals("0", kml.getHeader("kml_return").getValue());
        assertEquals("2.0", kml.getHeader("KML_TRANSCODER_VERSION").getValue());
        assertEquals("application/vnd.rim.bbmap.bbtl", kml.getHeader("Content-Type").getValue());
        assertEquals(Integer.toString(kml.getContent().length), kml.getHeader("Content-Length").getValue());
        List<String> expected = new ArrayList<String>();
        expected.add("BBMap TLE 1.0");
        expected.add("map Trip");
        expected.add("folder Stops");
        // Coordinates come back as integers of degrees times 100000, longitude first: -75.5,45.25
        // becomes -7550000,4525000.
        expected.add("point Start -7550000,4525000");
        // The road's styleUrl #red resolves to style number 1; the document defines only that one
        // style.
        expected.add("line Road style 1");
        // The count is the three coordinate pairs of the LineString.
        expected.add("coordinates 3");
        assertEquals(expected, read(kml.getContent()));

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The KMZ is a zip with one entry, doc.kml, holding the same bytes. Closing the stream
        // finishes the zip before its bytes are taken.
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("doc.kml"));
        out.write(KML.getBytes("UTF-8"));
        out.close();
        HttpResponse kmz = transcode("application/vnd.google-earth.kmz", zip.toByteArray());
        assertEquals("0", kmz.getHeader("kml_return").getValue());
        // Matching the same expected list shows that the zip wrapper is removed and the same map
        // results.
        assertEquals(expected, read(kmz.getContent()));
    }

    @Test
    public void malformedKmlGivesParseErrorAndNoContent() throws Exception
    {
        HttpResponse response = transcode("application/vnd.google-earth.kml+xml", "<kml><Placemark><name>x</kml>".getBytes("UTF-8"));
        // The unclosed Placemark and name elements make the parse fail. kml_return is then 32, and
        // the body is removed entirely rather than left as the source.
        assertEquals("32", response.getHeader("kml_return").getValue());
        assertNull(response.getContent());
    }
}

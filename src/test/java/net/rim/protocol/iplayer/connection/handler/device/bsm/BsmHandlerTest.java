/*
 * Starts the server as a separate process with the GPRS simulator and without Tomcat, then drives
 * it through a DeviceSimulator as a device would. send frames each WBXML body behind a request
 * line and a Content-Length header, exchanges it with a named handler and reads the reply as one
 * length-prefixed UTF string. Both handler names get a valid body and one with an unknown tag, and
 * the server is stopped in finally whatever fails.
 */
package net.rim.protocol.iplayer.connection.handler.device.bsm;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Test;

import net.rim.application.ipproxyservice.ServerProcess;
import net.rim.utility.buffer.HexBuffer;

import standin.device.DeviceSimulator;

/**
 * A device reports its browser session through the running server to the bsm and bbconnect.bsm
 * handlers: a WBXML session document is answered 200, one with a tag the handler does not know
 * 500.
 */
public class BsmHandlerTest {

    /** WBXML 1.3, unknown public id, UTF-8, no string table */
    private static final String HEADER = "03 01 6a 00 ";

    /**
     * bsm id=256 (opaque) holding version "1.1", size 64 (opaque) and a cache (action=add) with
     * one entry (urlHash, etag "e1")
     */
    private static final byte[] SESSION = HexBuffer.parseHex(HEADER + "c5 05 c3 02 01 00 01 4a 03 31 2e 31 00 01 47 c3 01 40 01"
        + " c6 0b 01 88 06 c3 02 ab cd 07 03 65 31 00 01 01 01");

    /** bsm id=256 holding an element of token 0x0f, which the session tables do not name */
    private static final byte[] UNKNOWN_TAG = HexBuffer.parseHex(HEADER + "c5 05 c3 02 01 00 01 4f 01 01");

    /** The handler's answer (a length-prefixed text) to one request line and body. */
    private static String send(DeviceSimulator device, String handler, String requestLine, byte[] body)
        throws IOException {
        // The head is encoded as ISO-8859-1 so each char is one byte, and Content-Length, taken
        // from body.length, counts the body bytes exactly.
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write((requestLine + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        request.write(body);
        // The completion check always answers false, so it never cuts the exchange short; 10000 is
        // the timeout passed on.
        byte[] answer = device.exchange(handler, "localhost", 80, request.toByteArray(), received -> false, 10000);
        return new DataInputStream(new ByteArrayInputStream(answer)).readUTF();
    }

    @Test
    public void sessionReportsAnsweredByBothHandlers() throws Exception {
        Process server = ServerProcess.start(Paths.get("."), new File("target/bsm-server.log"),
                                             Collections.<String>emptyList(), "-simulator:gprs", "-notomcat");
        try (DeviceSimulator device = DeviceSimulator.fromProperties(0x2100000c)) {
            // Only the first exchange goes through ServerProcess.whenUp, since the freshly started
            // process may not yet be listening; the later ones are sent once it has answered.
            assertEquals("BSM/1.1 200\r\n\r\n", ServerProcess.whenUp(() -> send(device, "bsm", "C BSM/1.1", SESSION)));
            assertEquals("BSM/1.1 500\r\n\r\n", send(device, "bsm", "U BSM/1.1", UNKNOWN_TAG));
            // any version but 1.0 is read as WBXML and answered as 1.1
            assertEquals("BSM/1.1 200\r\n\r\n", send(device, "bbconnect.bsm", "U BSM/1.2", SESSION));
            assertEquals("BSM/1.1 500\r\n\r\n", send(device, "bbconnect.bsm", "D BSM/1.1", UNKNOWN_TAG));
        } finally {
            ServerProcess.stop(server);
        }
    }
}

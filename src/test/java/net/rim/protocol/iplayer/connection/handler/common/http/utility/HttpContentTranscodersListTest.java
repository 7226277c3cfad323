/*
 * Exercises the static HttpContentTranscodersList registry by pointing it at a config file with
 * setConfigFileName and then asking for transcoder names by input and output type, for the Accept
 * line of an output type, and for instances by name through create. The registry is static state
 * shared by all tests, so each test sets its own file and the @After method points it back at the
 * shipped list. Test lists are XML snippets written to a file in a JUnit temporary folder.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The transcoder registry the HTTP handlers choose transcoders from: the shipped list, its schema
 * check and the mapping priorities.
 */
public class HttpContentTranscodersListTest {

    private static final String SHIPPED = "config/httpcontenttranscoderslist.xml";
    private static final String WML = "text/vnd.wap.wml";
    private static final String WMLC = "application/vnd.wap.wmlc";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs after every test, failing ones included, so a broken or zero-priority list written by
     * one test does not stay loaded for the next.
     */
    @After
    public void reloadShippedList() {
        HttpContentTranscodersList.setConfigFileName(SHIPPED);
    }

    @Test
    public void shippedListSelectsTheWmlTranscoderForWmlc() {
        HttpContentTranscodersList.setConfigFileName(SHIPPED);

        assertEquals("vnd.wap.wml", HttpContentTranscodersList.getContentTranscoder(null, WML, WMLC));
        assertEquals("vnd.wap.wml", HttpContentTranscodersList.getContentTranscoder(null, WML));
        assertTrue(HttpContentTranscodersList.getAcceptLineFor(WMLC).contains(WML));
        HttpContentTranscoder transcoder = HttpContentTranscodersList.create("vnd.wap.wml");
        assertNotNull(transcoder);
        // A type pair the shipped list has no mapping for gives null, as does an unknown name
        // given to create.
        assertNull(HttpContentTranscodersList.getContentTranscoder(null, "text/html", WMLC));
        assertNull(HttpContentTranscodersList.create("no.such.transcoder"));
    }

    @Test
    public void listThatBreaksTheSchemaRegistersNothing() throws IOException {
        // transcoder-class is required
        File list = write("<transcoders><transcoder><transcoder-name>WML</transcoder-name>"
            + mapping(WML, WMLC, "1") + "</transcoder></transcoders>");
        HttpContentTranscodersList.setConfigFileName(list.getPath());

        // Without the required class element nothing from the file is registered, so even the WML
        // mapping and the transcoder by name are unknown.
        assertNull(HttpContentTranscodersList.getContentTranscoder(null, WML, WMLC));
        assertNull(HttpContentTranscodersList.create("vnd.wap.wml"));
    }

    @Test
    public void zeroPriorityExcludesTheMapping() throws IOException {
        File list = write("<transcoders><transcoder><transcoder-name>WML</transcoder-name>"
            + "<transcoder-class>vnd.wap.wml</transcoder-class>" + mapping(WML, WMLC, "0")
            + "</transcoder></transcoders>");
        HttpContentTranscodersList.setConfigFileName(list.getPath());

        assertNull(HttpContentTranscodersList.getContentTranscoder(null, WML, WMLC));
        // the transcoder itself stays known by name
        assertNotNull(HttpContentTranscodersList.create("vnd.wap.wml"));
    }

    /**
     * Builds one mapping-priority element; the priority is passed as text so a test can write 0 to
     * check exclusion.
     */
    private static String mapping(String in, String out, String priority) {
        return "<mapping-priority><input>" + in + "</input><output>" + out + "</output><priority>"
            + priority + "</priority></mapping-priority>";
    }

    /**
     * Writes the XML after a UTF-8 declaration to a new file in the temporary folder; the file
     * name is fixed, so a second call in one test would fail in newFile on the existing name.
     */
    private File write(String xml) throws IOException {
        File f = folder.newFile("transcoders.xml");
        Writer w = new FileWriter(f);
        try {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
        } finally {
            w.close();
        }
        return f;
    }
}

/*
 * Runs the device LDAP Handler in this process on a DeviceConnection that supplies the URL as one
 * modified-UTF-8 string, then reads back what the handler wrote to it. The answer starts with four
 * booleans, compressed, limit hit, more data and error, in that order, and an error answer goes on
 * with an int and a message. No server process is involved, so these tests check the handler's own
 * parsing and its error answer.
 */
package net.rim.protocol.iplayer.connection.handler.device.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

import net.rim.protocol.iplayer.connection.handler.device.DeviceConnection;

/**
 * The device's LDAP handler answers a query it cannot run with an error the device reads.
 */
public class LdapHandlerTest {

    @Test
    public void badScopeIsAnsweredWithAnError() throws IOException {
        // everywhere is none of the LDAP URL scopes base, one or sub, so the handler answers with
        // its syntax error.
        DataInputStream answer = answerTo("ldap://localhost:389/dc=example,dc=com?cn?everywhere?(cn=Alice)");
        assertFalse("compressed", answer.readBoolean());
        assertFalse("limit hit", answer.readBoolean());
        assertFalse("more data", answer.readBoolean());
        assertTrue("error", answer.readBoolean());
        answer.readInt(); // error type
        assertEquals("Bad query syntax.", answer.readUTF());
    }

    @Test
    public void queryWithoutQuestionMarkIsAnswered() throws IOException {
        // base DN only; nothing listens on port 1, so the answer is an error the device reads
        DataInputStream answer = answerTo("ldap://localhost:1/dc=example,dc=com");
        assertFalse("compressed", answer.readBoolean());
        assertFalse("limit hit", answer.readBoolean());
        assertFalse("more data", answer.readBoolean());
        assertTrue("error", answer.readBoolean());
    }

    /** Runs the handler on a device connection that sends the URL, and returns what it wrote back. */
    private static DataInputStream answerTo(String url) throws IOException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        new DataOutputStream(request).writeUTF(url);
        DeviceConnection device = new DeviceConnection(request.toByteArray());
        Handler handler = new Handler();
        // accept must come before start, since it hands the handler the connection it reads the
        // URL from and writes the answer to.
        handler.accept(device, null, null);
        handler.start();
        return new DataInputStream(new ByteArrayInputStream(device.written.toByteArray()));
    }
}

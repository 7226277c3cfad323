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
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        new DataOutputStream(request).writeUTF("ldap://localhost:389/dc=example,dc=com?cn?everywhere?(cn=Alice)");
        DeviceConnection device = new DeviceConnection(request.toByteArray());
        Handler handler = new Handler();
        handler.accept(device, null, null);
        handler.start();
        DataInputStream answer = new DataInputStream(new ByteArrayInputStream(device.written.toByteArray()));
        assertFalse("compressed", answer.readBoolean());
        assertFalse("limit hit", answer.readBoolean());
        assertFalse("more data", answer.readBoolean());
        assertTrue("error", answer.readBoolean());
        answer.readInt(); // error type
        assertEquals("Bad query syntax.", answer.readUTF());
    }
}

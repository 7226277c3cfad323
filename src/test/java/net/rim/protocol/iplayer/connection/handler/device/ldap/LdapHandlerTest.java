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

import net.rim.protocol.iplayer.connection2.StreamConnection;

/**
 * The device's LDAP handler answers a query it cannot run with an error the device reads.
 */
public class LdapHandlerTest {

    /** The device's end of the connection: the request it sent and what the handler writes back. */
    private static class DeviceConnection implements StreamConnection {
        private final DataInputStream in;
        private final ByteArrayOutputStream written = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(written);
        private long timeOut;

        DeviceConnection(byte[] request) {
            in = new DataInputStream(new ByteArrayInputStream(request));
        }

        public DataInputStream getDataInput() { return in; }
        public DataOutputStream getDataOutput() { return out; }
        public void setTimeOut(long t) { timeOut = t; }
        public long getTimeOut() { return timeOut; }
        public void close() { }
        public int getPort() { return 0; }
        public String getDeviceIdentificationString() { return "2100000a"; }
        public void handleError(IOException e) { }
        public void setPriority(boolean p) { }
        public boolean isPriority() { return false; }
    }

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

package net.rim.protocol.iplayer.connection.handler.device.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import net.rim.protocol.iplayer.connection2.StreamConnection;

/**
 * The device's LDAP handler, as the IP layer creates it for a connection named "ldap", searches a
 * directory server on this machine and writes the entries found back to the device.
 */
public class LdapHandlerTest {

    private static InMemoryDirectoryServer directory;

    @BeforeClass
    public static void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
        directory.add("dn: cn=Alice,dc=example,dc=com", "objectClass: inetOrgPerson", "cn: Alice", "sn: Smith",
                      "mail: alice@example.com");
        directory.add("dn: cn=Bob,dc=example,dc=com", "objectClass: inetOrgPerson", "cn: Bob", "sn: Jones",
                      "mail: bob@example.com");
        directory.startListening();
    }

    @AfterClass
    public static void stopDirectory() {
        directory.shutDown(true);
    }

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

    private static DataInputStream search(String uri) throws IOException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        new DataOutputStream(request).writeUTF(uri);
        DeviceConnection device = new DeviceConnection(request.toByteArray());
        Handler handler = new Handler();
        handler.accept(device, null, null);
        handler.start();
        return new DataInputStream(new ByteArrayInputStream(device.written.toByteArray()));
    }

    @Test
    public void searchReturnsTheMatchingEntryFromTheDirectory() throws IOException {
        DataInputStream answer = search("ldap://localhost:" + directory.getListenPort()
                                        + "/dc=example,dc=com?cn,mail?sub?(mail=alice@example.com)");
        assertFalse("compressed", answer.readBoolean());
        List<String> values = new ArrayList<String>();
        while (answer.readBoolean()) { // an attribute value follows
            answer.readBoolean(); // first of its entry
            if (answer.readBoolean()) { // first of its attribute
                values.add(answer.readUTF());
            }
            assertFalse("a text value", answer.readBoolean());
            values.add(answer.readUTF());
        }
        assertTrue(values.toString(), values.contains("Alice"));
        assertTrue(values.toString(), values.contains("alice@example.com"));
        assertFalse(values.toString(), values.contains("Bob"));
        assertFalse("limit hit", answer.readBoolean());
        assertFalse("error", answer.readBoolean());
    }

    @Test
    public void badScopeIsAnsweredWithAnError() throws IOException {
        DataInputStream answer = search("ldap://localhost:" + directory.getListenPort()
                                        + "/dc=example,dc=com?cn?everywhere?(cn=Alice)");
        assertFalse(answer.readBoolean());
        assertFalse(answer.readBoolean());
        assertFalse(answer.readBoolean());
        assertTrue("error", answer.readBoolean());
        answer.readInt(); // error type
        assertEquals("Bad query syntax.", answer.readUTF());
    }
}

/*
 * Runs an in-memory directory with one domain entry and one person entry, and a server process
 * with the GPRS simulator and the ldap feature, once for the class. The test writes an LDAP URL as
 * a modified-UTF-8 string, sends it through the device's ldap handler and looks for the person's
 * name and mail in the raw answer. Teardown destroys the server and waits for it to exit before
 * shutting the directory down.
 */
package net.rim.protocol.iplayer.connection.handler.device.ldap;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import net.rim.application.ipproxyservice.ServerProcess;
import standin.device.DeviceSimulator;

/**
 * A device searches a directory on this machine through the running server (its LDAP handler,
 * switched on with -feature).
 */
public class LdapThroughServerTest {

    private static Process server;

    private static InMemoryDirectoryServer directory;

    @BeforeClass
    public static void start() throws Exception {
        directory = new InMemoryDirectoryServer(new InMemoryDirectoryServerConfig("dc=example,dc=com"));
        // The base entry must exist before an entry can be added below it.
        directory.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
        directory.add("dn: cn=Alice,dc=example,dc=com", "objectClass: inetOrgPerson", "cn: Alice", "sn: Smith",
                      "mail: alice@example.com");
        directory.startListening();
        server = ServerProcess.start(Paths.get("."), new File("target/ldap-server.log"), Collections.<String>emptyList(),
                                     "-simulator:gprs", "-notomcat", "-feature", "ldap");
    }

    @AfterClass
    public static void stop() throws InterruptedException {
        server.destroy();
        server.waitFor();
        directory.shutDown(true);
    }

    @Test
    public void deviceSearchesTheDirectory() throws Exception {
        ByteArrayOutputStream search = new ByteArrayOutputStream();
        // The URL asks for cn and mail with subtree scope under the base, filtered to the one
        // person entry; both values must appear in the answer.
        new DataOutputStream(search).writeUTF("ldap://localhost:" + directory.getListenPort()
                                              + "/dc=example,dc=com?cn,mail?sub?(cn=Alice)");
        try (DeviceSimulator device = DeviceSimulator.fromProperties(0x2100000c)) {
            byte[] answer = ServerProcess.whenUp(() -> device.exchange("ldap", "localhost", directory.getListenPort(),
                                                                       search.toByteArray(), b -> false, 5000));
            // ISO-8859-1 turns any byte sequence into a string, and the checks only look for ASCII
            // text inside it.
            String text = new String(answer, StandardCharsets.ISO_8859_1);
            assertTrue(text, text.contains("alice@example.com") && text.contains("Alice"));
        }
    }
}

package net.rim.protocol.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.file.access.AuthContext;
import net.rim.protocol.file.auth.Credentials2;
import net.rim.protocol.file.auth.FileException;
import net.rim.protocol.file.provider.device.DevicePrincipal;

/**
 * The file service reaches an SFTP server through its SFTP provider, loaded by the provider class
 * setting. The provider connects on port 22, so the test hosts an SSH server there on the loopback
 * address (this needs root); it offers the old key exchange and ciphers the provider's SSH client
 * speaks. The server's host key is made known to the client in the user's known_hosts file.
 */
public class SftpProviderTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static SshServer sshd;
    private static FileService files;

    @BeforeClass
    public static void setUp() throws Exception {
        Path root = tmp.newFolder("sftp").toPath();
        Files.createDirectories(root.resolve("docs"));
        Files.write(root.resolve("docs/readme.txt"), "read me".getBytes(StandardCharsets.US_ASCII));
        Files.write(root.resolve("docs/.hidden"), new byte[1]);
        Files.createDirectories(root.resolve("docs/old"));

        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        KeyPair hostKey = g.generateKeyPair();
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(22);
        sshd.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        List kex = new ArrayList(sshd.getKeyExchangeFactories());
        kex.add(ServerBuilder.DH2KEX.apply(BuiltinDHFactories.dhg1));
        sshd.setKeyExchangeFactories(kex);
        List ciphers = new ArrayList(sshd.getCipherFactories());
        ciphers.add(BuiltinCiphers.tripledescbc);
        sshd.setCipherFactories(ciphers);
        List signatures = new ArrayList(sshd.getSignatureFactories());
        signatures.add(BuiltinSignatures.rsa);
        sshd.setSignatureFactories(signatures);
        sshd.setPasswordAuthenticator((user, password, session) -> "alice".equals(user) && "secret".equals(password));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.start();

        File home = tmp.newFolder("home");
        new File(home, ".ssh").mkdir();
        Files.write(new File(home, ".ssh/known_hosts").toPath(),
                ("127.0.0.1 " + PublicKeyEntry.toString(hostKey.getPublic()) + "\n").getBytes(StandardCharsets.US_ASCII));
        System.setProperty("user.home", home.getPath());

        RimPublicProperties properties = RimPublicProperties.getInstance();
        properties.setProperty("application.handler.file.provider.class.1", "net.rim.protocol.file.provider.sftp.SftpProvider");
        properties.setProperty("application.handler.file.provider.type.default", "1");
        properties.setProperty("ACL.Mask", "0"); // as the service broker leaves it without the database
        files = (FileService) new FileServiceFactory(properties).createManagedObject();
        files.start();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        files.stop();
        sshd.stop();
    }

    @Test
    public void folderIsListedAndFileRead() throws Exception {
        NetworkSession session = files.createSession(new User("alice", "secret"));
        try {
            NetworkFile folder = session.openNetworkFile("/127.0.0.1/docs");
            List<String> names = new ArrayList<>();
            for (Object f : folder.listFiles(null, false)) {
                names.add(((NetworkFile) f).getPath().getNativeAbsolutePath());
            }
            Collections.sort(names);
            assertEquals("[/docs/old, /docs/readme.txt]", names.toString());

            NetworkFile file = session.openNetworkFile("/127.0.0.1/docs/readme.txt");
            assertEquals(7, file.fileSize());
            try (InputStream in = file.openInputStream()) {
                assertEquals("read me", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
            }
        } finally {
            session.close();
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        NetworkSession session = files.createSession(new User("alice", "guess"));
        try {
            session.openNetworkFile("/127.0.0.1/docs");
            throw new AssertionError("connected with a wrong password");
        } catch (FileException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Authentication failed"));
        } finally {
            session.close();
        }
    }

    /** The device user's credentials, as the file handlers hand them to the session. */
    private static class User implements AuthContext {
        private final Credentials2 credentials;

        User(String name, String password) {
            credentials = new Credentials2("", name, password);
        }

        public Principal getPrincipal() { return new DevicePrincipal("2100000a"); }
        public Credentials2 getCredentials(NetworkPath path) { return credentials; }
        public boolean isPersistent() { return false; }
    }
}

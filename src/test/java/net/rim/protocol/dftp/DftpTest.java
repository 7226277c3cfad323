package net.rim.protocol.dftp;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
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
import org.junit.Test;

import net.rim.application.ipproxyservice.ServerProcess;
import standin.device.DeviceSimulator;

/**
 * A device asks for files over DFTP through the running server (-feature dftp), whose graph
 * publishes the File service. Paths under /localhost go to the local (Windows) provider, whose
 * logon runs through the logon library's stand-in (standin.logon.USER); all others to the SFTP
 * provider, which reaches an SSH server on port 22 of this machine (this needs root) that offers
 * the old key exchange and ciphers the provider's SSH client speaks, known to the server in the
 * known_hosts file under its user.home.
 */
public class DftpTest {

    private static SshServer sshd;

    private static Path home;

    private static Process server;

    private static DeviceSimulator device;

    @BeforeClass
    public static void start() throws Exception {
        home = ServerProcess.home("dftp", "application.handler.file.provider.type.default=1\n"
            + "application.handler.loadDomainConfigs=true\n"
            + "application.handler.file.domain.1=/localhost/*\n"
            + "application.handler.file.provider.type.1=0");
        Path root = Files.createDirectories(home.resolve("sftp/docs/old"));
        Files.write(root.resolveSibling("readme.txt"), "read me".getBytes(StandardCharsets.US_ASCII));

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
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(home.resolve("sftp")));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.start();
        Files.write(Files.createDirectory(home.resolve(".ssh")).resolve("known_hosts"),
            ("127.0.0.1 " + PublicKeyEntry.toString(hostKey.getPublic()) + "\n").getBytes(StandardCharsets.US_ASCII));

        server = ServerProcess.start(home, new File("target/dftp-server.log"),
            Arrays.asList("-Duser.home=" + home, "-Dstandin.logon.bob=letmein"), "-simulator", "-notomcat",
            "-feature", "dftp");
        device = DeviceSimulator.fromProperties(0x2100000e);
    }

    @AfterClass
    public static void stop() throws Exception {
        device.close();
        ServerProcess.stop(server);
        sshd.stop();
        ServerProcess.delete(home);
    }

    /** The server's answer to a DFTP request line with the given credentials (none when null). */
    private static String exchange(String request, String credentials) throws Exception {
        String text = request + " DFTP/1.1\r\n"
            + (credentials == null ? ""
               : "Authorization:Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")) + "\r\n")
            + "\r\n";
        byte[] answer = ServerProcess.whenUp(() -> device.exchange("dftp", "localhost", 80, text.getBytes("UTF-8"),
                                                                   b -> false, 10000));
        return new String(answer, StandardCharsets.UTF_8);
    }

    @Test
    public void sftpFolderIsListedAndFileRead() throws Exception {
        String listing = exchange("LIST /127.0.0.1/docs", "alice:secret");
        assertTrue(listing, listing.startsWith("DFTP/1.1 200\r\n"));
        assertTrue(listing, listing.contains("readme.txt") && listing.contains("old"));
        String file = exchange("GET /127.0.0.1/docs/readme.txt", "alice:secret");
        assertTrue(file, file.startsWith("DFTP/1.1 200\r\n") && file.endsWith("\r\n\r\nread me"));
    }

    @Test
    public void eachProviderRefusesWrongOrMissingCredentials() throws Exception {
        String answer = exchange("LIST /127.0.0.1/docs", "alice:guess");
        assertTrue(answer, answer.startsWith("DFTP/1.1 401\r\n") && answer.contains("Error-details:Authentication failed"));
        answer = exchange("LIST /localhost/docs", "bob:guess");
        assertTrue(answer, answer.startsWith("DFTP/1.1 401\r\n") && answer.contains("Error-details:Logon error:1326"));
        answer = exchange("LIST /127.0.0.1/docs", null);
        assertTrue(answer, answer.startsWith("DFTP/1.1 401\r\n") && answer.contains("Error-details:Missing credentials"));
        // the right password passes the logon; java.io.File does not resolve UNC paths here
        answer = exchange("LIST /localhost/docs", "bob:letmein");
        assertTrue(answer, answer.startsWith("DFTP/1.1 404\r\n"));
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        String answer = exchange("FOO /x", null);
        assertTrue(answer, answer.startsWith("DFTP/1.1 501\r\n"));
        assertTrue(answer, answer.contains("Error-details:Method not supported - FOO\r\n"));
    }
}

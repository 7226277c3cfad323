/*
 * Runs JAAS logins under config/MdsLogin.conf and passes each resulting Subject to the server's
 * GSS manager, then checks the first token it produces. setUp must run before any test. It points
 * JAAS at the login file, registers the RimJGSS provider, and starts an embedded Kerby KDC that
 * holds a user and an HTTP service principal, so Kerberos logins can be checked on this machine.
 * credentials answers the login modules' name and password callbacks. firstToken runs a GSS
 * initiator inside Subject.doAs so the mechanism can use the subject's credentials. tearDown stops
 * the KDC and clears the Kerberos system properties.
 */
package net.rim.security.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import net.rim.ippp.gss.GssManagerImpl;
import net.rim.jgss.RimProvider;
import net.rim.security.auth.module.ntlm.NtlmPrivateCredential;
import net.rim.shared.service.authorization.KerberosAuthenticator;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Logins as config/MdsLogin.conf sets them up, each followed by the first token that the server's
 * GSS mechanisms (net.rim.ippp.gss.GssManagerImpl with the RimProvider mechanisms) make for the
 * web server from the login's subject: a password (Basic) login, an NTLM login, and a Kerberos
 * login checked by a KDC on this machine (the served Kerby KDC on the Kerberos port).
 */
public class LoginTest {

    private static final String REALM = "LOCALHOST";

    private static SimpleKdcServer kdc;

    @BeforeClass
    public static void setUp() throws Exception {
        System.setProperty("java.security.auth.login.config", "config/MdsLogin.conf");
        // Passing null drops any Configuration already loaded, so the next LoginContext rereads
        // the file named by the property set just above; otherwise a configuration loaded earlier
        // in the JVM would still be used.
        Configuration.setConfiguration(null);
        // The provider is added only when absent, so a second setUp in the same JVM does not
        // register it twice.
        if (Security.getProvider("RimJGSS") == null) {
            Security.addProvider(new RimProvider());
        }

        // config/krb5.conf and the KDC setting of the authorization service name this machine's
        // Kerberos port
        int port = 88;
        kdc = new SimpleKdcServer();
        // Each run gets a fresh temporary folder for the KDC's data, so principals from an earlier
        // run never carry over.
        kdc.setWorkDir(Files.createTempDirectory("kdc").toFile());
        kdc.setKdcRealm(REALM);
        kdc.setKdcHost("localhost");
        kdc.setAllowTcp(true);
        kdc.setAllowUdp(true);
        // TCP and UDP share one port, so clients reach the KDC on the same port whichever
        // transport they choose.
        kdc.setKdcTcpPort(port);
        kdc.setKdcUdpPort(port);
        // The principals are created after init, which prepares the KDC's backend, and before
        // start.
        kdc.init();
        kdc.createPrincipal("alice@" + REALM, "secret");
        // The GSS name HTTP@localhost that firstToken targets is a host-based service name, which
        // resolves to this HTTP/localhost principal in the realm.
        kdc.createPrincipal("HTTP/localhost@" + REALM, "service-secret");
        kdc.start();
        System.setProperty("java.security.krb5.realm", REALM);
        System.setProperty("java.security.krb5.kdc", "localhost");
        // The JDK Kerberos configuration is reread here so the realm and KDC properties set just
        // above take effect; without this, a configuration loaded earlier would stay in force.
        sun.security.krb5.Config.refresh();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // The null check covers a setUp that failed before the KDC was built.
        if (kdc != null) {
            kdc.stop();
        }
        System.clearProperty("java.security.krb5.realm");
        System.clearProperty("java.security.krb5.kdc");
        // java.security.krb5.conf is also cleared, although this class never sets it, so no
        // Kerberos file setting carries over to later tests.
        System.clearProperty("java.security.krb5.conf");
    }

    /**
     * The handler answers only NameCallback and PasswordCallback. Any other callback throws
     * UnsupportedCallbackException and fails the login, so a module that asks for more than a name
     * and password shows up as a test error.
     */
    private static CallbackHandler credentials(final String name, final String password) {
        return new CallbackHandler() {
            public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
                for (Callback c : callbacks) {
                    if (c instanceof NameCallback) {
                        ((NameCallback) c).setName(name);
                    } else if (c instanceof PasswordCallback) {
                        ((PasswordCallback) c).setPassword(password.toCharArray());
                    } else {
                        throw new UnsupportedCallbackException(c);
                    }
                }
            }
        };
    }

    /** The first token of the server's GSS manager for the given mechanism, under the subject. */
    private static byte[] firstToken(Subject subject, final String service, final String mechanism)
        throws Exception {
        // The credential below is created with a null name, so it can only come from the subject
        // that doAs places in the access-control context.
        return (byte[]) Subject.doAs(subject, new PrivilegedExceptionAction() {
            public Object run() throws Exception {
                GSSManager manager = GssManagerImpl.getInstance();
                GSSName target = manager.createName(service, GSSName.NT_HOSTBASED_SERVICE);
                // INITIATE_ONLY because this side only starts the exchange and never accepts one.
                GSSCredential credential = manager.createCredential(null, 1000000,
                    new Oid[] {new Oid(mechanism)}, GSSCredential.INITIATE_ONLY);
                GSSContext context = manager.createContext(target, null, credential, 1200000);
                // An empty input buffer asks for the opening token, since no token from the peer
                // exists yet.
                byte[] token = context.initSecContext(null, 0, 0);
                // This confirms the manager used the requested mechanism rather than choosing
                // another one.
                assertEquals(mechanism, context.getMech().toString());
                return token;
            }
        });
    }

    @Test
    public void basicLoginGivesTheBasicToken() throws Exception {
        LoginContext login = new LoginContext("HTTP_Basic", credentials("alice@CORP", "secret"));
        login.login();

        byte[] token = firstToken(login.getSubject(), "HTTP@localhost", "1.3.6.1.4.1.88888.1.2");
        assertEquals("CORP\\alice:secret", new String(token, "US-ASCII"));
    }

    @Test
    public void ntlmLoginStartsTheNtlmHandshake() throws Exception {
        LoginContext login = new LoginContext("HTTP_NTLM", credentials("CORP\\alice", "secret"));
        login.login();
        assertEquals("alice@CORP", login.getSubject().getPrincipals().iterator().next().getName());

        byte[] type1 = firstToken(login.getSubject(), "HTTP@localhost", "1.3.6.1.4.1.311.2.2.10");
        // An NTLM message starts with the eight-byte NTLMSSP signature, and byte 8 holds the
        // message type; 1 is the negotiate message that opens the handshake.
        assertEquals("NTLMSSP\0", new String(type1, 0, 8, "US-ASCII"));
        assertEquals(1, type1[8]);
    }

    @Test
    public void ntlmCredentialHoldsTheNtAndNtlmv2Hashes() throws Exception {
        // the password hashes of the NTLM specification's example (user User, domain Domain)
        NtlmPrivateCredential credential = new NtlmPrivateCredential("Domain", "User", "Password");
        // The NT hash is 42 hex digits, which is 21 bytes: 16 hash bytes followed by five zero
        // bytes. The NTLMv2 hash is the plain 16 bytes.
        assertEquals("a4c3dc88e9c2870894a4d59c4dc98eb94e30999c24", hex(credential.getNtHash()));
        assertEquals("0cf446880e611facb7821b2f543912ed", hex(credential.getNtlmv2Hash()));
        // a password outside ASCII is hashed from its UTF-16LE form as well
        assertEquals("60da32612d814e31b59f18c43e1ce7830000000000",
            hex(new NtlmPrivateCredential("Domain", "User", "P\u00e4ssword").getNtHash()));
    }

    /**
     * Masking with 0xff turns negative bytes into 0..255, so each byte prints as exactly two hex
     * digits instead of a sign-extended value.
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Test
    public void kerberosLoginIsAcceptedOnlyWithTheRightPassword() throws Exception {
        // The KDC address comes from the property that setUp sets, so the authenticator talks to
        // the embedded KDC.
        KerberosAuthenticator authenticator = new KerberosAuthenticator(REALM,
            System.getProperty("java.security.krb5.kdc"));
        Map params = new HashMap();
        params.put(KerberosAuthenticator.USERNAME_KEY, "alice");
        params.put(KerberosAuthenticator.PASSWORD_KEY, "secret");
        // login returns a LoginContext when the password is accepted and null when it is refused,
        // as the last assertion shows.
        LoginContext accepted = (LoginContext) authenticator.login(params);
        assertNotNull(accepted);
        assertEquals("alice@" + REALM,
            accepted.getSubject().getPrincipals().iterator().next().getName());
        // the ticket for the web server's Kerberos service, as the first token of the exchange
        byte[] token = firstToken(accepted.getSubject(), "HTTP@localhost", "1.2.840.113554.1.2.2");
        // 0x60 is the first byte of the standard GSS-API initial context token framing that wraps
        // the Kerberos request.
        assertEquals(0x60, token[0] & 0xff);

        // Only the password changes in the same map, so the null result can only come from the
        // wrong password.
        params.put(KerberosAuthenticator.PASSWORD_KEY, "wrong");
        assertNull(authenticator.login(params));
    }
}

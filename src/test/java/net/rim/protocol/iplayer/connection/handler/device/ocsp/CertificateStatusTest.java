/*
 * Starts three peers once for the class: an HTTP server with an OCSP responder and two revocation
 * lists, and an in-memory directory with two PGP key entries, all signed or keyed through CA_KEY.
 * Each test builds the device's binary request for one provider with ask, runs the certificate
 * status Handler in this process on a DeviceConnection, and decodes the answer to one value per
 * certificate. The serial numbers GOOD and REVOKED tie the peers together: the responder, the list
 * and the directory each mark only REVOKED as revoked.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.ocsp.CertStatus;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPRequest;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.ocsp.Request;
import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.asn1.ocsp.ResponseBytes;
import org.bouncycastle.asn1.ocsp.ResponseData;
import org.bouncycastle.asn1.ocsp.RevokedInfo;
import org.bouncycastle.asn1.ocsp.SingleResponse;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.TBSCertList;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V2TBSCertListGenerator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import net.rim.application.ipproxyservice.ServerProcess;
import net.rim.protocol.iplayer.connection.handler.device.DeviceConnection;

/**
 * The device's certificate status handler asks each status provider it names, and each provider
 * asks its peer on this machine: an OCSP responder (named in the settings as a user names it), a
 * web server holding the issuer's revocation list, a directory holding PGP keys. One certificate or
 * key is good, one revoked.
 */
public class CertificateStatusTest {

    /**
     * Provider identifiers written into each request and expected back in the answer; ask also
     * uses OCSP to choose which answer tag to collect.
     */
    private static final long OCSP = -45497617038542455L;

    private static final long CRL = -2255283056435802812L;

    private static final long PGP = -5040597249237244723L;

    private static final String ISSUER = "CN=Test CA,O=Example";

    private static final BigInteger GOOD = BigInteger.valueOf(0x0123);

    private static final BigInteger REVOKED = BigInteger.valueOf(0x0456);

    /**
     * One RSA pair for the class: it signs the OCSP responses and the revocation lists, and its
     * public key is what the tests hand the handler to check them.
     */
    private static final KeyPair CA_KEY = newKey();

    private static HttpServer web;

    private static InMemoryDirectoryServer directory;

    /**
     * Counted by the responder context on the web server's thread and read by the OCSP test to
     * show the handler asked the responder.
     */
    private static int ocspRequests;

    private static KeyPair newKey() {
        try {
            return KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (Exception e) {
            // Wraps the checked exception so the key can be made in a static field initializer.
            throw new IllegalStateException(e);
        }
    }

    @BeforeClass
    public static void startPeers() throws Exception {
        // Both lists are built and signed once, before the contexts that serve them exist.
        final byte[] crl = revocationList(true);
        final byte[] crlWithoutNextUpdate = revocationList(false);
        web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        web.createContext("/ocsp", x -> {
            ocspRequests++;
            byte[] answer;
            try {
                // A request that cannot be parsed or answered gets a malformed-request OCSP
                // response rather than an HTTP error, so the handler always gets an OCSP reply.
                answer = ocspAnswer(OCSPRequest.getInstance(x.getRequestBody().readAllBytes()));
            } catch (Exception e) {
                answer = new OCSPResponse(new OCSPResponseStatus(OCSPResponseStatus.MALFORMED_REQUEST), null).getEncoded();
            }
            ServerProcess.reply(x, "application/ocsp-response", answer);
        });
        web.createContext("/ca.crl", x -> ServerProcess.reply(x, "application/pkix-crl", crl));
        web.createContext("/nonext.crl", x -> ServerProcess.reply(x, "application/pkix-crl", crlWithoutNextUpdate));
        web.start();
        // the responder as a user names it, before the settings are first read
        System.setProperty("application.handler.loadDomainConfigs", "true");
        System.setProperty("application.handler.StatusProviders.OCSP.Server.1", url("/ocsp"));

        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Clearing the schema lets the directory hold the pgpKeyInfo entries and their attributes
        // without a schema that defines them.
        config.setSchema(null);
        directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        // pgpCertID 0123 and 0456 are GOOD and REVOKED in hex, and pgpRevoked marks only the
        // second key as revoked.
        directory.add("dn: cn=good,dc=example,dc=com", "objectClass: pgpKeyInfo", "cn: good", "pgpCertID: 0123",
                      "pgpRevoked: 0", "pgpKeyCreateTime: 20260101120000");
        directory.add("dn: cn=revoked,dc=example,dc=com", "objectClass: pgpKeyInfo", "cn: revoked",
                      "pgpCertID: 0456", "pgpRevoked: 1", "pgpKeyCreateTime: 20260101120000");
        directory.startListening();
    }

    @AfterClass
    public static void stopPeers() {
        web.stop(0);
        directory.shutDown(true);
    }

    private static String url(String path) {
        return "http://localhost:" + web.getAddress().getPort() + path;
    }

    /**
     * SHA256withRSA with the CA's private key, matching the algorithm identifier placed in the
     * responses and the lists.
     */
    private static byte[] sign(byte[] data) throws Exception {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(CA_KEY.getPrivate());
        signer.update(data);
        return signer.sign();
    }

    /** The responder's work: a signed basic response with the status of each certificate asked for. */
    private static byte[] ocspAnswer(OCSPRequest request) throws Exception {
        ASN1GeneralizedTime now = new ASN1GeneralizedTime(new Date());
        ASN1EncodableVector responses = new ASN1EncodableVector();
        ASN1Sequence list = request.getTbsRequest().getRequestList();
        for (int i = 0; i < list.size(); i++) {
            CertID id = Request.getInstance(list.getObjectAt(i)).getReqCert();
            // Only the REVOKED serial is reported revoked, at the current time and with no reason;
            // every other serial gets the good status.
            CertStatus status = REVOKED.equals(id.getSerialNumber().getValue())
                ? new CertStatus(new RevokedInfo(now, null)) : new CertStatus();
            // thisUpdate is now and nextUpdate is left out.
            responses.add(new SingleResponse(id, status, now, null, (Extensions) null));
        }
        // The responder signs exactly the DER encoding of this ResponseData, which the OCSP test
        // later gets back from the handler and parses again.
        ResponseData data = new ResponseData(new ResponderID(new X500Name("CN=Responder")), now,
                                             new DERSequence(responses), (Extensions) null);
        BasicOCSPResponse basic = new BasicOCSPResponse(data,
            new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption),
            new DERBitString(sign(data.getEncoded(ASN1Encoding.DER))), null);
        return new OCSPResponse(new OCSPResponseStatus(OCSPResponseStatus.SUCCESSFUL),
            new ResponseBytes(OCSPObjectIdentifiers.id_pkix_ocsp_basic, new DEROctetString(basic.getEncoded())))
            .getEncoded();
    }

    /** The issuer's signed revocation list, naming the revoked serial number, with or without its next update. */
    private static byte[] revocationList(boolean nextUpdate) throws Exception {
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption);
        V2TBSCertListGenerator list = new V2TBSCertListGenerator();
        list.setSignature(algorithm);
        list.setIssuer(X500Name.getInstance(new X500Principal(ISSUER).getEncoded()));
        // thisUpdate is one minute (60000 ms) in the past and, when asked for, nextUpdate one hour
        // (3600000 ms) ahead, so the list is current when the handler checks it.
        list.setThisUpdate(new Time(new Date(System.currentTimeMillis() - 60000)));
        if (nextUpdate) {
            list.setNextUpdate(new Time(new Date(System.currentTimeMillis() + 3600000)));
        }
        // Only REVOKED is listed, with reason keyCompromise; GOOD is absent, which reads as not
        // revoked.
        list.addCRLEntry(new ASN1Integer(REVOKED), new Time(new Date()), CRLReason.keyCompromise);
        TBSCertList tbs = list.generateTBSCertList();
        ASN1EncodableVector crl = new ASN1EncodableVector();
        crl.add(tbs);
        crl.add(algorithm);
        crl.add(new DERBitString(sign(tbs.getEncoded(ASN1Encoding.DER))));
        // The list is the sequence of its to-be-signed part, the algorithm and the signature over
        // that part's DER bytes.
        return new DERSequence(crl).getEncoded(ASN1Encoding.DER);
    }

    /**
     * Writes an Integer as a 4-byte int, a String as modified UTF-8 after a 2-byte length, and
     * anything else must be a byte array written raw; for example bytes(1, "ab") gives 00 00 00 01
     * 00 02 61 62.
     */
    private static byte[] bytes(Object... values) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (Object v : values) {
            if (v instanceof Integer) {
                d.writeInt((Integer) v);
            } else if (v instanceof String) {
                d.writeUTF((String) v);
            } else {
                d.write((byte[]) v);
            }
        }
        return b.toByteArray();
    }

    /**
     * The device's request to one provider and the handler's answer: the values are shared in one
     * pool; global is the provider's data (tag, value), each of certificates the data of one
     * certificate (tag, value, ...). Returns, per certificate number (1, 2, ...), the value the
     * provider answered under answerTag.
     */
    private static Map<Integer, byte[]> ask(long provider, Object[] global, Object[]... certificates) throws IOException {
        // Equal values are stored once in pool and the tables refer to them by index, so the
        // tables are built first and the finished pool is written ahead of them.
        List<byte[]> pool = new ArrayList<byte[]>();
        ByteArrayOutputStream tables = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(tables);
        t.writeByte(1); // one provider
        t.writeLong(provider);
        writeTable(t, pool, global);
        // Certificates are numbered from 1 in the order given, and these numbers become the keys
        // of the returned map.
        t.writeByte(certificates.length);
        for (int i = 0; i < certificates.length; i++) {
            t.writeByte(i + 1);
            writeTable(t, pool, certificates[i]);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(body);
        d.writeShort(pool.size());
        for (byte[] value : pool) {
            d.writeShort(value.length);
            d.write(value);
        }
        d.write(tables.toByteArray());
        // The connection's input is a leading 1 byte, the body length as an int, then the body.
        DeviceConnection device = new DeviceConnection(bytes(new byte[] {1}, body.size(), body.toByteArray()));
        Handler handler = new Handler();
        handler.accept(device, null, null);
        handler.start();

        DataInputStream answer = new DataInputStream(new ByteArrayInputStream(device.written.toByteArray()));
        assertEquals("version", 1, answer.readByte());
        assertEquals("result", 0, answer.readByte());
        // The int after version and result is read and ignored.
        answer.readInt();
        List<byte[]> values = new ArrayList<byte[]>();
        for (int n = answer.readShort(); n > 0; n--) {
            byte[] value = new byte[answer.readShort()];
            answer.readFully(value);
            values.add(value);
        }
        assertEquals("one provider answered", 1, answer.readByte());
        assertEquals(provider, answer.readLong());
        // Skips the provider's global items, three bytes each: a one-byte tag and a two-byte pool
        // index.
        answer.skipBytes(3 * answer.readShort());
        Map<Integer, byte[]> result = new HashMap<Integer, byte[]>();
        for (int n = answer.readByte(); n > 0; n--) {
            int certificate = answer.readByte();
            for (int items = answer.readShort(); items > 0; items--) {
                int tag = answer.readByte();
                // Each item names its value by index into the answer's pool, which was read in
                // full before the tables.
                byte[] value = values.get(answer.readShort());
                if (tag == (provider == OCSP ? 0 : 3)) { // the signed response data, or the status
                    result.put(certificate, value);
                }
            }
        }
        return result;
    }

    /**
     * Items alternate tag and value; each value is looked up in pool by content with
     * Arrays.equals, or appended, then the tag byte and the index short are written, so two
     * certificates sharing a hash write the same index.
     */
    private static void writeTable(DataOutputStream t, List<byte[]> pool, Object[] items) throws IOException {
        t.writeShort(items.length / 2);
        for (int i = 0; i < items.length; i += 2) {
            byte[] value = (byte[]) items[i + 1];
            int index = 0;
            while (index < pool.size() && !java.util.Arrays.equals(pool.get(index), value)) {
                index++;
            }
            if (index == pool.size()) {
                pool.add(value); // each value once, as the device's pool holds them
            }
            t.writeByte((Integer) items[i]);
            t.writeShort(index);
        }
    }

    /**
     * The provider's status is a 4-byte int, which the tests read as 0 for good, 1 for revoked and
     * -1 when nothing could be decided.
     */
    private static int status(byte[] value) throws IOException {
        return new DataInputStream(new ByteArrayInputStream(value)).readInt();
    }

    @Test
    public void ocspResponderAnswersAreHandedOnSigned() throws Exception {
        // The issuer name hash, key hash and serial under tags 0, 1 and 2 are the parts of an OCSP
        // CertID; both certificates share the two hashes, so the pool holds each once.
        byte[] nameHash = MessageDigest.getInstance("SHA-1").digest(new X500Principal(ISSUER).getEncoded());
        byte[] keyHash = MessageDigest.getInstance("SHA-1").digest(CA_KEY.getPublic().getEncoded());
        Map<Integer, byte[]> answers = ask(OCSP, new Object[0],
            new Object[] {0, nameHash, 1, keyHash, 2, GOOD.toByteArray()},
            new Object[] {0, nameHash, 1, keyHash, 2, REVOKED.toByteArray()});
        assertTrue("the responder was asked", ocspRequests > 0);
        Map<BigInteger, Integer> statuses = new HashMap<BigInteger, Integer>();
        for (byte[] data : answers.values()) {
            ASN1Sequence singles = ResponseData.getInstance(data).getResponses();
            for (int i = 0; i < singles.size(); i++) {
                SingleResponse single = SingleResponse.getInstance(singles.getObjectAt(i));
                // The CertStatus choice tag is 0 for good and 1 for revoked.
                statuses.put(single.getCertID().getSerialNumber().getValue(), single.getCertStatus().getTagNo());
            }
        }
        assertEquals("good", Integer.valueOf(0), statuses.get(GOOD));
        assertEquals("revoked", Integer.valueOf(1), statuses.get(REVOKED));
    }

    @Test
    public void crlOfTheIssuerIsCheckedWithItsKey() throws Exception {
        byte[] issuer = new X500Principal(ISSUER).getEncoded();
        byte[] key = CA_KEY.getPublic().getEncoded();
        // The key list is a count of 1, then the key's length and its encoded bytes.
        byte[] keys = bytes(1, key.length, key);
        // Tag 1 in the global data carries the list's URL after a count of 1; per certificate, tag
        // 2 holds the serial, 7 the issuer and 5 the keys.
        Map<Integer, byte[]> answers = ask(CRL, new Object[] {1, bytes(1, url("/ca.crl"))},
            new Object[] {2, GOOD.toByteArray(), 7, issuer, 5, keys},
            new Object[] {2, REVOKED.toByteArray(), 7, issuer, 5, keys});
        assertEquals("good", 0, status(answers.get(1)));
        assertEquals("revoked", 1, status(answers.get(2)));

        // A fresh key that did not sign the list, so the list cannot be verified with it.
        byte[] otherKey = newKey().getPublic().getEncoded();
        answers = ask(CRL, new Object[] {1, bytes(1, url("/ca.crl"))},
            new Object[] {2, REVOKED.toByteArray(), 7, issuer, 5, bytes(1, otherKey.length, otherKey)});
        assertEquals("a list the key does not verify tells nothing", -1, status(answers.get(1)));
    }

    /** The next update field of a revocation list is optional; a list without it is still used. */
    @Test
    public void crlWithoutNextUpdateIsUsed() throws Exception {
        byte[] issuer = new X500Principal(ISSUER).getEncoded();
        byte[] key = CA_KEY.getPublic().getEncoded();
        Map<Integer, byte[]> answers = ask(CRL, new Object[] {1, bytes(1, url("/nonext.crl"))},
            new Object[] {2, REVOKED.toByteArray(), 7, issuer, 5, bytes(1, key.length, key)});
        assertEquals("revoked", 1, status(answers.get(1)));
    }

    @Test
    public void pgpKeysAreLookedUpInTheDirectory() throws Exception {
        // a directory URL with a query part, and one without
        for (String query : new String[] {"??sub?", ""}) {
            String ldap = "ldap://localhost:" + directory.getListenPort() + "/dc=example,dc=com" + query;
            // Tag 2 holds the key IDs 01 23 and 04 56, which match the pgpCertID entries in the
            // directory.
            Map<Integer, byte[]> answers = ask(PGP, new Object[] {1, bytes(1, ldap)},
                new Object[] {2, new byte[] {0x01, 0x23}},
                new Object[] {2, new byte[] {0x04, 0x56}});
            assertEquals(ldap, 0, status(answers.get(1)));
            assertEquals(ldap, 1, status(answers.get(2)));
        }
    }
}

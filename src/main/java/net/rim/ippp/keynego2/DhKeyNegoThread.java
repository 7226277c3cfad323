/*
 * Runs a server-side Diffie-Hellman key negotiation over a GME byte stream, one device message at
 * a time, until KeyNegoConfig reports ready. run first loads an RSA signing key and certificate
 * from a keystore, and stops if that fails. A packet whose IV starts with NEGO pins the device
 * public key in that device's storage and creates a fresh DH key pair. It then sends a signed
 * certificate-exchange reply and caches the negotiation state for one minute. Any other packet is
 * read as the device's signed answer: the cached state is read back, the signature is checked, and
 * the shared secret is hashed into an encryption context that is kept for 25 hours.
 */
package net.rim.ippp.keynego2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InterruptedIOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.translation.ByteStream;
import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.keynego.KeyNegoConfig;
import net.rim.ippp.crypto.handshake.CertificateExchange;
import net.rim.ippp.crypto.handshake.NegoPacket;
import net.rim.ippp.crypto.handshake.SignedDevyPacket;
import net.rim.ippp.messaging.packet.GmePacket;
import net.rim.protocol.gme.compressionencryption.Encrypted;
import net.rim.shared.SharedLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;

public class DhKeyNegoThread extends Thread {

    /** Fields */
    private GmeLayer sender;
    /**
     * Set together with sender from one ByteStream in the constructor; both stay null if that
     * construction throws.
     */
    private ChannelFactory receiver;

    /** Class used to represent DH public key */
    public static class _DHPublicKey implements javax.crypto.interfaces.DHPublicKey {
        /**
         * Public value y = g^x mod p, kept with the parameters it was computed under; getFormat
         * and getEncoded return null, so this key has no encoded form.
         */
        private BigInteger publicValue;
        private DHParameterSpec params;

        public _DHPublicKey(BigInteger publicValue, DHParameterSpec params) {
            this.publicValue = publicValue;
            this.params = params;
        }
        public BigInteger getY() {
            return publicValue;
        }
        public DHParameterSpec getParams() {
            return params;
        }
        public String getAlgorithm() {
            return "DH";
        }
        public String getFormat() {
            return null;
        }
        public byte[] getEncoded() {
            return null;
        }
    }

    /** Class used to represent DH private key */
    public static class _DHPrivateKey implements javax.crypto.interfaces.DHPrivateKey {
        /**
         * Private exponent x from generateKeyPair; run later hands this object to
         * KeyAgreement.init.
         */
        private BigInteger privateValue;
        private DHParameterSpec params;

        public _DHPrivateKey(BigInteger privateValue, DHParameterSpec params) {
            this.privateValue = privateValue;
            this.params = params;
        }
        public BigInteger getX() {
            return privateValue;
        }
        public DHParameterSpec getParams() {
            return params;
        }
        public String getAlgorithm() {
            return "DH";
        }
        public String getFormat() {
            return null;
        }
        public byte[] getEncoded() {
            return null;
        }
    }

    /**
     * Finds a safe prime p = 2q+1 and a base g whose square and q-th power are both not 1 mod p.
     * This rules out orders 1, 2 and q, so g has order 2q. Example with q=11, p=23: g=2 is
     * rejected because 2^11 mod 23 = 1, while g=5 is kept (5^2 mod 23 = 2, 5^11 mod 23 = 22).
     */
    public static DHParameterSpec generateDhParams(int primeSize, SecureRandom random) {
        BigInteger p, q, g;
        do {
            // q has exactly primeSize-1 bits, so p = 2q+1 has primeSize bits; the loop repeats
            // until p also passes the primality test at certainty 128.
            q = new BigInteger(primeSize-1, 128, random);
            p = q.multiply(BigInteger.valueOf(2)).add(BigInteger.ONE);
        } while (!p.isProbablePrime(128));
        do {
            g = new BigInteger(primeSize-1, random);
        }
        while (g.modPow(BigInteger.valueOf(2), p).equals(BigInteger.ONE)
                || g.modPow(q, p).equals(BigInteger.ONE));
        return new DHParameterSpec(p, g);
    }

    /**
     * Accepts only 1 < y < p-1, rejecting null, 0, 1, p-1 and anything at or above p, since those
     * make the shared secret trivial. With p=23 only 2..21 pass.
     */
    private static boolean isValidPublicValue(BigInteger y, BigInteger p) {
        return y != null && y.compareTo(BigInteger.ONE) > 0
                && y.compareTo(p.subtract(BigInteger.ONE)) < 0;
    }

    public static KeyPair generateKeyPair(BigInteger p, BigInteger g, SecureRandom random) {
        // The random value lies in 0..2^(n-1)-1, and adding one moves x into 1..2^(n-1), so x is
        // never zero. For a 5-bit p such as 23, x falls in 1..16.
        BigInteger x = new BigInteger(p.bitLength()-1, random).add(BigInteger.ONE);
        BigInteger y = g.modPow(x,p);
        // One parameter object is shared by both halves of the pair, so public and private keys
        // always describe the same group.
        DHParameterSpec params = new DHParameterSpec(p, g);
        return new KeyPair(new DhKeyNegoThread._DHPublicKey(y, params),
                new DhKeyNegoThread._DHPrivateKey(x, params));
    }



    /**
	 * Creates a new KeyNego2 thread.
	 * @param threadName
	 *            Name of the thread.
	 */
	public DhKeyNegoThread(String threadName) {
	    super(threadName);
        // Any failure here is swallowed, leaving sender and receiver unset for run.
        try {
            ByteStream bs = new ByteStream(KeyNegoConfig.getService(), "GME");
            sender = bs.getSender();
            receiver = bs.getReceiver();
        } catch (Throwable t) {
        }
	}

    /** Actual thread run method */
    @Override
    public void run() {
        // Both stay null until the keystore load below succeeds; on any failure run logs and
        // returns before the negotiation loop.
        RSAPrivateKey privKey = null;
        Certificate cert = null;

        try {
            // Get signing key information
            RimPublicProperties props = RimPublicProperties.getInstance();
            KeyStore kstore1 = KeyStore.getInstance(KeyStore.getDefaultType());
            String kstorePath = props.getProperty("KeyNego.Keystore.Path", "KeyNego.simulator.keystore");
            String kstorePass = props.getProperty("KeyNego.Keystore.Password", "keystore-password");
            String kstoreKey = props.getProperty("KeyNego.Keystore.KeyAlias");
            File kstoreFile = new File(kstorePath);
            // With the default path and no such file, the keystore becomes
            // ../../KeyNego.<SRP.GUID>.keystore, and the alias is KeyNego.Keystore.KeyAlias or
            // else SRP.UID. In every other case the alias is forced to KeyNego, whatever the
            // property says.
            if (kstorePath.equals("KeyNego.simulator.keystore") && !kstoreFile.exists()) {
                String guid = props.getProperty("SRP.GUID", "KeyNego");
                String uid = props.getProperty("SRP.UID", "KeyNego");
                if (kstoreKey == null) {
                    kstoreKey = uid;
                }
				kstorePath = "../../KeyNego." + guid + ".keystore";
            } else {
                kstoreKey = "KeyNego";
            }
            
            FileInputStream kstoreIs = new FileInputStream(kstorePath);
            kstore1.load(kstoreIs, kstorePass.toCharArray());
            kstoreIs.close();
            // The entry password is the same as the store password. A missing alias makes getEntry
            // return null, and a non-private-key entry fails the cast; either way the catch below
            // ends the thread.
            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) kstore1.getEntry(kstoreKey, new KeyStore.PasswordProtection(kstorePass.toCharArray()));
            privKey = (RSAPrivateKey) keyEntry.getPrivateKey();
            cert = kstore1.getCertificate(kstoreKey);

        } catch (Throwable t) {
            SharedLogger.log(1, "KeyNego Unable to load keystore: " + t.getMessage());
            return;
        }

        while (!KeyNegoConfig.getReady()) {
            String pin = null;
            try {
                // The IV carries the handshake message, and the payload carries the device PIN as
                // text, which selects the per-device storage.
                GmePacket packet = (GmePacket)receiver.receive();
   		        byte[] tag = packet.getIv();
                pin = new String(packet.getPayload());
                DeviceStorage store1 = DeviceStorage.getDeviceStorageFor(pin);

                // The IV must hold at least four bytes; a shorter one throws, and the exception is
                // logged by the outer catch.
                if (tag[0] == 'N' &&
                    tag[1] == 'E' &&
                    tag[2] == 'G' &&
                    tag[3] == 'O') {

                    Date expiration;
                    Calendar cal;

                    NegoPacket np = new NegoPacket(tag);
                    np.getData();
                    PublicKey devicePubKey = np.getPublicKey();
                    // The first NEGO pins the device key. A later different key is refused unless
                    // KeyNegoConfig allows key changes, in which case the stored record is updated
                    // in place and negotiation goes on.
                    DeviceStorageRecord rec1 = store1.get("devicePK");
                    if (rec1 != null) {
                        if (!devicePubKey.equals((PublicKey)rec1.getData())) {
                            if (!KeyNegoConfig.getAllowDeviceKeyChange()) {
                                SharedLogger.log(1, "KeyNego Device Public Key changed: " + pin);
                                continue;
                            }
                            SharedLogger.log(2, "KeyNego Device Public Key changed: " + pin);
                            rec1.setData(devicePubKey);
                        }
                    } else {
                        store1.add(new DeviceStorageRecord("devicePK", devicePubKey));
                    }

                    SharedLogger.log(3, "KeyNego Received NEGO: " + pin);

    	            // Generate the private client DH key
                    KeyPair keyPair = generateKeyPair(KeyNegoConfig.dhPrime, KeyNegoConfig.dhSubgroupOrder, new SecureRandom());
                    DHPrivateKey privateClientKey = (DHPrivateKey) keyPair.getPrivate();
                    DHPublicKey publicClientKey = (DHPublicKey) keyPair.getPublic();

                    // Build SERX packet that will be returned to device storage also
                    // and sent to the device
                    CertificateExchange certExchange = new CertificateExchange(
                            packet.getPayload(),
                            cert, privKey, publicClientKey.getY(), np.getData());
                    // These encoded bytes are cached as serx because the device signature checked
                    // in the other branch covers them.
                    byte[] certExchangeData = certExchange.encode();

                    // Generate expiration time for storage records
                    cal = Calendar.getInstance();
                    // Every record written below expires one minute from now, so the device's
                    // answer must arrive within that window.
                    cal.add(Calendar.MINUTE, 1);
                    expiration = cal.getTime();

                    // Store the element in the cache.
                    rec1 = new DeviceStorageRecord(expiration, "nego", np);
                    // Four records are written: nego, serx, serx.keyName and serverDHPR. The
                    // answer branch reads all four, plus devicePK.
                    store1.add(rec1);
                    rec1 = new DeviceStorageRecord(expiration, "serx", certExchangeData);
                    store1.add(rec1);
                    rec1 = new DeviceStorageRecord(expiration, "serx.keyName", certExchange.getTag());
                    store1.add(rec1);
                    rec1 = new DeviceStorageRecord(expiration, "serverDHPR", privateClientKey);
                    store1.add(rec1);

                    sender.send(certExchange);

                } else {
                    // Any tag other than NEGO is handled as the device's answer. A missing
                    // serverDHPR, because no NEGO was seen or it has expired, makes the packet get
                    // logged and skipped.
                    DeviceStorageRecord rec1 = store1.get("serverDHPR");
                    SharedLogger.log(3, "KeyNego Received NEGO: " + pin);
                    if (rec1 == null) {
                        SharedLogger.log(1, "KeyNego Unknown DEVY packet received: " + pin);
                        continue;
                    }

                    // Retreive stuff from cache
                    DHPrivateKey privateClientKey = (DHPrivateKey) rec1.getData();
                    PublicKey devicePubKey = (PublicKey) store1.get("devicePK").getData();
                    String keyName = (String)store1.get("serx.keyName").getData();
                    NegoPacket np = (NegoPacket)store1.get("nego").getData();
                    byte[] serx = (byte[])store1.get("serx").getData();

                    SignedDevyPacket devy = new SignedDevyPacket(tag);
                    // The signature must verify under the pinned device key over the cached NEGO
                    // data and serx bytes; if it fails, nothing is stored or sent.
                    if (devy.verify(devicePubKey, np.getData(), serx)) {
                        BigInteger deviceValue = devy.getValue();
                        if (!isValidPublicValue(deviceValue, KeyNegoConfig.dhPrime)) {
                            SharedLogger.log(1, "KeyNego Invalid DEVY public value: " + pin);
                            continue;
                        }
                        KeyFactory keyFactory = KeyFactory.getInstance("DiffieHellman");
                        // The device value is wrapped with the same prime and base that
                        // generateKeyPair received, so both keys belong to one group, as doPhase
                        // requires.
                        PublicKey pubKey = keyFactory.generatePublic(new DHPublicKeySpec(deviceValue, KeyNegoConfig.dhPrime, KeyNegoConfig.dhSubgroupOrder));
                        KeyAgreement keyAgreement = KeyAgreement.getInstance("DH");
                        keyAgreement.init(privateClientKey);
                        keyAgreement.doPhase(pubKey, true);
                        byte[] keyAgreementSharedKey = keyAgreement.generateSecret();

                        // Hash the resulting shared key; 128 bit keys are taken
                        // from the front of the hash
                        MessageDigest sha = MessageDigest.getInstance("SHA-256");
                        sha.reset();
                        byte[] hashedSharedKey = sha.digest(keyAgreementSharedKey);
                        byte[] crappol = null;

                        Encrypted encryptedCE;
                        // Type 2 keeps all 32 hash bytes with mode byte 2; any other type copies
                        // bytes 0..15 into a 16-byte key with mode byte 1.
                        if (np.getType() == 2) {
                            encryptedCE = new Encrypted(keyName, hashedSharedKey, (byte)2, true);
                        } else {
                            crappol = new byte[16];
                            System.arraycopy(hashedSharedKey, 0, crappol, 0, 16);
                            encryptedCE = new Encrypted(keyName, crappol, (byte)1, true);
                        }

                        // Generate expiration time for storage
                        Calendar cal = Calendar.getInstance();
                        // 25 * 60 = 1500 minutes, so the stored context outlives the device
                        // storage's short negotiation records.
                        cal.add(Calendar.MINUTE, 25 * 60);  // Expire in 25 hours
                        Date expiration = cal.getTime();

                        // Store the element in the cache.
                        rec1 = new DeviceStorageRecord(expiration, "encryptedCE", encryptedCE);
                        store1.add(rec1);
                        SharedLogger.log(3, "KeyNego Successful for PIN: " + pin);
                        // The received packet is sent back out only after the context is stored,
                        // marking success for this PIN.
                        sender.send(packet);
                    }
				}
            } catch (InterruptedIOException e) {
                // A receive interruption ends the thread only once ready is set; otherwise the
                // loop goes back to waiting.
                if (KeyNegoConfig.getReady()) return;
            } catch (Throwable t) {

                // Any other failure, such as a bad cast or a missing cache record, is logged with
                // the PIN, and the loop continues with the next packet.
                SharedLogger.log(1, "KeyNego Exception: " + pin + " " + t.getMessage());
            }
        }
    }
}

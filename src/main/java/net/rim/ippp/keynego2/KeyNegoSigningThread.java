/*
 * Serves pre-signed key-exchange (SERX) packets instead of running a DH exchange per device. run
 * loads an RSA signing key, then builds and signs packets for one or two key lines. It also starts
 * one KeyGenerationThread per line, which keeps replacing them. Each line keeps an active and a
 * pending KeyExchange in two arrays shared by run and those threads. A NEGO reply is built from
 * the pending packet of the line chosen by the header sentinel. Any other packet is decrypted with
 * a line's pending and active private keys, and the recovered key and auth token are stored as the
 * device's encryption context for 25 hours.
 */
package net.rim.ippp.keynego2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.interfaces.RSAPrivateKey;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.admin.MappingCache;
import net.rim.ippp.translation.ByteStream;
import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.keynego.KeyNegoConfig;
import net.rim.ippp.crypto.handshake.DevyPacket;
import net.rim.ippp.crypto.handshake.KeyExchange;
import net.rim.ippp.crypto.handshake.NegoHeader;
import net.rim.ippp.messaging.packet.GmePacket;
import net.rim.protocol.gme.compressionencryption.Encrypted;
import net.rim.shared.SharedLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;

/**
 * KeyNego implementation that serves signed SERX packets whose keys are
 * regenerated periodically.
 * 
 */
public class KeyNegoSigningThread extends Thread {

	/** Fields */
	private GmeLayer sender;

	/**
	 * Set together with sender from one ByteStream in the constructor; any failure there is
	 * swallowed.
	 */
	private ChannelFactory receiver;

	/**
	 * Clamped by run to 10..1440 and read by the key threads both for packet expiry and for their
	 * sleep interval.
	 */
	private int timeoutMinutes;

    /**
     * Per line, the packet that was pending before the last rotation; its private key is still
     * offered when decrypting.
     */
    private KeyExchange[] activePackets;

    /**
     * Per line, the newest packet, which NEGO replies are built from. Both arrays have two slots
     * even with one line, in which case slot 1 stays null.
     */
    private KeyExchange[] pendingPackets;

    public boolean twoKeys;

    /** Block values that select the second key line */
    public static byte[] sentinelA = new byte[] { 0x43, (byte) 0xCD, 0x0F, 0x1C };

    /**
     * isSentinel matches a block only when it has exactly these four bytes or those of sentinelA.
     */
    public static byte[] sentinelB = new byte[] { 0x43, (byte) 0x8F, 0x37, (byte) 0x85 };

    /** Signing key (we do signing ourselves) */
    private RSAPrivateKey signingKey;

	/**
	 * Creates a new KeyNego2 thread.
	 * @param threadName
	 *            Name of the thread.
	 * @param twoKeys
	 *            Whether a second key line is kept.
	 */
	public KeyNegoSigningThread(String threadName, boolean twoKeys) {
	    super(threadName);
        try {
            this.twoKeys = twoKeys;
            ByteStream bs = new ByteStream(KeyNegoConfig.getService(), "GME");
            sender = bs.getSender();
            receiver = bs.getReceiver();
            activePackets = new KeyExchange[2];
            pendingPackets = new KeyExchange[2];
        } catch (Throwable t) {
        }
	}

    /**
     * The default signs locally; HsmKeyNegoThread overrides this to have a remote servlet sign.
     * The key threads and the first line's initial packet go through this method.
     */
    public void signPacket(KeyExchange packet) throws IOException, CertificateEncodingException,
            NoSuchAlgorithmException, InvalidKeyException, SignatureException
    {
        appendSignatures(packet);
    }

    /**
     * Each of the three messages is signed separately, since sign() resets the Signature object.
     * Each message is then rewritten as the message, a varint of the signature length, and the
     * signature.
     */
    private void appendSignatures(KeyExchange packet)
        throws IOException, CertificateEncodingException, NoSuchAlgorithmException, InvalidKeyException, SignatureException
    {
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(signingKey);
        for (int i = 0; i < 3; i++) {
            byte[] msg = packet.getMessage(i);
            sig.update(msg);
            byte[] signature = sig.sign();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(msg);
            KeyNegoConfig.writeVarInt(baos, signature.length);
            baos.write(signature);
            packet.setMessage(baos.toByteArray(), i);
        }
    }
    

    /**
     * Unlike DhKeyNegoThread, a configured alias is kept outside the simulator fallback. An alias
     * that is absent from the store falls back to KeyNego. If neither entry exists, the method
     * logs and signingKey stays unset.
     */
    public void loadSigningKey() {
        try {
            // Get signing key information
            RimPublicProperties props = RimPublicProperties.getInstance();
            KeyStore kstore1 = KeyStore.getInstance(KeyStore.getDefaultType());
            String kstorePath = props.getProperty("KeyNego.Keystore.Path", "KeyNego.simulator.keystore");
            String kstorePass = props.getProperty("KeyNego.Keystore.Password", "keystore-password");
            String kstoreKey = props.getProperty("KeyNego.Keystore.KeyAlias");
            File kstoreFile = new File(kstorePath);
            if (kstorePath.equals("KeyNego.simulator.keystore") && !kstoreFile.exists()) {
                String guid = props.getProperty("SRP.GUID", "KeyNego");
                String uid = props.getProperty("SRP.UID", "KeyNego");
                if (kstoreKey == null) {
                    kstoreKey = uid;
                }
				kstorePath = "../../KeyNego." + guid + ".keystore";
            } else if (kstoreKey == null) {
                kstoreKey = "KeyNego";
            }

            FileInputStream kstoreIs = new FileInputStream(kstorePath);
            kstore1.load(kstoreIs, kstorePass.toCharArray());
            kstoreIs.close();
            KeyStore.PasswordProtection pass = new KeyStore.PasswordProtection(kstorePass.toCharArray());
            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) kstore1.getEntry(kstoreKey, pass);
            if (keyEntry == null) {
                keyEntry = (KeyStore.PrivateKeyEntry)kstore1.getEntry("KeyNego", pass);
            }
            if (keyEntry == null) {
                SharedLogger.log(1, "KeyNego Unable to load key alias");
                return;
            }
            signingKey = (RSAPrivateKey) keyEntry.getPrivateKey();

        } catch (Throwable t) {
            SharedLogger.log(1, "KeyNego Unable to load keystore: " + t.getMessage());
            return;
        }
    }

	/**
	 * This function attemps to detect the presence of a sentinel in the
	 * signed packet component. If found, return true. Otherwise returns false.
	 * 
	 * @param block1
	 *            The signed packet component to check.
	 * @return True, if a sentinel is found. False, otherwise.
	 */
	public static boolean isSentinel(byte[] block1) {
		// Compare against both sentinels.
		if (Arrays.equals(block1, sentinelA)) {
			return true;
		} else if (Arrays.equals(block1, sentinelB)) {
			return true;
		} else {
			return false;
		}
	}

	/** Actual thread run method */
	@Override
	public void run() {
		// Get current property list.
		RimPublicProperties props = RimPublicProperties.getInstance();

		MappingCache.getInstance();
		
		// Load timeout information from property array
		// this is in minutes
		timeoutMinutes = props.getIntProperty("KeyNego.shortterm.timeout", 60);
		// Examples: a configured 5 becomes 10, 2000 becomes 1440, and an unset property gives 60.
		if (timeoutMinutes < 10) timeoutMinutes = 10;
		if (timeoutMinutes > 1440) timeoutMinutes = 1440;

        // Must come before the first signing, which needs signingKey.
        loadSigningKey();

		// Create the digest my thread will use.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, timeoutMinutes);
        pendingPackets[0] = new KeyExchange(cal);
        try {
            signPacket(pendingPackets[0]);
        } catch (Throwable t) {
            SharedLogger.log(1, "KeyNego failed to sign message");
            SharedLogger.log(1, t.getMessage());
        }
        // At startup the active and pending slots hold the same packet, so decryption tries one
        // key twice until the first rotation.
        activePackets[0] = pendingPackets[0];

        if (twoKeys) {
            pendingPackets[1] = new KeyExchange(cal);
            try {
                // This initial second-line packet calls appendSignatures directly, so it is signed
                // with the local key even when signPacket is overridden; later rotations use
                // signPacket.
                appendSignatures(pendingPackets[1]);
            } catch (Throwable t) {
                SharedLogger.log(1, "KeyNego failed to sign message");
                SharedLogger.log(1, t.getMessage());

            }
        }
        // With one line this copies null, leaving slot 1 empty in both arrays.
        activePackets[1] = pendingPackets[1];

        // Spawn thread for each new key
        int lines;
        KeyGenerationThread[] keyGenThreads;
		if (twoKeys) {
            lines = 2;
			keyGenThreads = new KeyGenerationThread[2];
        } else {
            lines = 1;
			keyGenThreads = new KeyGenerationThread[1];
        }
        for (int i = 0; i < lines; i++) {
            keyGenThreads[i] = new KeyGenerationThread(i);
            keyGenThreads[i].start();
        }

		// Continue listening for KeyNego requests until termination signal is
		// received
		while (!KeyNegoConfig.getReady()) {
		    String pin = null;
		    int j;
            try {
                GmePacket packet = (GmePacket)receiver.receive();
   		        byte[] tag = packet.getIv();
                // The PIN is lowercased, so storage is keyed case-insensitively here, unlike in
                // DhKeyNegoThread.
                pin = new String(packet.getPayload()).toLowerCase();
                DeviceStorage store1 = DeviceStorage.getDeviceStorageFor(pin);

                // if this packet is a NEGO packet
                if (tag[0] == 'N' &&
                    tag[1] == 'E' &&
                    tag[2] == 'G' &&
                    tag[3] == 'O') {

                    // Read the packet header.
                    NegoHeader header = new NegoHeader(tag);
                    // Only header version 2 is answered; any other version is logged and dropped
                    // without a reply.
                    if (header.getVersion() == 2) {
                        SharedLogger.log(3, "KeyNego Received NEGO: " + pin);
                    } else {
                        // non-version 2 nego packet
                        SharedLogger.log(1, "KeyNego Received NEGO Unknown version: " + pin);
                        continue;
                    }

                    // Detect the version.
                    int versionLower = 0;
					String versionStr = "null";
					if (null != header.getBlockTwo()) {
						versionStr = new String(header.getBlockTwo());
					}
					// Recommended is checked first, so a string in both lists yields 1. Required
					// yields 2, and anything else, including a missing block that becomes the
					// string null, yields 0.
					if (KeyNegoConfig.recommendedVersions.contains(versionStr)) {
                        versionLower = 1;
                    } else if (KeyNegoConfig.requiredVersions.contains(versionStr)) {
                        versionLower = 2;
                    }
                    j = 0;
                    if (twoKeys && isSentinel(header.getBlockOne())) {
                        j = 1;
                    }
                    // A reply goes out only when the pending packet reports isDirty; otherwise the
                    // request is logged as unsigned and gets no answer.
                    if (pendingPackets[j].isDirty()) {
        				KeyExchange packet1 = new KeyExchange(packet.getPayload(), pendingPackets[j], versionLower);
        				sender.send(packet1);
                    } else {
                        SharedLogger.log(1, "Cannot send SERX because it is not signed: " + pin);
                    }
                } else {
                    SharedLogger.log(3, "KeyNego Received Packet: " + pin);
                    DevyPacket devy = null;

                    // Try to decrypt with the keys of the first line, then the second
                    try {
                        byte[] decryptedPacket = DevyPacket.decrypt(pendingPackets[0].getPrivateKey(),
                                activePackets[0].getPrivateKey(), tag);
                        devy = new DevyPacket(decryptedPacket);
                    } catch (SecurityException sec1) {
                        if (twoKeys) {
                            byte[] decryptedPacket = DevyPacket.decrypt(pendingPackets[1].getPrivateKey(),
                                    activePackets[1].getPrivateKey(), tag);
                            devy = new DevyPacket(decryptedPacket);
                        } else {
                            throw sec1;
                        }
                    }
                    byte[] crappol = null;

                    // Retrieve and reformat the key in the device storage
                    byte[] payload = devy.getPayload();
                    byte[] token = devy.getToken();
                    Encrypted encryptedCE;
                    // A 32-byte payload is kept whole with mode 2. Any other length keeps bytes
                    // 0..15 with mode 1, and a payload shorter than 16 bytes throws and is logged
                    // by the outer catch.
                    if (payload.length == 32) {
                        encryptedCE = new Encrypted(devy.getName(), payload, (byte)2, true);
                    } else {
    					crappol = new byte[16];
    					System.arraycopy(payload, 0, crappol, 0, 16);
    		            encryptedCE = new Encrypted(devy.getName(), crappol, (byte)1, true);
                    }
					encryptedCE.setAuthToken(token);

                    DeviceStorageRecord rec = store1.get("encryptedCE");

                    cal = Calendar.getInstance();
                    cal.add(Calendar.MINUTE, 25 * 60);  // Expire in 25 hours
                    Date expiration = cal.getTime();

					// With no stored context, this one is stored and the packet is returned. With
					// a stored context and the same auth token, the old record is replaced. With a
					// different token, nothing is stored or sent, and the old context remains
					// until it expires.
					if (rec == null) {
						store1.add(new DeviceStorageRecord(expiration, "encryptedCE", encryptedCE));
				        SharedLogger.log(3, "KeyNego Successful for PIN: " + pin);
	                   	sender.send(packet);
					} else {
	                    if (!Arrays.equals(((Encrypted) rec.getData()).getAuthToken(), token)) {
                        	SharedLogger.log(1, "KeyNego Device Auth Key changed: " + pin);
						} else {
							store1.remove(rec);
							store1.add(new DeviceStorageRecord(expiration, "encryptedCE", encryptedCE));
					        SharedLogger.log(3, "KeyNego Successful for PIN: " + pin);
		                   	sender.send(packet);
						}
					}
                }
            } catch (InterruptedIOException e) {
                // On shutdown the key threads are interrupted, which cuts their sleep short,
                // before this thread returns.
                if (KeyNegoConfig.getReady()) {
                    for (j=0; j<keyGenThreads.length; j++) {
                        keyGenThreads[j].interrupt();
                    }
                    return;
                }
            } catch (Throwable t) {
                SharedLogger.log(1, "KeyNego Exception: " + pin + " " + t.getMessage());
            }
        }
    }

    // inner class to generate one active and one inactive signed key
    private class KeyGenerationThread extends Thread {

        /**
         * Selects which line's slot in activePackets and pendingPackets this thread rotates.
         */
        public int index;

        public KeyGenerationThread(int i) {
            super("KeyGenerationThread" + i);
            index = i;
        }

        @Override
        public void run() {
            while (!KeyNegoConfig.getReady()) {
                try {
                    try {
                        // wait until the next key is due, or retry soon if signing failed
                        if (pendingPackets[index].isDirty()) {
                            // This sleeps for half the timeout minus two minutes, using integer
                            // division. For example, 60 gives 28 minutes, 25 gives 10, and 10
                            // gives 3. An interrupt cuts the sleep short and is swallowed, so a
                            // packet is still built before getReady is checked again.
                            Thread.sleep((long)((timeoutMinutes / 2) - 2) * 60L * 1000L);
                        } else {
                            SharedLogger.log(1, "KeyNego retry signing in 3 minutes");
                            Thread.sleep(180000L); // 180 seconds (3 minutes)
                        }
                    } catch(InterruptedException ie) {}
            
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.MINUTE, timeoutMinutes);
                    KeyExchange newPacket = new KeyExchange(cal);
        
                    // Rotation happens only after signing succeeds. If signPacket throws, both
                    // slots keep their current packets, and the loop sleeps again based on whether
                    // the pending packet is signed.
                    signPacket(newPacket);
                    activePackets[index] = pendingPackets[index];
                    // After rotation, the old pending packet becomes active so its key still
                    // decrypts, and the new packet is the one served in NEGO replies.
                    pendingPackets[index] = newPacket;
                } catch (InterruptedIOException iioe) {
                    if (KeyNegoConfig.getReady()) return;
                } catch(Throwable t) {
                    SharedLogger.log(1, t.getMessage());
                }
            }
        }
    }
}

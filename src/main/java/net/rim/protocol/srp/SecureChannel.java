package net.rim.protocol.srp;

import java.util.Arrays;

/**
 * SecureChannel support class
 * 
 * Wraps a native security context that encrypts and decrypts data
 * exchanged with a remote party.
 */
public class SecureChannel {
    //-----------------------CLASS VARIABLES------------------------

    /** Has the JNI library been loaded? */
    private static boolean _libLoaded = false;

    /*
     * Attempt to load the native library when the class is loaded. Initially
     * the attempt to load the library is done with a simple System.loadLibrary
     * call with only the library name. If the library was not found, the bin
     * directories relative to the working directory are tried as well.
     */

    // Initially assume class library is not loaded
    static {
        // The plain name is searched on java.library.path first; if that succeeds, the path-based
        // fallbacks below are skipped.
        try {
            System.loadLibrary("SecChannel");
            // If here, library must be loaded
            _libLoaded = true;
        }
        catch (UnsatisfiedLinkError ule) {
            // Library could not be loaded
            _libLoaded = false;
        }

        //
        // If the library has not been loaded then add prospective bin
        // directory path(s) to look for it
        //
        if (!_libLoaded) {
            try {
                // Fallback paths are resolved against the JVM's working directory, so they only
                // work when the process is started from the expected location; the file name is
                // fixed to SecChannel.dll.
                String binDir = System.getProperty("user.dir") + "/../../bin";
                String libPathToLoad = binDir + "/SecChannel.dll";

                System.load(libPathToLoad);
                _libLoaded = true;
            }
            catch (UnsatisfiedLinkError ule) {
                // Library could not be loaded
                _libLoaded = false;
            }
        }

        //
        // Check again to see if the library has been loaded
        //
        if (!_libLoaded) {
            // This is tried only if both earlier attempts failed. A final failure leaves
            // _libLoaded false without stopping class loading, so the error surfaces later in the
            // constructor.
            try {
                String binDir = System.getProperty("user.dir") + "/bin";
                String libPathToLoad = binDir + "/SecChannel.dll";

                System.load(libPathToLoad);

                _libLoaded = true;
            }
            catch (UnsatisfiedLinkError ule) {
                // Library could not be loaded
                _libLoaded = false;
            }
        }
    }

    //-----------------------INSTANCE VARIABLES------------------------

    /** Handle to the native security context */
    private int handle;

    //-----------------------CONSTRUCTORS------------------------

    /**
     * Create SecureChannel
     * 
     * To establish a SecureChannel you should create a SecureChannel at each client and
     * initialize them with the same key. Next call getLocalKey to retrieve a public key
     * to send to the remote party and then call setRemoteKey to set the public key
     * received from the remote party. The security context is now ready to use.
     *
     * @throws RuntimeException if the security library could not be loaded
     */
    public SecureChannel(byte[] key, boolean initiator) {
        // Fails fast here with a clear message instead of an UnsatisfiedLinkError at the first
        // native call.
        if (_libLoaded == false) {
            throw new RuntimeException("Cannot load security library");
        }

        // The native context is identified only by this int; close treats 0 as "no open channel".
        handle = openChannel(key, initiator);
    }

    /**
     * Closes the channel and releases all of the resources associated with it.
     */
    public void close() {
        // Zero means never opened or already closed, so calling close twice reaches closeChannel
        // at most once.
        if (handle != 0) {
            closeChannel(handle);
        }
        handle = 0;
    }

    /**
     * Encrypt info.
     */
    public byte[] encrypt2(byte[] inArray) {
        // The natives are synchronized instance methods, so all native calls on one channel are
        // serialized on this object.
        return encrypt(handle, inArray);
    }

    /**
     * Decrypt info.
     */
    public byte[] decrypt2(byte[] inCipherBlocks) {
        return decrypt(handle, inCipherBlocks);
    }

    /**
     * Decrypts AES-256 encrypted data with the given IV.
     */
    public byte[] decryptWithAes(byte[] inCipherBlocks, byte[] inAesiv) {
        return decryptAES256(handle, inCipherBlocks, inAesiv);
    }

    /**
     * Get Local key
     */
    public byte[] getLocalKey() {
        return getLocalPublicKey(handle);
    }

    /**
     * Set remote key
     */
    public void setRemoteKey(byte[] targetKeyToSet) {
        setRemotePublicKey(handle, targetKeyToSet);
    }

    //-----------------------PRIVATE NATIVE METHODS------------------------

    /**
     * Open security channel
     */
    private synchronized native int openChannel(byte[] key, boolean option);

    /**
     * Get public Key
     */
    private synchronized native byte[] getLocalPublicKey(int handle);

    /**
     * Set Public Key
     */
    private synchronized native void setRemotePublicKey(int handle, byte[] key);

    /**
     * Encrypt 
     */
    private synchronized native byte[] encrypt(int handle, byte[] inArray);

    /**
     * Decrypt
     */
    private synchronized native byte[] decrypt(int handle, byte[] inCipherBlocks);

    /**
     * Close SecureChannel
     */
    private synchronized native void closeChannel(int handle);

    /**
     * AES256 decryption
     */
    private synchronized native byte[] decryptAES256(int handle, byte[] inCipherBlocks, byte[] inAesiv);

    //--------------------------TEST CODE---------------------------

    private static void verifyRoundTrip(byte[] sendMe, SecureChannel secureChannel, SecureChannel secureChannel2) {
        // Both directions are checked: each channel must decrypt what the other one encrypted.
        if (Arrays.equals(sendMe, secureChannel2.decrypt2(secureChannel.encrypt2(sendMe))) == false) {
            throw new RuntimeException("Error");
        }
        if (Arrays.equals(sendMe, secureChannel.decrypt2(secureChannel2.encrypt2(sendMe))) == false) {
            throw new RuntimeException("Error");
        }
    }

    /**
     * Replaying a message should not work. The test code tries to replay the message twice.
     */
    private static void verifyReplayRejected(byte[] sendMe, SecureChannel secureChannel, SecureChannel secureChannel2) {
        // encrypt the data
        byte[] ciphertext1 = secureChannel.encrypt2(sendMe);

        // encrypt the data again, this mimics a message replay
        byte[] ciphertext2 = secureChannel.encrypt2(sendMe);

        // we have two equivalent encryption, test if decoding works.
        if (secureChannel2.decrypt2(ciphertext2) == null) {
            // A null result from the first decryption is treated as a failure.
            throw new RuntimeException("Error");
        }

        // verify the decoding of "ciphertext2" was completed by replaying it. This should
        // not work
        try {
            // ciphertext2 has already been accepted once, so decrypting it again is expected to
            // fail.
            secureChannel2.decrypt2(ciphertext2);
            throw new AssertionError("Error");
        }
        catch (Exception e) {
        }

        // verify the decoding of "ciphertext1" fails also. This should not work
        try {
            // ciphertext1 was produced before the already accepted ciphertext2, so it is expected
            // to be rejected as well.
            secureChannel2.decrypt2(ciphertext1);
            throw new AssertionError("Error");
        }
        catch (Exception e) {
        }
    }

    /**
     * Tampered messages should be rejected. The test code modifies the first byte
     * of one message and the last byte of another.
     */
    private static void verifyTamperedRejected(byte[] sendMe, SecureChannel secureChannel, SecureChannel secureChannel2) {
        // encrypt the data
        byte[] ciphertext1 = secureChannel.encrypt2(sendMe);

        // modify the cipher text. We mimic tempering or corruption
        ciphertext1[0] = (byte) (ciphertext1[0] + 1);

        // try to process the data. It should fail
        try {
            // The first byte was changed, so decryption is expected to fail.
            secureChannel2.decrypt2(ciphertext1);
            throw new AssertionError("Error");
        }
        catch (Exception e) {
        }

        // encrypt the data
        byte[] ciphertext2 = secureChannel.encrypt2(sendMe);

        // modify the cipher text. We mimic corruption
        ciphertext2[ciphertext2.length - 1] = (byte) (ciphertext2[ciphertext2.length - 1] + 1);

        // try to process the data. It should fail
        try {
            // The last byte was changed, so decryption is expected to fail.
            secureChannel2.decrypt2(ciphertext2);
            throw new AssertionError("Error");
        }
        catch (Exception e) {
        }
    }

    /**
     * Truncated messages should be rejected. The test code drops the last byte.
     */
    private static void verifyTruncatedRejected(byte[] sendMe, SecureChannel secureChannel, SecureChannel secureChannel2) {
        // encrypt the data
        byte[] ciphertext1 = secureChannel.encrypt2(sendMe);

        // reduce the size of the cipher text. We mimic corruption
        byte[] ciphertext2 = new byte[ciphertext1.length - 1];
        // Copies all but the last byte. An empty ciphertext would make the new array's size
        // negative.
        System.arraycopy(ciphertext1, 0, ciphertext2, 0, ciphertext1.length - 1);

        // try to process the data. It should fail
        try {
            secureChannel2.decrypt2(ciphertext2);
            throw new AssertionError("Error");
        }
        catch (Exception e) {
        }
    }

    /**
     * The following test methods help verify that encrypt/decrypt works and
     * integrity is being verified.
     */
    private static void runAllChecks(byte[] sendMe, SecureChannel secureChannel, SecureChannel secureChannel2) {
        // All checks reuse the same two channels, so each check runs on the channel state the
        // previous one left behind.
        verifyRoundTrip(sendMe, secureChannel, secureChannel2);

        verifyReplayRejected(sendMe, secureChannel, secureChannel2);

        verifyTamperedRejected(sendMe, secureChannel, secureChannel2);

        verifyTruncatedRejected(sendMe, secureChannel, secureChannel2);
    }

    /**
     * Test code for SecureChannel class
     * 
     * The test code instantiates two channels, exchanges their public keys
     * and runs all checks with one payload.
     */
    public static void main(String[] args) {
        final byte[] testCookie = "hello".getBytes();
        // Both sides use the same key, with one marked as initiator and one not, as the
        // constructor documentation describes.
        SecureChannel secureChannel = new SecureChannel(testCookie, false);
        SecureChannel secureChannel2 = new SecureChannel(testCookie, true);
        // set the public key received
        secureChannel.setRemoteKey(secureChannel2.getLocalKey());
        // Keys are exchanged in both directions before any encryption; per the constructor
        // documentation, the context is ready only after this.
        secureChannel2.setRemoteKey(secureChannel.getLocalKey());

        final byte[] sendMe = "Hello There".getBytes();

        runAllChecks(sendMe, secureChannel, secureChannel2);

        // Releases both native contexts.
        secureChannel.close();
        secureChannel2.close();
    }
}

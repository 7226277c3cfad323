/*
 * Runs a two-message key exchange through a SpekeEngine built from the shared secret, then uses
 * the negotiated secret to protect one token. A request carries STEP_ID and this side's encoded
 * public key. generateStepResponse reads such a request and replies with STEP_ID, its own public
 * key and the secured token, and getSecureToken reverses that on the requesting side. The token is
 * protected by appending an HMAC-SHA512 over it and encrypting the result with AES-CBC, each keyed
 * from different bytes of the negotiated secret. _spekeEngine and _provider are set once in the
 * constructor and shared by every method.
 */
package net.rim.protocol.step;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.rim.crypto.speke.SpekeEngine;
import net.rim.crypto.speke.SpekeEngineFactory;
import net.rim.crypto.speke.SpekeException;
import net.rim.crypto.speke.SpekePublicKey;
import net.rim.crypto.speke.curve.P521FpCurveSpec;
import net.rim.protocol.stream.BinaryInputStream;
import net.rim.protocol.stream.BinaryOutputStream;
import net.rim.protocol.stream.BinaryStreamException;

/**
 * Implementation for <code>StepEngine</code> interface.
 */
class StepEngineImpl implements StepEngine
{
    /**
     * Type of key derived from the negotiated secret.
     */
    private enum KeyType
    {
        /**
         * Encryption type.
         */
        ENCRYPTION,
        
        /**
         * MAC type.
         */
        MAC
    }
    
    /**
     * ID of STEP protocol.
     */
    private static final String STEP_ID = "STEP-256s-P512Fp-v1";
    
    /**
     * ID of AES encryption algorithm.
     */
    private static final String ENCRYPTION_ALGORITHM = "AES/CBC/PKCS5Padding";
    
    /**
     * ID of HMAC MAC algorithm.
     */
    private static final String MAC_ALGORITHM = "HMACSHA512";
    
    /**
     * ID of AES secret key type.
     */
    private static final String SECRET_KEY_TYPE = "AES";
    
    /**
     * AES key size.
     */
    private static final int SECRET_KEY_SIZE = 32;
    
    /**
     * Initialization vector for AES encryption (all zero bytes).
     */
    private static final byte[] IV = new byte[16];

    /**
     * Prerequisite <code>SpekeEngine</code>.
     */
    private SpekeEngine _spekeEngine;
    
    /**
     * Provider of the cryptographic APIs required by this STEP engine and
     * prerequisite SPEKE engine.
     */
    private String _provider;
    
    /**
     * Constructs a <code>StepEngineImpl</code> with the shared secret bytes
     * and its provider for creating the underlying <code>SpekeEngine</code>.
     * 
     * @param  sharedSecretBytes Shared secret bytes
     * @param  provider          Provider of the cryptographic APIs required
     *                           by this STEP engine
     * 
     * @throws StepException Cannot create {@code SpekeEngine}
     */
    StepEngineImpl(final byte[] sharedSecretBytes, final String provider)
        throws StepException
    {
        super();
        
        try
        {
            // Every engine uses the same curve spec, so only the shared secret and provider differ
            // between instances.
            this._spekeEngine =
                SpekeEngineFactory.createEcSpekeEngine(
                                       P521FpCurveSpec.getInstance(),
                                       sharedSecretBytes,
                                       provider);
            
            // The provider is stored for the Cipher and Mac lookups in encryptDecrypt and mac, so
            // this engine's cipher and MAC come from one named provider.
            this._provider = provider;
        }
        catch (final SpekeException se)
        {
            // The SpekeException is wrapped so that callers of the factory only have to handle
            // StepException.
            throw new StepException(se);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see net.rim.protocol.step.StepEngine#generateStepRequest()
     */
    public byte[] generateStepRequest() throws StepException
    {
        // The request is the protocol ID followed by the encoded local public key, and
        // generateStepResponse on the peer reads them in this order.
        final BinaryOutputStream stepRequestBos = new BinaryOutputStream();
        
        try
        {
            // Every STEP message starts with this ID, which is the first thing getSecureToken and
            // generateStepResponse read and check.
            stepRequestBos.writeString(STEP_ID);
            
            final SpekePublicKey localSpekePublicKey =
                this._spekeEngine.getLocalSpekePublicKey();
            final byte[] encodedLocalSpekePublicKey =
                localSpekePublicKey.getEncoded();
            
            stepRequestBos.writeBytes(encodedLocalSpekePublicKey);
        }
        catch (final BinaryStreamException bse)
        {
            throw new StepException(bse);
        }
        
        // This runs after the try block, and any stream error has already been rethrown as
        // StepException, so a partly written request is never returned.
        return stepRequestBos.toByteArray();
    }
    
    /*
     * (non-Javadoc)
     * @see net.rim.protocol.step.StepEngine#getSecureToken(byte[])
     */
    public byte[] getSecureToken(final byte[] stepResponse)
        throws StepException, IncompatibleStepMessageException
    {
        try
        {
            final BinaryInputStream stepResonseBis =
                new BinaryInputStream(stepResponse);
            
            final String stepId = stepResonseBis.readString();
            if (!STEP_ID.equals(stepId))
            {
                // None of the handlers below catches this exception, so it reaches the caller with
                // its own type.
                throw new IncompatibleStepMessageException(
                    "STEP with ID " + stepId + " not supported");
            }
            
            final byte[] encodedRemoteSpekePublicKey =
                stepResonseBis.readBytes();
            // generateSpekePublicKey turns the peer's bytes into a key object, and any
            // SpekeException it throws is rethrown below as StepException.
            final SpekePublicKey remoteSpekePublicKey =
                this._spekeEngine.generateSpekePublicKey(
                                      encodedRemoteSpekePublicKey);
            
            // The secured token follows the public key, matching the write order in
            // generateStepResponse.
            final byte[] securedToken = stepResonseBis.readBytes();
            
            // This secret combines this engine's local key with the responder's public key. A
            // secret that differs from the responder's yields different AES and MAC keys, so
            // unsecureToken then fails in decryption or MAC verification.
            final byte[] secret =
                this._spekeEngine.negotiateSecret(remoteSpekePublicKey);
            // A MAC mismatch in unsecureToken is thrown as a StepException, which the handlers
            // below do not catch, so it passes to the caller unchanged.
            final byte[] secureToken =
                unsecureToken(secret, securedToken);
            
            return secureToken;
        }
        catch (final GeneralSecurityException nsa)
        {
            // GeneralSecurityException covers bad padding or block size during decryption, cipher
            // and MAC setup errors, and unknown algorithm or provider names.
            throw new StepException(nsa);
        }
        catch (final BinaryStreamException ese)
        {
            throw new StepException(ese);
        }
        catch (final SpekeException se)
        {
            throw new StepException(se);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see net.rim.protocol.step.StepEngine#generateStepResponse(byte[],
     *                byte[])
     */
    public byte[] generateStepResponse(final byte[] stepRequest,
                                       final byte[] secureToken)
        throws StepException, IncompatibleStepMessageException
    {
        try
        {
            final BinaryInputStream stepRequestBis =
                new BinaryInputStream(stepRequest);
            
            final String stepId = stepRequestBis.readString();
            // The ID is checked before the key is read, so a foreign request is rejected without
            // any key processing.
            if (!STEP_ID.equals(stepId))
            {
                throw new IncompatibleStepMessageException(
                    "STEP with ID " + stepId + " not supported");
            }
            
            final byte[] encodedRemoteSpekePublicKey =
                stepRequestBis.readBytes();
            final SpekePublicKey remoteSpekePublicKey =
                this._spekeEngine.generateSpekePublicKey(
                                      encodedRemoteSpekePublicKey);
            
            // The response is assembled in the order getSecureToken reads it: ID, local public
            // key, secured token.
            final BinaryOutputStream stepResponseBos =
                new BinaryOutputStream();
            stepResponseBos.writeString(STEP_ID);
            
            final SpekePublicKey localSpekePublicKey =
                this._spekeEngine.getLocalSpekePublicKey();
            final byte[] encodedLocalSpekePublicKey =
                localSpekePublicKey.getEncoded();
            
            stepResponseBos.writeBytes(encodedLocalSpekePublicKey);
            
            // The requester later negotiates its secret in getSecureToken from the public key
            // written above.
            final byte[] secret =
                this._spekeEngine.negotiateSecret(remoteSpekePublicKey);
            // The secured token is the plain token followed by its MAC, all encrypted, so its
            // length depends on the token size and the padding.
            final byte[] securedToken = secureToken(secret, secureToken);
            
            stepResponseBos.writeBytes(securedToken);
            
            // If any step fails, an exception is thrown before this return, so a caller never
            // receives a response without its secured token.
            return stepResponseBos.toByteArray();
        }
        catch (final GeneralSecurityException e)
        {
            throw new StepException(e);
        }
        catch (final BinaryStreamException e)
        {
            throw new StepException(e);
        }
        catch (final SpekeException e)
        {
            throw new StepException(e);
        }
    }

    /**
     * Generates secured token from specified shared secret bytes and plain
     * token bytes.
     * 
     * @param  secret     Shared secret bytes
     * @param  secureToken Plain token bytes
     *
     * @return Secured token
     *
     * @throws BinaryStreamException Binary stream related operations failed
     * @throws GeneralSecurityException      MAC cannot be generated
     */
    private byte[] secureToken(final byte[] secret, 
                               final byte[] secureToken)
        throws BinaryStreamException, GeneralSecurityException
    {
        // Generate token signature and insert it into the plain token stream
        final byte[] mac = mac(secureToken, secret);
        // Token and MAC are written with writeBytes as two separate arrays, so unsecureToken can
        // split them back with two readBytes calls.
        final BinaryOutputStream bos = new BinaryOutputStream();
        
        bos.writeBytes(secureToken);
        // The MAC covers only the plain token and is computed before encryption. It uses the MAC
        // key, which comes from the odd-index bytes of the secret, while the AES key comes from
        // the even-index bytes.
        bos.writeBytes(mac);
        
        // This concatenated stream is what gets encrypted, so decryption must come before the MAC
        // can be checked.
        final byte[] plaintext = bos.toByteArray();
        
        // Encrypt plain token stream
        final byte[] securedToken =
            encryptDecrypt(plaintext, secret, Cipher.ENCRYPT_MODE);
        
        return securedToken;
    }
    
    /**
     * Recovers secure token from specified shared secret bytes and secured
     * token bytes.
     * 
     * @param  secret      Shared secret bytes
     * @param  securedToken Secured token bytes
     *
     * @return Unsecured token
     * 
     * @throws StepException                 MAC verification failed
     * @throws BinaryStreamException         Binary stream related operations
     *                                       failed
     * @throws GeneralSecurityException                 Decryption fails or MAC
     *                                       cannot be generated
     */
    private byte[] unsecureToken(final byte[] secret, 
                                 final byte[] securedToken)
        throws StepException, BinaryStreamException, GeneralSecurityException
    {
        // Decrypt secured token
        final byte[] plaintext =
            encryptDecrypt(securedToken, secret, Cipher.DECRYPT_MODE);
        
        // Extract plain token bytes and MAC from the plain token stream
        final BinaryInputStream bis =
            new BinaryInputStream(plaintext);
        
        // The two arrays are read back in the order secureToken wrote them: token first, then MAC.
        final byte[] secureToken = bis.readBytes();
        final byte[] receivedMac = bis.readBytes();
        
        // Verify MAC
        final byte[] expectedMac = mac(secureToken, secret);
        // The MAC is recomputed from the decrypted token and compared over expectedMac's length,
        // 64 bytes for HMAC-SHA512. A null or shorter received MAC makes arraysEqual return false.
        if (!arraysEqual(receivedMac, 0, expectedMac, 0, expectedMac.length))
        {
            // A plain StepException is thrown here instead of IncompatibleStepMessageException, so
            // a failed MAC check is reported as a processing error.
            throw new StepException("MAC verification failed");
        }
        
        return secureToken;
    }
    
    /**
     * Encrypts or decrypts the input with an AES key derived from the shared
     * secret.
     * 
     * @param  input  Input bytes
     * @param  secret Shared secret
     * @param  mode   Encryption (<code>Cipher.ENCRYPT_MODE</code>) or
     *                decryption (<code>Cipher.DECRYPT_MODE</code>)
     * @return        Encrypted or decrypted bytes
     * @throws GeneralSecurityException Cipher operation failure
     */
    private byte[] encryptDecrypt(final byte[] input,
                                  final byte[] secret,
                                  final int    mode)
        throws GeneralSecurityException
    {
        // Generate AES key
        final SecretKey secretKey =
            generateSecretKey(KeyType.ENCRYPTION, secret);

        // Get encryption cipher
        final Cipher cipher =
            Cipher.getInstance(ENCRYPTION_ALGORITHM, this._provider);

        // Both sides build the cipher from the same fixed IV, which is why the secured token
        // carries no IV of its own.
        final AlgorithmParameterSpec paramSpec = new IvParameterSpec(IV);
        
        // Initialize cipher
        cipher.init(mode, secretKey, paramSpec);

        // Process the input
        final byte[] result = cipher.doFinal(input);

        // On decryption, input that is not a whole number of 16-byte blocks, or that was produced
        // under a different key, usually fails in doFinal with a GeneralSecurityException
        // subclass.
        return result;
    }
    
    /**
     * Generates HMAC-SHA512 of input with a key derived from the shared
     * secret.
     * 
     * @param  plaintext Token to be hashed
     * @param  secret     Shared secret
     * @return           MAC of the token
     * @throws GeneralSecurityException MAC CANNOT be generated
     */
    private byte[] mac(final byte[] plaintext, final byte[] secret)
        throws GeneralSecurityException
    {
        // Generate MAC key
        final SecretKey secretKey =
            generateSecretKey(KeyType.MAC, secret);

        // Get MAC
        final Mac m = Mac.getInstance(MAC_ALGORITHM, this._provider);

        // Initialize the mac
        m.init(secretKey);

        // Update data to MAC
        m.update(plaintext);

        // Compute and return MAC
        final byte[] mac = m.doFinal();

        // The result is 64 bytes for HMAC-SHA512, and unsecureToken uses that length for its
        // comparison.
        return mac;
    }
    
    /**
     * Generates a <code>SecretKey</code> from specified shared secret bytes,
     * XOR'd into a 256-bit key.
     * <p>
     * Starting at an odd or even index of the shared secret bytes, the bytes 
     * are mixed together every 2 steps to extract 256 bits of its entropy.
     * <p>
     * Algorithm:
     * <code>for (i = start, j = 0; i &lt; len; i += 2, j++) k[j%32] ^= secret[i]</code>
     *
     * @param  keyType    Target key type
     * @param  rawMaterial Key material
     *
     * @return 256-bit key
     */
    private SecretKey generateSecretKey(final KeyType keyType,
                                        final byte[]  rawMaterial)
    {
        // Initialize key material buffer
        final byte[] keyMaterial = new byte[SECRET_KEY_SIZE];

        // This cursor indexes the 32-byte buffer and wraps back to 0 after 31, so secret bytes
        // beyond the first 32 taken are XORed onto earlier positions.
        int keyMaterialCursor = 0;
        
        // Mix secret key bytes together at 2 steps (even or odd locations)
        // Use odd locations for MAC key, and even locations for AES key
        for (int rawMaterialCursor = (keyType == KeyType.ENCRYPTION) ? 0 : 1;
                
                 rawMaterialCursor < rawMaterial.length;
                 rawMaterialCursor += 2)
        {
            // Buffer secret key bytes into the key material
            keyMaterial[keyMaterialCursor] ^= rawMaterial[rawMaterialCursor];

            keyMaterialCursor ++;
            // For example, a 70-byte secret puts AES key bytes 0,2,...,62 at positions 0..31, then
            // XORs bytes 64, 66 and 68 into positions 0, 1 and 2. The MAC key takes bytes
            // 1,3,...,69 the same way, so the two keys never share a secret byte.
            keyMaterialCursor %= SECRET_KEY_SIZE;
        }

        // Generate secret key with raw key material
        final SecretKey secretKey =
            new SecretKeySpec(keyMaterial, SECRET_KEY_TYPE);

        // The buffer is always 32 bytes whatever the secret length, giving a 256-bit AES key; the
        // same AES-typed key object is also what mac passes to Mac.init.
        return secretKey;
    }
    
    /**
     * Compares two byte arrays.
     * 
     * @param  a1       Array #1
     * @param  a1Offset Offset within array #1
     * @param  a2       Array #2
     * @param  a2Offset Offset within array #2
     * @param  length   Number of bytes to compare
     * 
     * @return {@code true} if compared bytes are equal, {@code false}
     *         otherwise
     */
    private boolean arraysEqual(final byte[] a1,
                                final int    a1Offset,
                                final byte[] a2,
                                final int    a2Offset,
                                final int    length)
    {
        // The default is false, so a null paired with a non-null array, or a range that runs past
        // either array's end, compares unequal.
        boolean arraysEqual = false;
        
        // Two null arrays count as equal.
        if (a1 == null && a2 == null)
        {
            arraysEqual = true;
        }
        else if (a1 != null && a2 != null)
        {
            // Each range check adds the offset and length and compares the sum with the array's
            // size. From unsecureToken, a2 is expectedMac with offset 0 and its own length, so
            // a2InRange is always true there.
            final boolean a1InRange = a1Offset + length <= a1.length;
            final boolean a2InRange = a2Offset + length <= a2.length;
            
            if (a1InRange && a2InRange)
            {
                int difference = 0;
                for (int i = 0; i < length; i ++)
                {
                    // Differences are ORed together instead of returning at the first mismatch, so
                    // the loop always runs the full length and its duration does not depend on
                    // where the arrays differ.
                    difference |= a1[i + a1Offset] ^ a2[i + a2Offset];
                }

                // A length of zero with two non-null arrays leaves difference at 0 and compares
                // equal.
                arraysEqual = (difference == 0);
            }
        }
        
        return arraysEqual;
    }
}

package net.rim.protocol.auth.ticket.impl;

import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.protocol.auth.ticket.Token;
import net.rim.protocol.auth.ticket.TokenException;
import net.rim.protocol.keynego.crypto.KeySet;
import net.rim.utility.executor.TimeSpan;

/**
 * The {@link TokenImpl} class is a ticket token. It carries the client ID, the
 * GUID, the client secret, the timestamp and the time to live, signed and
 * encrypted with the key negotiation keys.
 */
class TokenImpl implements Token {

    /** Lead-in to the token string used to identify the token type. */
    private static final byte[] MAGIC = new byte[] { 'T', 'I', 'C', 'K', 'T', };

    /** Current version of the ticket. */
    private static final byte VERSION = 1;

    /** Field length for the client secret. */
    private static final int SECRET_LENGTH = 32;

    /** Field length for the initialization vector (IV). */
    private static final int IV_LENGTH = 16;

    /** Field length for the HMAC code. */
    private static final int HASH_LENGTH = 64;

    /** Maximum length for the GUID field. */
    private static final int MAX_NAME_LENGTH = 128;

    private final int clientId;
    private final int kind;
    private final byte[] secret;
    private final long timestamp;
    private final long timeToLive;

    /**
     * Set after construction; getGuid and getEncoded return null until setGuid and buildEncoded
     * have run.
     */
    private String guid;
    private byte[] encoded;

    /**
     * Construct a new token.
     * 
     * @param clientId
     *            The client identifier for this token.
     * @param kind
     *            The token kind.
     * @param secret
     *            The client secret key.
     * @param timestamp
     *            The creation timestamp.
     * @param timeToLive
     *            The timeout span.
     */
    TokenImpl(int clientId, int kind, byte[] secret, long timestamp, TimeSpan timeToLive) {
        this.clientId = clientId;
        this.kind = kind;
        this.secret = secret;
        this.timestamp = timestamp;
        // Stored in milliseconds; the two-day default from TokenIssuerImpl becomes 172,800,000.
        this.timeToLive = timeToLive.convertTo(TimeUnit.MILLISECONDS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getKind() {
        return kind;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getGuid() {
        return guid;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getSecret() {
        // Returns the stored array itself, so changes by the caller alter this token's secret.
        return secret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getTimeToLive() {
        return timeToLive;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getEncoded() {
        return encoded;
    }


    /**
     * Sets the GUID property returned by {@link #getGuid()}.
     * 
     * @param guid
     *            The GUID.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }
    
    
    /**
     * Builds the signed and encrypted representation of the token returned by
     * {@link #getEncoded()}.
     * <p>
     * 
     * First the plain text is built as follows and signed; the HMAC code is
     * appended to it.
     * <pre>
     *  magic
     *  version
     *  client ID
     *  length-prefixed GUID
     *  client secret
     *  timestamp
     *  time-to-live
     *  hmac code
     * </pre>
     * <p>
     * 
     * The plain text is then encrypted and wrapped as follows.
     * <pre>
     *  magic
     *  version
     *  iv
     *  encrypted plain text
     * </pre>
     * <p>
     * @param keys
     *            The keys used to sign and encrypt the token.
     * @throws GeneralSecurityException
     *             Thrown for cryptographic errors.
     */
    void buildEncoded(KeySet keys) throws GeneralSecurityException {
        try {    
            // Lengths are checked before anything is written. The TokenException thrown here
            // reaches the caller unchanged through the catch below.
            if (secret.length != SECRET_LENGTH) {
                throw new TokenException(
                        "Unexpected password length: " + secret.length + " bytes. " +
                        "Expected length is " + SECRET_LENGTH + " bytes.");
            }
            byte[] iv = keys.getIV();
            if (iv.length != IV_LENGTH) {
                throw new TokenException(
                        "Unexpected initialization vector length: " + iv.length + " bytes. " +
                        "Expected length is " + IV_LENGTH + " bytes.");
            }

            // Plain text: 5 magic bytes, 1 version, 4-byte client ID, 1 length byte plus GUID
            // bytes, 32 secret bytes and two 8-byte longs. A 36-byte GUID gives 5+1+4+37+32+16 =
            // 95 bytes before the 64-byte HMAC.
            DataBuffer buffer = new DataBuffer(256, true);
            buffer.write(MAGIC);
            buffer.write(VERSION);
            buffer.writeInt(clientId);
            writeName(buffer, guid, MAX_NAME_LENGTH);
            buffer.write(secret);
            buffer.writeLong(timestamp);
            buffer.writeLong(timeToLive);
            // The HMAC covers everything written so far, so it must be computed before it is
            // appended and before encryption.
            byte[] hmac = keys.sign(buffer.getArray(), buffer.getArrayStart(), buffer.getLength());
            if (hmac.length != HASH_LENGTH) {
                throw new TokenException(
                        "Invalid hash length: " + hmac.length + " bytes. " +
                        "Expected length is " + HASH_LENGTH + " bytes.");
            }
            buffer.write(hmac);
            // Encrypts the plain text together with its appended HMAC.
            byte[] cryptedBytes = keys.encrypt(buffer.getArray(), buffer.getArrayStart(), buffer.getLength());

            // The same buffer is reused for the outer wrapper, which repeats magic and version in
            // clear ahead of the ciphertext.
            buffer.reset();
            buffer.write(MAGIC);
            buffer.write(VERSION);
            // The IV from the same KeySet is written in clear before the ciphertext.
            buffer.write(iv);
            buffer.write(cryptedBytes);
            encoded = buffer.toArray();
            buffer.reset();
        } catch (Throwable e) {
            // Any throwable leaves unchanged, even though only GeneralSecurityException is
            // declared.
            throw rethrowUnchecked(e);
        }
    }
    
    
    /**
     * Writes the name field to the specified buffer. This method writes a
     * length-prefixed string. A zero indicates a zero-length string.
     * 
     * @param buffer
     *            The buffer to write to.
     * @param name
     *            The name string.
     * @param maxLength
     *            The maximum length for the string.
     */
    private void writeName(DataBuffer buffer, String name, int maxLength) {
        // Null and empty names both encode as a single zero length byte.
        if (name == null || name.length() <= 0) {
            buffer.write(0);
        } else {
            byte[] nameBytes = name.getBytes();
            if (nameBytes.length > maxLength) {
                guid.substring(0, maxLength);
            }
            // The prefix counts bytes in the platform default charset, not characters.
            buffer.write((byte)(nameBytes.length & 0xFF));
            buffer.write(nameBytes);
        }
    }

    /**
     * Rethrows the specified throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast rethrows the original throwable as is; the return type only allows
        // "throw rethrowUnchecked(e)".
        throw (T) thrown;
    }
}

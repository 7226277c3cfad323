package net.rim.protocol.im.service.session;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.rim.protocol.iplayer.connection.handler.device.pgp.Base642;

/**
 * Message content with its content type, flag and hash.
 */
public class MessageContent
{
    /**
     * Every Java platform is required to provide MD5, so the lookup below is not expected to fail.
     */
    private final static String DIGEST_ALGORITHM = "MD5";

    private byte[] content;
    private String hash;
    private String _contentType;
    private int flag;

    public MessageContent()
    {
        // New instances start with flag 1 until setFlag is called.
        flag = 1;
    }

    public byte[] getContent()
    {
        return content;
    }

    /**
     * The given hash is stored as is, without being checked against the content.
     */
    public void setContentWithHash(final byte[] content, final String hash)
    {
        this.content = content;
        this.hash    = hash;
    }

    /**
     * The array is kept by reference, so later changes to it leave the hash out of date. An MD5
     * digest is 16 bytes, which standard Base64 renders as 24 characters. Null content clears the
     * hash.
     */
    public void setContent(final byte[] content)
    {
        this.content = content;
        if (this.content == null)
        {
            this.hash = null;
        }
        else
        {
            // Create a MessageDigest to do the MD5 digest.
            final MessageDigest messageDigest;
            try
            {
                messageDigest = MessageDigest.getInstance(DIGEST_ALGORITHM);
            }
            catch (final NoSuchAlgorithmException algorithmException)
            {
                throw new IllegalArgumentException("The digest algorithm is not supported: " + DIGEST_ALGORITHM);
            }
            // Call update for the binary image bytes.
            messageDigest.update(content);
            // Finish the digest computation.
            final byte[] hashBytes = messageDigest.digest();
            // The hash code is the base 64 encoded version of the digest.
            this.hash = new String(Base642.encode(hashBytes));
        }
    }

    public String getContentType()
    {
        return _contentType;
    }

    public void setContentType(final String contentType)
    {
        this._contentType = contentType;
    }

    public int getFlag()
    {
        return flag;
    }

    public void setFlag(final int flag)
    {
        this.flag = flag;
    }

    public String getHash()
    {
        return hash;
    }
}

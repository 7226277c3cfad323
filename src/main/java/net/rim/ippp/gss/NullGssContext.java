package net.rim.ippp.gss;

import java.io.InputStream;
import java.io.OutputStream;

import org.ietf.jgss.ChannelBinding;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/**
 * NullGssContext provides a default implementation for all methods that does
 * nothing.
 * 
 */

public class NullGssContext implements GSSContext
{

    /* Constructors */

    public NullGssContext()
    {
    }

    /* Methods */

    /**
     * Not implemented. Returns null.
     */
    public byte[] initSecContext(byte inputBuff[], int offset, int len)
            throws GSSException
    {
        // Under GSSContext, a null token means there is nothing to send to the peer.
        return null;
    }

    /**
     * Not implemented. Returns 0.
     */
    public int initSecContext(InputStream inStream, OutputStream outStream)
            throws GSSException
    {
        // Nothing is read from inStream or written to outStream, and 0 is the count of bytes
        // written.
        return 0;
    }

    /**
     * Not implemented. Returns null.
     */
    public byte[] acceptSecContext(byte inTok[], int offset, int len)
            throws GSSException
    {
        // No token comes back and no state changes; the input bytes are ignored.
        return null;
    }

    /**
     * Not implemented.
     */
    public void acceptSecContext(InputStream inStream, OutputStream outStream)
            throws GSSException
    {
        // Neither stream is touched.
        return;
    }

    /**
     * Not implemented. Returns false.
     */
    public boolean isEstablished()
    {
        // A context of this class alone never reports itself established, whatever calls come
        // before.
        return false;
    }

    /**
     * Not implemented.
     */
    public void dispose()
            throws GSSException
    {
        return;
    }

    /**
     * Not implemented. Returns 0.
     */
    public int getWrapSizeLimit(int qop, boolean confReq,
            int maxTokenSize)
            throws GSSException
    {
        // A limit of 0 means no message of any size can be wrapped.
        return 0;
    }

    /**
     * Not implemented. Returns null.
     */
    public byte[] wrap(byte[] inBuf, int offset, int len,
            MessageProp msgProp)
            throws GSSException
    {
        // No wrapped output is produced; the input is not echoed back.
        return null;
    }

    /**
     * Not implemented.
     */
    public void wrap(InputStream inStream, OutputStream outStream,
            MessageProp msgProp)
            throws GSSException
    {
        return;
    }

    /**
     * Not implemented. Returns null.
     */
    public byte[] unwrap(byte[] inBuf, int offset, int len,
            MessageProp msgProp)
            throws GSSException
    {
        // No plaintext is recovered, and msgProp is left as the caller passed it.
        return null;
    }

    /**
     * Not implemented.
     */
    public void unwrap(InputStream inStream, OutputStream outStream,
            MessageProp msgProp)
            throws GSSException
    {
        return;
    }

    /**
     * Not implemented. Returns null.
     */
    public byte[] getMIC(byte[] inMsg, int offset, int len,
            MessageProp msgProp)
            throws GSSException
    {
        return null;
    }

    /**
     * Not implemented.
     */
    public void getMIC(InputStream inStream, OutputStream outStream,
            MessageProp msgProp)
            throws GSSException
    {
        return;
    }

    /**
     * Not implemented.
     */
    public void verifyMIC(byte[] inToken, int tokOffset, int tokLen,
            byte[] inMsg, int msgOffset, int msgLen,
            MessageProp msgProp)
            throws GSSException
    {
    }

    /**
     * Not implemented.
     */
    public void verifyMIC(InputStream tokStream, InputStream msgStream,
            MessageProp msgProp)
            throws GSSException
    {
    }

    /**
     * Not implemented. Returns null.
     */
    public byte[] export()
            throws GSSException
    {
        // No interprocess token is produced.
        return null;
    }

    /**
     * Not implemented.
     */
    public void requestMutualAuth(boolean state)
            throws GSSException
    {
    }

    /**
     * Not implemented.
     */
    public void requestReplayDet(boolean state)
            throws GSSException
    {
    }

    /**
     * Not implemented.
     */
    public void requestSequenceDet(boolean state)
            throws GSSException
    {
    }

    /**
     * Not implemented.
     */
    public void requestCredDeleg(boolean state)
            throws GSSException
    {
    }

    /**
     * Not implemented.
     */
    public void requestAnonymity(boolean state)
            throws GSSException
    {
    }

    /**
     * Not implemented.
     */
    public void requestConf(boolean state)
            throws GSSException
    {
    }

    /**
     * Not implemented.
     */
    public void requestInteg(boolean state)
            throws GSSException
    {
    }

    /**
     * Not implemented.
     */
    public void requestLifetime(int lifetime)
            throws GSSException
    {
    }

    /**
     * Not implemented.
     */
    public void setChannelBinding(ChannelBinding cb)
            throws GSSException
    {
    }

    /**
     * Always returns false.
     */
    public boolean getCredDelegState()
    {
        // All the get*State methods ignore the matching request* calls, which store nothing, and
        // report false.
        return false;
    }

    /**
     * Always returns false.
     */
    public boolean getMutualAuthState()
    {
        return false;
    }

    /**
     * Always returns false.
     */
    public boolean getReplayDetState()
    {
        return false;
    }

    /**
     * Always returns false.
     */
    public boolean getSequenceDetState()
    {
        return false;
    }

    /**
     * Always returns false.
     */
    public boolean getAnonymityState()
    {
        return false;
    }

    /**
     * Always returns false.
     */
    public boolean isTransferable()
            throws GSSException
    {
        return false;
    }

    /**
     * Always returns false.
     */
    public boolean isProtReady()
    {
        return false;
    }

    /**
     * Always returns false.
     */
    public boolean getConfState()
    {
        return false;
    }

    /**
     * Always returns false.
     */
    public boolean getIntegState()
    {
        return false;
    }

    /**
     * Always returns 0.
     */
    public int getLifetime()
    {
        // Zero seconds of lifetime remaining, which GSS-API reads as expired.
        return 0;
    }

    /**
     * Not implemented, always returns null.
     */
    public GSSName getSrcName()
            throws GSSException
    {
        // The names, mechanism and delegated credential are all null because this class keeps no
        // state.
        return null;
    }

    /**
     * Not implemented, always returns null.
     */
    public GSSName getTargName()
            throws GSSException
    {
        return null;
    }

    /**
     * Not implemented, always returns null.
     */
    public Oid getMech()
            throws GSSException
    {
        return null;
    }

    /**
     * Not implemented, always returns null.
     */
    public GSSCredential getDelegCred()
            throws GSSException
    {
        return null;
    }

    /**
     * Not implemented, always returns false.
     */
    public boolean isInitiator()
            throws GSSException
    {
        return false;
    }
}

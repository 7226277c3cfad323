/*
 * GSSContext implementation in which no operation does any work. Every method that returns a value
 * gives null, false or 0, and every void method returns at once without touching its arguments or
 * streams. It keeps no state and never throws GSSException. Callers therefore see a context that
 * is never established, has no names, mechanism, credentials or lifetime, and produces no tokens.
 */
package torbeto.mirrim.database;

import java.io.InputStream;
import java.io.OutputStream;

import org.ietf.jgss.ChannelBinding;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

public class NullGssContext implements GSSContext
{
    /**
     * Returns null in place of an output token; under the GSSContext contract, null means there is
     * no token to send to the peer.
     */
    public byte[] initSecContext(final byte[] inputBuf, final int offset, final int len) throws GSSException {
        return null;
    }
    
    /**
     * Writes nothing to the output stream and reports 0 bytes written.
     */
    public int initSecContext(final InputStream inputStream, final OutputStream outputStream) throws GSSException {
        return 0;
    }
    
    /**
     * As with initSecContext, null means no token is produced for the peer.
     */
    public byte[] acceptSecContext(final byte[] inToken, final int offset, final int len) throws GSSException {
        return null;
    }
    
    public void acceptSecContext(final InputStream inputStream, final OutputStream outputStream) throws GSSException {
    }
    
    /**
     * Stays false because no token exchange ever takes place, whatever initSecContext or
     * acceptSecContext were given.
     */
    public boolean isEstablished() {
        return false;
    }
    
    public void dispose() throws GSSException {
    }
    
    /**
     * Reports a limit of 0 bytes for any requested token size, QOP or confidentiality choice.
     */
    public int getWrapSizeLimit(final int qop, final boolean confReq, final int maxTokenSize) throws GSSException {
        return 0;
    }
    
    /**
     * The byte-array forms of wrap, unwrap and getMIC all return null instead of a protected
     * message, recovered message or MIC. Their stream forms neither read nor write.
     */
    public byte[] wrap(final byte[] inBuf, final int offset, final int len, final MessageProp messageProp) throws GSSException {
        return null;
    }
    
    public void wrap(final InputStream inputStream, final OutputStream outputStream, final MessageProp messageProp) throws GSSException {
    }
    
    public byte[] unwrap(final byte[] inBuf, final int offset, final int len, final MessageProp messageProp) throws GSSException {
        return null;
    }
    
    public void unwrap(final InputStream inputStream, final OutputStream outputStream, final MessageProp messageProp) throws GSSException {
    }
    
    public byte[] getMIC(final byte[] inBuf, final int offset, final int len, final MessageProp messageProp) throws GSSException {
        return null;
    }
    
    public void getMIC(final InputStream inputStream, final OutputStream outputStream, final MessageProp messageProp) throws GSSException {
    }
    
    /**
     * Both forms of verifyMIC return normally without reading the token or message, because no
     * exception is thrown for any input.
     */
    public void verifyMIC(final byte[] inToken, final int tokOffset, final int tokLen, final byte[] inMsg, final int msgOffset, final int msgLen, final MessageProp messageProp) throws GSSException {
    }
    
    public void verifyMIC(final InputStream tokStream, final InputStream msgStream, final MessageProp messageProp) throws GSSException {
    }
    
    public byte[] export() throws GSSException {
        return null;
    }
    
    /**
     * These request setters ignore their arguments, so the matching get...State methods below
     * still return false after any request.
     */
    public void requestMutualAuth(final boolean state) throws GSSException {
    }
    
    public void requestReplayDet(final boolean state) throws GSSException {
    }
    
    public void requestSequenceDet(final boolean state) throws GSSException {
    }
    
    public void requestCredDeleg(final boolean state) throws GSSException {
    }
    
    public void requestAnonymity(final boolean state) throws GSSException {
    }
    
    public void requestConf(final boolean state) throws GSSException {
    }
    
    public void requestInteg(final boolean state) throws GSSException {
    }
    
    public void requestLifetime(final int lifetime) throws GSSException {
    }
    
    public void setChannelBinding(final ChannelBinding channelBinding) throws GSSException {
    }
    
    public boolean getCredDelegState() {
        return false;
    }
    
    public boolean getMutualAuthState() {
        return false;
    }
    
    public boolean getReplayDetState() {
        return false;
    }
    
    public boolean getSequenceDetState() {
        return false;
    }
    
    public boolean getAnonymityState() {
        return false;
    }
    
    public boolean isTransferable() throws GSSException {
        return false;
    }
    
    public boolean isProtReady() {
        return false;
    }
    
    public boolean getConfState() {
        return false;
    }
    
    public boolean getIntegState() {
        return false;
    }
    
    /**
     * getLifetime gives 0. The source and target name, mechanism and delegated credential getters
     * that follow all give null.
     */
    public int getLifetime() {
        return 0;
    }
    
    public GSSName getSrcName() throws GSSException {
        return null;
    }
    
    public GSSName getTargName() throws GSSException {
        return null;
    }
    
    public Oid getMech() throws GSSException {
        return null;
    }
    
    public GSSCredential getDelegCred() throws GSSException {
        return null;
    }
    
    public boolean isInitiator() throws GSSException {
        return false;
    }
}

package net.rim.jgss;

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
 * GSSContextBase implements GSSContext and all methods defined in GSSContext
 * interface are implemented with ineffective implementations. It is designed
 * for convenience so that users can derive their GSSContext implementations
 * from this class and override only the methods should have the desired
 * functionalities. 
 * <br><br>
 * GSSContextBase contains no class variable. 
 * <br><br>
 * It is thread safe.
 * <br><br>
 * General application will not use this class. Applications related to SPI
 * implementation (pluggable security model) will use this class.
 */
public class GSSContextBase implements GSSContext {

    /**
     * A null array will be returned, it doesn't perform any operations.
     * 
     * @param inputToken token obtained from peer application.
     * @param offset offset in the input token where the token data begins.
     * @param len length of the token data in the input token.
     * @return null.
     */
    public byte[] initSecContext(byte[] inputToken, int offset, int len) throws GSSException {
        // Under the GSSContext contract, null means no token has to be sent to the peer. A
        // subclass that must answer the peer has to override this.
        return null;
    }

    /**
     * The operation will return immediately.
     * @param inStream stream used to read input token data from peer application.
     * @param outStream stream used to write output token data.
     * @return 0.
     */
    public int initSecContext(InputStream inStream, OutputStream outStream) throws GSSException {
        // Zero bytes are written, and nothing is read from inStream.
        return 0;
    }

    /**
     * A null array will be returned, it doesn't perform any operations.
     * 
     * @param inputTok token obtained from peer application.
     * @param offset offset in the input token where the token data begins.
     * @param len length of the token data in the input token.
     * @return null.
     */
    public byte[] acceptSecContext(byte[] inputTok, int offset, int len) throws GSSException {
        // Null means the initiator gets no reply token.
        return null;
    }

    /**
     * The operation will return immediately.
     * @param inStream stream used to read input token data from peer application.
     * @param outStream stream used to write output token data.
     */
    public void acceptSecContext(InputStream inStream, OutputStream outStream)
            throws GSSException {
    }

    /**
     * @return false
     */
    public boolean isEstablished() {
        // The base never reaches an established state. A subclass that completes a handshake must
        // override this to report it.
        return false;
    }

    /**
     * The operation will return immediately.
     */
    public void dispose() throws GSSException {
    }

    /**
     * @return 0
     */
    public int getWrapSizeLimit(int qop, boolean confReq, int outputSize)
            throws GSSException {
        // A limit of 0 means no message of any size fits, so a caller sizing buffers from this
        // value gets nothing usable.
        return 0;
    }

    /**
     * @return null
     */
    public byte[] wrap(byte[] inBuf, int offset, int len, MessageProp msgProp)
            throws GSSException {
        // No wrapped token is produced, and the input buffer is left as it was.
        return null;
    }

    /**
     * The operation will return immediately.
     */
    public void wrap(InputStream inStream, OutputStream outStream,
            MessageProp msgProp) throws GSSException {
    }

    /**
     * @return null
     */
    public byte[] unwrap(byte[] inBuf, int offset, int len, MessageProp msgProp)
            throws GSSException {
        // No message is recovered, and msgProp is not updated.
        return null;
    }

    /**
     * The operation will return immediately.
     */
    public void unwrap(InputStream inStream, OutputStream outStream,
            MessageProp msgProp) throws GSSException {
    }

    /**
     * @return null
     */
    public byte[] getMIC(byte[] inMsg, int offset, int len, MessageProp msgProp)
            throws GSSException {
        // No MIC token is produced for the message.
        return null;
    }

    /**
     * The operation will return immediately.
     */
    public void getMIC(InputStream inStream, OutputStream outStream,
            MessageProp msgProp) throws GSSException {
    }

    /**
     * The operation will return immediately.
     */
    public void verifyMIC(byte[] inTok, int tokOffset, int tokLen,
            byte[] inMsg, int msgOffset, int msgLen, MessageProp msgProp)
            throws GSSException {
    }

    /**
     * The operation will return immediately.
     */
    public void verifyMIC(InputStream tokStream, InputStream msgStream,
            MessageProp msgProp) throws GSSException {
    }

    /**
     * @return null
     */
    public byte[] export() throws GSSException {
        // This context cannot be exported. isTransferable agrees by returning false.
        return null;
    }

    /**
     * The operation will return immediately.
     */
    public void requestMutualAuth(boolean state) throws GSSException {

    }

    /**
     * The operation will return immediately.
     */
    public void requestReplayDet(boolean state) throws GSSException {

    }

    /**
     * The operation will return immediately.
     */
    public void requestSequenceDet(boolean state) throws GSSException {

    }

    /**
     * The operation will return immediately.
     */
    public void requestCredDeleg(boolean state) throws GSSException {

    }

    /**
     * The operation will return immediately.
     */
    public void requestAnonymity(boolean state) throws GSSException {

    }

    /**
     * The operation will return immediately.
     */
    public void requestConf(boolean state) throws GSSException {

    }

    /**
     * The operation will return immediately.
     */
    public void requestInteg(boolean state) throws GSSException {

    }

    /**
     * The operation will return immediately.
     */
    public void requestLifetime(int lifetime) throws GSSException {

    }

    /**
     * The operation will return immediately.
     */
    public void setChannelBinding(ChannelBinding cb) throws GSSException {
        
    }

    /**
     * @return false
     */
    public boolean getCredDelegState() {
        // Every request above is discarded, so each matching state getter reports false whatever
        // was requested.
        return false;
    }

    /**
     * @return false
     */
    public boolean getMutualAuthState() {
        return false;
    }

    /**
     * @return false
     */
    public boolean getReplayDetState() {
        return false;
    }

    /**
     * @return false
     */
    public boolean getSequenceDetState() {
        return false;
    }

    /**
     * @return false
     */
    public boolean getAnonymityState() {
        return false;
    }

    /**
     * @return false
     */
    public boolean isTransferable() throws GSSException {
        return false;
    }

    /**
     * @return false
     */
    public boolean isProtReady() {
        return false;
    }

    /**
     * @return false
     */
    public boolean getIntegState() {
        return false;
    }

    /**
     * @return 0
     */
    public int getLifetime() {
        // This is 0 seconds. Under the GSSContext contract that reads as an expired context, not
        // an indefinite one, which would be Integer.MAX_VALUE.
        return 0;
    }

    /**
     * @return null
     */
    public GSSName getSrcName() throws GSSException {
        // No local or peer identity is ever established, so both name getters give null.
        return null;
    }

    /**
     * @return null
     */
    public GSSName getTargName() throws GSSException {
        return null;
    }

    /**
     * @return null
     */
    public Oid getMech() throws GSSException {
        // GSSContextImpl overrides this to report the requested or chosen mechanism.
        return null;
    }

    /**
     * @return null
     */
    public GSSCredential getDelegCred() throws GSSException {
        return null;
    }

    /**
     * @return false
     */
    public boolean isInitiator() throws GSSException {
        // The base reports the acceptor side.
        return false;
    }

    /**
     * @return false
     */
    public boolean getConfState() {
        return false;
    }

}

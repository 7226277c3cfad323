/*
 * GSSContext implementation in which every method does nothing: token, name, mechanism and
 * credential getters return null, numeric getters return 0, boolean queries return false, and void
 * methods ignore their arguments. No method throws, despite the declared GSSException, so callers
 * never see an error but also never obtain a token, an established context or any security
 * service. isEstablished stays false however many init or accept calls are made.
 */
package torbeto.mirrim.protocol;

import java.io.InputStream;
import java.io.OutputStream;

import org.ietf.jgss.ChannelBinding;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

public class NullGssContext implements GSSContext {

	/**
	 * A null token, which under the GSS-API means no token needs to be sent to the peer.
	 */
	public byte[] initSecContext(final byte[] inputBuf, final int offset, final int len) throws GSSException {
		return null;
	}

	public int initSecContext(final InputStream inStream, final OutputStream outStream) throws GSSException {
		return 0;
	}

	/**
	 * Accepting likewise produces no reply token and leaves the context unestablished.
	 */
	public byte[] acceptSecContext(final byte[] inTok, final int offset, final int len) throws GSSException {
		return null;
	}

	public void acceptSecContext(final InputStream inStream, final OutputStream outStream) throws GSSException {

	}

	public boolean isEstablished() {
		return false;
	}

	public void dispose() throws GSSException {

	}

	/**
	 * Zero means no message of any size fits when wrapped.
	 */
	public int getWrapSizeLimit(final int qop, final boolean confReq, final int maxTokenSize) throws GSSException {
		return 0;
	}

	/**
	 * No wrapped bytes are produced; callers receive null instead of protected data.
	 */
	public byte[] wrap(final byte[] inBuf, final int offset, final int len, final MessageProp msgProp) throws GSSException {
		return null;
	}

	/**
	 * Nothing is read from inStream or written to outStream.
	 */
	public void wrap(final InputStream inStream, final OutputStream outStream, final MessageProp msgProp) throws GSSException {

	}

	public byte[] unwrap(final byte[] inBuf, final int offset, final int len, final MessageProp msgProp) throws GSSException {
		return null;
	}

	public void unwrap(final InputStream inStream, final OutputStream outStream, final MessageProp msgProp) throws GSSException {

	}

	public byte[] getMIC(final byte[] inMsg, final int offset, final int len, final MessageProp msgProp) throws GSSException {
		return null;
	}

	public void getMIC(final InputStream inStream, final OutputStream outStrm, final MessageProp msgProp) throws GSSException {

	}

	/**
	 * Returns normally for any token, so a MIC check against this context never fails.
	 */
	public void verifyMIC(final byte[] inToken, final int tokOffset, final int tokLen, final byte[] inMsg, final int msgOffset,
			final int msgLen, final MessageProp msgProp) throws GSSException {

	}

	public void verifyMIC(final InputStream inStream, final InputStream msgStr, final MessageProp msgProp) throws GSSException {

	}

	public byte[] export() throws GSSException {
		return null;
	}

	/**
	 * Requests for context options are discarded; the matching state getters report false
	 * regardless.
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

	public void setChannelBinding(final ChannelBinding cb) throws GSSException {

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
	 * Zero lifetime, consistent with a context that is never established.
	 */
	public int getLifetime() {
		return 0;
	}

	/**
	 * No source or target names exist, so both name getters return null.
	 */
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

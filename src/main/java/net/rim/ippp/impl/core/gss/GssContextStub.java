/*
 * Implements every GSSContext method with no behaviour. Methods returning arrays or objects give
 * null, booleans give false, ints give zero, and void methods return at once. None of them throws.
 * Because isEstablished stays false and the token methods produce nothing, no security context
 * ever forms and no message is ever protected through this object. It only fills the GSSContext
 * type where one is required.
 */
package net.rim.ippp.impl.core.gss;

import java.io.InputStream;
import java.io.OutputStream;

import org.ietf.jgss.ChannelBinding;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

public class GssContextStub implements GSSContext {

  /**
   * Returns null, which under the GSS-API contract means no output token to send. The input token
   * is not read.
   */
  public byte[] initSecContext(byte[] token, int offset, int len) throws GSSException {
    return null;
  }

  /**
   * Reads nothing from inStream and writes nothing to outStream, so the reported zero bytes
   * written is accurate.
   */
  public int initSecContext(InputStream inStream, OutputStream outStream) throws GSSException {
    return 0;
  }

  public byte[] acceptSecContext(byte[] token, int offset, int len) throws GSSException {
    return null;
  }

  /**
   * Neither stream is touched, so no accept token reaches the peer.
   */
  public void acceptSecContext(InputStream inStream, OutputStream outStream) throws GSSException {
  }

  /**
   * Constant false regardless of any prior initSecContext or acceptSecContext call, since no state
   * is kept.
   */
  public boolean isEstablished() {
    return false;
  }

  public void dispose() throws GSSException {
  }

  /**
   * A caller sizing messages from this result gets a limit of zero bytes for every qop and
   * maxTokenSize.
   */
  public int getWrapSizeLimit(int qop, boolean confReq, int maxTokenSize) throws GSSException {
    return 0;
  }

  /**
   * Returns null instead of a wrapped token. The input range is not checked or read.
   */
  public byte[] wrap(byte[] inBuf, int offset, int len, MessageProp msgProp) throws GSSException {
    return null;
  }

  public void wrap(InputStream inStream, OutputStream outStream, MessageProp msgProp) throws GSSException {
  }

  public byte[] unwrap(byte[] inBuf, int offset, int len, MessageProp msgProp) throws GSSException {
    return null;
  }

  public void unwrap(InputStream inStream, OutputStream outStream, MessageProp msgProp) throws GSSException {
  }

  public byte[] getMIC(byte[] inMsg, int offset, int len, MessageProp msgProp) throws GSSException {
    return null;
  }

  public void getMIC(InputStream inStream, OutputStream outStream, MessageProp msgProp) throws GSSException {
  }

  /**
   * Returns without reading the token or the message and without throwing. Callers therefore see
   * no verification failure from either overload.
   */
  public void verifyMIC(byte[] token, int tokOffset, int tokLen, byte[] msg, int msgOffset, int msgLen, MessageProp msgProp) throws GSSException {
  }

  public void verifyMIC(InputStream tokStream, InputStream msgStream, MessageProp msgProp) throws GSSException {
  }

  public byte[] export() throws GSSException {
    return null;
  }

  /**
   * This and every other request method discard their argument. The matching get methods below
   * report false no matter what was requested.
   */
  public void requestMutualAuth(boolean state) throws GSSException {
  }

  public void requestReplayDet(boolean state) throws GSSException {
  }

  public void requestSequenceDet(boolean state) throws GSSException {
  }

  public void requestCredDeleg(boolean state) throws GSSException {
  }

  public void requestAnonymity(boolean state) throws GSSException {
  }

  public void requestConf(boolean state) throws GSSException {
  }

  public void requestInteg(boolean state) throws GSSException {
  }

  public void requestLifetime(int lifetime) throws GSSException {
  }

  public void setChannelBinding(ChannelBinding cb) throws GSSException {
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

  public boolean getIntegState() {
    return false;
  }

  /**
   * Zero, the same value the interface uses for an expired context.
   */
  public int getLifetime() {
    return 0;
  }

  /**
   * Both peer names, the mechanism and the delegated credential come back null, so callers must
   * handle null before using them.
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

  public boolean getConfState() {
    return false;
  }
}

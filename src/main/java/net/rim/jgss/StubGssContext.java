/*
 * Implements GSSContext without any token processing: each method returns null, 0 or false, or
 * does nothing, whatever its arguments. No field holds state, so the request and setChannelBinding
 * calls change nothing that the matching getters report.
 */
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
 * <p/>
 * This is a simple stub implementation of GssContext
 */

public class StubGssContext implements GSSContext {

  /**
   * Returns null instead of an output token; nothing records progress, so isEstablished still
   * reports false afterwards.
   */
  public byte[] initSecContext(byte[] inputBuf, int offset, int len) throws GSSException {
    return null;
  }

  /**
   * Writes nothing to outStream and returns 0 as the number of token bytes written.
   */
  public int initSecContext(InputStream inStream, OutputStream outStream) {
    return 0;
  }

  public byte[] acceptSecContext(byte[] inputBuf, int offset, int len) {
    return null;
  }

  public void acceptSecContext(InputStream inStream, OutputStream outStream) {
  }

  public boolean isEstablished() {
    return false;
  }

  public void dispose() {
  }

  /**
   * Gives a limit of 0 for every qop, confidentiality flag and maximum token size.
   */
  public int getWrapSizeLimit(int qop, boolean confReq, int maxTokenSize) {
    return 0;
  }

  /**
   * Neither wrap nor unwrap transforms data: the array forms return null, the stream forms write
   * nothing, and msgProp is left unchanged.
   */
  public byte[] wrap(byte[] inBuf, int offset, int len, MessageProp msgProp) {
    return null;
  }

  public void wrap(InputStream inStream, OutputStream outStream, MessageProp msgProp) {
  }

  public byte[] unwrap(byte[] inBuf, int offset, int len, MessageProp msgProp) {
    return null;
  }

  public void unwrap(InputStream inStream, OutputStream outStream, MessageProp msgProp) {
  }

  public byte[] getMIC(byte[] inMsg, int offset, int len, MessageProp msgProp) {
    return null;
  }

  public void getMIC(InputStream inStream, OutputStream outStream, MessageProp msgProp) {
  }

  public void verifyMIC(byte[] inToken, int tokOffset, int tokLen, byte[] inMsgBuf,
                        int msgOffset, int msgLen, MessageProp msgProp) {
  }

  public void verifyMIC(InputStream inStream, InputStream msgStream, MessageProp msgProp) {
  }

  /**
   * Returns null rather than an inter-process token.
   */
  public byte[] export() {
    return null;
  }

  public void requestMutualAuth(boolean state) {
  }

  public void requestReplayDet(boolean state) {
  }

  public void requestSequenceDet(boolean state) {
  }

  public void requestCredDeleg(boolean state) {
  }

  public void requestAnonymity(boolean state) {
  }

  public void requestConf(boolean state) {
  }

  public void requestInteg(boolean state) {
  }

  public void requestLifetime(int lifetime) {
  }

  public void setChannelBinding(ChannelBinding cb) {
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

  public boolean isTransferable() {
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
   * Lifetime is 0, and the names, mechanism and delegated credential below are null, since nothing
   * was negotiated.
   */
  public int getLifetime() {
    return 0;
  }

  public GSSName getSrcName() {
    return null;
  }

  public GSSName getTargName() {
    return null;
  }

  public Oid getMech() {
    return null;
  }

  public GSSCredential getDelegCred() {
    return null;
  }

  /**
   * Returns false, so this context reports itself as an acceptor whichever side called it.
   */
  public boolean isInitiator() {
    return false;
  }
}

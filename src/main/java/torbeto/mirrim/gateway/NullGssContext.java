package torbeto.mirrim.gateway;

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
 * A implementation of GssContext without crypto support.
 */
public class NullGssContext implements GSSContext {
	

/**
 * Produces no token.
 * <p>
 * @param inputBuf is an optional gss token from a peer
 * @param offset where to start in inputBuffer
 * @param length of inputBuf to use
 * @return always null
 * @exception GSSException never thrown here
 */
@Override
public byte[] initSecContext(
                   byte[] inputBuf,
                   int offset,
                   int length) throws GSSException {
    // A null result tells a GSS caller there is no token to send; inputBuf, offset and length are
    // never read, so bad bounds raise nothing.
    try {
        return null;
    } catch (IllegalArgumentException ex) {
        // Each catch rethrows the same exception unchanged, so callers see exactly what they would
        // without the try; this holds for every method here.
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/**
 * Reads and writes nothing.
 * <p>
 * @param in is an InputStream to read gss tokens from a peer
 * @param out is an OutputStream to write gss tokens to send to a peer
 * @return always 0
 * @exception GSSException never thrown here
 */
@Override
public int initSecContext(InputStream in, OutputStream out)
                   throws GSSException {
    // Returns 0 without touching either stream, so a null in or out raises nothing.
    try {
        return 0;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/**
 * Produces no token.
 * <p>
 * @param inputBuf is an optional gss token from a peer
 * @param offset where to start in inputBuffer
 * @param length of inputBuf to use
 * @return always null
 * @exception GSSException never thrown here
 */
@Override
public byte[] acceptSecContext(byte[] inputBuf, int offset, int length) 
                   throws GSSException {
    // The acceptor side also answers every peer token with no token.
    try {
        return null;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/**
 * Reads and writes nothing.
 * <p>
 * @param in is an InputStream to read gss tokens from a peer
 * @param out is an OutputStream to write gss tokens to a peer
 * @exception GSSException never thrown here
 */
@Override
public void acceptSecContext(InputStream in, OutputStream out) 
                   throws GSSException {
    // in is left unread, so any token bytes stay there for whoever reads next.
    try {
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    }
}

/**
 * @return always false
 */
@Override
public boolean isEstablished() {
    // Stays false after any number of init or accept calls; a loop waiting for establishment has
    // to stop on some other condition.
    try {
        return false;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/**
 * Does nothing; there are no resources to release.
 * @exception GSSException never thrown here
 */
@Override
public void dispose()
                   throws GSSException {
    // No state is held, so repeated dispose calls have no effect and later calls behave as before.
    try {
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    }
}

/**
 * @param qop required quality-of-protection
 * @param confReq true if confidentiality required
 * @param outputSize is the maximum output size desired
 * @exception GSSException never thrown here
 * @return always 0
 */
@Override
public int getWrapSizeLimit(
                   int qop, 
                   boolean confReq, 
                   int outputSize) throws GSSException {
    // 0 means no plaintext fits in a wrap, whatever qop, confReq and outputSize are.
    try {
        return 0;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/**
 * Produces no output.
 * <p>
 * @param inBuf is the application data to be protected
 * @param offset offset into inBuf
 * @param len length of data
 * @param msgProp is an caller allocated MessageProp instance.
 * @exception GSSException never thrown here
 * @return always null
 */
@Override
public byte[] wrap(
                   byte[] inBuf, 
                   int offset, 
                   int len,
                   MessageProp msgProp) throws GSSException {
    // Returns null rather than inBuf: the data are neither protected nor passed through, and
    // msgProp keeps whatever the caller set.
    try {
        return null;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/**
 * Reads and writes nothing.
 * <p>
 * @param is InputStream of the application data to be protected
 * @param os OutputStream of the protected data
 * @param msgProp is an caller allocated MessageProp instance.
 * @exception GSSException never thrown here
 */
@Override
public void wrap(
                   InputStream is, 
                   OutputStream os,
                   MessageProp msgProp) throws GSSException {
    // Nothing is copied from is to os.
    try {
        return;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    }
}

/**
 * Produces no output.
 *<p>
 * @param inBuf is the gss token to decypher
 * @param offset offset into inBuf
 * @param len length of data
 * @param msgProp is an caller allocated MessageProp instance.
 * @exception GSSException never thrown here
 * @return always null
 */
@Override
public byte[] unwrap(byte[] inBuf, int offset, int len,
                  MessageProp msgProp)
                   throws GSSException {
    // Yields null instead of the plaintext; msgProp is not updated.
    try {
        return null;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/**
 * Reads and writes nothing.
 * <p>
 * @param is InputStream to be decyphered
 * @param os OutputStream of decrypted data 
 * @param msgProp is an caller allocated MessageProp instance.
 * @exception GSSException never thrown here
 */
@Override
public void unwrap(InputStream is, OutputStream os,
                  MessageProp msgProp)
                   throws GSSException {
    // os receives no bytes and is is not drained.
    try {
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    }
}

/**
 * Produces no integrity check.
 * <p>
 * @param inBuf is the application data to be protected
 * @param offset offset into inBuf
 * @param len length of data
 * @param msgProp is an caller allocated MessageProp instance.
 * @exception GSSException never thrown here
 * @return always null
 */
@Override
public byte[] getMIC(byte[] inBuf, int offset, int len,
                   MessageProp msgProp)
                   throws GSSException {
    // A peer expecting a MIC token gets null.
    try {
        return null;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/**
 * Reads and writes nothing.
 * <p>
 * @param is InputStream of data to generate an integrity check for
 * @param os OutputStream to write integrity check to
 * @param msgProp is an caller allocated MessageProp instance.
 * @exception GSSException never thrown here
 */
@Override
public void getMIC(InputStream is, OutputStream os,
                   MessageProp msgProp)
                   throws GSSException {
    // No integrity check is written to os.
    try {
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    }
}

/**
 * Accepts every integrity check.
 * <p>
 * @param tokBuffer integrity check from the peer
 * @param tokOffset offset into the tokBuffer
 * @param tokLen length of check buffer
 * @param msgBuffer is the application data to be validated
 * @param msgOffset offset into the msgBuffer
 * @param msgLen length of the data to validate 
 * @param msgProp is an caller allocated MessageProp instance.
 * @exception GSSException never thrown here
 */
@Override
            public void verifyMIC(
                   byte[] tokBuffer,
                   int tokOffset,
                   int tokLen, 
                   byte[] msgBuffer,
                   int msgOffset,
                   int msgLen,
                   MessageProp msgProp)
                   throws GSSException {
    // Returns normally for any token, including null or one unrelated to msgBuffer, so every
    // message passes verification.
    try {
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    }
}

/**
 * Accepts every integrity check.
 * <p>
 * @param tokIn integrity check from the peer
 * @param msgIn InputStream of data to validate
 * @param msgProp is an caller allocated MessageProp instance.
 * @exception GSSException never thrown here
 */
@Override
public void verifyMIC(InputStream tokIn, InputStream msgIn, MessageProp msgProp)
                   throws GSSException {
    // Neither stream is read; verification passes for any input.
    try {
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    }
}

/**
 * @return always null
 * @exception GSSException never thrown here
 */
@Override
public byte [] export() throws GSSException {          
    // No exportable state exists, so there is no interprocess token.
    try {
        return null;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/**
 * Ignored.
 * @param state The new mutual authentication state
 * @exception GSSException never thrown here
 */
@Override
public void requestMutualAuth(boolean state) throws GSSException {
    // The flag is not stored; getMutualAuthState returns false whatever is passed.
    try {
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    }
    return;
}

/**
 * Ignored.
 * @param state The new replay detection state
 * @exception GSSException never thrown here
 */
@Override
public void requestReplayDet(boolean state) throws GSSException {
    // Not stored; getReplayDetState stays false.
    try {
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    }
    return;
}

/**
 * Ignored.
 * @param state The new sequence detection state
 * @exception GSSException never thrown here
 */
@Override
public void requestSequenceDet(boolean state) throws GSSException {
    // Not stored; getSequenceDetState stays false.
    try {
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    }
    return;
}

/**
 * Ignored.
 * @param state The new credential delegation state
 * @exception GSSException never thrown here
 */
@Override            
public void requestCredDeleg(boolean state) throws GSSException {
    // Not stored; getCredDelegState stays false and getDelegCred returns null.
    try {
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    }
    return;
}

/**
 * Ignored.
 * @param state The new anonymity  state
 * @exception GSSException never thrown here
 */
@Override
public void requestAnonymity(boolean state) throws GSSException {
    // Not stored; getAnonymityState stays false.
    try {
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    }
    return;
}

/**
 * Ignored.
 * @param state The new confidentiality state
 * @exception GSSException never thrown here
 */
@Override
public void requestConf(boolean state) throws GSSException {
    // Not stored; getConfState stays false, matching wrap producing no output.
    try {
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    }
    return;
}

/**
 * Ignored.
 * @param state The new integrity state
 * @exception GSSException never thrown here
 */
@Override
public void requestInteg(boolean state) throws GSSException {
    // Not stored; getIntegState stays false, matching getMIC producing no output.
    try {
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    }
    return;
}

/**
 * Ignored.
 * @param lifetime The new lifetime state
 * @exception GSSException never thrown here
 */
@Override
public void requestLifetime(int lifetime) throws GSSException {
    // Not stored; getLifetime stays 0 for any requested value.
    try {
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    }
    return;
}
               
/**
 * Ignored.
 * @param channelBinding The new channel binding set
 * @exception GSSException never thrown here
 */
@Override            
public void setChannelBinding(ChannelBinding channelBinding)
                   throws GSSException {
    // The binding is neither kept nor compared with anything.
    try {
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    }
    return;
}

/**
 * @return always null
 */
@Override
public GSSCredential getDelegCred() throws GSSException {
    // No credentials are ever delegated, in line with getCredDelegState.
    try {
        return null;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}


/**
 * @return always false
 * @exception GSSException never thrown here
 */
@Override
public boolean isInitiator() throws GSSException {
    // False even after initSecContext has been called.
    try {
        return false;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/** 
 * Returns the state of credential delegation setting
 * @return always false 
 */
@Override            
public boolean getCredDelegState() {
    // Fixed value; requestCredDeleg does not change it.
    try {
        return false;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/** 
 * Returns the state of mutual aunthentication setting
 * @return always false 
 */
@Override
public boolean getMutualAuthState() {
    // Fixed value; requestMutualAuth does not change it.
    try {
        return false;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/** 
 * Returns the state of replay detection setting
 * @return always false 
 */
@Override
public boolean getReplayDetState() {
    // Fixed value; requestReplayDet does not change it.
    try {
        return false;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/** 
 * Returns the state of sequence detection setting
 * @return always false 
 */
@Override
public boolean getSequenceDetState() {
    // Fixed value; requestSequenceDet does not change it.
    try {
        return false;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/** 
 * Returns the state of anonymity setting
 * @return always false 
 */
@Override
public boolean getAnonymityState() {
    // Fixed value; requestAnonymity does not change it.
    try {
        return false;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/** 
 * @return always false 
 * @exception GSSException never thrown here
 */
@Override
public boolean isTransferable() throws GSSException {
    // False, consistent with export returning null.
    try {
        return false;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/** 
 * @return always false
 */
@Override
public boolean isProtReady() {
    // False, consistent with wrap and getMIC returning null.
    try {
        return false;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/** 
 * Returns the state of integrity setting
 * @return always false 
 */
@Override
public boolean getIntegState() {
    // Fixed value; requestInteg does not change it.
    try {
        return false;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/** 
 * Returns the state of confidentaility setting
 * @return always false 
 */
@Override
public boolean getConfState() {
    // Fixed value; requestConf does not change it.
    try {
        return false;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/**
 * @return always 0
 */
@Override
public int getLifetime() {
    // 0 regardless of requestLifetime.
    try {
        return 0;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/**
 * @return always null
 */
@Override
public GSSName getSrcName() throws GSSException {
    // No peer is ever identified, so both names are null.
    try {
        return null;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/**
 * @return always null
 */
@Override
public GSSName getTargName() throws GSSException {
    try {
        return null;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

/**
 * @return always null
 */
@Override
public Oid getMech() throws GSSException {
    // No mechanism Oid backs this context.
    try {
        return null;
    } catch (IllegalArgumentException ex) {
        throw ex; // rethrow 
    } catch (NullPointerException ex) {
        throw ex; // rethrow 
    }
}

}

/*
 * Layers the SLIP credential format on top of a StepEngine. The request is the STEP request
 * unchanged, and the response is a STEP response whose secure token carries the SLIP ID, username,
 * password and the encoded client and server certificates, in that order. getSlipAttributes
 * reverses generateSlipResponse, reading the same fields in the same order after STEP has
 * decrypted and verified the token. Stream, certificate and STEP errors are rewrapped as
 * SlipException, except incompatible STEP messages, which become IncompatibleSlipMessageException.
 */
package net.rim.protocol.slip;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import net.rim.protocol.step.IncompatibleStepMessageException;
import net.rim.protocol.step.StepEngine;
import net.rim.protocol.step.StepEngineFactory;
import net.rim.protocol.step.StepException;
import net.rim.protocol.stream.BinaryInputStream;
import net.rim.protocol.stream.BinaryOutputStream;
import net.rim.protocol.stream.BinaryStreamException;

/**
 * Implementation for <code>SlipEngine</code> interface.
 */
class SlipEngineImpl implements SlipEngine
{
    /**
     * ID of SLIP protocol.
     */
    private static final String SLIP_ID = "SLIP-v1";
    
    /**
     * X.509 certificate type.
     */
    private static final String X509 = "X.509";
    
    /**
     * Prerequisite <code>StepEngine</code>.
     */
    private StepEngine _stepEngine;
    
    /**
     * Constructs a <code>SlipEngineImpl</code> with the shared secret bytes and
     * its provider for creating the underlying <code>StepEngine</code>.
     * 
     * @param  sharedSecretBytes Shared secret bytes
     * @param  provider          Provider of the cryptographic APIs used
     *                           by {@code StepEngine}
     * 
     * @throws SlipException Cannot create {@code StepEngine}
     */
    SlipEngineImpl(final byte[] sharedSecretBytes, final String provider)
        throws SlipException
    {
        super();
        
        try
        {
            // The shared secret and provider pass through untouched, and this engine holds no
            // other state, so all key material lives in the STEP engine.
            this._stepEngine = StepEngineFactory.createStepEngine(
                                  sharedSecretBytes, provider);
        }
        catch (final StepException se)
        {
            throw new SlipException(se);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see net.rim.protocol.slip.SlipEngine#generateSlipRequest()
     */
    public byte[] generateSlipRequest() throws SlipException
    {
        try
        {
            // The SLIP request adds nothing of its own: the caller sends these STEP request bytes
            // as they are, and the peer passes them to generateSlipResponse.
            return this._stepEngine.generateStepRequest();
        }
        catch (final StepException se)
        {
            throw new SlipException(se);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see net.rim.protocol.slip.SlipEngine#getSlipAttributes(byte[])
     */
    public AuthenticationAttributes getSlipAttributes(final byte[] slipResponse)
        throws SlipException, IncompatibleSlipMessageException
    {
        try
        {
            // STEP decrypts the token and checks its MAC before returning, so a response that
            // fails verification throws StepException here before any SLIP field is read.
            final byte[] secureToken =
                this._stepEngine.getSecureToken(slipResponse);
            final BinaryInputStream secureTokenBis =
                new BinaryInputStream(secureToken);
            
            final String slipId = secureTokenBis.readString();
            // The ID is checked before any credential is read, so a token in another format stops
            // here as an incompatible message instead of being parsed field by field.
            if (!SLIP_ID.equals(slipId))
            {
                throw new IncompatibleSlipMessageException(
                    "SLIP with ID " + slipId + " not supported");
            }
            
            // The read order must match the write order in generateSlipResponse exactly: ID,
            // username, password, client certificate, server certificate.
            final String clientUsername = secureTokenBis.readString();
            final String clientPassword = secureTokenBis.readString();
            
            final byte[] encodedClientCertificate =
                secureTokenBis.readBytes();
            final byte[] encodedServerCertificate =
                secureTokenBis.readBytes();
            // decodeX509Certificate returns null for a null or empty array, so either certificate
            // may be absent from the result.
            final X509Certificate clientCertificate =
                decodeX509Certificate(encodedClientCertificate);
            final X509Certificate serverCertificate =
                decodeX509Certificate(encodedServerCertificate);
            
            return new AuthenticationAttributes(clientUsername,
                                                clientPassword,
                                                clientCertificate,
                                                serverCertificate);
        }
        catch (final BinaryStreamException ese)
        {
            throw new SlipException(ese);
        }
        catch (final CertificateException ce)
        {
            throw new SlipException(ce);
        }
        catch (final IncompatibleStepMessageException isme)
        {
            // This catch must come before the StepException one, its superclass, so that an
            // incompatible STEP message keeps its distinct SLIP type instead of becoming a generic
            // SlipException.
            throw new IncompatibleSlipMessageException(isme);
        }
        catch (final StepException se)
        {
            throw new SlipException(se);
        }
    }
    
    /**
     * Initializes a <code>X509Certificate</code> from a encoded X509
     * certificate.
     * 
     * @param  encodedX509Certificate Encoded X509 certificate
     * 
     * @return initialzied <code>X509Certificate</code>
     *
     * @throws CertificateException Cannot decode X509 certificate
     */
    private X509Certificate decodeX509Certificate(
                                final byte[] encodedX509Certificate)
        throws CertificateException 
    {
        // The value stays null when no encoded bytes are present, which lets a token omit either
        // certificate.
        X509Certificate x509Certificate = null;
        
        if (encodedX509Certificate != null &&
            encodedX509Certificate.length > 0)
        {
            final ByteArrayInputStream encodedServerCertificateIs =
                new ByteArrayInputStream(encodedX509Certificate);
            
            // A new X.509 factory is obtained from the default providers on each call; the
            // provider name given to the engine is not used here.
            final CertificateFactory cf =
                CertificateFactory.getInstance(X509);
            // generateCertificate throws CertificateException for bytes that are not a valid
            // certificate, and getSlipAttributes turns that into SlipException.
            x509Certificate = 
                (X509Certificate) cf.generateCertificate(
                                         encodedServerCertificateIs);
        }
        
        return x509Certificate;
    }
    
    /*
     * (non-Javadoc)
     * @see net.rim.protocol.slip.SlipEngine#generateSlipResponse(byte[],
     *                AuthenticationAttributes)
     */
    public byte[] generateSlipResponse(
                         final byte[]                  slipRequest,
                         final AuthenticationAttributes authenticationRequest)
        throws SlipException, IncompatibleSlipMessageException
    {
        try
        {
            final BinaryOutputStream secureTokenBos = new BinaryOutputStream();
            // The ID goes first so that getSlipAttributes on the receiving side can reject a
            // foreign token before reading any credential.
            secureTokenBos.writeString(SLIP_ID);
            // authenticationRequest must be non-null, because a null one throws
            // NullPointerException at this first getter.
            secureTokenBos.writeString(
                authenticationRequest.getClientUsername());
            secureTokenBos.writeString(
                authenticationRequest.getClientPassword());
            
            final X509Certificate clientCertificate =
                authenticationRequest.getClientCertificate();
            final X509Certificate serverCertificate =
                authenticationRequest.getServerCertificate();
            // A null certificate is passed on as null instead of being encoded. getEncoded can
            // throw CertificateEncodingException, a CertificateException handled below.
            final byte[] encodedClientCertificate =
                (clientCertificate == null) ? null :
                clientCertificate.getEncoded();
            final byte[] encodedServerCertificate =
                (serverCertificate == null) ? null :
                serverCertificate.getEncoded();
            
            secureTokenBos.writeBytes(encodedClientCertificate);
            secureTokenBos.writeBytes(encodedServerCertificate);
            
            final byte[] secureToken = secureTokenBos.toByteArray();
            
            // The STEP engine checks the request's STEP ID and reads its public key, then encrypts
            // and MACs this token into the response. An incompatible request arrives as
            // IncompatibleStepMessageException.
            return this._stepEngine.generateStepResponse(slipRequest,
                                                         secureToken);
        }
        catch (final BinaryStreamException bse)
        {
            throw new SlipException(bse);
        }
        catch (final CertificateException ce)
        {
            throw new SlipException(ce);
        }
        catch (final IncompatibleStepMessageException isme)
        {
            // Like the handler in getSlipAttributes, this catch sits before the StepException one
            // so the incompatibility keeps its own SLIP type.
            throw new IncompatibleSlipMessageException(isme);
        }
        catch (final StepException se)
        {
            throw new SlipException(se);
        }
    }
}

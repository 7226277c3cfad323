/*
 * Holds a Diffie-Hellman public value and its group parameters so they can be passed wherever the
 * JCE DHPublicKey interface is expected. Both are stored exactly as given, without checks, and are
 * returned by the getters.
 */
package net.rim.protocol.gme.compressionencryption;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * A Diffie-Hellman public value y with its group parameters.
 */
public class DhPublicKeyImpl implements DHPublicKey
{
    private static final long serialVersionUID = 1L;

    private final BigInteger y;

    private final DHParameterSpec params;

    public DhPublicKeyImpl(BigInteger y, DHParameterSpec params)
    {
        this.y = y;
        this.params = params;
    }

    @Override
    public BigInteger getY()
    {
        return y;
    }

    @Override
    public DHParameterSpec getParams()
    {
        return params;
    }

    @Override
    public String getAlgorithm()
    {
        return "DH";
    }

    /**
     * No encoded form is offered: getFormat and getEncoded both return null, so code that needs a
     * serialised key cannot use this object.
     */
    @Override
    public String getFormat()
    {
        return null;
    }

    @Override
    public byte[] getEncoded()
    {
        return null;
    }
}

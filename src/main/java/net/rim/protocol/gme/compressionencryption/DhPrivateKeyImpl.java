/*
 * Holds a Diffie-Hellman private value and its group parameters so they can be passed wherever the
 * JCE DHPrivateKey interface is expected. Both are stored exactly as given, without checks, and
 * are returned by the getters.
 */
package net.rim.protocol.gme.compressionencryption;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * A Diffie-Hellman private value x with its group parameters.
 */
public class DhPrivateKeyImpl implements DHPrivateKey
{
    private static final long serialVersionUID = 1L;

    private final BigInteger x;

    private final DHParameterSpec params;

    public DhPrivateKeyImpl(BigInteger x, DHParameterSpec params)
    {
        this.x = x;
        this.params = params;
    }

    @Override
    public BigInteger getX()
    {
        return x;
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

/*
 * Mutable holder for three byte arrays: a session key, a signature and a payload. Setters store
 * the given references and getters return them as stored. reset sets all three to null so the
 * holder can be reused.
 */
package net.rim.protocol.mdplayer;

public class PacketData
{
    public byte[] getPayload()
    {
        return payload;
    }

    public byte[] getSessionKey()
    {
        return sessionKey;
    }

    public byte[] getSignature()
    {
        return signature;
    }

    public void reset()
    {
        sessionKey = null;
        signature = null;
        payload = null;
    }

    public void setPayload(byte[] payload0)
    {
        payload = payload0;
    }

    public void setSessionKey(byte[] sessionKey0)
    {
        sessionKey = sessionKey0;
    }

    public void setSignature(byte[] signature0)
    {
        signature = signature0;
    }

    private byte sessionKey[];
    private byte signature[];
    private byte payload[];
}

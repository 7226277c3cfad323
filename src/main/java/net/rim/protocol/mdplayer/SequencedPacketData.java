/*
 * Holds the same session key, signature and payload byte arrays as PacketData, plus a boxed
 * sequence number, all as plain stored references. reset clears all four to null, so
 * getSequenceNumber returns null afterwards, and a caller that unboxes it must check for null
 * first.
 */
package net.rim.protocol.mdplayer;

public class SequencedPacketData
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

    public Integer getSequenceNumber()
    {
        return sequenceNumber;
    }

    public void reset()
    {
        sessionKey = null;
        signature = null;
        payload = null;
        sequenceNumber = null;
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

    public void setSequenceNumber(Integer sequenceNumber0)
    {
        sequenceNumber = sequenceNumber0;
    }

    private byte sessionKey[];
    private byte signature[];
    private byte payload[];
    /**
     * Boxed, so null stands for no number set, both before the first set and after reset.
     */
    private Integer sequenceNumber;
}

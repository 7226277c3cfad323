/*
 * Describes the CANCEL command by fixed answers for its type, name, reply flag and kind, and holds
 * one lazily created shared object.
 */
package net.rim.ippp.a.b.g.M.messages;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.srp.SrpSession;

/**
 * Type 19, kind 1. No body is read and process does nothing.
 */
public class CancelPacket extends Packet
{
    private static Packet instance;

    public CancelPacket()
    {
    }

    public void readBody(InputStream in) throws IOException
    {
    }

    public byte getType()
    {
        return 19;
    }

    public String getName()
    {
        return "CANCEL";
    }

    public boolean expectsReply()
    {
        return true;
    }

    public int getKind()
    {
        return 1;
    }

    public void process(SrpSession manager)
    {
    }

    /**
     * Every call after the first returns the same cached object, so callers share one
     * CancelPacket.
     */
    public static Packet getInstance()
    {
        return instance == null ? instance = new CancelPacket() : instance;
    }
}

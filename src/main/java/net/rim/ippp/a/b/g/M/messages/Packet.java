/*
 * Defines the base of SRP command packets and a registry that turns a one-byte type code into a
 * fresh packet object. A received code goes through create, which looks up the class registered
 * for its unsigned value and instantiates it with its no-argument constructor. Subclasses read the
 * attached SrpPacket through getPayload when process runs with the session. Serialization writes
 * only the type byte. The registry is filled once in the static initializer.
 */
package net.rim.ippp.a.b.g.M.messages;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.ippp.srp.SrpSession;
import net.rim.ippp.a.b.g.M.log.Log;
import net.rim.protocol.srp.packet.SrpPacket;

public abstract class Packet
{
    /**
     * Null until setPayload or a direct assignment; process implementations read it through
     * getPayload.
     */
    public SrpPacket payload;

    /**
     * Maps Integer type codes from 0 to 255 to packet classes; it is public and mutable, so
     * entries can be replaced after the static initializer runs.
     */
    public static Hashtable registry;

    public Packet()
    {
    }

    public abstract byte getType();

    public abstract String getName();

    public abstract boolean expectsReply();

    /**
     * Of the packet classes here, ResumePacket alone returns 0; the others return 1.
     */
    public abstract int getKind();

    public abstract void process(SrpSession manager);

    /**
     * Produces the one-byte wire form of the command, the same byte writeTo emits.
     */
    public byte[] toBytes() throws java.io.IOException
    {
        byte[] result = new byte[1];
        result[0] = getType();
        return result;
    }

    public static Packet create(byte type) throws IOException
    {
        try
        {
            // Masking makes the lookup unsigned: a byte of -16 becomes 240 and finds ResetPacket,
            // and -3 becomes 253 for PingResponsePacket.
            Class clazz = (Class)registry.get(new Integer(type & 0xff));
            if (clazz == null)
            {
                // This exception is caught by the Throwable handler below and wrapped again, so
                // callers see an IOException whose message is the inner exception's toString.
                throw new IOException(" " + Log.getResource("CREATE_FIND_CLASS") + " " + type);
            }
            // A new object per call, unlike the cached getInstance objects of the subclasses.
            return (Packet)clazz.newInstance();
        }
        catch (Throwable t)
        {
            throw new IOException(t.toString());
        }
    }

    public abstract void readBody(InputStream in) throws IOException;

    /**
     * Each key must equal its class's getType value for create to return the matching type, as
     * ConnectPacket's key 2 and StatusPacket's key 4 do; a throwaway object is built only to
     * obtain its Class.
     */
    private static void registerAll()
    {
        registry = new Hashtable();
        registry.put(new Integer(2), new ConnectPacket().getClass());
        registry.put(new Integer(3), new SendType().getClass());
        registry.put(new Integer(4), new StatusPacket().getClass());
        registry.put(new Integer(5), new ReceivePacket().getClass());
        registry.put(new Integer(7), new ReturnPacket().getClass());
        registry.put(new Integer(8), new DataType().getClass());
        registry.put(new Integer(9), new PauseType().getClass());
        registry.put(new Integer(10), new ResendPacket().getClass());
        registry.put(new Integer(19), new CancelPacket().getClass());
        registry.put(new Integer(20), new CompletePacket().getClass());
        registry.put(new Integer(21), new SubmittedType().getClass());
        registry.put(new Integer(23), new ReturnAckType().getClass());
        registry.put(new Integer(24), new DataAckType().getClass());
        registry.put(new Integer(25), new ResumePacket().getClass());
        registry.put(new Integer(32), new StateRequestType().getClass());
        registry.put(new Integer(33), new StatePacket().getClass());
        registry.put(new Integer(34), new StateAckPacket().getClass());
        registry.put(new Integer(240), new ResetPacket().getClass());
        registry.put(new Integer(252), new PingType().getClass());
        registry.put(new Integer(253), new PingResponsePacket().getClass());

    }

    static
    {
        // Runs on first use of Packet, so the registry is populated before any create call.
        registerAll();
    }

    public SrpPacket getPayload()
    {
        return payload;
    }

    public void setPayload(SrpPacket payload)
    {
        this.payload = payload;
    }

    public void writeTo(OutputStream out) throws IOException
    {
        // OutputStream.write keeps only the low eight bits, so this sends the same single byte as
        // toBytes.
        out.write(getType() & 0xff);
    }
}

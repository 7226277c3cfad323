/*
 * Base for delivery statuses and the factory that maps a status tag byte to one of nine
 * subclasses. fromTag looks up the class for the unsigned tag, instantiates it and records the
 * tag. The caller then sets the session and calls reportStatus, which writes the message id and
 * the tag to the session's "DatagramStatus" pipe. Subclasses may add work before that write. The
 * registry is filled by the static initializer.
 */
package net.rim.ippp.a.b.g.M.status;

import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.bridge.PipeEnd;
import net.rim.ippp.srp.SrpSession;
import net.rim.ippp.proxy.core.srp.session.errors.StatusException;
import net.rim.ippp.a.b.g.M.log.Log;

public abstract class DeliveryStatus
{
    /**
     * 0 until initTag or setTag runs; no registered status uses 0.
     */
    public byte tag = 0;
    public SrpSession session;

    /**
     * Maps Integer tags 1 to 9 to status classes.
     */
    public static Hashtable registry;

    public DeliveryStatus()
    {
    }

    public DeliveryStatus(byte tag)
    {
        initTag(tag);
    }

    public abstract String getName();

    public static DeliveryStatus fromTag(byte tag) throws StatusException
    {
        try
        {
            // Masking keeps negative bytes unsigned, so a tag of -1 looks up 255, finds nothing
            // and reports 255 in the exception below.
            Class clazz = (Class)registry.get(new Integer(tag & 0xff));
            if (clazz != null)
            {
                DeliveryStatus status = (DeliveryStatus)clazz.newInstance();
                status.initTag(tag);
                return status;
            }
        }
        catch (Throwable t)
        {
            // Only failures inside the lookup or instantiation reach this; a missing class falls
            // through to the invalid-tag exception below.
            throw new StatusException(t.toString());
        }

        throw new StatusException(Log.getResource("INVALID_TAG") + " " + (tag & 0xff));
    }

    public void reportStatus(int msgid)
    {
        try
        {
            // A null session throws NullPointerException here, which the IOException handler does
            // not catch.
            PipeEnd pipe = session.getInboundStream().getPipeEnd("DatagramStatus");
            // Each report is two objects in order, the Integer id and then the Byte tag;
            // ReturnPacket writes the same pair.
            pipe.getOutput().write(new Integer(msgid));
            pipe.getOutput().write(new Byte(getTag()));
        }
        catch (IOException e)
        {
            Log.logException(4, e);
        }
    }

    public byte getTag()
    {
        return tag;
    }

    /**
     * Public, so calling it again replaces the registry with a freshly built table.
     */
    public static void registerAll()
    {
        registry = new Hashtable();
        registry.put(new Integer(1), new DeliveredStatus().getClass());
        registry.put(new Integer(2), new RefusedStatus().getClass());
        registry.put(new Integer(3), new CancelledStatus().getClass());
        registry.put(new Integer(4), new ExpiredStatus().getClass());
        registry.put(new Integer(5), new IllegalStatus().getClass());
        registry.put(new Integer(6), new UnregisteredStatus().getClass());
        registry.put(new Integer(7), new UnusedStatus().getClass());
        registry.put(new Integer(8), new FailedStatus().getClass());
        registry.put(new Integer(9), new SubmittedStatus().getClass());
    }

    static
    {
        registerAll();
    }

    public void setSession(SrpSession session)
    {
        this.session = session;
    }

    public void setTag(byte tag)
    {
        this.tag = tag;
    }

    /**
     * Same effect as setTag; fromTag and the tagged constructor use this one.
     */
    public void initTag(byte tag)
    {
        this.tag = tag;
    }
}

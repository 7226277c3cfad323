/*
 * Base for delivery statuses identified by a one-byte tag. A static registry maps tags 1 to 9 to
 * subclasses; forTag builds a new instance for a received tag and stamps that tag on it.
 * notifyDatagramStatus reports a datagram ID together with this status's tag to the owning
 * session's DatagramStatus pipe, so setOwner must be called before it.
 */
package net.rim.protocol.srp.status;

import java.io.IOException;
import java.util.Hashtable;

import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.exception.SrpException;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.service.PipeEnd;

public abstract class Status {
    /**
     * Keys are unsigned tag values as Integer, filled by registerStatuses when the class is
     * initialised.
     */
    protected static Hashtable tagRegistry;
    /**
     * Stays 0 unless set through the byte constructor, setTag, assignTag or forTag; the shared
     * getInstance objects keep 0.
     */
    protected byte tag = 0x00;
    protected SRPSession owner;

    public Status() {
    }

    public Status(byte tag) {
        this.assignTag(tag);
    }

    public static Status forTag(byte tag) throws SrpException {
        Class classForTag;
        Status responseStatus;
        try {
            // The lookup is unsigned and each call returns a new object rather than a getInstance
            // singleton; instantiation failures are wrapped in SrpException, and unknown tags
            // raise SrpException naming the unsigned value.
            classForTag = (Class) tagRegistry.get(new Integer(tag & 0xFF));
            if (classForTag != null) {
                responseStatus = (Status) classForTag.newInstance();
                responseStatus.assignTag(tag);
                return responseStatus;
            }
        } catch (Throwable t) {
            throw new SrpException(t.toString());
        }
        throw new SrpException(SrpLogger.getResource("INVALID_TAG") + " " + (tag & 0xFF));
    }

    public void notifyDatagramStatus(int datagramMessageID) {
        {
            // The message ID is written first and the tag byte second, so a reader on the pipe
            // receives them as a pair in that order; with no owner set this throws
            // NullPointerException.
            PipeEnd pe = owner.getInPipes().getVirtualPipeEnd("DatagramStatus");
            pe.getServiceToServicePipedOutputStream().writeObject(new Integer(datagramMessageID));
            pe.getServiceToServicePipedOutputStream().writeObject(new Byte(getTag()));
        }
    }

    public abstract String getName();

    public byte getTag() {
        return this.tag;
    }

    public static void registerStatuses() {
        tagRegistry = new Hashtable();
        tagRegistry.put(new Integer(1), new DeliveredStatus().getClass());
        tagRegistry.put(new Integer(2), new RefusedStatus().getClass());
        tagRegistry.put(new Integer(3), new CancelledStatus().getClass());
        tagRegistry.put(new Integer(4), new ExpiredStatus().getClass());
        tagRegistry.put(new Integer(5), new IllegalStatus().getClass());
        tagRegistry.put(new Integer(6),
                        new UnregisteredStatus().getClass());
        tagRegistry.put(new Integer(7), new UnusedStatus().getClass());
        tagRegistry.put(new Integer(8), new FailedStatus().getClass());
        tagRegistry.put(new Integer(9),
                        new SubmittedStatus().getClass());
    }

    public void setOwner(SRPSession any) {
        this.owner = any;
    }

    public void setTag(byte b) {
        this.tag = b;
    }

    /**
     * Same effect as setTag; forTag and the byte constructor use this one.
     */
    public void assignTag(byte b) {
        this.tag = b;
    }

    static {
        Status.registerStatuses();
    }
}

/*
 * Defines the common base for SRP commands and a tag-to-class registry that turns a received tag
 * byte into a fresh command object. The static initializer fills the registry once. createFromTag
 * masks the signed tag to 0-255, looks up the class and instantiates it by reflection. Subclasses
 * supply the tag, name, mode, validity, processing and stream reading. The packet passed to
 * setPacket is the one process later reads, and the default encoding writes only the tag byte.
 */
package net.rim.protocol.srp.command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;

public abstract class Command2
{
    /**
     * Keys are Integer tag values from 0 to 255 and values are Class objects; tags 4 and 10 both
     * map to StatusCommand.
     */
    protected static Hashtable commandsByTag;

    /**
     * The packet this command works on; it holds null until something assigns it.
     */
    protected SrpPacket packet;

    static
    {
        registerCommands();
    }

    public byte[] asByteArray ()
    {
        return new byte[] { getTag() };
    }

    public static Command2 createFromTag (byte tag) throws IOException
    {
        try
        {
            // Masking with 0xff lets negative bytes serve as keys: tag -14 becomes 242 (0xF2),
            // which finds ConfigCommand.
            Class commandClass =
                (Class) commandsByTag.get(new Integer(tag & 0xff));

            if (commandClass == null)
            {
                throw new IOException(
                    " "
                        + SrpLogger.getResource("CREATE_FIND_CLASS")
                        + " "
                        + tag);
            }

            // Each call returns a new instance, not the shared one from a subclass's getInstance,
            // so every registered class needs an accessible no-argument constructor.
            return (Command2) commandClass.newInstance();
        }
        catch (Throwable t)
        {
            // This catch also wraps the lookup-failure IOException thrown above, so any failure
            // reaches the caller as an IOException whose message is the inner throwable's
            // toString.
            throw new IOException(t.toString());
        }
    }

    public abstract void process (SRPSession session);

    public abstract String getName ();

    public SrpPacket getPacket()
    {
    	return packet;
    }

    public abstract byte getTag ();

    public abstract boolean isValid ();

    private static void registerCommands ()
    {
        commandsByTag = new Hashtable();

        // Each command is instantiated once here only to obtain its Class object.
        commandsByTag.put(new Integer(2), new RegisterCommand().getClass());
        commandsByTag.put(new Integer(3), new UpdateCommand().getClass());
        commandsByTag.put(new Integer(4), new StatusCommand().getClass());
        commandsByTag.put(new Integer(5), new ReceiveCommand().getClass());
        commandsByTag.put(new Integer(7), new ReturnCommand().getClass());
        commandsByTag.put(new Integer(8), new DataCommand().getClass());
        commandsByTag.put(new Integer(9), new PauseCommand().getClass());
        commandsByTag.put(new Integer(10), new StatusCommand().getClass());
        commandsByTag.put(new Integer(19), new CancelCommand().getClass());
        commandsByTag.put(new Integer(20), new ConfirmCommand().getClass());
        commandsByTag.put(new Integer(21), new SubmittedCommand().getClass());
        commandsByTag.put(new Integer(23), new AcceptCommand().getClass());
        commandsByTag.put(new Integer(24), new AccessCommand().getClass());
        commandsByTag.put(new Integer(25), new ResumeCommand().getClass());
        commandsByTag.put(new Integer(32), new CreateCommand().getClass());
        commandsByTag.put(new Integer(33), new StateCommand().getClass());
        commandsByTag.put(new Integer(34), new ForwardCommand().getClass());
        commandsByTag.put(new Integer(35), new StatusStateRequestCommand().getClass());
        commandsByTag.put(new Integer(36), new DeleteCommand().getClass());

        commandsByTag.put(new Integer(0xF0), new StreamCommand().getClass());
        commandsByTag.put(new Integer(0xFC), new PingCommand().getClass());
        commandsByTag.put(new Integer(0xFD), new ProbeCommand().getClass());

        commandsByTag.put(new Integer(0xf2), new ConfigCommand().getClass());
        commandsByTag.put(new Integer(0xf1), new SrpMessageFactory().getClass());
    }


    public abstract int getMode ();

    public abstract void readFromStream (InputStream is);

    public void setPacket(SrpPacket packet)
    {
        this.packet = packet;
    }

    public void writeToStream (OutputStream os) throws IOException
    {
        // Masks the tag to an unsigned value so OutputStream.write emits a single byte; for
        // example, -14 is written as 0xF2.
        os.write(getTag() & 0xFF);
    }

    /**
     * Combines eight big-endian bytes into an unsigned 32-bit value.
     * The shifts are done on ints, so bytes 0-3 overlap bytes 4-7.
     * @param aLongInB <code>byte[]</code> the eight bytes to combine
     * @return <code>long</code> the combined value, masked to 32 bits
     */

    public static final long bytesToLong (byte[] aLongInB)
    {

        int i = 0;
        long returnVal = 0;

        // Int shifts use only the low five bits of the distance, so 56, 48, 40 and 32 act as 24,
        // 16, 8 and 0. For example, {1,0,0,0,0,0,0,0} yields 16777216, the same as
        // {0,0,0,0,1,0,0,0}. The int result is sign-extended by the cast, and the final mask turns
        // a top byte of 0x80 into 2147483648 instead of a negative value.
        returnVal =
            (long) (((aLongInB[i] & 0xFF) << 56)
                | ((aLongInB[i + 1] & 0xFF) << 48)
                | ((aLongInB[i + 2] & 0xFF) << 40)
                | ((aLongInB[i + 3] & 0xFF) << 32)
                | ((aLongInB[i + 4] & 0xFF) << 24)
                | ((aLongInB[i + 5] & 0xFF) << 16)
                | ((aLongInB[i + 6] & 0xFF) << 8) | (aLongInB[i + 7] & 0xFF));

        // convert to unsigned int..
        return (returnVal & 0xffffffffL);

    }

}

// Command class

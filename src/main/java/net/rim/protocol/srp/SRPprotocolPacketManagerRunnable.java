package net.rim.protocol.srp;

import java.io.IOException;

import net.rim.protocol.srp.logging.SRPLogConstants;
import net.rim.protocol.srp.logging.SRPLogger;
import net.rim.protocol.srp.packet.SRPpacket;
import net.rim.protocol.srp.packet.dataelement.SRPpacketDataIntegerElement;
import net.rim.protocol.srp.stream.SRPpacketInputStream;
import net.rim.protocol.srp.stream.SRPpacketOutputStream;
import net.rim.protocol.srp.thread.SRPpacketReceiverThread;
import net.rim.protocol.srp.thread.SRPpingPacketsThread;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.threading.GeneralThreadGroup;

/**
 * This class is the manager for the sending part of the communication between
 * devices through the SRP server.  It starts up and starts it's own
 * threads to manage all other encoding and decoding.
 */
public class SRPprotocolPacketManagerRunnable implements Runnable {
    /**
     * This is a reference to the <I>SRPpacketInputStream</I> created in the
     * <I>SRPmainProtocolRunnable</I>
     */
    private SRPpacketInputStream SRPpacketIns;

    /**
     * This is a reference to the <I>SRPpacketOutputStream</I> created in the
     * <I>SRPmainProtocolRunnable</I>
     */
    private SRPpacketOutputStream SRPpacketOuts;

    /**
     * The thread group of the threads created by this object.
     */
    private ThreadGroup packetManagerThreadGroup;

    /**
     * This is a reference to the packet receiver thread created by this object.
     */
    private SRPpacketReceiverThread packetReceiverThread;

    /**
     * This is a reference to the ping packet sender thread created by this object.
     */
    private SRPpingPacketsThread pingPacketsThread;

    /**
     * This is the parent thread group of the thread group of this thread.
     */
    private ThreadGroup parentThreadGroup;

    /**
     * This object utilizes the logger to help with the quick appending
     * of packet information to the message log.
     */
    private PaneLogAttribute paneLogAttribute;

    /**
     * This is a reference to the <I>SRPprotocolSharedData</I> object that
     * stores all shared objects in this protocol layer and is used for synchronization.
     */
    private SRPprotocolSharedData protocolSharedData;

    /**
     * This instantiates a new <I>SRPprotocolPacketManagerRunnable</I> object.  It does also:
     *
     * <OL>
     * <LI>Assign the <I>ThreadGroup</I> of the parent thread.</LI>
     * <LI>Assign the <I>SRPProtocolPacketManagerRunnable</I> object reference to the
     * <I>SRPprotocolSharedData</I> object</LI>
     * <LI>Assign the <I>SRPpacketInputStream</I> from the <I>SRPprotocolSharedData</I>
     * object</LI>
     * <LI>Assign the <I>SRPpacketOutputStream</I> from the <I>SRPprotocolSharedData</I>
     * object
     * <LI>Instantiate a new thread group</LI>
     * <LI>Instantiate a new packetReceiverThread</LI>
     * <LI>Instantiate a new pingPacketsThread</LI>
     * </OL>
     *
     * @param aThreadGroup The parent <I>ThreadGroup</I> to this threads group
     * @param srpServer Name of the server the threads are running for
     */
    public SRPprotocolPacketManagerRunnable(ThreadGroup aThreadGroup, String srpServer) {
        super();
        setParentThreadGroup(aThreadGroup);
        // Registering in the constructor makes this manager visible in the shared data before
        // run() starts any threads.
        protocolSharedData = SRPprotocolSharedData.getTheInstance(srpServer);
        protocolSharedData.setSRPprotocolPacketManagerRunnable(this);
        // The streams are copied once from the shared data. The connection thread must set them
        // before this constructor runs, or both fields stay null. A stream set later never reaches
        // this manager.
        SRPpacketIns = protocolSharedData.getSRPpacketInputStream();
        SRPpacketOuts = protocolSharedData.getSRPpacketOutputStream();
        packetManagerThreadGroup =
            new GeneralThreadGroup(getParentThreadGroup(), "SRPpacketManagerThreadGroup");
        // Both worker threads are created here, but they are only started in run().
        packetReceiverThread =
            new SRPpacketReceiverThread(packetManagerThreadGroup, protocolSharedData);
        pingPacketsThread = new SRPpingPacketsThread(packetManagerThreadGroup,
                protocolSharedData);

        // The log attribute exists only if logging was on at construction time. log() creates it
        // when logging is switched on later.
        if (SRPprotocolSharedData.isLoggingOn()) {
            paneLogAttribute = new PaneLogAttribute();
        }
    }

    /**
     * This method retrieves the parent <I>ThreadGroup</I>.
     *
     * @return The parent <I>ThreadGroup</I>.
     */
    public ThreadGroup getParentThreadGroup() {
        return parentThreadGroup;
    }

    /**
     * This method logs the final packet being sent to the SRP server.
     *
     * @param packet The complete <I>SRPpacket</I> to log to the log window.
     */
    private void log(SRPpacket packet) {
        if (paneLogAttribute == null) {
            paneLogAttribute = new PaneLogAttribute();
        }
        // One attribute object is filled, written and then reset for each packet sent.
        paneLogAttribute.append(SRPLogConstants.Attribute_SRPID, this.protocolSharedData.getUniqueID());
        paneLogAttribute.append(SRPLogConstants.Attribute_EVENT, SRPLogConstants.Value_Sending);
        // Masking shows the version byte as 0 to 255. For example, a byte of -1 logs as 255.
        paneLogAttribute.append(SRPLogConstants.Attribute_VERSION, packet.getVersion() & 0xFF);
        paneLogAttribute.append(SRPLogConstants.Attribute_COMMAND, packet.getCommand().getName());
        // Data element 1 is expected to be an integer element. Any other element type throws
        // ClassCastException.
        paneLogAttribute.append(SRPLogConstants.Attribute_TAG,
            ((SRPpacketDataIntegerElement) packet.getDataElementAt(1)).asInteger());
        paneLogAttribute.append(SRPLogConstants.Attribute_SIZE, packet.getDataLength());

        SRPLogger.log(4,paneLogAttribute);
        paneLogAttribute.reset();
    }

    /**
     * This is the runnable part of this object's thread.  It starts up the packet
     * receiver thread and the ping packets thread.
     */
    public void run() {
        // The receiver thread is started before the ping thread.
        packetReceiverThread.start();
        pingPacketsThread.start();
    }

    /**
     * This method sends provided packet out to the SRP server.
     */
    public void sendPacket(SRPpacket aSRPpacket)
        throws IOException {
        // The packet is written before it is logged. If the write fails, the IOException
        // propagates and the packet is never logged.
        SRPpacketOuts.writeSRPPacket(aSRPpacket);
        if (SRPprotocolSharedData.isLoggingOn()) {
            log(aSRPpacket);
        }
    }

    /**
     * This method assigns the parent <I>ThreadGroup</I> of this thread.
     *
     * @param aThreadGroup The <I>ThreadGroup</I> to be assigned as the parent of this
     *                     object's thread group.
     */
    public void setParentThreadGroup(ThreadGroup aThreadGroup) {
        parentThreadGroup = aThreadGroup;
    }
}

/*
 * Sets up the packet side of one named SRP session and sends packets over it. The constructor
 * looks up the session, registers itself as its dispatcher and takes its SessionTable writer. It
 * then creates three threads in a child thread group, making the StatusPacketsThread the session's
 * outbound queue. run starts those threads and sends one info packet. Outgoing packets pass
 * through sendPacket, which either writes them and stamps the session with the current time, or
 * parks them in queuedPackets when the session reports push enabled; sendQueuedPackets later
 * drains that list in order. A synchronized list of pending message ids is also kept.
 */
package net.rim.protocol.srp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.MDSType;
import net.rim.application.ipproxyservice.Version;
import net.rim.protocol.srp.command.SrpMessageFactory;
import net.rim.protocol.srp.thread.PacketsReceiverThread;
import net.rim.protocol.srp.thread.PingPacketsThread;
import net.rim.protocol.srp.thread.StatusPacketsThread;
import net.rim.protocol.srp.io.SessionTable;
import net.rim.protocol.srp.logging.LogStrings;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.ByteArrayElement;
import net.rim.protocol.srp.packet.element.Element2;
import net.rim.protocol.srp.packet.element.IntegerElement;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.Util;
import net.rim.utility.jobpool.LoggingThreadGroup;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * SRP Packet Manager.
 *
 * This class starts the packet threads of an SRP session and sends
 * SRP packets over its connection.
 */
public class PacketManager implements Runnable {

    /**
     * Returned by getSender and started in run together with receiver and monitor.
     */
    private PacketsReceiverThread sender;
    private StatusPacketsThread receiver;
    private PingPacketsThread monitor;
    private ThreadGroup threadGroup;
    private SRPSession connection;

    private ThreadGroup packetThreadGroup;
    private SessionTable writer;
    // packets held back while the SRP connection is down
    private List queuedPackets;
    /**
     * Holds message id strings. removePendingMessage matches with equals and removes the first
     * match only.
     */
    private List pendingMessages;
    private String targetName;
    private String logPrefix;

    public PacketManager(ThreadGroup parent, String name) {

        this.setThreadGroup(parent);
        this.targetName = name;

        // The session must already exist for this name, since it is dereferenced straight away.
        this.connection = SRPSession.getSession(name);
        this.connection.setDispatcher(this);

        // The writer is captured once here, so the session's handler must be set before
        // construction. SrpProtocol.run calls setHandler before it creates this manager.
        this.writer = connection.getHandler();

        packetThreadGroup = new LoggingThreadGroup(getThreadGroup(), "SRPpacketManagerThreadGroup");

        this.sender = new PacketsReceiverThread(packetThreadGroup, connection);
        this.receiver = new StatusPacketsThread(packetThreadGroup, connection);
        // The session sends outbound work through this thread from now on.
        connection.setOutboundQueue(receiver);
        this.monitor = new PingPacketsThread(packetThreadGroup, connection);

        this.pendingMessages = Collections.synchronizedList((List) new ArrayList());

        this.queuedPackets = Collections.synchronizedList(new ArrayList());

        // Built once, so later changes to the session's user name, host address or peer name do
        // not show in log lines.
        logPrefix = LogStrings.logPrefix + ", " + LogStrings.srpId + " = " + connection.getUserName() + "[" + connection.getHostAddress() + ":" + connection.getPeerName() + "], " + LogStrings.EVENT_KEY + " = " + LogStrings.SENDING_KEY;
    }

    public void addPendingMessage(String pendingMessage) {

        pendingMessages.add(pendingMessage);
    }

    public boolean removePendingMessage(String messageId) {

        // A null id returns false without touching the list.
        if (messageId != null) {
            return pendingMessages.remove(messageId);
        }
        else {
            return false;
        }
    }

    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    private void logPacket(SrpPacket packet) {
        // Nothing is built unless debug logging is on, so this costs little otherwise.
        if (SrpLogger.isLoggingEnabled(LogService.LEVEL_DEBUG)) {
            PaneLogAttribute attribute = new PaneLogAttribute(logPrefix);
            attribute.appendInt(LogStrings.VERSION_KEY, packet.getVersion() & 0xFF);
            attribute.appendPair(LogStrings.command, packet.getCommand().getName());
            // Packets whose command tag is 8 get an extra ForPin pair and, further down, their
            // push-back flag.
            if (packet.getCommand().getTag() == 8) {
                attribute.appendPair("ForPin", packet.getDeviceIdentificationString());
            }
            if (packet.hasPushBackTag()) {
                attribute.appendPair(LogStrings.PIN_KEY, packet.getDeviceIdentificationString());
            } else {
                // With no push-back tag, the element at index 1 is logged as an integer only when
                // its own tag is 73.
                Element2 tag = packet.getElement(1);
                if (tag.getTag() == 73) {
                    attribute.appendInt(LogStrings.tag, ((IntegerElement) tag).getIntValue().intValue());
                }
            }
            if (packet.getCommand().getTag() == 8) {
                attribute.appendBoolean(LogStrings.pushBack, packet.getUsePushBack());
            }
            attribute.appendInt(LogStrings.size, packet.getDataLength());
            SrpLogger.log(LogService.LEVEL_DEBUG, attribute);
        }
    }

    /**
     * Main Packet Manager code loop.
     */
    public void run() {
        SrpLogger.logThreadStatus(LogService.LEVEL_DEBUG, Thread.currentThread().getName(), LogStrings.STARTED_KEY);
        // The threads start before the info packet is sent. run then returns and leaves all three
        // running.
        sender.start();
        receiver.start();
        monitor.start();
        // Any Throwable, including runtime errors, is caught, and only a fixed message is logged,
        // so the cause is not recorded.
        try { sendInfoPacket(); } catch (Throwable e) {
            SrpLogger.log(LogService.LEVEL_ERROR, "Error in sending info packet");
        }
        SrpLogger.logThreadStatus(LogService.LEVEL_DEBUG, Thread.currentThread().getName(), LogStrings.STOPPED_KEY);
    }

    /**
     * Sends a packet, or queues it while the SRP connection is down
     * @throws IOException
     */
    public void sendPacket(SrpPacket packet) throws IOException {
        // The session is looked up again by name on every call, rather than through the cached
        // connection field.
        if (targetName != null && SRPSession.getSession(targetName).isPushEnabled()) {
            queuedPackets.add(packet);
            SrpLogger.log(LogService.LEVEL_DEBUG, "Queued SRP Packet; SRP connection is down to [" + targetName + "]");
        }
        else {
            writer.write(packet);
            // The value passed is the current time in milliseconds.
            connection.setByteCount(System.currentTimeMillis());
        }
        // Logging covers queued and written packets alike.
        if (SRPSession.isFeatureEnabled()) {
            logPacket(packet);
        }
    }

    /**
     * Prepares a packet with versioning info and info about the infrastructure server
     * @throws IOException
     */
    public void sendInfoPacket() throws IOException {
        // Outside BES mode, or with the transport down, nothing is sent and no exception is
        // raised.
        if (MDSMode.isBES() && connection.isTransportConnected()) {
            SrpPacket packet = new SrpPacket();
            packet.setVersion(connection.getVersion());
            packet.setCommand(SrpMessageFactory.create());
            ByteArrayElement element = new ByteArrayElement();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // Fixed leading bytes, written as they are, before the version bytes.
            byte[] informationBytes = new byte[] {0, 1, 0, 0, 0, 4};
            stream.write(informationBytes);

            //put proxy version inside packet
            String proxyVersion = new String(Version.getVersionString());
            String[] versionParts = proxyVersion.split("\\.");
            byte[] versionBytes = new byte[4];
            for (int i = 0; i < versionParts.length; i++) {
                versionBytes[i] = (byte) Integer.parseInt(versionParts[i]);
            }
            stream.write(versionBytes);

            //more infrastructure info
            informationBytes = new byte[] {0, 2};
            stream.write(informationBytes);

            //serviceType
            String serviceType = "BlackBerry ";
            // Example: BBIM with the groupwise feature gives "BlackBerry Collaboration Service for
            // GroupWise IM". A BBIM service matching no feature keeps a trailing space.
            switch (MDSType.getType()) {
                case MDSCS: {
                    serviceType += "MDS Connection Service"; break;
                }
                case BBIM: {
                    serviceType += "Collaboration Service ";
                    if (Features.hasFeature("groupwise")) {
                        serviceType += "for GroupWise IM"; break;
                    } if (Features.hasFeature("cwa") ||
                          Features.hasFeature("ucma")) {
                        serviceType += "for Office Communicator"; break;
                    } if (Features.hasFeature("sametime")) {
                        serviceType += "for Sametime";
                    }
                    break;
                }
                case BBSIP: {
                    serviceType += "SIP Connector"; break;
                }
                default: {
                    serviceType += "Enterprise Server"; break;
                }
            }
            // The prefix is the character count, followed by the bytes from getBytes(). All the
            // literal text here is ASCII, so the two lengths agree.
            byte[] versionBuffer = Util.intToBytes(serviceType.length());
            stream.write(versionBuffer);
            stream.write(serviceType.getBytes());

            // A fixed byte group, followed by the integer 60 encoded with the same Util.intToBytes
            // used for the length prefix.
            informationBytes = new byte[] {1, 4, 0, 0, 0, 4};
            stream.write(informationBytes);

            versionBuffer = Util.intToBytes(60);
            stream.write(versionBuffer);

            //set data and send
            byte[] array = stream.toByteArray();
            element.setData(array);
            packet.addElement(element);
            // Goes through sendPacket, so the info packet may be queued instead of written.
            sendPacket(packet);

            SharedLogger.log(LogService.LEVEL_INFO, "SRP_INFO details sent for: "+serviceType+":"+proxyVersion);
            stream = null;
            array = null;
        }
    }

    /**
     * Prepares a packet with incoming data from the backend server
     * @param data Incoming data
     * @throws IOException
     */
    public void sendData(byte[] data) throws IOException {
        // Null data, or a disconnected transport, drops the call silently.
        if (data != null && connection.isTransportConnected()) {
            SrpPacket packet = new SrpPacket();
            packet.setVersion(connection.getVersion());
            packet.setCommand(SrpMessageFactory.create());
            ByteArrayElement element = new ByteArrayElement();
            element.setData(data);
            packet.addElement(element);
            sendPacket(packet);
        }
    }

    /**
     * Send pending/queued packets after a SRP connection has been resumed
     * @throws IOException if writing the outgoing packet fails
     */
    public void sendQueuedPackets() throws IOException {
        // Drains in FIFO order by removing index 0. Each remove is synchronized on its own, so
        // packets added during the drain are sent too. If write throws, the removed packet is gone
        // from the queue and the rest stay queued.
        while (!queuedPackets.isEmpty()) {
            SrpLogger.log(LogService.LEVEL_ALL, "sendQueuedPackets to ["+targetName+"]");
            SrpPacket packet = (SrpPacket) queuedPackets.remove(0);
            writer.write(packet);
            connection.setByteCount(System.currentTimeMillis());
            // CONFIG packets are not logged here, unlike in sendPacket.
            if (SRPSession.isFeatureEnabled() && !packet.getCommand().getName().equals("CONFIG")) {
                logPacket(packet);
            }
        }
    }

    public void setThreadGroup(ThreadGroup threadGroup) {
        this.threadGroup = threadGroup;
    }

    public PacketsReceiverThread getSender() {
        return sender;
    }
}

package net.rim.ippp.engine.core.gateway.mail;

import net.rim.ippp.engine.core.gateway.mail.queue.ChannelBufferMap;
import net.rim.ippp.engine.core.gateway.mail.queue.PacketRouter;
import net.rim.ippp.engine.core.gateway.mail.threads.PacketSender;
import net.rim.ippp.mail.relay.MailHandler;
import net.rim.protocol.cmimelayer.CmimeProtocol;

/**
 * The objects the threads of the CMIME layer share: the layer, its stop state, the map of buffers
 * for packets from devices, the sender and router of packets to devices, and the mail handler.
 * CmimeProtocol and MailServiceThread register them; each stays null until registered.
 */
public class MessageSender {

    private static CmimeProtocol protocol;

    private static boolean stopped;

    private static ChannelBufferMap bufferMap;

    private static PacketSender packetSender;

    private static PacketRouter packetRouter;

    private static MailHandler mailHandler;

    public static synchronized void setLayer(CmimeProtocol layer) {
        protocol = layer;
    }

    public static CmimeProtocol getProtocol() {
        return protocol;
    }

    public static void setStopped(boolean stop) {
        stopped = stop;
    }

    public static boolean isStopped() {
        return stopped;
    }

    public static void setBufferMap(ChannelBufferMap map) {
        bufferMap = map;
    }

    public static ChannelBufferMap getBufferMap() {
        return bufferMap;
    }

    public static void setPacketSender(PacketSender sender) {
        packetSender = sender;
    }

    public static PacketSender getPacketSender() {
        return packetSender;
    }

    public static void setPacketRouter(PacketRouter router) {
        packetRouter = router;
    }

    public static PacketRouter getPacketRouter() {
        return packetRouter;
    }

    public static void setMailHandler(MailHandler handler) {
        mailHandler = handler;
    }

    public static MailHandler getMailHandler() {
        return mailHandler;
    }
}

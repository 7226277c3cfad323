/*
 * Holds the cmime layer's protocol, queue managers, datagram sender, mail handler and stop flag in
 * static fields, so any thread in the layer reaches them through static getters. Each object field
 * is null, and the stop flag false, until its setter runs. CmimeLayerThread's constructor sets the
 * queue managers, sender and mail handler, and nothing here checks that a getter is called after
 * its setter. Only the protocol and sender setters are synchronized, on the class.
 */
package net.rim.protocol.cmimelayer;

import net.rim.ippp.mail.relay.MailHandler;
import net.rim.protocol.cmimelayer.queue.CmimeLayerReceivingQueueManager;
import net.rim.protocol.cmimelayer.queue.CmimeLayerSendingQueueManager;
import net.rim.protocol.cmimelayer.thread.DatagramPacketSender;

/**
 * These are shared data items that the different threads involved with
 * cmime layer need to access.
 */
public class CmimeLayerSharedData
{
    private static CmimeProtocol cmimeLayerProtocol;    
    /**
     * Threads read this to decide whether to stop; it starts false and changes only through
     * setLayerStopping.
     */
    private static boolean layerStopping;

    // Threads used in the cmimelayer.
    private static MailHandler mailHandler;

    // Queues
    private static CmimeLayerReceivingQueueManager receivingQueueManager;
    private static CmimeLayerSendingQueueManager sendingQueueManager;
    
    private static DatagramPacketSender datagramPacketSender;
    
    
    public static DatagramPacketSender getDatagramPacketSender()
    {
        return datagramPacketSender;
    }
    
    public static CmimeProtocol getCmimeLayerProtocol()
    {
        return cmimeLayerProtocol;
    }
    
    public static CmimeLayerReceivingQueueManager getReceivingQueueManager()
    {
        return receivingQueueManager;
    }
    
    public static CmimeLayerSendingQueueManager getSendingQueueManager()
    {
        return sendingQueueManager;
    }
    
    public static MailHandler getMailHandler()
    {
        return mailHandler;
    }
    
    public static boolean isLayerStopping()
    {
        return layerStopping;
    }
    
    public synchronized static void setDatagramPacketSender( DatagramPacketSender dps ) 
    {
        datagramPacketSender = dps;
    }
    
    public synchronized static void setCmimeLayerProtocol( CmimeProtocol pro )
    {
        cmimeLayerProtocol = pro;
    }
    
    public static void setLayerStopping( boolean stopping )
    {
        layerStopping = stopping;
    }
    
    public static void setReceivingQueueManager( CmimeLayerReceivingQueueManager rqm )
    {
        receivingQueueManager = rqm;
    }
    
    public static void setSendingQueueManager( CmimeLayerSendingQueueManager sqm )
    {
        sendingQueueManager = sqm;
    }
    
    public static void setMailHandler( MailHandler mh )
    {
        mailHandler = mh;
    }
}

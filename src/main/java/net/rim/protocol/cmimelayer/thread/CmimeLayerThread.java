package net.rim.protocol.cmimelayer.thread;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.cmimelayer.CmimeLayerSharedData;
import net.rim.ippp.mail.relay.MailHandler;
import net.rim.ippp.mail.relay.MailboxWatcher;
import net.rim.protocol.cmimelayer.mailboxwatcher.SMTPServer;
import net.rim.protocol.cmimelayer.mailboxwatcher.UnixMailHandler;
import net.rim.protocol.cmimelayer.queue.CmimeLayerReceivingQueueManager;
import net.rim.protocol.cmimelayer.queue.CmimeLayerSendingQueueManager;

/**
 * This is the main CmimeLayer thread. It creates the queue managers, the
 * datagram sender, the mail handler and the client packet listener, and
 * starts the listener and the mail handler when run.
 */

public class CmimeLayerThread extends Thread
{
    private CmimeLayerReceivingQueueManager receivingQueueManager;
    private CmimeLayerSendingQueueManager   sendingQueueManager;
    private MailHandler                     mailHandler;
    private DatagramPacketSender            datagramSender;
    private ClientPacketListener            clientListener;
    
    /**
     * Each object is published to CmimeLayerSharedData as soon as it is made, so objects built
     * later here can find earlier ones. If any step throws, the error is printed and every later
     * field stays null. clientListener is created last, so it is then null.
     */
    public CmimeLayerThread(ThreadGroup threadgroup, String str)
    {
        super(threadgroup, str);
        try
        {
            receivingQueueManager = new CmimeLayerReceivingQueueManager();
            CmimeLayerSharedData.setReceivingQueueManager(receivingQueueManager);
                
            // Create the datagram sender.
            datagramSender = new DatagramPacketSender();
            CmimeLayerSharedData.setDatagramPacketSender(datagramSender); 
            
            sendingQueueManager = new CmimeLayerSendingQueueManager();
            CmimeLayerSharedData.setSendingQueueManager(sendingQueueManager);

            // Read the message transfer mode
            String mode = RimPublicProperties.getInstance().getProperty("Email.mode", "connect");

            // Create the mail handler for the configured mode
            if (mode.equalsIgnoreCase("standalone"))
            {
                mailHandler = new SMTPServer(threadgroup, "SMTPServer");
            }
            else if (mode.equalsIgnoreCase("unix"))
            {
                mailHandler = new UnixMailHandler(threadgroup, "UnixMailHandler");
            }
            else
            {
                mailHandler = new MailboxWatcher(threadgroup, "MailHandler");
            }
            CmimeLayerSharedData.setMailHandler(mailHandler);
                        
            // Create thread to handle incoming packets from Client.
            clientListener = new ClientPacketListener(threadgroup, "CMIMEListenForClientsPackets");
        }
        catch (Throwable e)
        {
            System.err.println(e.toString());
        }
    }
    
    /**
     * Only starts the two threads and returns, so this thread ends at once.
     */
    public void run()
    {
        try
        {
            // If the listener is null or fails to start, the mail handler is never started and the
            // catch discards the error.
            clientListener.start();
            mailHandler.start();
        }
        catch (Throwable throwable) 
        {
        }
    }
}

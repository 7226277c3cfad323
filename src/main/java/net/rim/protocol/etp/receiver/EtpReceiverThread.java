/*
 * Drains the Etp packet queue forever on its own thread and writes each packet of type 1 to a
 * service-to-service output stream; packets of any other type are dropped. The stream is opened in
 * the constructor through ServicePipes for the queue's registered service, so the layer must be
 * registered with the queue before this thread is built.
 */
package net.rim.protocol.etp.receiver;

import net.rim.protocol.etp.EtpPacketQueue;
import net.rim.protocol.etp.packet.EtpPacket;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * This Thread is responsible for processing Etp Packets stored in the queue. 
 */
public class EtpReceiverThread extends Thread {
    /** Output stream for the Etp Connection */
    private ServiceToServiceFilterOutputStream _os;

    public EtpReceiverThread(String string) {
        super(string);
        try {
            _os = new ServicePipes(EtpPacketQueue.getService(), "GME").getServiceToServiceFilterOutputStream();
        } catch (Throwable t) {
        }
    }

    /**
     * Thread run, reads from the queue and writes packets of type 1 to the output stream.
     */
    @Override
    public void run() {
        while (true) {
            // Blocks inside dequeue until a packet arrives.
            EtpPacket ep = EtpPacketQueue.dequeue();
            try {
                switch (ep.getType()) {
                    case 1:
                        _os.writePacket(ep);
                        break;
                }
            } catch (Throwable t) {
            }
        }
    }
}

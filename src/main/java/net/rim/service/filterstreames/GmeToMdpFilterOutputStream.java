package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.implementation.message.GmeMessage;
import net.rim.protocol.gme.implementation.message.TransactionMessage;
import net.rim.protocol.mdplayer.SequencedPacketData;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Output stream that converts GME messages into MDP sequenced packet data.
 */
public class GmeToMdpFilterOutputStream extends ServiceToServiceFilterOutputStream {
    /**
     * Write an object to the service to service pipe, which is then consumed on the other thread on the from service.
     * Transaction messages are not written.
     * @param packet The <code> Object</code> to be written to the pipe.
     * @throws IOException if packet can't be written to pipe.
     */
    @Override
    public void writePacket(Object packet) throws IOException {
        SequencedPacketData sequencedPacketData;
        sequencedPacketData = new SequencedPacketData();

        GmeMessage gmeMessage = (GmeMessage) packet;

        // Transaction messages produce no output at all.
        if (! (gmeMessage instanceof TransactionMessage)) {
            // The transaction id becomes the sequence number that MdpAssociateFilterInputStream
            // stamps on every chained datagram.
            sequencedPacketData.setSequenceNumber(new Integer(gmeMessage.getTransactionId()));
            // Source into signature, destination into payload, serialized message into session
            // key: MdpAssociateFilterInputStream reads the PIN from the payload and the datagram
            // body from the session key.
            sequencedPacketData.setSignature(gmeMessage.getSource());
            sequencedPacketData.setPayload(gmeMessage.getDestination());

            sequencedPacketData.setSessionKey(gmeMessage.asByteArray());
            getServiceToServicePipedOutputStream().writeObject(sequencedPacketData);
        }
    }
}

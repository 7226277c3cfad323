package net.rim.service.filterstreames;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Properties;

import net.rim.protocol.mdplayer.MdpState;
import net.rim.protocol.mdplayer.SequencedPacketData;
import net.rim.protocol.mdplayer.packets.Datagram;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.service.support.ServiceLogger;
import net.rim.shared.device.DeviceId;

/**
* Input stream that converts sequenced packet data into chained MDP datagrams.
*/
public class MdpAssociateFilterInputStream extends ServiceToServiceFilterInputStream {

    /**
    * Read the packet read from the service to service pipe.
    * @return The <code>Object</code> returned reading from the pipe.
    * @throws IOException If the packet can't be read for some reason.
    */
    @Override
    public Object readPacket() throws IOException {
        try {
            Properties serviceProperties = MdpState.getService().getProperties();
            Datagram transferredData;

            SequencedPacketData inObj = (SequencedPacketData) getServiceToServicePipedInputStream().readObject();

            // The destination is looked up by this stream's source service id, and the source by
            // that destination. A missing property makes parseShort throw, which ends up as an
            // IOException below.
            short dest = Short.parseShort(serviceProperties.getProperty("MDP.associate.routing.point.symbole." + getSourceServiceId()));
            short src = Short.parseShort(serviceProperties.getProperty("MDP.map.source.routing.point.value." + dest));
            // The session key bytes form the datagram bodies; the loop below keeps building
            // datagrams while bytes remain in this stream.
            ByteArrayInputStream payloadStream = new ByteArrayInputStream(inObj.getSessionKey());

            // Create new MDP datagram from the input.
            transferredData = new Datagram(inObj.getSequenceNumber().intValue(), MdpState.nextId(), dest, src, payloadStream);

            // Set source address - an int of zero.
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(byteOutput);
            output.writeInt(0);
            output.flush();
            transferredData.setSourceAddress(byteOutput.toByteArray());

            // Reset so the PIN starts a fresh array instead of following the zero int; the source
            // address already holds its own copy.
            byteOutput.reset();

            // Set destination address - retrieve the PIN from the payload.
            try {
                // The PIN comes from the payload bytes; a conversion failure is rethrown with a
                // localized message and then wrapped by the outer catch.
                int pin = DeviceId.fromBytes(inObj.getPayload());
                output.writeInt(pin);
            } catch (NumberFormatException e) {
                throw new NumberFormatException(ServiceLogger.getResource("MDP_LAYER_PIN"));
            }

            output.flush();
            transferredData.setDestinationAddress(byteOutput.toByteArray());

            // Every chained datagram shares the first one's sequence number, routing points and
            // addresses. Each is set as the parent of the one before, and the head is returned.
            Datagram previous = transferredData;

            // If we have more data from another extended data packet then chain it together.
            while (payloadStream.available() > 0) {
                Datagram next =
                    new Datagram(inObj.getSequenceNumber().intValue(), MdpState.nextId(), dest, src, payloadStream);

                next.setSourceAddress(transferredData.getSourceAddress());
                next.setDestinationAddress(transferredData.getDestinationAddress());
                previous.setParent(next);
                previous = next;
            }

            return transferredData;

        } catch (InterruptedIOException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            throw new IOException(e.toString());
        }
    }
}

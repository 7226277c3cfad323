package torbeto.mirrim.protocol;

import java.io.IOException;

import net.rim.protocol.cmimelayer.CmimePacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * A service-to-service output stream that takes objects of type
 * CmimePacket, wraps them as page data and writes them to the
 * service-to-service piped output stream.
 */
public class PushOutputStream extends ServiceToServiceFilterOutputStream {

    /**
     * Constructs an instance of the OutputStream for outbound service-to-service
     * message traffic.
     * @throws Throwable
     */
    public PushOutputStream() throws Throwable {
        super();
    }

    /**
     * Writes an object of type CmimePacket into the service-to-service outbound
     * stream.
     */
    @Override
    public void writePacket(final Object packet) throws IOException {
        // Any object other than a CmimePacket throws ClassCastException.
        CmimePacket p = (CmimePacket) packet;
        byte[] payload = p.getPayload();
        // getBytes with no argument encodes the destination and the source service identifier in
        // the platform default charset.
        PageData pageData = new PageData(
            0,
            new byte[0],
            p.getDestination().getBytes(),
            false,
            p.getPacketId(),
            getSourceServiceId().getBytes(),
            payload);
        getServiceToServicePipedOutputStream().writeObject(pageData);
        pageData = null;
    }
}

/*
 * Reads one packet object from the service pipe and turns its payload into a linked chain of
 * FrameHandler frames. Two property lookups map the source service id to a routing point symbol,
 * and that symbol to a source routing value; both must parse as shorts. One ByteArrayInputStream
 * over the vyy() bytes feeds the first frame and each further frame, which is added while bytes
 * remain. Later frames take their header and routing bytes from the first frame.
 */
package torbeto.mirrim.database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Properties;

import net.rim.protocol.mdplayer.wxzw;
import net.rim.protocol.mdplayer.zwyv;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.service.logging.ywwy;

public class MdpPacketInputStream extends ServiceToServiceFilterInputStream {
    public MdpPacketInputStream() throws Throwable {
    }

    public Object readPacket() throws IOException {
        try {
            Properties srcProperties = zwyv.zXvW().getProperties();
            // An object that is not a wxzw fails this cast with a ClassCastException, which the
            // last catch turns into an IOException.
            this.incomingPacket = (wxzw) getServiceToServicePipedInputStream()
                                                                  .readObject();

            // For a service id of 7, the key would be MDP.associate.routing.point.symbole.7. A
            // missing key gives null, and Short.parseShort then throws NumberFormatException.
            String destRoutingPointSymbole = srcProperties.getProperty("MDP.associate.routing.point.symbole."
                                                                       + getSourceServiceId());
            short ssRoutingPointSymbole = Short.parseShort(destRoutingPointSymbole);
            // The key is built from the parsed short, not the raw text, so a symbol stored as 012
            // is looked up under ...routing.point.value.12.
            String srcRoutingValue = srcProperties.getProperty("MDP.map.source.routing.point.value."
                                                               + ssRoutingPointSymbole);
            short ssSrcRoutingValue = Short.parseShort(srcRoutingValue);
            ByteArrayInputStream srcHeaderInputStream = new ByteArrayInputStream(this.incomingPacket
                                                                                                  .vyy());
            FrameHandler dstFrames = new FrameHandler(this.incomingPacket
                                                              .$yy()
                                                              .intValue(),
                                                       zwyv.ZXvW(),
                                                       ssRoutingPointSymbole,
                                                       ssSrcRoutingValue,
                                                       srcHeaderInputStream);
            FrameHandler firstFrame = dstFrames;

            ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
            DataOutputStream dOutputStream = new DataOutputStream(bOutputStream);

            // The header is always four big-endian zero bytes.
            dOutputStream.writeInt(0);
            dOutputStream.flush();

            dstFrames.setHeaderBytes(bOutputStream.toByteArray());
            // Resetting keeps the header bytes out of the routing array built next; without it,
            // the routing bytes would be eight long with the zero header in front.
            bOutputStream.reset();

            try {
                int srcAddress = IdCodec
                                              .encodeId(this.incomingPacket.yyy());
                dOutputStream.writeInt(srcAddress);
            } catch (NumberFormatException nfEx) {
                // The replacement is still a NumberFormatException, not an IOException, so the
                // Throwable clause below wraps it.
                throw new NumberFormatException(ywwy
                                                            .WXZW("MDP_LAYER_PIN"));
            }
            dOutputStream.flush();
            dstFrames.setRoutingBytes(bOutputStream.toByteArray());

            // Each remaining chunk of the payload becomes a further frame sharing the first frame's header and routing bytes
            while (srcHeaderInputStream.available() > 0) {
                FrameHandler nextFrame = new FrameHandler(this.incomingPacket
                                                                              .$yy()
                                                                              .intValue(),
                                                           zwyv
                                                                  .ZXvW(),
                                                           ssRoutingPointSymbole,
                                                           ssSrcRoutingValue,
                                                           srcHeaderInputStream);
                nextFrame.setHeaderBytes(firstFrame.getHeaderBytes());
                nextFrame.setRoutingBytes(firstFrame.getRoutingBytes());
                // Linking the tail to the new frame and then advancing the tail keeps the frames
                // in stream order, with firstFrame as the head.
                dstFrames.setNext(nextFrame);
                dstFrames = nextFrame;
            }

            // When no bytes remain after the first frame, the chain is that single frame.
            return firstFrame;
        } catch (InterruptedIOException erErrorToReport) {
            throw erErrorToReport;
        } catch (IOException erErrorToReport) {
            throw erErrorToReport;
        } catch (Throwable btlErrorToReport) {
            // Parse, cast and other non-IO failures become a plain IOException holding only
            // toString text, so the original stack trace is not chained.
            throw new IOException(btlErrorToReport.toString());
        }
    }

    /**
     * Holds the most recently read packet; each call replaces it, and nothing clears it.
     */
    private wxzw incomingPacket;
}

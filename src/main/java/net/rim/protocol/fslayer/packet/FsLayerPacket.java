/*
 * Carries one datagram between this file-system layer and the layer above: a raw payload plus an
 * optional destination address. The receiver thread builds a packet from file bytes and calls
 * execute, which writes the packet to the higher layer's output stream. The sender thread reads
 * packets from that pipe and writes the payload to a file named from the address. For logging, a
 * packet reports its payload size and a dotted-hex form of its address.
 */
package net.rim.protocol.fslayer.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.fslayer.environment.FsLayerEnvironment;
import net.rim.protocol.fslayer.environment.FsLayerPacketBeingReceivedEnvironment;
import net.rim.protocol.fslayer.logging.FsLayerLogConstants;
import net.rim.protocol.fslayer.logging.FsLayerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class FsLayerPacket
{

    private byte[] destinationAddress;
    private byte[] payLoad;

    //public constructor
    public FsLayerPacket()
    {
        // Starting with an empty array means a default-built packet reports a size of 0 instead of
        // having no payload.
        setPayLoad(new byte[0]);

    }

    public FsLayerPacket(byte[] payLoad)
    {
        setPayLoad(payLoad);
    }

    public void appendLogAttributes(PaneLogAttribute log)
    {
        log.append(FsLayerLogConstants.Attribute_SIZE, getPayLoadSize().intValue());
        log.append(FsLayerLogConstants.Attribute_DESTINATION, getDestinationAddressAsString());
    }

    //executes the packet when received, called in LayerReceiverThread
    public void execute(FsLayerEnvironment environment)
    {
        try
        {
            // Any other kind of environment, or null, is ignored, and the packet goes nowhere.
            if (environment instanceof FsLayerPacketBeingReceivedEnvironment)
            {
                FsLayerPacketBeingReceivedEnvironment packetBeingReceivedEnvironment = (FsLayerPacketBeingReceivedEnvironment) environment;
                packetBeingReceivedEnvironment.getFsHigherLayerPacketsOutputStream().writePacket(this);
            }
        }
        catch (Throwable throwable)
        {
            // A failure while writing to the higher-layer pipe is logged and swallowed, so the
            // calling receiver loop keeps running.
            FsLayerLogger.logStackTraceOfThrowable(throwable);
        }
    }

    //returns the destination address as byte[]
    public byte[] getDestinationAddress()
    {
        return destinationAddress;

    }

    //returns the destination address as string 
    public String getDestinationAddressAsString()
    {
        if (destinationAddress == null)
        {
            return "Empty"; //$NON-NLS-1$
        }
        else
        {
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < destinationAddress.length; i++)
            {
                // The 0xFF mask stops sign extension. For example, bytes {0x00, 0x1E, 0xAB} give
                // "0.1e.ab" and not a negative value for 0xAB.
                sb.append(Integer.toHexString(destinationAddress[i] & 0xFF)).append('.');
            }

            // Removes the trailing '.' left by the last loop pass.
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
    }

    public byte[] getPayLoad()
    {
        return payLoad;
    }

    public Integer getPayLoadSize()
    {
        //returns the size of the payload as Integer
        return new Integer(payLoad.length);

    }

    //reads the payLoad from the input stream
    public void readFromStream(InputStream inputStream) throws IOException
    {
        // The payload is sized from available() at the moment of the call and then filled by a
        // single read.
        byte[] bytesRead = new byte[inputStream.available()];
        setPayLoad(bytesRead);
        inputStream.read(getPayLoad());
    }

    public void setDestinationAddress(byte[] destinationAddress)
    {
        // Stores the caller's array reference, so later changes to that array show through this
        // packet.
        this.destinationAddress = destinationAddress;

    }

    public void setPayLoad(byte[] payLoad)
    {
        // Stores the reference as given. getPayLoadSize and writeToStream both read the length of
        // this array.
        this.payLoad = payLoad;

    }

    public String toString()
    {
        PaneLogAttribute log1 = new PaneLogAttribute();
        appendLogAttributes(log1);
        return log1.toString();
    }

    //writes payload to the output stream
    public void writeToStream(OutputStream outputStream) throws IOException
    {
        // Writes the whole payload array in one call, with no length prefix or framing.
        outputStream.write(getPayLoad());
    }

}

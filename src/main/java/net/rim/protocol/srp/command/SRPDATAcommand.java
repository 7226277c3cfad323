/*
 * Handles an incoming DATA packet by forwarding it unchanged to the stream created for the "GME"
 * service, then answering the sender. The answer is a version 2 STATUS packet that echoes the
 * first data element, adds a status of 1 and keeps the same UID. When the packet has a nonzero
 * third element, a DATA_ACK echoing the first element follows. Any failure is logged at level 1
 * and ends handling, including a data element that is not an integer element.
 */
package net.rim.protocol.srp.command;

import java.io.IOException;
import java.io.InputStream;

import net.rim.protocol.srp.SRPprotocolSharedData;
import net.rim.protocol.srp.logging.SRPLogger;
import net.rim.protocol.srp.packet.SRPpacket;
import net.rim.protocol.srp.packet.dataelement.SRPpacketDataIntegerElement;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class SRPDATAcommand extends SRPcommand
{
    /*
     * Implementation
     */
    public void execute(SRPprotocolSharedData sharedData)
    {
        SRPpacket packet = this.getSRPpacket();

        try
        {
            // The packet is forwarded before any reply is built, so if this write throws, neither
            // the STATUS nor the DATA_ACK is sent.
            ServiceToServiceFilterOutputStream streamForLinkService = ServiceToServiceFilterOutputStream
                    .create(SRPprotocolSharedData.getSRPprotocol(),
                            "GME", 
                            1);

            streamForLinkService.writePacket(this.getSRPpacket());
            
            SRPpacket returnPacket = new SRPpacket();
            returnPacket.setVersion((byte) 2);
            returnPacket.setCommand(SRPSTATUScommand.getSimpleConstructedInstance());
            // The cast assumes element 1 is an integer element. If it is not, a ClassCastException
            // goes to the catch below and no reply is sent.
            returnPacket.addPacketDataElement((SRPpacketDataIntegerElement) packet.getDataElementAt(1));
            returnPacket.addPacketDataElement(new SRPpacketDataIntegerElement(1));
            returnPacket.setUID(packet.getUID());

            sharedData.getSRPprotocolPacketManagerRunnable().sendPacket(returnPacket);

            // The count check guards the lookup of element 3. With fewer elements only the STATUS
            // reply goes out, and a zero value there also suppresses the DATA_ACK.
            if (packet.numberOfDataElements() >= 3)
            {
                if (((SRPpacketDataIntegerElement) packet.getDataElementAt(3)).asInteger().intValue() != 0)
                {
                    returnPacket = new SRPpacket();
                    returnPacket.setVersion((byte) 2);
                    returnPacket.setCommand(SRPDATA_ACKcommand.getSimpleConstructedInstance());
                    returnPacket.addPacketDataElement((SRPpacketDataIntegerElement) packet.getDataElementAt(1));
                    returnPacket.setUID(packet.getUID());
                    sharedData.getSRPprotocolPacketManagerRunnable().sendPacket(returnPacket);
                }
            }
        }
        catch (Throwable ex)
        {
            SRPLogger.logStackTraceOfThrowable(1, ex);
        }
    }

    public String getName()
    {
        return "DATA";
    }

    public byte getTag()
    {
        return 0x08;
    }

    public boolean isValid()
    {
        return true;
    }

    public int numberOfBytesRequired()
    {
        return 1;
    }

    public void readFromStream(InputStream in) throws IOException
    {
    }

    /*
     * Static methods and fields
     */
    private static SRPcommand simpleConstructedInstance;

    public static SRPcommand getSimpleConstructedInstance()
    {
        if (simpleConstructedInstance == null)
        {
            simpleConstructedInstance = new SRPDATAcommand();
        }

        return simpleConstructedInstance;
    }
}

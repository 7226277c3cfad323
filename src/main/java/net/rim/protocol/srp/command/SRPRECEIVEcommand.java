/*
 * Handles a RECEIVE packet by forwarding it to the stream created for the "GME" service and then
 * acknowledging it. When the shared data holds a secure channel, a new packet is forwarded instead
 * of the original. That packet has the same version and command, the first element, and the
 * decrypted second element. Without a channel, the packet goes out as received. The
 * acknowledgement is a version 1 packet that uses its own RECEIVE command, echoes the first
 * element with a status of 1 and keeps the same UID. Failures are logged at level 4.
 */
package net.rim.protocol.srp.command;

import java.io.IOException;
import java.io.InputStream;

import net.rim.protocol.srp.SRPprotocolSharedData;
import net.rim.protocol.srp.SecureChannel;
import net.rim.protocol.srp.logging.SRPLogger;
import net.rim.protocol.srp.packet.SRPpacket;
import net.rim.protocol.srp.packet.dataelement.SRPpacketDataElement;
import net.rim.protocol.srp.packet.dataelement.SRPpacketDataIntegerElement;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class SRPRECEIVEcommand extends SRPcommand
{
    /*
     * Implementation
     */
    public void execute(SRPprotocolSharedData sharedData)
    {
        SRPpacket packet = this.getSRPpacket();

        try
        {
            ServiceToServiceFilterOutputStream streamForLinkService = ServiceToServiceFilterOutputStream
                    .create(SRPprotocolSharedData.getSRPprotocol(),
                            "GME", 
                            1);
            SecureChannel secureChannel = sharedData.getSecureChannel();

            // A null channel means no decryption, and the original packet is forwarded with all of
            // its elements.
            if (secureChannel != null)
            {
                SRPpacket decryptedPacket;
                SRPpacketDataElement data;

                /* Going to decrypt data */
                decryptedPacket = new SRPpacket();
                decryptedPacket.setVersion(packet.getVersion());
                decryptedPacket.setCommand(packet.getCommand());
                // Only elements 1 and 2 are added, so any further elements of the received packet
                // are dropped on the decrypted path.
                decryptedPacket.addPacketDataElement(packet.getDataElementAt(1)); /* PreData */
                data = packet.getDataElementAt(2); /* Data */
                // If decrypt throws, nothing is forwarded and no acknowledgement is sent, because
                // the catch skips the rest of the block.
                data.setData(secureChannel.decrypt(data.getData()));
                decryptedPacket.addPacketDataElement(data);
                streamForLinkService.writePacket(decryptedPacket);
            }
            else
            {
                streamForLinkService.writePacket(packet);
            }
            
            SRPpacket returnPacket = new SRPpacket();
            returnPacket.setVersion((byte) 1);
            returnPacket.setCommand(SRPRECEIVEcommand.getSimpleConstructedInstance());
            // Element 1 must be an integer element here, even though the decrypted path copied it
            // without a cast.
            returnPacket.addPacketDataElement(((SRPpacketDataIntegerElement) packet.getDataElementAt(1)));

            SRPpacketDataIntegerElement status = new SRPpacketDataIntegerElement();
            status.setData(1);
            returnPacket.addPacketDataElement(status);
            returnPacket.setUID(this.getSRPpacket().getUID());

            sharedData.getSRPprotocolPacketManagerRunnable().sendPacket(returnPacket);
        }
        catch (Throwable ex)
        {
            SRPLogger.logStackTraceOfThrowable(4, ex);
        }
    }

    public String getName()
    {
        return "RECEIVE";
    }

    public byte getTag()
    {
        return 0x05;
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
            simpleConstructedInstance = new SRPRECEIVEcommand();
        }

        return simpleConstructedInstance;
    }
}

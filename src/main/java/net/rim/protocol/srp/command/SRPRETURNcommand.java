/*
 * Handles a RETURN packet whose second data element equals 1; any other value only logs an
 * unknown-reason message. For such a packet it may first send a version 2 RETURN_ACK that echoes
 * the first element and the UID. It then reports the first element and a fixed status code to the
 * higher layer through its "DatagramStatus" virtual pipe end. Failures are logged at level 1,
 * including elements that are not integer elements.
 */
package net.rim.protocol.srp.command;

import java.io.IOException;
import java.io.InputStream;

import net.rim.protocol.srp.SRPprotocolSharedData;
import net.rim.protocol.srp.logging.SRPLogger;
import net.rim.protocol.srp.packet.SRPpacket;
import net.rim.protocol.srp.packet.dataelement.SRPpacketDataIntegerElement;
import net.rim.service.PipeEnd;
import net.rim.shared.SharedLogger;

public class SRPRETURNcommand extends SRPcommand
{
    /**
     * Written to the higher layer's datagram status pipe, boxed as a Byte, after each pre-data
     * value.
     */
    public static final byte statusCode = 10;
    
    /*
     * Implementation
     */
    public void execute(SRPprotocolSharedData sharedData)
    {
        SRPpacket packet = this.getSRPpacket();

        try
        {
            if (((SRPpacketDataIntegerElement) packet.getDataElementAt(2)).asInteger().intValue() == 1)
            {
                SRPpacketDataIntegerElement preData = ((SRPpacketDataIntegerElement) packet.getDataElementAt(1));

                // The RETURN_ACK is sent only when a third element exists and equals 1. Otherwise
                // reporting goes ahead without an acknowledgement.
                if (packet.numberOfDataElements() > 2)
                {
                    // There is argument 3
                    if (((SRPpacketDataIntegerElement) packet.getDataElementAt(3)).asInteger().intValue() == 1)
                    {
                        SRPpacket returnPacket = new SRPpacket();
                        returnPacket.setVersion((byte) 2);
                        returnPacket.setCommand(SRPRETURN_ACKcommand.getSimpleConstructedInstance());
                        returnPacket.addPacketDataElement(preData);
                        returnPacket.setUID(packet.getUID());

                        sharedData.getSRPprotocolPacketManagerRunnable().sendPacket(returnPacket);
                    }
                }

                /* Report the pre-data value and the status code on the datagram status pipe */
                PipeEnd servicePipeHigherLayer = sharedData.getServicePipeHigherLayer().getVirtualPipeEnd("DatagramStatus");
                Integer i = preData.asInteger();
                // The Integer is written before the status Byte, so a reader sees the pre-data
                // value first. A failure on this write leaves the status unwritten.
                servicePipeHigherLayer.getServiceToServicePipedOutputStream().writeObject(i);
              
                servicePipeHigherLayer.getServiceToServicePipedOutputStream().writeObject(new Byte(statusCode)); 
                
            }
            else
            {
                // A second element other than 1 produces no acknowledgement and nothing on the
                // pipe.
                SRPLogger.log(1, SharedLogger.getResource("UNKNOWN_RETURN_REASON"));
            }
        }
        catch (Throwable ex)
        {
            SRPLogger.logStackTraceOfThrowable(1, ex);
        }
    }

    public String getName()
    {
        return "RETURN";
    }

    public byte getTag()
    {
        return 0x07;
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
            simpleConstructedInstance = new SRPRETURNcommand();
        }

        return simpleConstructedInstance;
    }
}

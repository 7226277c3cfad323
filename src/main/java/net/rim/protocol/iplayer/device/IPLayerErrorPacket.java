/*
 * Builds IPLayerError packets for one device connection and hands them to the shared sending queue
 * manager. The device identification string, connection id and lower layer id are fixed per
 * instance, though the first two can be reset through setters. Every send overload funnels into
 * send(int, String, int), which fills a fresh packet and stamps it with an ID. The Throwable
 * overloads turn the throwable into its stack trace text and send that as the message. Missing
 * arguments default to an empty message and sequence number 0.
 */
package net.rim.protocol.iplayer.device;

import java.io.IOException;

import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.packet.v10.IPLayerError;
import net.rim.protocol.iplayer.queue.IPLayerSendingQueueManager;
import net.rim.utility.StampGenerator;
import net.rim.utility.formatting.ThrowableStackTrace;

/**
 * Utility class used to send IP Layer error packets
 * back to the device.
 */
public class IPLayerErrorPacket
{
    // Variables
    private int connectionId;
    private String deviceIdentificationString;
    /**
     * Fetched once in the constructor from IPLayerSharedData and reused for every send.
     */
    private IPLayerSendingQueueManager datagramPacketSender;
    private String lowerLayerId;
    
    // Constructors
    public IPLayerErrorPacket(String deviceIdentificationString, int connectionId, String lowerLayerId)
    {
        this.setDeviceIdentificationString(deviceIdentificationString);
        this.setConnectionId(connectionId);
        this.lowerLayerId = lowerLayerId;
        this.datagramPacketSender = IPLayerSharedData.getSendingQueueManager(); 
    }

    // Methods

    /**
     * @return connection id
     */
    public int getConnectionId()
    {
        return connectionId;
    }

    /**
     * @return deviceIdentificationString
     */
    public String getDeviceIdentificationString()
    {
        return deviceIdentificationString;
    }

    /**
     * Send an error packet to the device
     * @param errorCode
     * @throws IOException
     */
    public void send(int errorCode) throws IOException
    {
        this.send(errorCode, "");
    }

    /**
     * Send an error packet to the device
     * @param errorCode
     * @throws IOException
     */
    public void send(int errorCode, String errorMessage) throws IOException
    {
        this.send(errorCode, errorMessage, 0);
    }

    /**
     * Send an error packet to the device
     * @param errorCode
     * @throws IOException
     */
    public void send(int errorCode, String errorMessage, int sequenceNumber) throws IOException
    {
        // A null message is sent as an empty string instead of being passed to the packet.
        if(errorMessage == null)
        {
            errorMessage = "";
        }
        
        // Generate an error packet
        IPLayerError packet = new IPLayerError();
        
        // Generate the packet
        packet.setID(StampGenerator.getStamp());
        packet.setDeviceIdentificationString(this.getDeviceIdentificationString());
        packet.setConnectionId(this.connectionId);
        packet.setSequenceNumber(sequenceNumber); // use the packet sequence number
        // Only the low 8 bits survive the cast: 127 stays 127, 130 becomes -126 and 300 becomes
        // 44.
        packet.setErrorCode((byte)errorCode);
        packet.setMessage(errorMessage);
        packet.setLowerLayerId(this.lowerLayerId);

        // An IOException from the queue manager propagates to the caller; nothing is retried here.
        this.datagramPacketSender.send(packet);
    }

    /**
     * Send an error packet to the device
     * @param errorCode
     * @param t
     * @throws IOException
     */
    public void send(int errorCode, Throwable t) throws IOException
    {
        // Sequence number 0 is the same default the string overloads use.
        this.send(errorCode, ThrowableStackTrace.toString(t), 0);
    }

    /**
     * Send an error packet to the device
     * @param errorCode
     * @param t
     * @throws IOException
     */
    public void send(int errorCode, Throwable t, int sequenceNumber) throws IOException
    {
        this.send(errorCode, ThrowableStackTrace.toString(t), sequenceNumber);
    }

    public void setConnectionId(int connectionId)
    {
        this.connectionId = connectionId;
    }

    public void setDeviceIdentificationString(String deviceIdentificationString)
    {
        this.deviceIdentificationString = deviceIdentificationString;
    }

}

package net.rim.protocol.udplayer.packet;

import java.net.DatagramPacket;
import java.net.InetAddress;

import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.protocol.udplayer.UdpState;
import net.rim.protocol.udplayer.sink.PacketSink;
import net.rim.protocol.udplayer.sink.StreamSink;
import net.rim.protocol.udplayer.sink.UdpSender;
import net.rim.protocol.udplayer.util.UdpLog;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * The <code>UdpPacket</code> is the domain object used in the UdpLayer. 
 * This class is based on the structure of datagram packets. This 
 * object is used by both the <code>ReceiverThread</code> and the 
 * <code>SenderThread</code> and thus is sent (if from SenderThread) or 
 * received by the layer.
 */
public class UdpPacket
{
    private String destination;
    private String source;
    private byte[] payload;

    /**
     * Registered once when the class loads. The id selects the counter raised per packet in load
     * test mode.
     */
    private static int loadTestId = net.rim.application.ipproxyservice.LoadTestResults.register( "UDP" );
	
    /**
     * Default constructor (Used by Load Test)
     */
    public UdpPacket()
    {
        // An empty array rather than null keeps getLength and appendLogAttributes usable.
        setPayload( new byte[0] );
    }

    /**
     * Constructor with loading of payload
     * @param payload
     */
    public UdpPacket( final byte[] payload )
    {
        setPayload( payload );
    }

    /**
     * Used by LOGGING mode, append packet information to log attributes
     * @param attr
     */
    public void appendLogAttributes( final PaneLogAttribute attr )
    {
		attr.appendInt( net.rim.protocol.udplayer.util.ServiceInfo.SIZE_KEY,            	getLength().intValue() );
        attr.appendPair(net.rim.protocol.udplayer.util.ServiceInfo.SOURCE_KEY,          	getSource() );
        attr.appendPair(net.rim.protocol.udplayer.util.ServiceInfo.DESTINATION_KEY,        getDestination() );
    }
    
    /**
     * Writes the packet to the stream of a <code>StreamSink</code>, or sends
     * it over UDP for a <code>UdpSender</code>.
     */
    public void dispatch(PacketSink sink)
    {
        try
        {
            // The sink type decides the direction. A StreamSink means a received datagram headed
            // up the pipe. A UdpSender means a packet leaving over the network.
            final boolean sourceSink = (sink instanceof StreamSink);
            final boolean destinationSink = (sink instanceof UdpSender);

            if ( sourceSink ) 
            {
                ((StreamSink) sink).getOutputStream().writePacket(this);
            }
            else if ( destinationSink )
            {
                if ( UdpState.isLoadTest() )
                {
                    // In load test mode the packet is only counted. There is no delay, no address
                    // lookup and no send.
                    LoadTestResults.inc( loadTestId );
                }
                else
                {   
                    //send to destination defined in the packet
                    String toAddress = "?";
                    String toPort    = "?";
                    if ( getDestination() != null ) 
                    {
                        final int colonPosition = getDestination().lastIndexOf( ':' );
                        if ( colonPosition != -1 ) 
                        {
                            toAddress = getDestination().substring( 0, colonPosition ).trim();
                            toPort    = getDestination().substring( colonPosition + 1 ).trim();
                        }
                    }
                    // Host and port fall back independently to "UDP.send.host" (default localhost)
                    // and "UDP.send.port" (default 19780).
                    if ( toAddress.equals( "?" ) )
                        toAddress = UdpState.getService().getProperties().getProperty( "UDP.send.host", "localhost" );

                    if ( toPort.equals( "?" ) )
                        toPort = UdpState.getService().getProperties().getProperty( "UDP.send.port", "19780" );
    
                    byte[] udpData = null;
                    DatagramPacket udpPacket = null;

                    // Use bandwidth and RTT settings to delay packet sending
                    try
                    {
                        // The delay is transmit time plus half the RTT. A 1000-byte payload at
                        // 133120 bits/s with an RTT of 5 gives 8000 / 133120 * 1000 = 60.1 ms plus
                        // 2.5 ms, cast down to 62 ms. Since the delay runs on the sending thread,
                        // it slows every later packet from that thread.
                        if ( UdpState.getBandwidth() != 0 && UdpState.getRtt() != 0)
                            Thread.sleep((long)((    (getLength().intValue() * 8.0) / UdpState.getBandwidth() * 1000.0  )
                                          + ( UdpState.getRtt() / 2.0 )));
                        udpData= getPayload();
                        // A non-numeric port or an unresolvable host throws here. The outer catch
                        // logs it and the packet is dropped.
                        udpPacket = new DatagramPacket( udpData, udpData.length, InetAddress.getByName( toAddress ), Integer.parseInt( toPort ) );
                        UdpState.getSocket().send( udpPacket );                      
                    
                    }
                    catch ( final InterruptedException ie )
                    {
                        // Packet sending delay interrupted; throw it away.
                    }
                }
            }
            else
            {
                // A null sink or any other sink type also ends up here, and the packet is
                // discarded.
                UdpLog.log( UdpLog.getResource(
                     "EV_WRONG_ENV_TO_EXECUTE_ON") );
            }
        }
        catch (final Throwable t)
        {
            // No failure propagates out, so the calling thread's loop keeps running.
            UdpLog.logStackTraceOfThrowable(t);
        }
    }

    /**
     * returns the destination address of the UDP Packet
     * @return the destination address.
     */
    public String getDestination()
    {
        return destination;
    }
    /**
     * Returns the payload of the UDP data
     * @return the payload of the UDP data
     */
    public byte[] getPayload()
    {
        return payload;
    }
    public Integer getLength()
    {
        // The payload must be non-null. A new Integer is boxed on each call.
        return new Integer( payload.length );
    }
    public String getSource()
    {
        return source;
    }

    /**
     * Set the destination.
     * @param newDestination
     */
    public void setDestination(String newDestination)
    {
        this.destination = newDestination;
    }

    /**
     * Set UDP payload data
     * @param newPayload
     */
    public void setPayload(byte[] newPayload)
    {
        this.payload = newPayload;
    }

    public void setSource(String newSource)
    {
        this.source = newSource;
    }

    /**
     * Gives the same size, source and destination that logging mode writes.
     */
    @Override
    public String toString()
    {
        final PaneLogAttribute attr = new PaneLogAttribute();
        appendLogAttributes( attr );
        return attr.toString();
    }
}

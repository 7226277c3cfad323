/*
 * Carries one datagram's bytes plus source and destination address strings, and acts on itself
 * according to the environment it is executed in. A packet being received is written to the higher
 * layer's output stream held by the receive environment. A packet being sent goes out through the
 * shared datagram socket, to a host and port parsed from its destination, with service properties
 * supplying defaults. Under load testing the send is replaced by a counter increment. The socket,
 * bandwidth, RTT and load-testing flag are static values read from UdpLayerSharedData, so every
 * packet uses the same ones.
 */
package net.rim.protocol.udplayer.packet;

import java.net.DatagramPacket;
import java.net.InetAddress;

import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.protocol.udplayer.UdpLayerSharedData;
import net.rim.protocol.udplayer.environment.UdpLayerBeingReceivedPacketEnvironment;
import net.rim.protocol.udplayer.environment.UdpLayerBeingSentPacketEnvironment;
import net.rim.protocol.udplayer.environment.UdpLayerEnvironment;
import net.rim.protocol.udplayer.logging.UdpLayerLogConstants;
import net.rim.protocol.udplayer.logging.UdpLayerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class UdpLayerPacket {

    /**
     * Held by reference: setPayLoad stores the caller's array and getPayLoad returns that same
     * array, which is why the receiver copies each datagram into a new array before wrapping it.
     */
    private byte[] payLoad;

    /**
     * Address strings use the form host:port; the receiver fills both addresses with the sender's
     * address.
     */
    private String sourceAddress;

    private String destinationAddress;

    /**
     * Obtained once, when the class loads, under the name UDP; each packet that would have been
     * sent during load testing is counted against it.
     */
    private static int loadTestHandler = LoadTestResults.register( "UDP" );

    /**
     * Starts with an empty, non-null payload, so getPayLoadSize returns 0 rather than failing.
     */
    public UdpLayerPacket() {
        setPayLoad( new byte[0] );
    }

    public UdpLayerPacket( byte[] payLoad ) {
        setPayLoad( payLoad );
    }

    public void appendLogAttributes( PaneLogAttribute attribute ) {
        attribute.append( UdpLayerLogConstants.Attribute_SIZE, getPayLoadSize().intValue() );
        attribute.append( UdpLayerLogConstants.Attribute_SOURCE, getSourceAddress() );
        attribute.append( UdpLayerLogConstants.Attribute_DESTINATION, getDestinationAddress() );
    }

    /**
     * @see UdpLayerBeingReceivedPacketEnvironment
     * @see UdpLayerBeingSentPacketEnvironment
     */
    public void execute( UdpLayerEnvironment environment ) {
        // Dispatches on the environment's runtime type; any other type, including null, only logs
        // EV_WRONG_ENV_TO_EXECUTE_ON. Every Throwable raised inside, such as an unknown host or an
        // unparsable port, is logged and not rethrown, so the caller's loop keeps running.
        try {
            if( environment instanceof UdpLayerBeingReceivedPacketEnvironment ) {
                // A UdpLayerPacket being received means the layer itself is going to throw the UdpLayerPacket upward
                UdpLayerBeingReceivedPacketEnvironment receivedPacketEnvironment = ( UdpLayerBeingReceivedPacketEnvironment )environment;
                // Hands this packet object itself, not a copy, to the higher layer's stream.
                receivedPacketEnvironment.getUdpHigherLayerPacketsOutputStream().writePacket( this );
            }
            else if( environment instanceof UdpLayerBeingSentPacketEnvironment ) {
                // A UdpLayerPacket being sent is written to its destination datagram address
                if( !UdpLayerSharedData.isLoadTesting() ) {
                    // The marker ? means a part was not found in the destination, and only that
                    // marker triggers the property default, so a destination ending in a bare
                    // colon yields an empty port that Integer.parseInt rejects.
                    String host = "?";
                    String port = "?";
                    String destinationAddress = getDestinationAddress();
                    if( destinationAddress != null ) {
                        // Splits at the last colon, so node7:4000 gives host node7 and port 4000.
                        // With no colon, both parts stay ? and fall back to UDP.send.host and
                        // UDP.send.port.
                        int separatorIndex = destinationAddress.lastIndexOf( ':' );
                        if( separatorIndex != -1 ) {
                            host = destinationAddress.substring( 0, separatorIndex ).trim();
                            port = destinationAddress.substring( separatorIndex + 1 ).trim();
                        }
                    }

                    if( host.equals( "?" ) ) {
                        host = UdpLayerSharedData.getService().getProperties().getProperty( "UDP.send.host", "localhost" );
                    }

                    if( port.equals( "?" ) ) {
                        port = UdpLayerSharedData.getService().getProperties().getProperty( "UDP.send.port", "19780" );
                    }
                    try {
                        // Delays only when both bandwidth and RTT are nonzero; bandwidth is used
                        // as bits per second and half the RTT is added in milliseconds. Example:
                        // 1000 bytes at 80000 is 0.1 s, so 100 ms, plus 200 / 2 = 100, giving a
                        // 200 ms sleep.
                        if( UdpLayerSharedData.getTransportBandwidth() != 0 && UdpLayerSharedData.getTransportRTT() != 0 ) {
                            // delay the sending time
                            double secondsToSend = getPayLoadSize().intValue() * 8.0 / UdpLayerSharedData.getTransportBandwidth();
                            Thread.sleep( ( long ) ( secondsToSend * 1000.0 + UdpLayerSharedData.getTransportRTT() / 2.0 ) );
                        }

                        // Write the UdpPayload to the destination Host and port
                        DatagramPacket packet = new DatagramPacket( getPayLoad(), getPayLoad().length, InetAddress.getByName( host ), Integer.parseInt( port ) );
                        // Sends the whole payload array. An InterruptedException from the sleep
                        // above skips this send, with nothing logged.
                        UdpLayerSharedData.getDatagramSocket().send( packet );
                    }
                    catch( InterruptedException e ) {
                    }
                }
                else {
                    // Under load testing the packet is only counted, and the socket is never
                    // touched.
                    LoadTestResults.inc( loadTestHandler );
                }
            }
            else {
                UdpLayerLogger.log( UdpLayerLogger.getResource( "EV_WRONG_ENV_TO_EXECUTE_ON" ) );
            }
        }
        catch( Throwable e ) {
            UdpLayerLogger.logStackTraceOfThrowable( e );
        }
    }

    /**
     * @return the destinationAddress
     */
    public String getDestinationAddress() {
        return destinationAddress;
    }

    /**
     * @return the payLoad
     */
    public byte[] getPayLoad() {
        return payLoad;
    }

    /**
     * @return the payLoad size
     */
    public Integer getPayLoadSize() {
        // Boxes the current array length; throws NullPointerException if setPayLoad was given
        // null.
        return new Integer( payLoad.length );
    }

    /**
     * @return the sourceAddress
     */
    public String getSourceAddress() {
        return sourceAddress;
    }

    /**
     * @param destinationAddress
     *            the destinationAddress to set
     */
    public void setDestinationAddress( String destinationAddress ) {
        this.destinationAddress = destinationAddress;
    }

    /**
     * @param payLoad
     *            the payLoad to set
     */
    public void setPayLoad( byte[] payLoad ) {
        this.payLoad = payLoad;
    }

    /**
     * @param sourceAddress
     *            the sourceAddress to set
     */
    public void setSourceAddress( String sourceAddress ) {
        this.sourceAddress = sourceAddress;
    }

    @Override
    public String toString() {
        // Builds a fresh attribute on each call, so toString never shares state with the threads'
        // reused attributes.
        PaneLogAttribute attribute = new PaneLogAttribute();
        appendLogAttributes( attribute );
        return attribute.toString();
    }
}

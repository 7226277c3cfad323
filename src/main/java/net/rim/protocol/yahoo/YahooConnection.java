/*
 * Represents one device connection to the messenger service. It reads bytes the device sent,
 * rebuilds protocol packets that arrive split across reads, forwards those whose opcode is allowed
 * up the stack, and sends logout and ping packets down. A partly read packet is kept in
 * savedPacket between read calls and is completed from the next bytes before any new packet is
 * parsed. An exception while reading becomes an error packet sent up, followed by a disconnect
 * that removes the connection and its sending queue from the shared registry. logout, timeout and
 * disconnect are synchronized on the connection; read, sendPacket and ping are not.
 */
package net.rim.protocol.yahoo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Properties;

import net.rim.ippp.server.impl.gateway.yahoo.packet.messenger.PingPacket;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.im.connection.DeviceInitiatedConnection;
import net.rim.protocol.im.connection.exception.TimeoutException;
import net.rim.protocol.yahoo.logging.YahooLogConstants;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.protocol.yahoo.packet.YahooError;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.protocol.yahoo.packet.YahooPacketFactory;
import net.rim.protocol.yahoo.thread.DatagramPacketSender;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.StampGenerator;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

public class YahooConnection extends DeviceInitiatedConnection {

    private Properties properties;

    private DatagramPacketSender datagramPacketSender;

    /**
     * Session id bytes set from outside, copied into each logout, ping, timeout error and
     * read-error packet.
     */
    private byte seesionId[];

    /**
     * Shared attribute used by logout, which resets it after logging, and by timeout.
     */
    PaneLogAttribute paneLogAttribute;

    /**
     * Number of packets sendPacket has forwarded up; dropped packets are not counted.
     */
    int packetCount = 0;

    private String userId;

    /**
     * A packet whose body is still arriving; its getNumberOfBytesLeft gives how many bytes are
     * still missing.
     */
    private YahooPacket savedPacket;

    /**
     * Time in milliseconds of the last ping, or of construction, so the first ping waits a full
     * interval.
     */
    private long lastPing;

    private boolean loggedIn;

    /**
     * Protocol version copied into each ping.
     */
    private char version;
    
    /**
     * Copied into every packet forwarded by sendPacket.
     */
    protected String lowerLayerId;

    public YahooConnection() {

        super();
        initialize();
    }

    /**
     * @param deviceIdentificationString
     */
    public YahooConnection( String deviceIdentificationString ) {

        super( deviceIdentificationString );

        initialize();
    }

    /**
     * Shared by both constructors and run after the superclass constructor.
     */
    private void initialize() {

        datagramPacketSender = YahooSharedData.getDatagramPacketSender();
        paneLogAttribute = new PaneLogAttribute();
        lastPing = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Gives factory packet 2 a fresh stamp, this device's id and the session id, logs it at debug
     * through the shared attribute, resets that attribute, and sends the packet down.
     */
    public synchronized void logout() throws IOException {

        String deviceIdentificationString = getDeviceConnection().getDeviceIdentificationString();

        YahooPacket logoutPacket = YahooPacketFactory.create( 2 );

        logoutPacket.setId( StampGenerator.getStamp() );
        logoutPacket.setDeviceIdentificationString( deviceIdentificationString );
        logoutPacket.setSessionID( getSeesionId() );
        logoutPacket.appendLogAttributes( YahooLogConstants.Value_Logout, paneLogAttribute, 0 );
        YahooLogger.log( LogService.LEVEL_DEBUG, paneLogAttribute );
        paneLogAttribute.reset();
        logoutPacket.sendDown();
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.protocol.im.connection.DeviceInitiatedConnection#timeout()
     */
    @Override
    public synchronized void timeout() throws IOException {

        // Load testing disables timeouts entirely.
        if( YahooSharedData.isLoadTesting() ) {
            return;
        }

        // Fires once the connection's age, in milliseconds since getStartTime, reaches
        // CONNECTION_TIMEOUT. The logout goes down first, then an error wrapping a
        // TimeoutException goes up.
        if( ( System.currentTimeMillis() - getStartTime() ) >= YahooSharedData.CONNECTION_TIMEOUT ) {
            StatisticsLogger.increment( "ImConnectionTimeout" );

            logout();

            YahooError error = new YahooError( getDeviceIdentificationString(), new TimeoutException( "Device Connection timed out;" ), true );
            error.setId( StampGenerator.getStamp() );
            error.setDeviceIdentificationString( deviceIdentificationString );
            error.setSessionID( getSeesionId() );
            error.appendLogAttributes( YahooLogConstants.Value_Logout, paneLogAttribute, 0 );
            error.sendUp();
        }
    }

    /**
     * Builds a fresh attribute on each call, so these messages never disturb the shared
     * paneLogAttribute.
     */
    private void logState( int level, String logMessage ) {

        PaneLogAttribute attribute = new PaneLogAttribute();
        attribute.append( YahooLogConstants.Attribute_INFOMSG, logMessage );

        YahooLogger.log( level, attribute );
    }

    /**
     * Traces how many bytes the stream reports as available for this device.
     */
    private void logAvailable( String deviceIdentificationString, int available ) {

        PaneLogAttribute attribute = new PaneLogAttribute();
        attribute.append( YahooLogConstants.Attribute_EVENT, YahooLogConstants.Value_YahooSending );
        attribute.append( YahooLogConstants.Attribute_DEVICEPIN, deviceIdentificationString );
        attribute.append( "Available", available );

        YahooLogger.log( LogService.LEVEL_TRACE, attribute );
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.protocol.im.connection.DeviceInitiatedConnection#read()
     */
    @Override
    public boolean read() throws IOException {

        // Handles at most the saved packet plus one new packet per call; any bytes left after that
        // stay in the stream for the next call.
        InputStream in = getInputStream();
        String deviceIdentificationString = getDeviceConnection().getDeviceIdentificationString();

        // In this class only the exception handlers set this to true, because sendPacket here
        // always returns false; when true, the finally block disconnects.
        boolean close = false;

        int numberOfBytesAvailableToRead = 0;
        byte[] resizedData = null;
        int truncatedNumOfBytes = 0;
        byte[] data = null;

        try {
            numberOfBytesAvailableToRead = in.available();
            DataInputStream shortBufferIn = new DataInputStream( in );
            // With nothing available, the method returns false without reading and leaves
            // savedPacket as it is.
            if( numberOfBytesAvailableToRead > 0 ) {
                logAvailable( deviceIdentificationString, numberOfBytesAvailableToRead );
                // If a saved half packet exists, send it.
                if( savedPacket != null && savedPacket.getNumberOfBytesLeft() == 0 ) {
                    // A saved packet that is already complete is sent before anything else is
                    // read.
                    logState( LogService.LEVEL_TRACE, YahooLogger.getResource( "COMPLETED_YAHOO_PACKET" ) );
                    close = sendPacket( savedPacket );
                    savedPacket = null;
                }
                // If a saved packet and bytes left to read
                if( savedPacket != null && savedPacket.getNumberOfBytesLeft() > 0 ) {
                    // we do not have enough data to complete the packet, save packet and read
                    // more from device
                    if( savedPacket.getNumberOfBytesLeft() > numberOfBytesAvailableToRead ) {
                        // keep reading more as last packet is not full
                        // need another read. So append what is there. We need
                        // to ensure that correct number of bytes of remaining packet
                        // are read and to ensure that remaining part of the data does not
                        // contaminate the subsequently fresh packet that comes after remaining
                        // part of already fetched packet is combined to complete the packet

                        byte[] tempData = new byte[numberOfBytesAvailableToRead];
                        // Too few bytes to finish the packet, so all available bytes are taken and
                        // the connection keeps waiting. Example: length 500 with 200 bytes saved
                        // leaves 300; if 120 are available, 320 bytes are saved and 180 remain.
                        shortBufferIn.readFully( tempData );

                        // append the bytes read to the saved packet data so that the complete
                        // packet can be sent later on
                        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
                        memStream.write( savedPacket.getData() );
                        memStream.write( tempData );
                        savedPacket.setData( memStream.toByteArray() );
                        // The bytes left are recomputed as the full length minus the bytes
                        // gathered so far, and the connection's bytes-left-to-send copies that
                        // value.
                        savedPacket.setNumberOfBytesLeft( savedPacket.getLength() - memStream.size() );
                        logState( LogService.LEVEL_TRACE, YahooLogger.getResource( "TRUNCATED_YAHOO_PACKET" ) + savedPacket.getNumberOfBytesLeft() );
                        
                        setNumberOfBytesLeftToSend( savedPacket.getNumberOfBytesLeft() );
                        return close;
                    }

                    // Get the bytes to complete the packet in pending state
                    truncatedNumOfBytes = savedPacket.getNumberOfBytesLeft();
                    data = new byte[truncatedNumOfBytes];
                    shortBufferIn.readFully( data );

                    // append 'data' to the saved packet data to complete the packet
                    ByteArrayOutputStream memStream = new ByteArrayOutputStream();
                    memStream.write( savedPacket.getData() );
                    memStream.write( data );
                    savedPacket.setData( memStream.toByteArray() );
                    savedPacket.setNumberOfBytesLeft( 0 );

                    // packet is complete now send it
                    logState( LogService.LEVEL_TRACE, YahooLogger.getResource( "COMPLETED_YAHOO_PACKET" ) );
                    close = sendPacket( savedPacket );
                    savedPacket = null;
                    memStream = null;
                    data = null;
                    // do we have more data ?

                    if( shortBufferIn.available() == 0 ) {
                        // no more data to process
                        return close;
                    }
                    else { // there is more data; it is parsed as a new packet below
                        // Bytes remain after the completed packet, so execution falls through and
                        // they are parsed below as a new packet; had none remained, the method
                        // would have returned just above.
                        logState( LogService.LEVEL_TRACE, YahooLogger.getResource( "TRUNCATED_YAHOO_PACKET" ) + shortBufferIn.available() );
                    }
                }
                // The factory parses one packet from the stream; it reports bytes still missing
                // when the body was not fully buffered.
                YahooPacket packet = YahooPacketFactory.create( shortBufferIn );

                // A complete packet is forwarded at once.
                if( packet != null && packet.getNumberOfBytesLeft() == 0 ) {
                    logState( LogService.LEVEL_TRACE, YahooLogger.getResource( "FULL_YAHOO_PACKET" ) );
                    close = sendPacket( packet );
                    savedPacket = null;
                }
                // If packet could not have fitted entirely in buffer
                // Read till you get all of it
                else {

                    // Only a truncated packet that has a header, with no packet already saved, is
                    // kept for later reads. Otherwise the reassembly state is cleared and the
                    // packet is logged as invalid.
                    if( packet.getNumberOfBytesLeft() > 0 && !packet.hasNoHeader() && savedPacket == null ) {
                        savedPacket = packet;
                        // Records how many bytes the following reads must supply.
                        setNumberOfBytesLeftToSend( packet.getNumberOfBytesLeft() );
                        logState( LogService.LEVEL_TRACE, YahooLogger.getResource( "TRUNCATED_YAHOO_PACKET" ) + getNumberOfBytesLeftToSend() );
                        return close;
                    }
                    else {
                        savedPacket = null;
                        setNumberOfBytesLeftToSend( 0 );
                    }
                    YahooLogger.log( LogService.LEVEL_DEBUG, YahooLogger.getResource( "INVALID_YAHOO_PACKET" ) );

                }
                numberOfBytesAvailableToRead = shortBufferIn.available();
            }
            return close;
        }
        catch( EOFException e ) {
            // End of stream from the device closes the connection with only a debug log.
            close = true;
            YahooLogger.log( LogService.LEVEL_DEBUG, "EOF:" + deviceIdentificationString );
        }
        catch( IOException e ) {
            close = true;
            // Other I/O failures are reported upward as an error packet carrying the exception;
            // that packet still passes through sendPacket's opcode filter.
            YahooPacket packet = new YahooError( deviceIdentificationString, e, true );
            packet.setSessionID( getSeesionId() );
            sendPacket( packet );
        }
        catch( Throwable t ) {
            close = true;
            YahooPacket packet = new YahooError( deviceIdentificationString, t, true );
            packet.setSessionID( getSeesionId() );
            sendPacket( packet );
        }
        finally {
            // Runs on every exit, but disconnects only when close was set.
            if( close ) {
                disconnect();
            }
        }

        return close;
    }

    /**
     * Send an incoming packet up the stack if its opcode is allowed.
     * 
     * @param packet
     * @return always false
     * @throws IOException
     */
    protected boolean sendPacket( YahooPacket packet ) throws IOException {

        // Opcodes are checked against the shared pass list. A dropped packet is logged with its
        // numeric opcode and returns false without being counted or stamped.
        char opcode = packet.getOpcode();
        boolean close = false;
        if( !YahooSharedData.IsPassOpcode( opcode ) ) {

            YahooLogger.log( LogService.LEVEL_DEBUG, "Dropped packet: Opcode=" + ( int )opcode );
            return close;
        }
        packetCount++;

        // Stamp, device id, user name and lower-layer id are all set here, so callers only supply
        // the parsed packet.
        packet.setId( StampGenerator.getStamp() );
        packet.setDeviceIdentificationString( deviceIdentificationString );
        packet.setUsername( getUserId() );
        packet.setLowerLayerId( getLowerLayerId() );
        
        packet.sendUp();

        // Adds the packet's length to the connection's size statistics after it has been sent up.
        addPacketSize( packet.getLength() );
        return close;
    }

    /**
     * Not driven by a timer: a caller must invoke it, and it sends only when strictly more than
     * pingInterval milliseconds have passed. Example: with an interval of 60000, a call 60000 ms
     * after lastPing sends nothing, while one at 60001 sends.
     */
    public void ping() throws IOException {

        long currentTime = Calendar.getInstance().getTimeInMillis();
        long timeDifference = currentTime - lastPing;

        if( timeDifference > YahooSharedData.pingInterval ) {

            // The cast requires the factory to return a PingPacket for type 18.
            PingPacket ping = ( PingPacket )YahooPacketFactory.create( 18 );
            ping.setDeviceIdentificationString( getDeviceIdentificationString() );
            ping.setSessionID( getSeesionId() );
            ping.setVersion( getVersion() );
            ping.sendDown();
            ping.appendLogAttributes( "MDS" + YahooLogConstants.Value_Sending + "Yahoo" );
            // Updated only after a send, so calls that send nothing do not push the next ping
            // back.
            lastPing = currentTime;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.protocol.im.connection.DeviceInitiatedConnection#disconnect()
     */
    @Override
    public synchronized void disconnect() throws IOException {

        // Any Throwable from stopping the handler is rethrown as an IOException carrying its text,
        // yet the finally block still unregisters the connection.
        try {
            if( connectionHandler != null ) {
                connectionHandler.stop();
                connectionHandler = null;
            }
        }
        catch( Throwable e ) {
            throw new IOException( e.toString() );
        }
        finally {

            String deviceIdentificationString = getDeviceIdentificationString();

            // remove connection (socket) information
            YahooSharedData.getConnections().remove( deviceIdentificationString );
            // The connection entry and its sending queue are both removed by device id, so shared
            // lookups no longer reach this connection.
            YahooSharedData.getSendingQueueManager().removeQueue( deviceIdentificationString );

            connectionHandler = null;

            // Only a connection still marked connected logs and reports the remaining count, so a
            // repeated disconnect stays silent.
            if( isConnected() ) {
                YahooLogger.log( LogService.LEVEL_DEBUG, YahooLogger.getResource( "DISCONNECTED" ) + ":" + deviceIdentificationString );
                StatisticsLogger.logValue( "ImDeviceConnections", new Integer( YahooSharedData.getConnections().size() ) );
                YahooLogger.log( LogService.LEVEL_DEBUG, "Yahoo Connections: " + new Integer( YahooSharedData.getConnections().size() ) );
            }
            // Set last, because the check above has to read the old connected state.
            setConnected( false );
        }
    }

    /**
     * @param seesionId
     *            the seesionId to set
     */
    public void setSeesionId( byte[] seesionId ) {
        this.seesionId = seesionId;
    }

    /**
     * Get the Yahoo session Id
     * 
     * @return the session Id
     */
    public byte[] getSeesionId() {
        return seesionId;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion( char version ) {
        this.version = version;
    }

    /**
     * @return the version
     */
    public char getVersion() {
        return version;
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId
     *            the userId to set
     */
    public void setUserId( String userId ) {
        this.userId = userId;
    }

    /**
     * @return the loggedIn
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * @param loggedIn
     *            the loggedIn to set
     */
    public void setLoggedIn( boolean loggedIn ) {
        this.loggedIn = loggedIn;
    }
    
    /**
     * @return the lowerLayerId
     */
    public String getLowerLayerId() {
        return lowerLayerId;
    }

    /**
     * @param lowerLayerId the lowerLayerId to set
     */
    public void setLowerLayerId( String lowerLayerId ) {
        this.lowerLayerId = lowerLayerId;
    }

}

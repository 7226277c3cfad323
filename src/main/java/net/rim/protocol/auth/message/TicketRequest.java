/*
 * Decodes a device's ticket request at construction from five header bytes, a version byte and the
 * ticket type as a compressed int. BbAuthHandler builds it from the auth token data and reads only
 * getTicketType. Bytes after the type are ignored.
 */
package net.rim.protocol.auth.message;

import java.io.EOFException;
import java.util.Arrays;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.protocol.auth.ticket.TokenException;

public class TicketRequest
{
    static final byte[] HEADER = new byte[] { 'T', 'O', 'K', 'R', 'Q' };
    static final byte VERSION = 0x01;

    private static final String TYPE_ID = "TOKRQV1";

    private final String deviceId;

    private Integer ticketType;

    public TicketRequest( String deviceId, byte[] packet ) throws EOFException, TokenException
    {
        this.deviceId = deviceId;
        decode( packet );
    }

    public boolean isValid()
    {
        return ( deviceId != null && ticketType != null );
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public int getTicketType()
    {
        return ( ticketType == null ) ? 0 : ticketType.intValue();
    }

    private void decode( byte[] packet ) throws EOFException, TokenException
    {
        // A null packet throws NullPointerException here, before any header check.
        final DataBuffer b = new DataBuffer( packet, 0, packet.length, true );

        // header
        final byte[] header = new byte[5];
        // All five header bytes must be read; fewer means the packet ended early.
        if ( b.read( header ) != header.length )
        {
            throw new EOFException( "Premature " + TYPE_ID + " packet EOF" );
        }

        // The header must match exactly, byte for byte, or the packet is rejected as the wrong
        // type.
        if ( !Arrays.equals( header, HEADER ) )
        {
            throw new TokenException( "Invalid " + TYPE_ID + " packet type: " + new String( header ) );
        }

        final byte version = b.readByte();
        // Only version 1 is accepted; any other value throws TokenException.
        if ( version != VERSION )
        {
            throw new TokenException( "Invalid " + TYPE_ID + " version: " + version );
        }

        // Decode either sets ticketType here or has already thrown, so a constructed request
        // always carries a type.
        ticketType = b.readCompressedInt();

        b.reset();
    }
}

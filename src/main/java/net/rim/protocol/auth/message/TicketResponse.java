/*
 * Encodes an issued Token once, at construction, into a TOKEN header, a version byte and the token
 * fields. getData then returns that array. isError is false, so BbAuthHandler sends it with
 * sendResponse.
 */
package net.rim.protocol.auth.message;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.protocol.auth.ticket.Token;

/**
 * Ticket response record.
 */
public class TicketResponse implements Response
{
    private static final byte[] HEADER = new byte[] { 'T', 'O', 'K', 'E', 'N' };
    private static final byte VERSION = 0x01;

    private static final String TYPE_ID = "TOKRQV1";

    private byte[] data;

    public TicketResponse( Token ticket )
    {
        writeTicket( ticket );
    }

    public String getType()
    {
        return "BBAUTH";
    }

    public byte[] getData()
    {
        return data;
    }

    public boolean isError()
    {
        return false;
    }

    public String getTypeId()
    {
        return TYPE_ID;
    }

    private void writeTicket( Token token )
    {
        final DataBuffer b = new DataBuffer( 0x100, true );

        // header and version
        b.write( HEADER );
        b.write( VERSION );

        // ticket
        b.writeCompressedInt( token.getKind() );
        b.writeByteArray( token.getSecret() );
        b.writeLong( token.getTimestamp() );
        b.writeCompressedLong( token.getTimeToLive() );
        b.writeByteArray( token.getEncoded() );

        data = b.toArray();
        b.reset();
    }
}

/*
 * A system check request with an empty body, serialized as the inherited header followed by its
 * command byte. execute answers it by sending a SystemOkMessage back through the dispatcher.
 */
package net.rim.protocol.gme.implementation.message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SystemCheckMessage extends GmeMessage
{
    public SystemCheckMessage()
    {
        super();
        command = SYSTEM_CHECK_COMMAND;
    }

    @Override
    protected void parseBody( DataInputStream in )
    {}

    @Override
    public void execute()
    {
        SystemOkMessage replyMessage = new SystemOkMessage();
        // The reply is addressed to this message's source and carries the same content id. It is
        // handed to processOutgoing rather than written directly.
        replyMessage.setDestination( getSource() );
        replyMessage.setContentId( getContentId() );
        dispatcher.processOutgoing( replyMessage );
    }

    @Override
    public String toString()
    {
        return "System Check Message";
    }

    @Override
    public void writeTo( OutputStream out ) throws IOException
    {
        super.writeTo( out );
        out.write( SYSTEM_CHECK_COMMAND );
    }
}

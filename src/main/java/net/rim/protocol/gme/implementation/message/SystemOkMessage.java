/*
 * The reply to a system check. Its body is empty, so parsing reads nothing and it serializes as
 * the inherited header plus its command byte.
 */
package net.rim.protocol.gme.implementation.message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SystemOkMessage extends GmeMessage
{
    public SystemOkMessage()
    {
        super();
        command = SYSTEM_OK_COMMAND;
    }

    @Override
    protected void parseBody( DataInputStream in )
    {}

    /**
     * Receiving this reply has no effect.
     */
    @Override
    public void execute()
    {}

    @Override
    public String toString()
    {
        return "System Ok Message";
    }

    @Override
    public void writeTo( OutputStream out ) throws IOException
    {
        super.writeTo( out );
        out.write( SYSTEM_OK_COMMAND );
    }
}

package net.rim.ippp.core.base.gme.messaging.transport.message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Contains functionality for instantiating and processing a system check message.
 */
public class SystemCheckMessage extends Message2
{

    /**
     * Creates a new SystemCheckMessage object.
     */
    public SystemCheckMessage()
    {
        // Sets the command code that writeTo appends after the header and that getCommandName maps
        // to SYSTEM CHECK.
        command = SYSTEM_CHECK_COMMAND;
    }

    @Override
    public void readBody(DataInputStream datainputstream)
        throws AuthenticationException2, IOException
    {
    }

    @Override
    public void process()
        throws Throwable
    {
        // Reply to the source with a system OK message
        SystemOkMessage systemokmessage = new SystemOkMessage();
        // The reply goes back to the sender with the same content id. Its source and transaction
        // id are left unset, so they stay null and 0.
        systemokmessage.setDestination(getSource());
        systemokmessage.setContentId(getContentId());
        responder.onMessage(systemokmessage);
    }

    /**
     * Returns a string representation of this message.
     * @return a string representation of this message.
     */
    @Override
    public String toString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("System Check Message");
        return stringbuffer.toString();
    }

    @Override
    public void writeTo(OutputStream outputstream)
        throws IOException
    {
        // The command byte follows the base header; parse reads it right after the content id to
        // choose the class.
        super.writeTo(outputstream);
        outputstream.write(SYSTEM_CHECK_COMMAND);
    }
}

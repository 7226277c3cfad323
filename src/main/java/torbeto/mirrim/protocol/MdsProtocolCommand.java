/*
 * Marks the MDS protocol command as unsupported. The constructor always throws
 * UnsupportedOperationException with a localized message, and execute answers with an
 * UnsupportedMdsProtocol result. Status, text and code are plain properties, and the three
 * response hooks do nothing.
 */
package torbeto.mirrim.protocol;

import java.io.IOException;

import net.rim.shared.SharedLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.web.retrieval.protocol.HttpResponse;

public class MdsProtocolCommand extends BaseCommand
{
    private int status;
    private String text;
    private int code;

    public MdsProtocolCommand()
    {
            // Subclass constructors run this as well, so every way of creating an instance ends in
            // this exception.
            throw new UnsupportedOperationException(SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO"));
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(final int status)
    {
        this.status = status;
    }

    public String getText()
    {
        return text;
    }

    public void setText(final String text)
    {
        this.text = text;
    }

    public int getCode()
    {
        return code;
    }

    public void setCode(final int code)
    {
        this.code = code;
    }

    public CommandResult execute() throws CommandException
    {
        // A new result object is made per call, and no field of this command goes into it.
        return new UnsupportedMdsProtocol();
    }

    protected void prepareResponse(final HttpResponse response) throws CommandException
    {
    }

    protected void finishResponse(final HttpResponse response) throws CommandException
    {
    }

    protected void writeResponseBody(final HttpResponse response, final String message) throws IOException
    {
    }
}

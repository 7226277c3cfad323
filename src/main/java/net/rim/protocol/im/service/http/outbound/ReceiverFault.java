/*
 * Receiver-side fault for an HTTP status code, reported as the server-too-busy messaging fault. It
 * is at once a Fault, a SyncResponse that is its own response and a SyncMessageReply, so one
 * instance can travel through fault inspectors and sync handlers alike. Every value is fixed
 * except getRevision, which returns the status code it was built with.
 */
package net.rim.protocol.im.service.http.outbound;

import net.rim.protocol.im.service.binding.BindingTypeLookup;
import net.rim.protocol.im.service.binding.Fault;
import net.rim.protocol.im.service.binding.MessageSize;
import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.MessagingFault;
import net.rim.protocol.im.service.sync.BaseHandler;
import net.rim.protocol.im.service.sync.SyncResponse;
import net.rim.protocol.im.service.soap.FaultInspector;
import net.rim.protocol.im.service.soap.SyncMessageReply;

/**
 * Server too busy fault
 * 
 */
final class ReceiverFault implements Fault, SyncResponse, SyncMessageReply
{
    private final int statusCode;

    ReceiverFault(int statusCode)
    {
        this.statusCode = statusCode;
    }

    @Override
    public void setLookup(BindingTypeLookup lookup)
    {
        //Does nothing for faults
    }

    @Override
    public String getAction()
    {
        return "http://schemas.xmlsoap.org/ws/2004/08/addressing/fault";
    }

    @Override
    public MessageSize getMessageSize()
    {
        return MessageSize.SMALL;
    }

    @Override
    public String toXml()
    {
        // Returns the fault's name rather than XML markup; getDetails returns the same string.
        return MessagingFault.SERVER_TOO_BUSY.getName();
    }

    @Override
    public void accept(FaultInspector inspector)
    {
        // Hands itself to the inspector, which chooses how to handle it by this object's type.
        inspector.inspect(this);
    }

    @Override
    public String getCode()
    {
        return "Receiver";
    }

    @Override
    public String getDescription()
    {
        return "Encountered HTTP 503 status code";
    }

    @Override
    public String getReason()
    {
        return null;
    }

    @Override
    public int getErrorCode()
    {
        return 0;
    }

    @Override
    public String getDetails()
    {
        return MessagingFault.SERVER_TOO_BUSY.getName();
    }

    @Override
    public ServiceDescriptor getIdentity()
    {
        return MessagingDescriptor.getInstance();
    }

    @Override
    public int getRevision()
    {
        // The HTTP status code this fault was created for
        return statusCode;
    }

    @Override
    public SyncResponse getResponse()
    {
        // Returns itself, so a caller that unwraps the response gets the same fault object.
        return this;
    }

    @Override
    public void accept(BaseHandler handler)
    {
        // The cast makes the compiler pick the handler's SyncResponse overload, because this class
        // implements more than one type the handler may accept.
        handler.handle((SyncResponse)this);
    }
}

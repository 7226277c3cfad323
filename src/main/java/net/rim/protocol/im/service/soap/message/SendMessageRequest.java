/*
 * Builds the SOAP request that sends a plain-text message into a conversation. The constructor
 * creates a MessageRequest with an empty Call and MessageObject, which setConversationId and
 * setMessage then fill. getBody, getBodyName and getFilter hand that body, its element name and
 * the shared filter to SoapRequestBase.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Call;
import com.live.schemas.mws._2006._10.messaging.MessageObject;
import com.live.schemas.mws._2006._10.messaging.MessageRequest;
import com.live.schemas.mws._2006._10.messaging.MessageTypes;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.utility.xml.writer.XmlFilter;

class SendMessageRequest extends SoapRequestBase
    implements net.rim.protocol.im.service.conversation.MessageRequest2
{
    private final MessageRequest request;

    static final XmlFilter serviceDescriptor = new XmlFilter(net.rim.protocol.im.service.soap.message.SendMessageRequest.XML_FILTER);

    /**
     * Runs once per class load; every instance shares this filter, so it also passes
     * MessagingDescriptor.MESSAGE_BODY_QNAME.
     */
    static
    {
        serviceDescriptor.addName( MessagingDescriptor.MESSAGE_BODY_QNAME );
    }

    @SuppressWarnings( "synthetic-access" )
    public SendMessageRequest( MessageFactory factory )
    {
        super( factory );

        // Call and MessageObject must exist before the setters run, because the setters write
        // through getCall and getMessageObject without null checks.
        request = new MessageRequest();
        request.setCall( new Call() );
        request.setMessageObject( new MessageObject() );
    }

    @Override
    public void setConversationId( String id )
    {
        // The conversation id is stored as the call ID of the request.
        request.getCall().setCallID( id );
    }

    @Override
    public void setMessage( String message )
    {
        // The content type is set to plain text on every call, whatever the message holds.
        request.getMessageObject().setContentType( MessageTypes.TEXT_PLAIN );
        request.getMessageObject().setMessageBody( message );
    }

    @Override
    public String getAction()
    {
        return MessagingDescriptor.MESSAGE.getRequestAction();
    }

    @Override
    public ServiceDescriptor getIdentity()
    {
        return MessagingDescriptor.getInstance();
    }

    @Override
    protected MessageRequest getBody()
    {
        return request;
    }

    /**
     * Must name the same operation as getAction; both come from MessagingDescriptor.MESSAGE.
     */
    @Override
    protected QName getBodyName()
    {
        return MessagingDescriptor.MESSAGE.getRequestName();
    }

    @Override
    protected XmlFilter getFilter()
    {
        return serviceDescriptor;
    }
}

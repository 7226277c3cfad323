/*
 * Presents an incoming messaging request as an IncomingMessage. Every getter fetches the inherited
 * payload again, casts it to MessageRequest and reads its call or its message object. Reference
 * and sync handling comes from ReferencedObjectMessage. getSchemaBinding supplies a filter that
 * extends the shared schema binding with the message body name.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Data;
import com.live.schemas.mws._2006._10.messaging.MessageRequest;
import com.live.schemas.mws._2006._10.messaging.MessageTypes;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.IncomingMessage;
import net.rim.protocol.im.service.sync.BaseHandler;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.utility.xml.writer.XmlFilter;

class MessageRequest2 extends ReferencedObjectMessage implements IncomingMessage {
    static final String ACTION = MessagingDescriptor.MESSAGE.getRequestAction();
    /**
     * Extends the inherited schemaBinding filter with the message content name, and getSchemaBinding hands it out
     * for this message type.
     */
    protected static final XmlFilter MESSAGE_FILTER = new XmlFilter(schemaBinding);

    static {
        // Runs once when the class loads, so the filter holds the extra name before any instance
        // asks for it.
        MESSAGE_FILTER.addName(MessagingDescriptor.MESSAGE_BODY_QNAME);
    }

    MessageRequest2(SOAPMessage msg) {
        // Passes the messaging descriptor to build the reference headers and the MESSAGE request
        // name to locate the payload element.
        super(MessagingDescriptor.getInstance(), msg, MessagingDescriptor.MESSAGE.getRequestName());
    }

    @Override
    public String getId() {
        MessageRequest request = (MessageRequest) getPayload();
        // Reads the call id from the message's Call element; a missing Call throws
        // NullPointerException.
        return request.getCall().getCallID();
    }

    @Override
    public String getFrom() {
        MessageRequest request = (MessageRequest) getPayload();
        return request.getCall().getFrom();
    }

    @Override
    public String getContentType() {
        MessageRequest request = (MessageRequest) getPayload();
        // Returns the string value of the content type enum, not the enum itself.
        return request.getMessageObject().getContentType().value();
    }

    @Override
    public boolean isEncrypted() {
        MessageRequest request = (MessageRequest) getPayload();
        return request.getMessageObject().getContentType() == MessageTypes.TEXT_PLAIN;
    }

    @Override
    public boolean isSystem() {
    	MessageRequest request = (MessageRequest) getPayload();
        return request.getMessageObject().getContentType() == MessageTypes.X_VOICE_CLIP;
	}

    @Override
    public String getMessageBody() {
        MessageRequest request = (MessageRequest) getPayload();
        return request.getMessageObject().getMessageBody();
    }

    @Override
    public Source2 getAttachment() {
        // The attachment comes from the message object's Data element.
        MessageRequest request = (MessageRequest) getPayload();
        Data data = request.getMessageObject().getData();
        if (data == null) {
            // With no Data element, a deferred source from TransferFactory is returned instead of
            // null.
            return TransferFactory.createDeferredSource();
        }

        // extractDataContent, inherited, turns the Data content into a Source2.
        return extractDataContent(data.getContent());
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void accept(BaseHandler visitor) {
        // The cast selects the IncomingMessage overload of visit.
        visitor.visit((IncomingMessage) this);
    }

    @Override
    protected XmlFilter getSchemaBinding() {
        return MESSAGE_FILTER;
    }
}

/*
 * Presents an inbound object transfer invite as an InboundMessage by reading fields from its
 * ObjectTransferInviteRequest payload. The ID and sender come from the nested Call and are null
 * when the request has no Call. The body is rebuilt as an ObjectMeta, and accept routes the
 * message to the handler's onRequest for InboundMessage.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Call;
import com.live.schemas.mws._2006._10.messaging.MspObjectTransferTypes;
import com.live.schemas.mws._2006._10.messaging.ObjectMetaData;
import com.live.schemas.mws._2006._10.messaging.ObjectTransferInviteRequest;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.conversation.ClipType;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.InboundMessage;
import net.rim.protocol.im.service.conversation.ObjectMeta;
import net.rim.protocol.im.service.sync.BaseHandler;
import net.rim.shared.service.log.LogService;

class ObjectTransferInviteMessage extends ReferencedObjectMessage implements InboundMessage {
    static final String OBJECT_TRANSFER_ACTION = MessagingDescriptor.OBJECT_TRANSFER_INVITE.getRequestAction();

    ObjectTransferInviteMessage(SOAPMessage msg) {
        super(MessagingDescriptor.getInstance(), msg, MessagingDescriptor.OBJECT_TRANSFER_INVITE.getRequestName());
    }

    @Override
    public String getId() {
        String id = null;
        // A request without a Call yields a null ID rather than failing.
        Call call = ((ObjectTransferInviteRequest) getPayload()).getCall();
        if (call != null) {
            id = call.getCallID();
        }
        return id;
    }

    @Override
    public String getFrom() {
        String from = null;
        Call call = ((ObjectTransferInviteRequest) getPayload()).getCall();
        if (call != null) {
            from = call.getFrom();
        }
        return from;
    }

    @Override
    public long getTimestamp() {
        // The request's ID field is what is returned as the timestamp.
        return ((ObjectTransferInviteRequest) getPayload()).getID();
    }

    @Override
    public ObjectMeta getBody() {
        ObjectMetaData metadata = ((ObjectTransferInviteRequest) getPayload()).getObjectMetaData();
        // Without metadata there is no body, so null is returned.
        if (metadata == null) {
            return null;
        }

        ObjectMeta result = new ObjectMeta();
        result.setName(metadata.getName());
        result.setSize(metadata.getSize());
        result.setAudioEncoding(metadata.getAudioEncoding());

        // A type other than FILE is only noted in the debug log; the result is still marked FILE
        // below, so every returned body has clip type FILE.
        if (metadata.getType() != MspObjectTransferTypes.FILE && Logger2.isLoggingEnabled(LogService.LEVEL_DEBUG))
            Logger2.log(LogService.LEVEL_DEBUG, "Unsupported object transfer type encountered: " + metadata.getType());
        result.setClipType(ClipType.FILE);

        return result;
    }

    @Override
    public String getAction() {
        return OBJECT_TRANSFER_ACTION;
    }

    @Override
    public void accept(BaseHandler handler) {
        // The cast selects the InboundMessage overload of onRequest.
        handler.onRequest((InboundMessage) this);
    }
}

/*
 * Builds an outgoing invitation to transfer a file within a conversation. setLabel sets the call
 * id and setFile sets the object metadata, both on one ObjectTransferInviteRequest body that
 * getBody returns. The action and body name come from the request side of OBJECT_TRANSFER_INVITE.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Call;
import com.live.schemas.mws._2006._10.messaging.MspObjectTransferTypes;
import com.live.schemas.mws._2006._10.messaging.ObjectMetaData;
import com.live.schemas.mws._2006._10.messaging.ObjectTransferInviteRequest;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.conversation.ClipType;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.FileTransferUpdate;
import net.rim.protocol.im.service.conversation.ObjectMeta;

public class ObjectTransferInviteRequest2 extends SoapRequestBase implements FileTransferUpdate {
    /**
     * Filled in place by the setters, so they must run before the body is read.
     */
    private final ObjectTransferInviteRequest request = new ObjectTransferInviteRequest();

    public ObjectTransferInviteRequest2(MessageFactory factory) {
        super(factory);
    }

    @Override
    public void setLabel(String convId) {
        // A fresh Call holding only the call id replaces any earlier one.
        Call mspCall = new Call();
        mspCall.setCallID(convId);
        request.setCall(mspCall);
    }

    @Override
    public void setFile(ObjectMeta file) {
        // A new metadata object is built each time, so an earlier setFile result is fully
        // replaced, not merged.
        ObjectMetaData metaData = new ObjectMetaData();
        metaData.setName(file.getName());
        metaData.setSize(file.getSize());
        if(file.getClipType() == ClipType.FILE){
            metaData.setType(MspObjectTransferTypes.FILE);
            // The audio encoding is copied even for a plain file transfer.
            metaData.setAudioEncoding(file.getAudioEncoding());
        } else {
            // only file transfers are supported
            throw new IllegalArgumentException("Unsupported object type: " + file.getClipType());
        }
        // Only reached for ClipType.FILE.
        request.setObjectMetaData(metaData);
    }

    @Override
    public String getAction() {
        return MessagingDescriptor.OBJECT_TRANSFER_INVITE.getRequestAction();
    }

    @Override
    public ServiceDescriptor getIdentity() {
        return MessagingDescriptor.getInstance();
    }

    @Override
    protected ObjectTransferInviteRequest getBody() {
        return request;
    }

    @Override
    protected QName getBodyName() {
        return MessagingDescriptor.OBJECT_TRANSFER_INVITE.getRequestName();
    }
}

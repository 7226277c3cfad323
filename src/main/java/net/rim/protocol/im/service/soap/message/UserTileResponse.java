/*
 * Reads a contact "get" response whose payload is an MspContact, and exposes the user tile image
 * from its messenger properties as a Source2 along with the tile hash. The accept method passes it
 * to the handler as a UserTileSource.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.contacts.Data;
import com.live.schemas.mws._2006._10.contacts.MspContact;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.contacts.ContactsNamespace;
import net.rim.protocol.im.service.contacts.UserTileSource;
import net.rim.protocol.im.service.sync.BaseHandler;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.utility.buffer.Buffers;

/**
 * A SOAP message containing a user tile image.
 */
public class UserTileResponse
extends BaseResponse
implements UserTileSource {

    /**
     * The contacts GET response action, which getAction returns for every instance.
     */
    static final String action = ContactsNamespace.GET.getResponseAction();

    UserTileResponse(final SOAPMessage message) {
        super(message, ContactsNamespace.GET.getResponseName());
    }

    @Override
    public Source2 getUserTile2() {
        // The messenger properties and user tile elements must be present. Only a missing Data
        // element produces a null result.
        final byte[] content;
        final MspContact contact = (MspContact) getPayload();
        // This chain throws NullPointerException if the messenger properties or user tile element
        // is absent.
        final Data data = contact.getMessengerProperties().getUserTile().getData();
        if (data == null) {
            return null;
        }
        content = data.getContent();
        return TransferFactory.toSourceAdapter(Buffers.wrap(content));
    }

    @Override
    public String getUserTileHash() {
        final MspContact contact = (MspContact) getPayload();
        // No null checks are made here, so a missing messenger properties element throws, while a
        // missing hash is returned as null.
        return contact.getMessengerProperties().getUserTileHash();
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void accept(final BaseHandler handler) {
        // The cast selects the UserTileSource overload of handleResponse.
        handler.handleResponse((UserTileSource) this);
    }

}

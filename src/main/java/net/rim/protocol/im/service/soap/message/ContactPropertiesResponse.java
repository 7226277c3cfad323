/*
 * Parses an incoming contact-properties notification into a ContactUpdate. The constructor reads
 * the object ID from the SOAP body as the contact ID, then takes the MspContact payload and copies
 * its messenger presence, tile hash and personal status into a PresenceInfo. That profile is kept
 * only when at least one of those fields was present. Handlers receive the message through accept,
 * which selects the ContactUpdate overload. Any failure during construction is rethrown unchanged
 * through sneakyThrow.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.contacts.MspContact;
import com.live.schemas.mws._2006._10.contacts.MspMessengerProperties;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Node;

import net.rim.protocol.im.service.PresenceInfo;
import net.rim.protocol.im.service.contacts.ContactUpdate;
import net.rim.protocol.im.service.contacts.ContactsNamespace;
import net.rim.protocol.im.service.conversation.PresenceType;
import net.rim.protocol.im.service.sync.BaseHandler;

class ContactPropertiesResponse
extends ReferencedObjectMessage
implements ContactUpdate {

    /**
     * This action string is the key MessageDispatcher uses to route messages to this constructor.
     */
    static final String action = ContactsNamespace.NOTIFICATION.getRequestAction();

    private final String token;
    private final String displayName;
    private final PresenceInfo profile;

    ContactPropertiesResponse(final SOAPMessage message) {
        super(ContactsNamespace.getInstance(),
              message, ContactsNamespace.CONTACT);
        try {
            // The object ID text becomes the contact ID for both getContactId and the profile.
            final Node objectId = SoapXmlUtils
                    .findRequiredNode(ContactsNamespace.OBJECT_ID, (Node) message.getSOAPBody(), true);
            token = objectId.getTextContent();
            final PresenceInfo profile = new PresenceInfo();
            profile.setContactId(token);
            boolean hasProfileData = false;
            final MspContact contact = (MspContact) getPayload();
            final MspMessengerProperties p = contact.getMessengerProperties();
            if(p.getPresenceStatus() != null) {
                hasProfileData = true;
                final PresenceType state =
                    PresenceType.fromName(p.getPresenceStatus().value());
                profile.setPriority(state.getCode());
                profile.setOnline(Boolean.valueOf(state.isAvailable()));
                // The busy flag is set only when a presence status exists; an absent mobile-login
                // flag counts as false.
                profile.setBusy((p.isIsMobileLogin() != null)
                        ? p.isIsMobileLogin().booleanValue() : false);
            }
            if(p.getUserTileHash() != null) {
                hasProfileData = true;
                // An empty tile hash is kept as a cleared avatar (null data, type 1), while a
                // non-empty one is stored with type 16. A null hash leaves the avatar fields
                // untouched.
                if(p.getUserTileHash().length() == 0) {
                    profile.setAvatarData(null);
                    profile.setAvatarType(1);
                } else {
                    profile.setAvatarData(p.getUserTileHash());
                    profile.setAvatarType(16);
                }
            }
            if(p.getPersonalStatus() != null) {
                hasProfileData = true;
                profile.setMessage(p.getPersonalStatus());
            }
            displayName = p.getDisplayName();
            // When no presence, tile hash or personal status was reported, getPresence returns
            // null instead of a profile holding only the contact ID.
            this.profile = hasProfileData ? profile : null;
        } catch(final Throwable e) {
            // The outer throw tells the compiler this path never completes, so the final fields
            // count as definitely assigned. The original exception, checked or not, still
            // propagates as is.
            throw sneakyThrow(e);
        }
    }

    @Override
    public PresenceInfo getPresence() {
        return profile;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getContactId() {
        return token;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void accept(final BaseHandler handler) {
        handler.handle((ContactUpdate) this);
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is rethrown as its own type without
        // being wrapped.
        throw (T) thrown;
    }

}

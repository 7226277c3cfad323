/*
 * Declares a SoapParser that also gives out, through parameterless accessors, the codec objects
 * the sync service uses. These come from the profile, conversation, contacts, session and spaces
 * packages. The interface holds no state and no logic of its own. Any implementing class supplies
 * every object, and callers pick an accessor by the type it returns.
 */
package net.rim.protocol.im.service.sync;

import net.rim.protocol.im.service.binding.SoapParser;
import net.rim.protocol.im.service.contacts.ContactEditor;
import net.rim.protocol.im.service.contacts.MessengerUserContactTarget;
import net.rim.protocol.im.service.contacts.ContactIdReceiver;
import net.rim.protocol.im.service.contacts.ContactIdSetter;
import net.rim.protocol.im.service.contacts.ContactPassportEditor;
import net.rim.protocol.im.service.contacts.ContactsCallback;
import net.rim.protocol.im.service.conversation.TransferResponse;
import net.rim.protocol.im.service.conversation.ConversationResponse;
import net.rim.protocol.im.service.conversation.FileTransferUpdate;
import net.rim.protocol.im.service.conversation.MessageRequest2;
import net.rim.protocol.im.service.conversation.InviteTarget;
import net.rim.protocol.im.service.conversation.OutboundMessage;
import net.rim.protocol.im.service.conversation.PresenceUpdate;
import net.rim.protocol.im.service.conversation.PresenceUpdate2;
import net.rim.protocol.im.service.conversation.ObjectTransferCancelReply;
import net.rim.protocol.im.service.conversation.TransferProgress;
import net.rim.protocol.im.service.conversation.TransferSettings;
import net.rim.protocol.im.service.conversation.TransferUpdate;
import net.rim.protocol.im.service.conversation.ReferRequestSource;
import net.rim.protocol.im.service.profile.ProfileOptions;
import net.rim.protocol.im.service.profile.ProfileUpdater;
import net.rim.protocol.im.service.session.ServiceHandle;
import net.rim.protocol.im.service.spaces.ImageUploadRequest;

/**
 * Provides the message codecs used by the sync service.
 */
public interface SyncMessageFactory extends SoapParser {

    /**
     * Each accessor returns the codec object of the type it declares, and callers must use that
     * declared type.
     */
    public abstract ProfileOptions getRequestFactory();

    /**
     * Together with the accessor above, this returns a profile-package type. The names of these
     * accessors do not say which type they return, so check the declared return type before use.
     */
    public abstract ProfileUpdater getReplyFactory();

    /**
     * The accessors from here through getAuthFactory all return types from the conversation
     * package.
     */
    public abstract TransferSettings getPresenceFactory();

    public abstract ConversationResponse getContactFactory();

    public abstract InviteTarget getNotificationFactory();

    public abstract MessageRequest2 getErrorFactory();

    public abstract OutboundMessage getSubscribeFactory();

    public abstract ReferRequestSource getUnsubscribeFactory();

    public abstract PresenceUpdate getStatusFactory();

    public abstract FileTransferUpdate getAckFactory();

    public abstract TransferProgress getDataFactory();

    public abstract TransferUpdate getMetaFactory();

    public abstract PresenceUpdate2 getSessionFactory();

    public abstract ObjectTransferCancelReply getTokenFactory();

    public abstract TransferResponse getAuthFactory();

    /**
     * The accessors from here through getEventFactory all return types from the contacts package.
     */
    public abstract ContactsCallback getItemFactory();

    public abstract MessengerUserContactTarget getGroupFactory();

    public abstract ContactIdSetter getRosterFactory();

    public abstract ContactPassportEditor getPolicyFactory();

    public abstract ContactEditor getFeatureFactory();

    public abstract ContactIdReceiver getEventFactory();

    /**
     * This accessor returns a ServiceHandle from the session package.
     */
    public abstract ServiceHandle getMessageFactory();

    /**
     * This returns the spaces upload type. Like every accessor here it is abstract, so an
     * implementing class must provide it.
     */
    public abstract ImageUploadRequest getHandlerFactory();
}

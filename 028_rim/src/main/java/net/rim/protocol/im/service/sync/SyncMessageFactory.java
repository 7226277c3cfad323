package net.rim.protocol.im.service.sync;

import net.rim.protocol.im.service.binding.SoapParser;
import net.rim.protocol.im.service.contacts.ContactEditor;
import net.rim.protocol.im.service.contacts.ContactGroupEditor;
import net.rim.protocol.im.service.contacts.ContactIdReceiver;
import net.rim.protocol.im.service.contacts.ContactIdSetter;
import net.rim.protocol.im.service.contacts.ContactPassportEditor;
import net.rim.protocol.im.service.contacts.ContactsCallback;
import net.rim.protocol.im.service.conversation.AuthUpdate;
import net.rim.protocol.im.service.conversation.ContactUpdate;
import net.rim.protocol.im.service.conversation.FileTransferUpdate;
import net.rim.protocol.im.service.conversation.MessageRequest2;
import net.rim.protocol.im.service.conversation.NotificationUpdate;
import net.rim.protocol.im.service.conversation.OutboundMessage;
import net.rim.protocol.im.service.conversation.PresenceUpdate;
import net.rim.protocol.im.service.conversation.PresenceUpdate2;
import net.rim.protocol.im.service.conversation.TokenUpdate;
import net.rim.protocol.im.service.conversation.TransferProgress;
import net.rim.protocol.im.service.conversation.TransferSettings;
import net.rim.protocol.im.service.conversation.TransferUpdate;
import net.rim.protocol.im.service.conversation.UnsubscribeRequest;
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

    public abstract ProfileUpdater getReplyFactory();

    public abstract TransferSettings getPresenceFactory();

    public abstract ContactUpdate getContactFactory();

    public abstract NotificationUpdate getNotificationFactory();

    public abstract MessageRequest2 getErrorFactory();

    public abstract OutboundMessage getSubscribeFactory();

    public abstract UnsubscribeRequest getUnsubscribeFactory();

    public abstract PresenceUpdate getStatusFactory();

    public abstract FileTransferUpdate getAckFactory();

    public abstract TransferProgress getDataFactory();

    public abstract TransferUpdate getMetaFactory();

    public abstract PresenceUpdate2 getSessionFactory();

    public abstract TokenUpdate getTokenFactory();

    public abstract AuthUpdate getAuthFactory();

    public abstract ContactsCallback getItemFactory();

    public abstract ContactGroupEditor getGroupFactory();

    public abstract ContactIdSetter getRosterFactory();

    public abstract ContactPassportEditor getPolicyFactory();

    public abstract ContactEditor getFeatureFactory();

    public abstract ContactIdReceiver getEventFactory();

    public abstract ServiceHandle getMessageFactory();

    public abstract ImageUploadRequest getHandlerFactory();
}

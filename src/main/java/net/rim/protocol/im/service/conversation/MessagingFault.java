/*
 * Declares the messaging service's named faults as static instances. Each instance registers
 * itself under its name in the ServiceFault lookup map when this class loads, so a server response
 * whose details equal a name resolves back to that instance. Several faults share a code, so the
 * name, not the code, tells them apart.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.session.ServiceFault;

/**
 * Messaging related faults and errors.
 */
public class MessagingFault extends ServiceFault
{
    /**
     * CALL_ID_INVALID and NO_PARTICIPANTS_PRESENT are the faults that ConversationRequest answers
     * by registering the conversation again and resending.
     */
    public static final MessagingFault CALL_ID_INVALID = 
        new MessagingFault("CallIDInvalid", 100);

    public static final MessagingFault PARENT_PERMISSION_REQUIRED = 
        new MessagingFault("ParentPermissionRequired", 303);

    public static final MessagingFault CONTACT_OFFLINE = 
        new MessagingFault("ContactOffLine", 354);

    public static final MessagingFault USER_OFFLINE = 
        new MessagingFault("UserOffline", 356);

    /**
     * Shares code 303 with PARENT_PERMISSION_REQUIRED. Both stay in the map because the map is
     * keyed by name.
     */
    public static final MessagingFault MISSING_BIRTHDATE = 
        new MessagingFault("MissingBirthdate", 303);

    public static final MessagingFault SERVER_TOO_BUSY = 
        new MessagingFault("ServerTooBusy", 103);

    public static final MessagingFault REGISTRATION_EXPIRED = 
        new MessagingFault("RegistrationExpired", 107);

    public static final MessagingFault ACTION_NOT_SUPPORTED = 
        new MessagingFault("ActionNotSupported", 301);

    public static final MessagingFault SENDING_PAGE_IM_NOT_ALLOWED = 
        new MessagingFault("SendingPageIMNotAllowed", 301);

    public static final MessagingFault CANT_RECEIVE_OFFLINE_IM = 
        new MessagingFault("CantReceiveOfflineIM", 301);

    public static final MessagingFault FILE_SIZE_MISMATCH = 
        new MessagingFault("FileSizeMismatch", 100);
    
    public static final MessagingFault CONTACT_BLOCKED = 
        new MessagingFault("ContactBlocked", 100);

    public static final MessagingFault TOO_MANY_PARTICIPANTS = 
        new MessagingFault("TooManyParticipants", 100);

    public static final MessagingFault NO_PARTICIPANTS_PRESENT = 
        new MessagingFault("NoParticipantsPresent", 100);

    public static final MessagingFault VOICE_CLIP_NOT_SUPPORTED = 
        new MessagingFault("VoiceClipNotSupported", 301);

    public static final MessagingFault P2P_SESSION_NOT_SUPPORTED = 
        new MessagingFault("P2pSessionNotSupported", 301);
    
    public static final MessagingFault INVALID_CAPABILITY_TYPE = 
        new MessagingFault("InvalidCapabilityType", 300);
    
    /**
     * The constructor is private, so the set of messaging faults is fixed to the constants above.
     */
    private MessagingFault(final String name, final int code)
    {
        super(name, code);
    }

    /**
     * Every messaging fault reports the messaging descriptor, whereas SyncServiceFault reports
     * none.
     */
    public ServiceDescriptor getDescriptor()
    {
        return MessagingDescriptor.getInstance();
    }
}

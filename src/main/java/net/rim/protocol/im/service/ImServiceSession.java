/*
 * Declares what one IM service session must provide. It has a long set of on-callbacks that take
 * device requests as plain arguments, covering login, logout, contact and group lists, presence,
 * messages, content, chat rooms and voice mail. It also has accessors for session state such as
 * login status, dormant mode, cached presences, capabilities and session ids. The session actions
 * in this package work through this interface. The logout action, for example, checks isLoggedIn,
 * calls onLogout and then reports status through the object that getServerListener returns.
 */
package net.rim.protocol.im.service;

import java.util.Collection;
import java.util.Hashtable;

import net.rim.device.im.packet.BaseItem;
import net.rim.device.im.packet.BindingInfo;
import net.rim.device.im.packet.ItemDetailsInfo;
import net.rim.device.im.packet.MetadataInfo;
import net.rim.protocol.im.exception.CwaException;
import net.rim.utility.executor.TimeSpan;

public interface ImServiceSession
{
    public String getDeviceIdentificationString();

    /**
     * The logout action passes this id to sendStatus on the server listener, together with the
     * session id it was built with.
     */
    public String getUserId();

    /**
     * Takes the whole login request as separate arguments: credentials, presence and status text,
     * connection and service data, device serials, client and OS identification, option names and
     * values as two arrays, and a Hashtable of further properties. Declares CwaException.
     */
    void onLoginRequest(int version, int presence, int flags, String userId,
            String password, String screenName,
            String customStatusLabel, String statusMessage, 
            String language, int capabilities, 
            String hostname, String port, int serviceId,
            String serialNumber, String imei, 
            String[] optionNames, String[] optionValues, String clientId,
            String clientName, String clientVersion, String manufacturerName, 
            String osName, String osVersion, Hashtable properties) throws CwaException;

    /**
     * The logout action calls this overload with an empty string, and only when isLoggedIn returns
     * true.
     */
    void onLogout(String contact);

    /**
     * Second logout overload, taking a reason and a TimeSpan rather than a single string.
     */
    void onLogout(String reason, TimeSpan forTime);

    void onKeepAlive();

    void onAddGroupRequest(String listType, Boolean newGroupName);

    void onAddressBookUpdate(String contactId, int flags, int[] fieldIds, String[] fieldValues);

	void onAddressBookRefreshRequest(String[] labels);

	void onRemoveGroupRequest(String listType, String oldGroupName);

	void onRenameGroupRequest(String listType, String oldGroupName, String newGroupName);

	void onAddContactRequest(String message, String listType, String oldGroupName, String newGroupName, int contactId, String contactName, Integer ircPresenceId);

	/**
	 * Unlike onAddContactRequest, this takes the target groups and their list types as two arrays,
	 * and the contact as an address string.
	 */
	void onAddContactToGroupsRequest(String message, String[] groupNames, String[] listTypes, String contactAddress, int contactId, String contactName, Integer ircPresenceId);

	/**
	 * Declares CwaException, as do onRemoveContactRequest, onSetPresence, onLoginRequest and the
	 * two content message callbacks, so callers must catch or rethrow it.
	 */
	void onMoveContactRequest(String contactId, String srcListType, String destListType, String srcGroupName, String dstGroupName) throws CwaException;
    
    void onAcceptContactResponse(String listType, boolean accepted, String groupName, boolean addToList, Integer userId);

	void onRemoveContactRequest(String listType, String oldGroupName, String oldIndexName, boolean newIndex) throws CwaException;

	void onRemoveContactFromGroupsRequest(String contactId, String[] groupNames, String[] listTypes, boolean banned);

	void onUpdateContactRequest(String groupName, String friendlyName, int contactId, Integer contactProperties, Hashtable attributes);

	void onBlockContactRequest(String groupName, boolean isBlockRequest, int contactId);
    

    
    /**
     * iconId and the attributes table are reference types, so a caller can pass null for them.
     */
    void onSetPresence(boolean onLine, int priority, String customStatusLabel, String location, Hashtable attributes, Integer iconId) throws CwaException;

	void onDisplayImageRequest(String[] types, String[] imageIds, int[] displayImages);

	void onSetDisplayImage(int userId, String screenName, byte[] data, String types);

	void onTyping(String conversationId, boolean isTyping, String userId);

    void onMessage(String targetName, String conversationId, String messageText, String flags, String message, Integer needReceipt);

    /**
     * Same arguments as onMessage, plus a long storeTime.
     */
    void onOfflineMessage(String targetName, String conversationId, String messageText, String flags, String message, long storeTime, Integer needReceipt);

	void onMultiMessage(String groupId, String conversation, String[] targetIds, String messageData, String messageType, Boolean delayDelivery, Integer needReceipt);

	void onInviteParticipantRequest(String[] inviteeIds, String conversationId, String invitor, String data, String message);
    
    void onAcceptInvitationResponse(String[] inviteeIds, String conversationId, boolean isAccepted, String invitor);
    
	void onLeaveConversation(String[] userIds, String conversationId, String userLeaving);

	void onOriginIconRequest(int value);
	
	void onCancelInviteRequest(String invitedParticipant);

	void onOffTheRecord(String participantId, String conversationId, boolean offTheRecord);
    
    
	/**
	 * Carries content as a byte array with an explicit length, mime type and content type, plus an
	 * Integer offset and a Hashtable of attributes.
	 */
	void onContentMessage(String recipientId, String groupId, String cookie, int contentType, int flags, int length, byte[] data, String mimeType, byte[] thumbnailContentType, int type, String metadata, Integer offset, Hashtable attributes) throws CwaException;
    
	void onContentRequest(int cwaId, int cookie, String data, String send, Integer thumbnailSize, Hashtable types, Integer from);
    
	/**
	 * Array-based form: recipient ids, content types, thumbnail lengths and message ids arrive as
	 * arrays, and messageMetadata arrives as an array of Hashtables.
	 */
	void onMultiContentMessage(String groupId, String cookie, String[] recipientIds, int[] contentType, int flags, int type, byte[] contentTypes, String thumbnailContentTypes, byte[] thumbnailData, int[] thumbnailLengths, String[] messageIds, Integer timeStamp, Hashtable[] messageMetadata) throws CwaException;
    
	void onMultiContentRequest(int[] cwaIds, int cookie, String[] data, String send, Integer from);
    
	void onContactListUpdateRequest(String listType, String[] groupNames, String[] contactNames, String[] parentGroupNames, Integer requestorId);
    
	void onSetStealthModeRequest(String cookie, int contactId, int stealthLevel);

	void onSetOptions(int[] optionValues, String[] options);

	void onLookupRequest(int[] userId, int lookup, String[] options, int[] limit, int lookupCount, final Integer messageId);
	
	void onChatRoomRequest(int blockingCookie, ItemDetailsInfo sourceId);
	
	void onJoinChatRoomRequest(String groupId, String screenName);
	
	void onUpdateAccessListRequest(int cookie, String action, BindingInfo screenName);
	
	void onUpdateChatRoomParticipantRequest(int cookie, String action, String screenName);
	
	void onChatRoomAttributesRequest(int cookie, String groupId, MetadataInfo[] attributes);

    void onBalanceRequest(String accountNumber);

    void onContactPropertiesRequest(String accountNumber);

	void onPlaceCall(int cookie, String number);

	void onGetVoiceMails(int cookie);

	void onDeleteVoiceMail(int voiceMailIndex);

	void onListenVoiceMail(int voiceMailIndex, int cookie);

    /**
     * Returns the ImRequestSender that the session actions in this package report through; they
     * call sendCapabilityNotice, sendStatus and getLowerLayerId on it.
     */
    public ImRequestSender getServerListener();

    public boolean isLoggedIn();

    public boolean isTimedOut();

    public long getLastDeviceAccess();

    public void setLastDeviceAccess(long accessTime);

    public boolean isDormantMode();

    public boolean isDormantException(String contact);

    public void startDormantMode();

    public void endDormantMode();

    public void onSetAlert(String contact, boolean timestamp);

    /**
     * Takes a PresenceInfo, whose merge copies only non-null fields and whose fillPacket writes it
     * into an ImPacket for a given client version.
     */
    public void cachePresence(PresenceInfo presence);

    public Collection getCachedPresences();

    public PresenceInfo getCachedPresence(String presence);

    public void sendCachedPresences();

    /**
     * Client capabilities are set and read as one int, while server capabilities are read as an
     * int by getServerCapabilities and set through setServerCapability.
     */
    public void setClientCapabilities(int value);

    public int getClientCapabilities();

    public int getServerCapabilities();

    public void setServerCapability(int serverCapability);
    
    /**
     * Each supports method answers one feature question with a boolean and takes no arguments.
     */
    public boolean supportsPublicGroups();

    public boolean supportsAvatars();

    public boolean supportsFileXfer();

    public boolean supportsPictureMessaging();

    public boolean supportsVoiceXfer();

    public boolean supportsCustomStatusMessage();

    public boolean supportsBroadcast();

	public boolean supportsSystemBroadcast();

	public boolean supportsLookup();

	public boolean supportsLocation();

    public String getServiceName();

    public int getClientVersion();
    

	/**
	 * Takes a BaseItem array, declared in C style with the brackets after the name.
	 */
	public void addressBookPollingRequest(BaseItem itemDetails[]);

	public void purgeOldFileTransfers();

	public void checkNewNotifications(long lastCheckedTimestamp);
	
	public void onSetSessionID(int sessionID);
	
	public int getInternalSessionID();
	
	public int getNextSendSequence();
	
    
}

package net.rim.protocol.im.service;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.device.im.packet.BaseItem;
import net.rim.device.im.packet.BindingInfo;
import net.rim.device.im.packet.ImPacket;
import net.rim.device.im.packet.Item;
import net.rim.device.im.packet.ItemDetailsInfo;
import net.rim.device.im.packet.MetadataInfo;
import net.rim.protocol.file.content.transcoder.Transcoder;
import net.rim.protocol.file.content.transcoder.TranscoderFactory;
import net.rim.protocol.http.content.transcoder.utility.ImageConverter;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.transfer.Connection2;
import net.rim.protocol.im.transfer.DeviceTransferHandler;
import net.rim.protocol.im.transfer.Endpoint;
import net.rim.protocol.im.transfer.FileTransfer2;
import net.rim.protocol.im.transfer.FileTransferItem;
import net.rim.protocol.im.transfer.OutboundTransfer;
import net.rim.protocol.im.transfer.ServerReceiver;
import net.rim.protocol.im.transfer.TransferCallback;
import net.rim.protocol.im.transfer.TransferHandler;
import net.rim.protocol.im.transfer.TransferRegistry;
import net.rim.protocol.im.transfer.TransferSized;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.formatting.HexFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.mime.MimeContent;
import net.rim.utility.executor.TimeSpan;
import net.rim.shared.service.log.LogService;

/*******************************************************************
 * Abstract IM service container for service specific classes
 * @category Instant Messaging Services Framework
 *******************************************************************/
public abstract class AbstractImSession
        implements ImServiceSession {


    /** Default session timeout in ms (35 minutes) */
    private static final int DEFAULT_SESSION_TIMEOUT = 2100000;

    /** Minimum session timeout in ms (20 minutes) */
    private static final int MIN_SESSION_TIMEOUT = 1200000;

    /** Max height for transcoding (96 pixels) */
    private static final int DISPLAY_IMAGE_MAX_HEIGHT = 96;

    /** Max width for transcoding (96 pixels) */
    private static final int DISPLAY_IMAGE_MAX_WIDTH = 96;

    /** Max thumbnail height for transcoding (24 pixels) */
    private static final int THUMBNAIL_MAX_HEIGHT = 24;

    /** Max thumbnail width for transcoding (24 pixels) */
    private static final int THUMBNAIL_MAX_WIDTH = 24;

    /** customer-id + dev-pin # */
    protected String userId;

    /** Service auth user account
     * @serial */
    protected String account;

    /** For some IM networks. e.g., log-in cookie */
    protected String sessionCookie;

    /**
     * Host from the login request; the same value is passed on to the service-specific login.
     */
    protected String host;

    /** Service auth user password
     * @serial */
    protected transient String password;

    /** Log-in type */
    protected int loginType;

    /** Holds the last access time to this session
     * @serial */
    protected AtomicLong lastAccessTime;

    // please use getDeviceIdentificationString and setDeviceIdentificationString
    protected String deviceIdentification;

    /** Indicates if device agent is logged in
     * @serial */
    protected boolean loggedIn;

    /** Handles communication with server
     * @serial */
    protected ImRequestSender serverListener;

    /** Session timeout in ms (default = 35 min, minimum = 20 min) */
    protected long sessionTimeout;

    /** Indicates dormant mode; also guards the alert exceptions and
     * the cached presences. */
    private final AtomicBoolean dormantFlag;

    /** Dormant exception */
    private Set dormantExceptions;

    /** Presence updates that have been cached */
    private Map cachedPresences;

    /**
     * Capability bits reported by the device client. Both setClientCapabilities and login replace
     * the whole value.
     */
    private int clientCapabilities;

    /**
     * Capability bits of the service side. Bits are only ever added through setServerCapability
     * and never cleared in this class.
     */
    private int serverCapabilities;

    /**
     * Source address of the device client, taken from the login request and cleared by
     * saveMemoryForFacebook.
     */
    protected String clientAddress;

    /** Device client version */
    protected int clientVersion;

    /** Client platform */
    protected String clientPlatform;

    /** Display image format */
    protected String imageFormat;

    /** Client type */
    protected String clientType;

    /** Device model */
    protected String deviceModel;

    /** Client locale */
    protected String language;

    /* User Agent Profile URL */
    protected String uaProfile;

    /** Client build version */
    protected String clientBuild;

    /** Service id, used to look up the service name */
    private String serviceId;

    /** Cache file transfer for each session */
    private final TransferRegistry imXferContainer;

    /** Set true when group etags were supplied at login. Initially false. */
    private boolean addressBookSynced;

    /**
     * Set to cimSessionId at login and again by onSetSessionID; whichever call runs last wins.
     */
    private int internalSessionId;

    /** Sequence for sends originated by this session */
    private final AtomicInteger sendSequence;

    protected String userAgent;

    /**
     * Held as passed in at login, not copied, so later changes by the caller show through here.
     */
    protected Hashtable clientProperties;

    protected String clientGuid;


    /******************************************************************
     * Constructor
     ******************************************************************/
    public AbstractImSession() {

        // Milliseconds read from the property; when it is unset the 35 minute default applies.
        sessionTimeout = RimPublicProperties.getInstance().getIntProperty( "improxy.session.timeout", DEFAULT_SESSION_TIMEOUT );

        // Values below the floor are raised to it. A configured 600000 (10 min) becomes 1200000
        // (20 min), and zero or negative values are raised the same way.
        if( sessionTimeout < MIN_SESSION_TIMEOUT ) {
            sessionTimeout = MIN_SESSION_TIMEOUT;
        }

        // Create a new transfer registry
        this.imXferContainer = new TransferRegistry();

        // Default values
        this.dormantFlag = new AtomicBoolean();
        // Starts at 0, so isTimedOut reports true until setLastDeviceAccess records a real time.
        this.lastAccessTime = new AtomicLong();
        // Starts at 0, so the first getNextSendSequence returns 1.
        this.sendSequence = new AtomicInteger();
    }

    // IM Service Session Implementation ////////////////////////////////////////


    /*******************************************************************
     * Allows access to server listener for request sender
     *
     * @return returns the <code>ImRequestSender</code> interface
     * implementation for this session
     *******************************************************************/
    @Override
    public ImRequestSender getServerListener() {
        return this.serverListener;
    }


    /*******************************************************************
     * Indicates if user is logged in or not
     *
     * @return returns true if user is logged in, false otherwise
     *******************************************************************/
    @Override
    public boolean isLoggedIn() {
        return this.loggedIn;
    }


    /*******************************************************************
     * Response to query if this session has timed out.
     *
     * @return Returns true if the session was not accessed within the timeout
     *******************************************************************/
    @Override
    public boolean isTimedOut() {
        // The test is strictly greater, so a session idle for exactly the timeout is still live.
        // While lastAccessTime is still 0 the difference is the whole current epoch time, so the
        // session counts as timed out.
        return (System.currentTimeMillis() - this.lastAccessTime.get()) > this.sessionTimeout;
    }


    /*******************************************************************
     * This marks the last access to this user session.
     *
     * @return returns last access time for this session
     *******************************************************************/
    @Override
    public long getLastDeviceAccess() {
        return this.lastAccessTime.get();
    }


    /*******************************************************************
     * Sets the last access time on this user session.
     *******************************************************************/
    @Override
    public void setLastDeviceAccess( long timeMillis ) {
        // Overwrites without comparing, so passing an older time moves the last access back and
        // can make the session time out sooner.
        this.lastAccessTime.set( timeMillis );
    }


    /*******************************************************************
     * Sets the client capabilities for this session
     *******************************************************************/
    @Override
    public void setClientCapabilities( int capabilities ) {
        // Replaces every bit at once. It does not merge the way setServerCapability does.
        this.clientCapabilities = capabilities;
    }


    /*******************************************************************
     * Returns the client capabilities for this session
     *******************************************************************/
    @Override
    public int getClientCapabilities() {
        return this.clientCapabilities;
    }


    /*******************************************************************
     * Returns the server capabilities
     *******************************************************************/
    @Override
    public int getServerCapabilities() {
        return this.serverCapabilities;
    }


    /*******************************************************************
     * Sets a single server capability
     *******************************************************************/
    @Override
    public void setServerCapability( int capabilityMask ) {
        // Bits accumulate: setting 4 and then 8 leaves 12. Nothing here removes a bit once it is
        // set.
        this.serverCapabilities |= capabilityMask;
    }


    /*******************************************************************
     * Indicates support for public groups
     *******************************************************************/
    @Override
    public boolean supportsPublicGroups() {
        // Each supports method tests one bit through supportsCapability, so it is true only when
        // both the client and the server have set that bit.
        return supportsCapability( 16 );
    }


    /*******************************************************************
     * Indicates support for avatars
     *******************************************************************/
    @Override
    public boolean supportsAvatars() {
        return supportsCapability( 4 );
    }


    /*******************************************************************
     * Indicates support for file transfer
     *******************************************************************/
    @Override
    public boolean supportsFileXfer() {
        return supportsCapability( 8 );
    }


    /*******************************************************************
     * Indicates support for voice transfer
     *******************************************************************/
    @Override
    public boolean supportsVoiceXfer() {
        return supportsCapability( 64 );
    }


    /*******************************************************************
     * Indicates support for picture messaging
     *******************************************************************/
    @Override
    public boolean supportsPictureMessaging() {
        return supportsCapability( 128 );
    }


    /*******************************************************************
     * Indicates support for custom status messages
     *******************************************************************/
    @Override
    public boolean supportsCustomStatusMessage() {
        return supportsCapability( 32 );
    }


    /*******************************************************************
     * Indicates support for broadcast messages
     *******************************************************************/
    @Override
    public boolean supportsBroadcast() {
        return supportsCapability( 256 );
    }


    /*******************************************************************
     * Indicates support for System Generated Broadcast messages
     *******************************************************************/
    @Override
    public boolean supportsSystemBroadcast() {
        return supportsCapability( 512 );
    }


    /*******************************************************************
     * Indicates support for presence access level
     *******************************************************************/
    public boolean supportsPresenceAccessLevel() {
        return supportsCapability( 1024 );
    }


    /*******************************************************************
     * Indicates support for group and contact lookup
     *******************************************************************/
    @Override
    public boolean supportsLookup() {
        return supportsCapability( 2048 );
    }


    /*******************************************************************
     * Indicates support for location
     *******************************************************************/
    @Override
    public boolean supportsLocation() {
        return supportsCapability( 4096 );
    }


    /*******************************************************************
     * Indicates support for multiple chat
     *******************************************************************/
    public boolean supportsMultiUserChat() {
        return supportsCapability( 32768 );
    }


    /*******************************************************************
     * True if both client and server have the capability
     *******************************************************************/
    private boolean supportsCapability( int capabilityMask ) {
        // A feature is on only when both sides set its bit. With client 12 and server 4, avatars
        // (4) is true but file transfer (8) is false, because the server lacks 8.
        return ( (this.clientCapabilities & capabilityMask) != 0 )
               && ( (this.serverCapabilities & capabilityMask) != 0 );
    }


    /*******************************************************************
     * Returns the client version
     *******************************************************************/
    @Override
    public int getClientVersion() {
        return clientVersion;
    }


    /**
     * Null before login and after saveMemoryForFacebook.
     */
    public String getUaProfile() {
        return uaProfile;
    }


    /*******************************************************************
     * Address book polling request; no-op by default.
     *******************************************************************/
    @Override
    public void addressBookPollingRequest( BaseItem[] baseItems ) {
        // Override with service-specific handler (if desired)
    }


    /*******************************************************************
     * Returns the SHA1 hash of the address book provided by
     * the calling client. Returns null if the etag flag is turned
     * off in the <code>improxy.properties</code> file.
     *******************************************************************/
    public String getEtag( BaseItem[] baseItems ) {

        // A null list yields no etag instead of a hash of an empty packet.
        if( baseItems == null ) {
            return null;
        }

        // No etag once group etags were supplied at login
        if( this.addressBookSynced ) {
            // Once login has stored any group etag, no whole-list etag is produced. This class
            // never resets the flag, so this holds for the rest of the session.
            return null;
        }

        // The property defaults to true, so etags are produced unless it is explicitly turned off.
        boolean sendEtag = RimPublicProperties.getInstance().getBooleanProperty( "improxy.sendetag", true );
        if( sendEtag == true ) {
            try {
                // The items are serialized into a throwaway device packet, so the hash covers
                // their buddy-list encoding rather than the objects themselves.
                ImPacket packet = ImPacket.createForDevice( "ETAG-DUMMY" );
                packet.writeBuddyList( (String)null, (Item[])baseItems );
                byte bytes[] = packet.getDataBuffer().getArray();
                MessageDigest messageDigest = MessageDigest.getInstance( "SHA-1" );
                // Only a non-empty buffer is hashed. An empty serialization falls through and
                // yields null.
                if( (messageDigest != null) && (bytes != null) && (bytes.length > 0) ) {
                    // SHA-1 produces a 20-byte digest, which is then rendered as hex.
                    byte clientEtag[] = messageDigest.digest( bytes );
                    String etag = HexFormatter.toHex( clientEtag ).toString();

                    if( Logger2.isLoggingEnabled( LogService.LEVEL_ALL ) ) {
                        Logger2.log( LogService.LEVEL_ALL, "etag = " + etag );
                    }

                    return etag;
                }
            } catch( NoSuchAlgorithmException nsae ) {
                // Return a null etag if the algorithm is not available
            }
        }
        // Null on every path that did not produce a digest: the property is off, the buffer is
        // empty, or SHA-1 is unavailable.
        return null;
    }


    /*******************************************************************
     * Indicates if the session is in dormant mode
     *******************************************************************/
    @Override
    public boolean isDormantMode() {
        return this.dormantFlag.get();
    }


    /*******************************************************************
     * Initiate dormant mode
     *******************************************************************/
    @Override
    public void startDormantMode() {
        // compareAndSet lets only the thread that flips false to true log. Repeated calls while
        // already dormant do nothing.
        if( this.dormantFlag.compareAndSet( false, true ) ) {
            Logger2.log( LogService.LEVEL_DEBUG, "Start Dormant Mode" );
        }
    }


    /*******************************************************************
     * End dormant mode. Send all cached presence updates to device.
     *******************************************************************/
    @Override
    public void endDormantMode() {
        // Only the caller that flips true to false flushes the cache, so concurrent calls send the
        // cached presences once.
        if( this.dormantFlag.compareAndSet( true, false ) ) {
            // Send cached presences to device
            sendCachedPresences();
            Logger2.log( LogService.LEVEL_DEBUG, "End Dormant Mode" );
        }
    }


    /*******************************************************************
     * Responds to alert change notifications
     *******************************************************************/
    @Override
    public void onSetAlert( String contactId, boolean isOn ) {
        // The dormant flag object doubles as the lock for the alert set and the presence cache.
        // Every access to those two fields must hold it.
        synchronized( this.dormantFlag ) {
            if( isOn == true ) {
                // Turn on disconnect alert
                if( this.dormantExceptions == null ) {
                    // The set is created lazily; a null set means no contact has an alert.
                    this.dormantExceptions = new HashSet();
                }
                this.dormantExceptions.add( contactId );
            } else {
                // Turn off disconnect alert
                if( this.dormantExceptions != null ) {
                    this.dormantExceptions.remove( contactId );
                    // Free memory
                    if( this.dormantExceptions.size() == 0 ) {
                        // Dropping the empty set keeps null as the only "no alerts" state, which
                        // isDormantException relies on.
                        this.dormantExceptions = null;
                    }
                }
            }
        }
    }


    /*******************************************************************
     * Indicates if the user has set a disconnect alert on this contact.
     * @return True indicates that the user has set a disconnect alert for this contact.
     * False indicates that no alert has been set.
     *******************************************************************/
    @Override
    public boolean isDormantException( String contactId ) {
        boolean accept = false;
        synchronized( this.dormantFlag ) {
            if( this.dormantExceptions != null ) {
                // Check if user exception is set for contact
                accept = this.dormantExceptions.contains( contactId );
            }
        }
        return accept;
    }


    /*******************************************************************
     * Send all cached presence updates to device
     *******************************************************************/
    @Override
    public void sendCachedPresences() {
        // The cache is drained before the listener is checked, so with no listener the drained
        // entries are discarded, not kept.
        Collection items = getCachedPresences();
        if( this.serverListener != null && items != null ) {
            this.serverListener.sendPresenceList( items, true );
        }
    }


    /*******************************************************************
     * Cache the presence update for deferred sending
     *******************************************************************/
    @Override
    public void cachePresence( PresenceInfo item ) {
        // Caching happens whether or not the session is dormant; the caller decides when to cache.
        // A null item throws on getContactId.
        synchronized( this.dormantFlag ) {
            if( this.cachedPresences == null ) {
                this.cachedPresences = new HashMap();
            }
            Logger2.logDevice( getDeviceIdentificationString(), "CachePresence", "contactId: " + item.getContactId() );
            // Entries are keyed by contact id. A later update for the same contact is merged into
            // the object stored first, which is itself changed, so the cache holds one combined
            // entry per contact.
            PresenceInfo currentItem = (PresenceInfo)this.cachedPresences.get( item.getContactId() );
            if( currentItem != null ) {
                // Modify current item
                currentItem.merge( item );
            } else {
                // Add item
                this.cachedPresences.put( item.getContactId(), item );
            }

        }
    }


    /******************************************************************
     * Returns cached items pending flush
     ******************************************************************/
    @Override
    public PresenceInfo getCachedPresence( String itemName ) {
        PresenceInfo presence = null;
        synchronized( this.dormantFlag ) {
            if( this.cachedPresences != null ) {
                presence = (PresenceInfo)this.cachedPresences.get( itemName );
            }
        }
        return presence;
    }


    /*******************************************************************
     * Returns cached presences pending flush
     *******************************************************************/
    @Override
    public Collection getCachedPresences() {
        Collection items = null;
        synchronized( this.dormantFlag ) {
            if( this.cachedPresences != null ) {
                // The copy is taken before clearing, so the returned collection survives the
                // clear. Returns null if nothing was ever cached, and an empty set if the cache
                // was already drained.
                items = new HashSet( this.cachedPresences.values() );
                Logger2.logDevice( getDeviceIdentificationString(), "SendDormantModePresences", "size: " + items.size() );

                // Clear cached items
                this.cachedPresences.clear();
            }
        }
        return items;
    }


    /***************************************************************
     * Returns the <device-id>@<customer-id>
     * for this session.
     *
     * @return The device identification string
     ***************************************************************/
    @Override
    public String getDeviceIdentificationString() {
        return this.deviceIdentification;
    }


    /***************************************************************
     * Sets the <device-id>@<customer-id> for
     * this IPPP session.
     *
     * @param deviceIdentification The device identification string
     ***************************************************************/
    protected void setDeviceIdentificationString( String deviceIdentification ) {
        this.deviceIdentification = deviceIdentification;
    }


    /***************************************************************
     * Returns the user name or account for this
     * session.
     *
     * @return The user id
     ***************************************************************/
    @Override
    public String getUserId() {
        return this.userId;
    }


    /***************************************************************
     * Sets the user name or account for this
     * session.
     *
     * @param userId The user id
     ***************************************************************/
    public void setUserId( String userId ) {
        this.userId = userId;
    }


    /*******************************************************************
     * <p>Performs a login to this service for the specified account and
     * password. Override as necessary for SP-specific login requests
     *******************************************************************/
    public abstract void onLoginRequest( String account, String password, int loginType, String host, String server )
    ;

    /*******************************************************************
     * <p>Stores the device-specific login values and triggers the
     * service login unless the session limit has been reached.
     * <p>Override as necessary for SP-specific login requests
     *******************************************************************/
    @Override
    public void onLoginRequest( int sessionId, int cimSessionId, int tid, String imVersion, String source,
                                String deviceId, String userId, String password, String sessionCookie, int loginType,
                                String host, String server, int clientCapabilities,
                                String deviceModelIdentification, String imageFormat, String[] groupNames,
                                String[] etags, String clientPlatform, String language, String uaProfile,
                                String clientBuild, String userAgent, String clientGuid, Hashtable clientProperties )
            throws CwaException {

        // Store device-specific values
        this.clientCapabilities = clientCapabilities;

        // The sessionCookie argument is handed to the listener as the client etag. The
        // sessionCookie field itself is set to null further down.
        if( this.serverListener != null ) {
            // set the etag to the server.
            this.serverListener.setClientEtag( sessionCookie );
        }

        // For each group
        if( (groupNames != null) && (etags != null) && (etags.length == groupNames.length) ) {
            // This block runs only when both arrays are present and have equal lengths. Mismatched
            // or missing arrays are ignored entirely.
            String etag;
            for( int i = 0; i < groupNames.length; i++ ) {
                // Set the group etag
                etag = etags[ i ];
                this.serverListener.setGroupEtag( groupNames[ i ], etag );
                // Applying even one group etag marks the address book synced, which turns off
                // getEtag for the session. Empty arrays skip the loop and leave the flag
                // unchanged.
                this.addressBookSynced = true;
            }
        }

        // Fields take the arguments exactly as mapped here. For example, account takes server,
        // serviceId takes deviceId (later parsed as an integer by getServiceName), and
        // clientVersion takes tid.
        this.userId = userId;
        this.account = server;
        this.sessionCookie = null;
        this.password = password;
        this.loginType = loginType;
        this.host = host;
        this.internalSessionId = cimSessionId;
        this.imageFormat = imageFormat;
        this.serviceId = deviceId;
        this.deviceModel = deviceModelIdentification;
        this.clientType = clientPlatform;
        this.language = language;
        this.uaProfile = uaProfile;
        this.clientBuild = clientBuild;
        this.clientVersion = tid;
        this.clientPlatform = imVersion;
        this.clientAddress = source;
        this.userAgent = userAgent;
        this.clientGuid = clientGuid;
        this.clientProperties = clientProperties;

        // The service login proceeds only when checkMaxSessionsReached returns true. On false, the
        // user is sent a 103 notice and the session is removed from its service.
        if( !ServiceRegistry.getService( sessionId ).checkMaxSessionsReached() ) {

            // Exceeding capacity limit
            // tell the device that the service limit has been reached
            this.getServerListener().sendToUser( 103, null, userId, userId );

            // Remove session
            ServiceRegistry.getService( sessionId ).removeSession( deviceIdentification, this );

        } else {
            // Trigger login request for the named service (attempts
            // to open session to the service)
            this.onLoginRequest( userId, password, loginType, host, server );
        }
    }


    /***************************************************************
     * Performs a logout from this service; clears the file transfers.
     ***************************************************************/
    @Override
    public void onLogout( String transactionId ) {

        // Remove any file transfers from registry
        this.imXferContainer.clearAll();
    }


    /***************************************************************
     * Performs a logout from this service.
     *
     * @param timeSpan The measured logout time
     ***************************************************************/
    @Override
    public void onLogout( String transactionId, TimeSpan timeSpan ) {
        // The timed form ignores the time span and does the same cleanup, so a subclass that
        // overrides only the one-argument form covers both.
        onLogout( transactionId );
    }


    /*******************************************************************
     * Sends keep alive to the service indicator that user is logged in
     ******************************************************************/
    @Override
    public void onKeepAlive() {
    }


    /***************************************************************
     * Creates a group on the contact list for the named service.
     ***************************************************************/
    @Override
    public void onAddGroupRequest( String transactionId, Boolean isPublic ) {
    }

    /***************************************************************
     * Updates the address book for the named service.
     ***************************************************************/
    @Override
    public void onAddressBookUpdate( String deviceId, int tid, int[] serialized, String[] data ) {
    }

    /***************************************************************
     * Updates the address book for the named service.
     ***************************************************************/
    public void onAddressBookListUpdate( String deviceId ) {
    }


    /***************************************************************
     * Deletes a group from the contact list for the named service
     ***************************************************************/
    @Override
    public void onRemoveGroupRequest( String transactionId, String groupName ) {
    }

    /***************************************************************
     * Renames a group for the named service
     ***************************************************************/
    @Override
    public void onRenameGroupRequest( String transactionId, String groupName, String newGroupName ) {
    }

    /***************************************************************
     * Adds an item to the contact list for the named service
     ***************************************************************/
    @Override
    public void onAddContactRequest( String transactionId, String newItem, String description, String groupName,
                                     int flags, String contactAuth, Integer localId ) {
    }

    /***************************************************************
     * Adds contacts to groups
     ***************************************************************/
    @Override
    public void onAddContactToGroupsRequest( String transactionId, String[] contacts, String[] groups,
                                             String contactAuth, int attributes, String description, Integer localId ) {
    }


    /***************************************************************
     * Moves an item on the contact list for the named service to another group
     ***************************************************************/
    @Override
    public void onMoveContactRequest( String transactionId, String contact, String fromGroupOrDistList,
                                      String newGroupName, String extraInfo )
            throws CwaException {
    }


    /*******************************************************************
     * Responds to add contact confirmation from device.
     *******************************************************************/
    @Override
    public void onAcceptContactResponse( String transactionId, boolean isAccepted, String contactId,
                                         boolean signedOnToDevice, Integer etag ) {
    }


    /***************************************************************
     * Removes an item from the contact list for the named service
     ***************************************************************/
    @Override
    public void onRemoveContactRequest( String transactionId, String contact, String fromGroupOrDistList,
                                        boolean isGroup )
            throws CwaException {
    }


    /***************************************************************
     * Updates a contact on the server
     ***************************************************************/
    @Override
    public void onUpdateContactRequest( String transactionId, String contactId, int localId, Integer etag,
                                        Hashtable hashtable ) {
    }


    /***************************************************************
     * Adds or removes an item or list of items from a distribution
     * list for the named service (atomic)
     ***************************************************************/
    @Override
    public void onContactListUpdateRequest( String listName, String[] contacts, String[] listDesc, String[] displayNames
                                            , Integer localId ) {
    }


    /***************************************************************
     * Blocks or unblocks a contact
     ***************************************************************/
    @Override
    public void onBlockContactRequest( String contactName, boolean isBlocked, int etag ) {
    }

    /***************************************************************
     * Updates user presence state for an authenticated session.
     * Override as necessary to meet service needs.
     ***************************************************************/
    @Override
    public void onSetPresence( boolean showOnline, int availability, String customText, String status, Hashtable hash,
                               Integer localId )
            throws CwaException {
    }


    /***************************************************************
     * Sends the typing status message to the service
     ***************************************************************/
    @Override
    public void onTyping( String messageId, boolean typing, String destination ) {
    }

    /************************************************************************/
    @Override
    public void onMessage( String fromId, String toId, String text, String appId, String retMsgId, Integer localId ) {

        // Instant message upcall
    }


    /**
     * Override as specific services require.
     */
    @Override
    public void onOfflineMessage( String fromId,
                                  String toId,
                                  String text,
                                  String appId,
                                  String retMsgId,
                                  long deliveryTime,
                                  Integer localId ) {
        // Instant message upcall
    }


    /***************************************************************
     * Instant multi message upcall. Sends message to multiple recipients.
     *
     * See also method onMultiContentMessage.
     ***************************************************************/
    @Override
    public void onMultiMessage( String fromId, String toId, String[] toids, String text, String appId, Boolean isOffLine
                                , Integer localId ) {
    }


    /***************************************************************
     * Start a conference invite.
     ***************************************************************/
    @Override
    public void onInviteParticipantRequest( String[] toIds, String conferenceId, String userId, String inviteMsg,
                                            String retMsgId ) {
    }


    /***************************************************************
     * Responds to a conference invitation
     ***************************************************************/
    @Override
    public void onAcceptInvitationResponse( String[] fromId, String userId, boolean isAccepted, String responseMsg ) {
    }

    /***************************************************************
     * Leaves a conversation
     ***************************************************************/
    @Override
    public void onLeaveConversation( String[] toId, String sessionId, String retMsgId ) {
        // Remove file transfer if session is ended
        if( toId.length == 1 ) {
            // Only a single-recipient conversation clears transfers, keyed by that recipient's id;
            // multi-party leaves keep them. A null array throws.
            this.imXferContainer.removeByDevice( toId[ 0 ] );
        }
    }


    /***************************************************************
     * Handles origin icon requests -- not implemented
     ***************************************************************/
    @Override
    public void onOriginIconRequest( int iconExpireTime ) {
    }


    /***************************************************************
     * Cancels invitation to conference
     ***************************************************************/
    @Override
    public void onCancelInviteRequest( String retMsgId ) {
    }


    /***************************************************************
     * Toggles off-the-record mode on or off
     ***************************************************************/
    @Override
    public void onOffTheRecord( String deviceId, String conferenceId, boolean offTheRecord ) {
    }


    /** Called when a content transfer is initiated or a chunk arrives */
    @Override
    public void onContentMessage( String fromId,
                                  String toId,
                                  String contentType,
                                  int contentLength,
                                  int transactionId,
                                  int chunkLength,
                                  byte[] chunkBytes,
                                  String instruction,
                                  byte[] tmpcontentbuf,
                                  int rimSpecialMessageType,
                                  String transferId,
                                  Integer localId,
                                  Hashtable resourceHeaders ) throws CwaException {

        // Check if this is the first data frame
        if( chunkBytes == null ) {
            // A null chunk marks the opening frame, which builds and registers the transfer. Later
            // frames carry data for a transaction registered here.
            FileTransferItem item = new FileTransferItem();
            item.setContentType( contentType );
            item.setContentLength( contentLength );
            item.setMessageType( rimSpecialMessageType );
            item.setURI( transferId );
            item.setDescription( instruction );
            item.setData( tmpcontentbuf );

            // multimedia attributes
            item.setAttributes( resourceHeaders );
            // The item is tagged with this session's device id so the registry can find it by
            // device.
            item.setDeviceId( this.getDeviceIdentificationString() );

            // When the item reports a recipient, the announced length is reset to 0 and the
            // content goes out through a Connection2 instead of an OutboundTransfer invite.
            if( item.getRecipient() != null ) {
                item.setContentLength( 0 );

                // This callback creates endpoints
                TransferCallback handler = new MoreTransferHandler( this );
                // The transaction id is passed in as the TransferSized value.
                TransferSized bounds = new SequenceSource( this, transactionId );
                Connection2 connection =
                        new Connection2( this.getDeviceIdentificationString(), handler, bounds, this.getServerListener(),
                                         this.imXferContainer );
                connection.sendContent( fromId, toId, transactionId, item, "application/vnd.rim.ucs", localId );
            } else {
                // Items with a text attribute are handled by FileTransfer2; all others by
                // DeviceTransferHandler.
                TransferHandler handler = item.hasTextAttribute()
                                          ? (TransferHandler)new FileTransfer2( this.getServerListener() )
                                          : new DeviceTransferHandler( this.getServerListener() );
                // Throws CwaException unless a subclass overrides the receiver factory, which
                // aborts the opening frame.
                ServerReceiver outbound = createServerReceiver( item );
                OutboundTransfer session = new OutboundTransfer( handler, outbound, this.imXferContainer );
                session.invite( fromId, toId, transactionId, item, localId );
            }

        } else {
            // A data frame is matched to the device-side transfer registered under the same
            // transaction id when its opening frame arrived.
            OutboundTransfer activeTransfer = this.imXferContainer.getSession( transactionId, Endpoint.DEVICE );

            // notify that file xfer / send failed if applicable
            if( activeTransfer == null ) {
                // With no matching transfer the chunk is dropped and the server listener is
                // notified. The 3 is passed as given.
                this.getServerListener().sendRequestPair( 3, transactionId, null, toId, null );
            } else {
                activeTransfer.onDeviceData( chunkLength, chunkBytes );
            }
        }
    }


    /***************************************************************
     * Handles the device's response to a content transfer
     ***************************************************************/
    @Override
    public void onContentRequest( int status,
                                  int transactionId,
                                  String deviceId,
                                  String userId,
                                  Integer localId,
                                  Hashtable resourceHeaders,
                                  Integer flag ) {

        // Wake up connection
        Connection2 connection =
                this.imXferContainer.getConnection( transactionId, Endpoint.DEVICE );
        // A pending Connection2 takes precedence. The OutboundTransfer lookup runs only when no
        // connection is registered for the transaction, and with neither the response is only
        // logged.
        if( connection != null ) {
            connection.onDeviceResponse( status, deviceId, localId );
        } else {
            OutboundTransfer transfer =
                    this.imXferContainer.getSession( transactionId, Endpoint.DEVICE );
            if( transfer != null ) {
                transfer.onDeviceStatus( status );
            } else if( Logger2.isLoggingEnabled( LogService.LEVEL_ALL ) ) {
                Logger2.log( LogService.LEVEL_ALL, "Transfer context not initialized:" + transactionId );
            }
        }
    }


    /***************************************************************
     * Starts a transfer of multiple content items
     ***************************************************************/
    @Override
    public void onMultiContentMessage( String fromId,
                                       String toId,
                                       String[] contentTypes,
                                       int[] contentLengths,
                                       int transactionId,
                                       int chunkLength,
                                       byte[] chunkBytes,
                                       String instruction,
                                       byte[] tmpcontentbuf,
                                       int[] rimSpecialMessageTypes,
                                       String[] transferIds,
                                       Integer localId,
                                       Hashtable[] resourceHeaders ) throws CwaException {

        // Check if this is the first data frame
        if( chunkBytes == null ) {

            // Only the opening frame (null chunk) is acted on. The count comes from the
            // message-type array, so contentTypes, contentLengths and transferIds must be at least
            // this long, or indexing throws.
            int fileCount = rimSpecialMessageTypes.length;
            FileTransferItem[] items = new FileTransferItem[fileCount];

            // Set transaction attributes
            for( int i = 0; i < fileCount; i++ ) {
                FileTransferItem item = new FileTransferItem();
                item.setContentType( contentTypes[ i ] );
                item.setContentLength( contentLengths[ i ] );

                // Only for multimedia application
                if( resourceHeaders != null ) {
                    // resourceHeaders may be null as a whole, but when it is present each entry is
                    // read by the same index.
                    item.setAttributes( resourceHeaders[ i ] );
                }
                item.setMessageType( rimSpecialMessageTypes[ i ] );
                item.setURI( transferIds[ i ] );

                items[ i ] = item;
            }

            // Invite
            ImRequestSender sender = this.getServerListener();
            ServerReceiver serverReceiver = createServerReceiver( items );
            // The request sender is passed in directly where the single-item path passes a
            // handler.
            OutboundTransfer session = new OutboundTransfer( sender
                    , serverReceiver, this.imXferContainer );
            session.invite( fromId, toId, transactionId, items, localId );
        }
    }


    /***************************************************************
     * Multi content transfer request
     ***************************************************************/
    @Override
    public void onMultiContentRequest( int[] status, int transactionId, String[] sns, String instruction,
                                       Integer localId ) {
    }


    /***************************************************************
     * Requests display images
     ***************************************************************/
    @Override
    public void onDisplayImageRequest( String[] infoTypes, String[] liids, int[] sizes ) {
    }


    /***************************************************************
     * Public Group Request
     ***************************************************************/
    public void onPublicGroupRequest( String requestType, String server ) {
    }


    /***************************************************************
     * Allows administrator to manage a public group
     ***************************************************************/
    public void managePublicGroup( String action, boolean isPublic ) {
    }


    /***************************************************************
     * Sets the user's display image
     ***************************************************************/
    @Override
    public void onSetDisplayImage( int transactionId, String sn, byte[] displayImage, String instruction ) {
    }


    /***************************************************************
     * Sets stealth mode
     ***************************************************************/
    @Override
    public void onSetStealthModeRequest( String stealthModeSetting, int chunkLength, int addressBookSize ) {
    }


    /*******************************************************************
     * Signals removal of a contact from a group
     *******************************************************************/
    @Override
    public void onRemoveContactFromGroupsRequest( String contactId, String[] fromGroups, String[] toGroups,
                                                  boolean isBlocked ) {
    }


    /*******************************************************************
     * Sets user options after login
     *******************************************************************/
    @Override
    public void onSetOptions( int[] options, String[] values ) {
    }


    /*******************************************************************
     * Refresh address book from the server
     *******************************************************************/
    @Override
    public void onAddressBookRefreshRequest( String[] servers ) {
        // Update address book from server
    }


    /*******************************************************************
     * Lookup requests support (user, group)
     *******************************************************************/
    @Override
    public void onLookupRequest( int[] lookupTypes, int requestId, String[] userIds, int[] userFlags, int groupFlags,
                                 Integer localId ) {
        // Lookup service
    }


    /************************************************************************
     * Host chat room thread request
     ************************************************************************/
    @Override
    public void onChatRoomRequest( int transactionId, ItemDetailsInfo itemDetails ) {
    }


    /************************************************************************
     * Join chat room thread request
     ************************************************************************/
    @Override
    public void onJoinChatRoomRequest( String groupName, String surl ) {
    }


    /************************************************************************
     * Update access list for chat room thread
     ************************************************************************/
    @Override
    public void onUpdateAccessListRequest( int requestId, String groupName, BindingInfo data ) {
    }


    /************************************************************************
     * Update chat room participant status
     ************************************************************************/
    @Override
    public void onUpdateChatRoomParticipantRequest( int requestId, String groupName, String surl ) {
    }


    /************************************************************************
     * Update chat room attributes
     ************************************************************************/
    @Override
    public void onChatRoomAttributesRequest( int transactionId, String groupName, MetadataInfo info[] ) {
    }


    /************************************************************************
     * Balance request.
     ************************************************************************/
    @Override
    public void onBalanceRequest( String server ) {
    }


    /************************************************************************
     * Contact properties request
     ************************************************************************/
    @Override
    public void onContactPropertiesRequest( String sn ) {
    }


    /************************************************************************
     * VSC: for placing a call
     ************************************************************************/
    @Override
    public void onPlaceCall( int transactionId, String parameters ) {
    }


    /************************************************************************
     * VSC: for Getting Voice Mails
     ************************************************************************/
    @Override
    public void onGetVoiceMails( int flags ) {
    }


    /************************************************************************
     * VSC: for Deleting Voice Mails
     ************************************************************************/
    @Override
    public void onDeleteVoiceMail( int flags ) {
    }


    /************************************************************************
     * VSC: for Listening to a Voice Mail
     ************************************************************************/
    @Override
    public void onListenVoiceMail( int flags, int size ) {
    }


    /**************************************************************************
     * Returns the name of the current service, or null if the service id
     * cannot be resolved.
     **************************************************************************/
    @Override
    public String getServiceName() {
        try {
            // A null or non-numeric serviceId makes parseInt throw, and that, like any registry
            // failure, yields null. After saveMemoryForFacebook this always returns null.
            return ServiceRegistry.getServiceName( Integer.parseInt( this.serviceId ) );
        } catch( Exception e ) {
            return null;
        }
    }


    public MimeContent transcodeToServer( String mimeType, byte[] image, String format, Integer maxHeight,
                                          Integer maxWidth, boolean scale ) {
        // Passes straight through to ImageConverter. Note that format moves to the last argument
        // position in that call.
        return ImageConverter.convert( mimeType, image, maxHeight, maxWidth, scale, format );
    }


    /***********************************************************************
     * Performs the image transcoding on the data from the SP to the device
     ***********************************************************************/
    public MimeContent transcodeToDevice( String mimeType, byte[] image ) {
        // Display images are bounded at 96x96 without scaling or cropping. imageFormat is the one
        // sent at login and is null before it.
        return transcodeImage( this.imageFormat, mimeType, image, DISPLAY_IMAGE_MAX_HEIGHT,
                               DISPLAY_IMAGE_MAX_WIDTH, false, false );
    }


    /***********************************************************************
     * Performs the thumbnail transcoding on the data from the SP to the device
     ***********************************************************************/
    public MimeContent transcodeToDeviceThumbnail( String mimeType, byte[] image ) {
        // Thumbnails are bounded at 24x24 with both scaling and square cropping turned on.
        return transcodeImage( this.imageFormat, mimeType, image, THUMBNAIL_MAX_HEIGHT,
                               THUMBNAIL_MAX_WIDTH, true, true );
    }


    /***********************************************************************
     * Standard RIM transcoding library invoked for image to device conversion
     ***********************************************************************/
    public MimeContent transcodeImage( String imageFormat, String imageMimeType, byte[] image, int maxHeight,
                                       int maxWidth, boolean scale, boolean crop ) {

        // The transcoder is chosen from the device id, the source type and the target format. With
        // no match, null is returned, not the original image.
        Transcoder transcoder = TranscoderFactory.createForAccept( this.deviceIdentification, imageMimeType,
                                                                   imageFormat );

        // No match
        if( transcoder == null ) {
            return null;
        }

        // Set parameters
        Map parameters = new HashMap();
        // Parameters go in as strings: 96 becomes "96", and the two flags become "Yes" or "No".
        parameters.put( "Max-width", Integer.toString( maxWidth ) );
        parameters.put( "Max-height", Integer.toString( maxHeight ) );
        parameters.put( "Scale-to-max", scale ? "Yes" : "No" );
        parameters.put( "Crop-square", crop ? "Yes" : "No" );

        // Create request
        ImageTranscodeSource request = new ImageTranscodeSource( this, imageMimeType, parameters, image );

        // Attempt transcode
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StreamContentSink sink = new StreamContentSink( this, baos );
        // The sink's fields are read as soon as transcode returns.
        transcoder.transcode( request, sink );

        // Check results
        if( sink.hasError == true ) {
            // Log error
            Logger2.log( LogService.LEVEL_ERROR, sink.errorMessage );

            // On a sink error the message is logged and null is returned. Callers must handle null
            // here as well as for a missing transcoder.
            return null;
        }

        // Otherwise
        return new MimeContent( sink.mimeType, sink.content );
    }


    /*******************************************************************
     * Purge old file transfers.
     *******************************************************************/
    @Override
    public void purgeOldFileTransfers() {
        this.imXferContainer.removeExpired();
    }

    // Persistence methods //////////////////////////////////////////////////////

    /**
     * Checks for new notifications; must be overridden by subclasses.
     */
    @Override
    public void checkNewNotifications( long lastDeviceAccessTime ) {
        // Subclasses must override this; the base implementation always throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException( "Please override in subclasses." );
    }


    /**
     * Returns the file transfer registry of this session.
     */
    public TransferRegistry getIMXferContainer() {
        // Returns the live registry, so changes made through it affect this session's transfers.
        return this.imXferContainer;
    }

    /**
     * Final, so subclasses cannot change how the internal id is stored. Login also writes this
     * field from cimSessionId.
     */
    @Override
    final public void onSetSessionID( int id ) {
        this.internalSessionId = id;
    }


    @Override
    final public int getInternalSessionID() {
        return this.internalSessionId;
    }


    /***************************************************************
     * Returns the next send sequence number, starting at 1
     ***************************************************************/
    @Override
    public int getNextSendSequence() {
        // The first call returns 1. After Integer.MAX_VALUE the counter wraps to
        // Integer.MIN_VALUE.
        return this.sendSequence.incrementAndGet();
    }

    // Receiver Factory Methods /////////////////////////////////////////////////

    /**
     * Factory - Creates a server receiver based on protocol
     */
    protected ServerReceiver createServerReceiver()
            throws CwaException {
        // The base factory always fails. Overriding this no-argument form covers both overloads
        // below, since they delegate here.
        throw new CwaException( "Operation not implemented" );
    }


    /**
     * Factory - Creates a server receiver based on protocol
     */
    protected ServerReceiver createServerReceiver( FileTransferItem item )
            throws CwaException {
        return createServerReceiver();
    }


    /**
     * Factory - Creates a server receiver based on protocol
     */
    protected ServerReceiver createServerReceiver( FileTransferItem[] items )
            throws CwaException {
        return createServerReceiver();
    }

    // Timed Logging Methods ///////////////////////////////////////////////////

    /**
     * Publish timed value to log as a paned log attribute
     *
     * @param severity the logging level
     * @param statistic the statistic name
     * @param value the value
     */
    public void log( int severity, String statistic, int value ) {
        // Verify logging level
        if( !Logger2.isLoggingEnabled( severity ) ) {
            // The level is checked first, so the PIN and user id lookups run only when the entry
            // will actually be logged.
            return;
        }

        // Build logging attribute
        PaneLogAttribute attribute = createPaneLog();
        attribute.appendInt( statistic, value );

        // Log attribute
        Logger2.log( severity, attribute );
    }


    /**
     * Publish timed value to log as a paned log attribute
     *
     * @param severity the logging level
     * @param statistic the statistic name
     * @param text the text value
     */
    public void log( int severity, String statistic, String text ) {
        // Verify logging level
        if( !Logger2.isLoggingEnabled( severity ) ) {
            return;
        }

        // Build logging attribute
        PaneLogAttribute attribute = createPaneLog();
        attribute.appendPair( statistic, text );

        // Log attribute
        Logger2.log( severity, attribute );
    }


    /******************************************************************
     * Create paned log attribute and include device PIN
     *
     * @return the log attribute
     *******************************************************************/
    private PaneLogAttribute createPaneLog() {
        // Build logging attribute
        PaneLogAttribute attribute = new PaneLogAttribute();
        String deviceId = getDeviceIdentificationString();
        // A null or empty device id gives an attribute without device tags.
        if( deviceId != null && deviceId.length() > 0 ) {
            // Check if PIN is available
            DeviceMappings deviceMappings = DeviceMappings.getInstance();
            String devicePin = deviceMappings.lookupPin( deviceId, false );
            String deviceUserId = deviceMappings.lookupUserId( deviceId, false );
            if( devicePin != null ) {
                attribute.appendPair( LogTags.DEVICE_PIN, devicePin );
            }
            if( deviceUserId != null ) {
                attribute.appendPair( LogTags.USER_ID, deviceUserId );
            }
            // When neither the PIN nor the user id is known, the raw device id is logged under the
            // PIN tag, so the entry still identifies the device.
            if( (devicePin == null) && (deviceUserId == null) ) {
                attribute.appendPair( LogTags.DEVICE_PIN, deviceId );
            }
        }
        return attribute;
    }


    /**
     * Releases login strings, including account and password. Afterwards getServiceName and
     * getUaProfile return null, and etag, capability and transfer state are left untouched.
     */
    public void saveMemoryForFacebook() {
        this.language = null;
        this.userAgent = null;
        this.clientGuid = null;
        this.clientAddress = null;
        this.uaProfile = null;
        this.deviceModel = null;

        this.account = null;
        this.password = null;
        this.serviceId = null;
    }
}

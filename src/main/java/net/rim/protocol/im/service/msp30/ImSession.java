/*
 * Represents one device's instant-messaging session. Device requests for login, presence,
 * contacts, display images, messages, invitations and logout become contact and profile tasks run
 * on the calling thread, or direct calls on the messaging, profile, contacts and spaces helpers
 * built in the constructor. Login hands device options and billing data to the configured
 * SyncConnector, with an Msp30ConnectionHandler as the callback. startSession marks the session
 * logged in and counts it with Msp30Service. The logged-in flag, presence state and connection are
 * shared by these handlers, and close() tears everything down and unregisters the session, whether
 * reached from logout, from an error report or directly.
 */
package net.rim.protocol.im.service.msp30;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.SneakyThrows;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.im.service.AbstractImSession;
import net.rim.protocol.im.service.ImRequestSender;
import net.rim.protocol.im.service.msp.MspConstant;
import net.rim.protocol.im.service.msp30.connection.Connection2;
import net.rim.protocol.im.service.contacts2.ClearUserTileTask;
import net.rim.protocol.im.service.contacts2.ContactFlagTask;
import net.rim.protocol.im.service.contacts2.ContactListSyncTask;
import net.rim.protocol.im.service.contacts2.ContactLookupTask;
import net.rim.protocol.im.service.contacts2.ContactPresenceTask;
import net.rim.protocol.im.service.contacts2.ContactsSyncTask;
import net.rim.protocol.im.service.contacts2.GroupDeleteTask;
import net.rim.protocol.im.service.contacts2.OfflineMessageTask;
import net.rim.protocol.im.service.contacts2.UpdateProfileTask;
import net.rim.protocol.im.service.contacts2.UserTileTask;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.scheduling.TaskScheduler;
import net.rim.protocol.im.service.session.MessageContent;
import net.rim.protocol.im.service.contacts.ContactsService;
import net.rim.protocol.im.service.conversation.Conversation;
import net.rim.protocol.im.service.conversation.ConversationRegistry;
import net.rim.protocol.im.service.conversation.MessagingSession;
import net.rim.protocol.im.service.conversation.PresenceType;
import net.rim.protocol.im.service.profile.ProfileHandler;
import net.rim.protocol.im.service.spaces.SpacesService;
import net.rim.protocol.im.service.sync.BaseHandler;
import net.rim.protocol.im.service.sync.SessionListener;
import net.rim.protocol.im.service.sync.SyncStateCodec;
import net.rim.protocol.im.service.soap.BillingInfo;
import net.rim.protocol.im.service.soap.DeviceOptions2;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.protocol.im.transfer.FileTransferItem;
import net.rim.protocol.im.transfer.ServerReceiver;
import net.rim.utility.GuidUtil;
import net.rim.utility.executor.Futures;
import net.rim.utility.executor.TimeSpan;
import net.rim.utility.executor.TimedResult;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.text.LocaleId;
import net.rim.shared.service.log.LogService;

public class ImSession extends AbstractImSession
{
    private final SessionConfig sessionConfig;
    private Connection2 connection;
    private BaseHandler loginListener;
    private PresenceType sessionState;
    private String sessionKey;
    private String clientId;
    private String displayImageId;
    /**
     * Image waiting to be sent when the device asks for its own tile; onDisplayImageRequest clears
     * it after one send attempt, and setDisplayImage also updates the hash returned by
     * getAvatarHash.
     */
    private MessageContent displayImage;
    private final MessagingSession messageManager;
    private final ProfileHandler presenceManager;
    private final ContactsService mediaManager;
    private final SpacesService serverReceiverFactory;
    /**
     * Source for nextSequenceNumber; it starts at 0, so the first number handed out is 1.
     */
    private final AtomicInteger sequenceCounter;
    /**
     * Raw list of SessionListener objects, created on the first addListener call and set back to
     * null by releaseListeners.
     */
    private List listeners;
    /**
     * True between enterDormantMode and exitDormantMode; compare-and-set on this flag keeps the
     * start and the end of dormancy from each running twice.
     */
    private final AtomicBoolean dormant;
    /**
     * Scheduler bounded by the configured schedule capacity, which is 50 unless overridden;
     * close() shuts it down.
     */
    private final TaskScheduler taskExecutor;

    /**
     * Builds the request sender, the messaging, profile, contacts and spaces helpers (each given
     * this session) and a task scheduler over the shared Msp30Service scheduler; the four
     * setServerCapability calls set the same capabilities on every session.
     */
    ImSession( String serverAddress, String deviceIdentification, PacketProcessorThread packetThread, SessionConfig sessionConfig )
    {
        setDeviceIdentificationString( deviceIdentification );
        serverListener = new ImRequestSender( serverAddress, this, packetThread );
        this.sessionConfig = sessionConfig;

        sequenceCounter = new AtomicInteger();
        dormant = new AtomicBoolean( false );

        messageManager = new MessagingSession( this );
        presenceManager = new ProfileHandler( this );
        mediaManager = new ContactsService( this );
        serverReceiverFactory = new SpacesService( this );
        taskExecutor = new TaskScheduler( Msp30Service.getInstance().getScheduler(), sessionConfig.getScheduleCapacity() );

        setServerCapability( 32 );
        setServerCapability( 4 );
        setServerCapability( 8 );
        setServerCapability( 128 );
    }

    /**
     * Returns the process-wide Msp30Service singleton, not a per-session object.
     */
    public Msp30Service getSessionRegistry()
    {
        return Msp30Service.getInstance();
    }

    /**
     * The initial status code sets the presence state, and a fresh Msp30ConnectionHandler becomes
     * the login listener that the SyncConnector is given as its callback at the end.
     */
    @Override
    public void onLoginRequest( String deviceGuid, String sessionToken, int initialStatus, String deviceCapabilities, String telephoneNumber )
    {
        sessionState = PresenceType.fromCode( initialStatus );
        loginListener = new Msp30ConnectionHandler( this );

        //get the BB OS version if we can determine it
        String osVersion = SessionConfig.defaultOsVersion;
        if (uaProfile != null && uaProfile.endsWith( ".rdf" ))
        {
            int index = uaProfile.lastIndexOf( '/' );
            int endIndex = uaProfile.lastIndexOf( '.' );
            // These checks reject a profile whose last slash is at position 0, and one whose last
            // dot comes before its last slash.
            if (index > 0 && endIndex > index)
            {
                osVersion = uaProfile.substring( index + 1, endIndex );
            }
        }

        DeviceOptions2 options = new DeviceOptions2();
        options.setModel( clientPlatform );
        options.setOsName( SessionConfig.osName );
        options.setOsVersion( osVersion );
        options.setManufacturer( SessionConfig.manufacturerName );
        options.setOsVersion( osVersion );
        options.setMode( LocaleId.fromShortCode( language ) );

        // A new BillingInfo built from the configured one receives the operator id, so
        // setOperatorId is never called on the instance held by sessionConfig; a null configured
        // value stays null and is sent as null.
        BillingInfo billing = sessionConfig.getClientInfo();
        if (null != billing)
        {
            billing = new BillingInfo( billing );
            billing.setOperatorId( deviceModel );
        }

        // The GUID hashes the device identification string joined to the configured session token,
        // encoded by getBytes in the platform default charset, so it stays the same for a given
        // device and server alias.
        String deviceGuid0 = GuidUtil.hashToString( (getDeviceIdentificationString() + getSessionConfig().getSessionToken()).getBytes() );
        if (MspLogger.isEnabled( LogService.LEVEL_DEBUG ))
        {
            log( LogService.LEVEL_DEBUG, "DeviceGUID", deviceGuid0 );
        }
        sessionConfig.getSessionEventListener().send( deviceGuid0, options, billing, deviceGuid, sessionToken, loginListener );
    }

    /**
     * Uses the logout timeout from SessionConfig, which is 30 seconds unless
     * improxy.msp.logout.timeout overrides it.
     */
    @Override
    public void onLogout( String devicePin )
    {
        onLogout( devicePin, getSessionConfig().getLogoutTimeout() );
    }

    /**
     * The server tile is cleared only when a connected link exists and the session is logged in,
     * and the wait for that task is bounded by timeout; the finally block closes the session in
     * every case.
     */
    @Override
    public void onLogout( String devicePin, TimeSpan timeout )
    {
        try
        {
            if (connection != null && connection.isConnected() && loggedIn)
            {
                // loggedIn is cleared before the task runs, so a second logout arriving meanwhile
                // skips the tile clearing and goes straight to close().
                loggedIn = false;
                TimedResult future = Futures.newFuture();
                ClearUserTileTask task = new ClearUserTileTask( this, future );
                task.run();
                // Blocks the caller until the ClearUserTileTask completes the future or the
                // timeout passes.
                future.getWithTimeout( timeout );
            }
        }
        catch (ExecutionException e)
        {
            // The ExecutionException wrapper is dropped, so the logged and rethrown error is the
            // task's own failure.
            handleLogoutError( e.getCause() );
        }
        catch (TimeoutException e)
        {
            handleLogoutError( e );
        }
        catch (InterruptedException e)
        {
            handleLogoutError( e );
        }
        finally
        {
            // close() runs even though handleLogoutError rethrows, so a failed or timed-out logout
            // still tears the session down; the CwaException propagates after close returns.
            close();
        }
    }

    /**
     * Sends the error code and text to the device, logs a failed send at debug level, and closes
     * the session either way.
     */
    public void reportError( int code, String errorMessage )
    {
        try
        {
            getServerListener().sendError( code, errorMessage );
        }
        catch (CwaException e)
        {
            MspLogger.logIfEnabled( LogService.LEVEL_DEBUG, e );
        }
        close();
    }

    /**
     * Marks the session offline and logged out, stops the scheduler (argument true), empties file
     * transfers, closes the three helpers, drops the connection if it is still up, and unregisters
     * from Msp30Service; sessionClosed runs only when removeSession returns true.
     */
    public void close()
    {
        sessionState = PresenceType.OFFLINE;
        loggedIn = false;
        taskExecutor.shutdown( true );
        getIMXferContainer().clearAll();
        messageManager.close();
        mediaManager.close();
        presenceManager.close();
        if (connection != null && connection.isConnected())
            connection.close();

        Msp30Service service = Msp30Service.getInstance();
        if (service.removeSession( getDeviceIdentificationString(), this ))
            service.sessionClosed();
    }


    /**
     * The contactListVersion argument is decoded as the presence state; a non-null deviceGuid is
     * also sent as the personal status through a separate profile update.
     */
    @Override
    public void onSetPresence( boolean immediateMode, int contactListVersion, String deviceGuid, String sessionToken, Hashtable webServer, Integer messageCount )
    {
        PresenceType state = PresenceType.fromCode( contactListVersion );
        ContactPresenceTask task = new ContactPresenceTask( this, state );
        task.run();

        if (null != deviceGuid)
        {
            UpdateProfileTask profileTask = new UpdateProfileTask( this );
            profileTask.setPersonalStatus( deviceGuid );
            profileTask.run();
        }
    }

    /**
     * Only userId is read; a ContactListSyncTask for that id runs on the calling thread.
     */
    @Override
    public void onAddContactRequest( String userId, String groupId, String groupName, String nickname, int status, String errorString, Integer errorCodeString )
    {
        ContactListSyncTask task = new ContactListSyncTask( userId, this );
        task.run();
    }

    /**
     * Acts only when contactId is null or equals this session's own user id field, then sets the
     * display name from the userId parameter, which shadows that field.
     */
    @Override
    public void onUpdateContactRequest( String contactId, String userId, int status, Integer errorCode, Hashtable errorString )
    {
        if (contactId == null || contactId.equals( this.userId ))
        {
            UpdateProfileTask task = new UpdateProfileTask( this );
            task.setDisplayName( userId );
            task.run();
        }
    }

    /**
     * For free text, the contact is flagged as not allowed and the GroupDeleteTask is handed to
     * the flag task rather than run here; otherwise the delete task runs directly.
     */
    @Override
    public void onRemoveContactRequest( String contactId, String groupId, String groupName, boolean isFreeText )
    {
        if (isFreeText)
        {
            GroupDeleteTask task = new GroupDeleteTask( contactId, this, true );
            ContactFlagTask flagTask = new ContactFlagTask( contactId, false, this, task );
            flagTask.run();
        }
        else
        {
            GroupDeleteTask task = new GroupDeleteTask( contactId, this );
            task.run();
        }
    }

    /**
     * Ids matching MspConstant.USER_ID_PATTERN go through a lookup task and other ids are flagged
     * directly; in both cases allow is the inverse of isBlock.
     */
    @Override
    public void onBlockContactRequest( String contactId, boolean isBlock, int aCurrentCachedVersion )
    {
        boolean allow = !isBlock;

        boolean isUser = MspConstant.USER_ID_PATTERN.matcher( contactId ).matches();
        if (isUser)
        {
            ContactLookupTask task = new ContactLookupTask( contactId, allow, this );
            task.run();
        }
        else
        {
            ContactFlagTask task = new ContactFlagTask( contactId, allow, this );
            task.run();
        }
    }

    /**
     * isTab with allowContact syncs the contact, and isTab without it calls onBlockContactRequest
     * with isBlock false, which gives allow true there. Without isTab, only an accepted contact
     * triggers a lookup task, with allow false; a refusal does nothing.
     */
    @Override
    public void onAcceptContactResponse( String contactEmail, boolean isTab, String groupId, boolean allowContact, Integer errorCode )
    {
        if (isTab)
        {
            if (allowContact)
            {
                ContactListSyncTask task = new ContactListSyncTask( contactEmail, this );
                task.run();
            }
            else
            {
                onBlockContactRequest( contactEmail, false, 0 );
            }
        }
        else if (allowContact)
        {
            ContactLookupTask task = new ContactLookupTask( contactEmail, false, this );
            task.run();
        }
    }

    @Override
    public void onContactListUpdateRequest( String serverVersion, String[] addedIds, String[] removedScreennames, String[] updatedGUIDs, Integer updatedMessageString )
    {
        // The server version is stored as the client etag before a ContactsSyncTask (second
        // argument false) runs; the id arrays are not read.
        serverListener.setClientEtag( serverVersion );
        ContactsSyncTask task = new ContactsSyncTask( this, false );
        task.run();
    }

    /**
     * For the device's own id, the stored display image is sent, or flag 1 with no content when
     * none is stored; every other id gets its own UserTileTask. loginIds must not be null.
     */
    @Override
    public void onDisplayImageRequest( String[] loginIds, String[] screenNames, int[] userTileVersions )
    {
        for (int i = 0, n = loginIds.length; i < n; ++i)
        {
            if (userId.equals( loginIds[ i ] ))
            {
                try
                {
                    if (displayImage == null)
                    {
                        serverListener.sendBytes( userId, null, 1, null, null );
                    }
                    else
                    {
                        serverListener.sendBytes( userId, displayImage.getHash(), displayImage.getFlag(), displayImage.getContentType(), displayImage.getContent() );
                    }
                }
                catch (CwaException e)
                {
                    MspLogger.logIfEnabled( LogService.LEVEL_WARN, e );
                }
                finally
                {
                    // Cleared even when sending fails, so a stored image is offered at most once;
                    // later requests for the own tile send flag 1 until setDisplayImage stores
                    // another.
                    displayImage = null;
                }
            }
            else
            {
                UserTileTask task = new UserTileTask( this, loginIds[ i ] );
                task.run();
            }
        }
    }

    /**
     * A size of 1 carries no content type or bytes; any other value sets both from imeInfo and
     * imageHash before the tile is stored under displayImageId.
     */
    @Override
    public void onSetDisplayImage( int size, String imeInfo, byte[] imageHash, String hash )
    {
        MessageContent msgContent = new MessageContent();
        msgContent.setFlag( size );

        if (1 != size)
        {
            msgContent.setContentType( imeInfo );
            msgContent.setContent( imageHash );
        }

        UpdateProfileTask task = new UpdateProfileTask( this );
        task.setUserTile( displayImageId, msgContent );
        task.run();
    }

    @Override
    public void onMessage( String targetLoginId, String deviceGuid, String userEmail, String sessionId, String textMessage, Integer sequenceNumber )
    {
        // A null text is treated as an empty message rather than rejected.
        if (textMessage == null)
        {
            textMessage = "";
        }

        Conversation conversation = null;
        ConversationRegistry registry = messageManager.getConversations();
        // A session id takes priority and may create the conversation; without one, only an
        // existing conversation whose main participant is userEmail is used.
        if (sessionId != null)
        {
            conversation = registry.getOrCreate( sessionId, userEmail );
        }
        else if (userEmail != null)
        {
            conversation = registry.findByMainParticipant( userEmail );
        }

        if (conversation != null)
        {
            conversation.sendMessage( textMessage );
        }
        else
        {
            if (MspLogger.isEnabled( LogService.LEVEL_DEBUG ))
            {
                MspLogger.logConcatenated( LogService.LEVEL_DEBUG, "onMessage", "Received invalid conversation or contactId: ", sessionId, ", ", userEmail );
            }
            // When no conversation is found, code 101 goes back to the device for this session id.
            serverListener.sendNamed( 101, sessionId, null );
        }
    }

    @Override
    public void onOfflineMessage( String targetLoginId, String deviceGuid, String userEmail, String sessionId, String textMessage, long timestamp, Integer sequenceNumber )
    {
        // Only the sender and the text are passed on; passport is explicitly null, and timestamp
        // and sequence number are not used.
        OfflineMessageTask task = new OfflineMessageTask( this );
        task.setContactId( userEmail ).setPassport( null ).setMessageBody( textMessage ).run();
    }

    @Override
    public void onMultiMessage( String targetLoginId, String deviceGuid, String[] userEmails, String sessionId, String textMessage, Boolean rendezvousInfo, Integer sequenceNumber )
    {
        // Handled as an ordinary message with no sender email, so only a non-null sessionId can
        // find or create the conversation; otherwise the 101 reply is sent.
        onMessage( targetLoginId, deviceGuid, null, sessionId, textMessage, null );
    }

    @Override
    public void onInviteParticipantRequest( String[] existingParticipants, String sessionId, String userId, String deviceGuid, String sessionKey )
    {
        Conversation conversation;
        ConversationRegistry registry = messageManager.getConversations();
        // Exactly one existing participant allows a one-to-one conversation to be created; zero or
        // several only look up an existing one. existingParticipants must not be null.
        if (existingParticipants.length == 1)
        {
            conversation = registry.getOrCreate( sessionId, existingParticipants[ 0 ] );
        }
        else
        {
            conversation = registry.getById( sessionId );
        }

        if (conversation != null)
        {
            conversation.inviteContact( deviceGuid );
        }
        else
        {
            // With no conversation, the session id is sent back first, followed by code 100 with
            // the termination text.
            serverListener.sendSingle( sessionId );
            String message = "Conversation is terminated. Please close it and start a new one.";
            serverListener.sendRecord( 100, message, sessionId, deviceGuid, null );
        }
    }

    @Override
    public void onLeaveConversation( String[] participants, String sessionId, String userId )
    {
        Conversation conversation = messageManager.getConversations().getById( sessionId );
        if (conversation == null)
        {
            return;
        }
        conversation.endConversation();
    }

    /**
     * While the dormant flag is set this call is ignored, so dormancy begun by enterDormantMode
     * ends only through exitDormantMode, which clears the flag first.
     */
    @Override
    public void endDormantMode()
    {
        if (dormant.get())
            return;
        super.endDormantMode();
    }

    public void enterDormantMode()
    {
        // Only the call that flips the flag from false to true starts dormancy; repeated calls do
        // nothing.
        if (dormant.compareAndSet( false, true ))
            super.startDormantMode();
    }

    public void exitDormantMode()
    {
        // A failure ending dormancy is logged, and the flag stays cleared.
        if (dormant.compareAndSet( true, false ))
        {
            try
            {
                super.endDormantMode();
            }
            catch (RuntimeException e)
            {
                if (MspLogger.isEnabled( LogService.LEVEL_DEBUG ))
                {
                    MspLogger.log( LogService.LEVEL_DEBUG, e );
                }
            }
        }
    }

    public SessionConfig getSessionConfig()
    {
        return sessionConfig;
    }

    public BaseHandler getLoginListener()
    {
        return loginListener;
    }

    public Connection2 getConnection()
    {
        return connection;
    }

    public PresenceType getSessionState()
    {
        return sessionState;
    }

    public void setSessionState( PresenceType sessionState )
    {
        this.sessionState = sessionState;
    }

    public MessagingSession getMessageManager()
    {
        return messageManager;
    }

    public ProfileHandler getPresenceManager()
    {
        return presenceManager;
    }

    public ContactsService getMediaManager()
    {
        return mediaManager;
    }

    public SpacesService getServerReceiverFactory()
    {
        return serverReceiverFactory;
    }

    public int nextSequenceNumber()
    {
        // Atomic, so concurrent callers get distinct values: 1, then 2, then 3.
        return sequenceCounter.incrementAndGet();
    }

    public String getAvatarHash()
    {
        // Returns the hash stored by setDisplayImage or setAvatarHash, which is held in the
        // inherited clientType field.
        return clientType;
    }

    public void setDisplayImage( MessageContent displayImage )
    {
        this.displayImage = displayImage;
        // Keeps the hash in step with the image; a null image clears it.
        clientType = displayImage != null ? displayImage.getHash() : null;
    }

    public void setAvatarHash( String hash )
    {
        this.clientType = hash;
    }

    public void setSessionKey( String sessionKey )
    {
        this.sessionKey = sessionKey;
    }

    public String getSessionKey()
    {
        return sessionKey;
    }

    public void setClientId( String clientId )
    {
        this.clientId = clientId;
    }

    public String getClientId()
    {
        return clientId;
    }

    public void setDisplayImageId( String avatarId )
    {
        this.displayImageId = avatarId;
    }

    public TaskScheduler getTaskExecutor()
    {
        return taskExecutor;
    }

    public void startSession()
    {
        Msp30Service.getInstance().sessionOpened();
        loggedIn = true;
    }

    /**
     * Each registered listener is handed the current login handler once, then the list is dropped,
     * so later calls do nothing until addListener is used again.
     */
    public void releaseListeners()
    {
        if (listeners != null)
        {
            Iterator it = listeners.iterator();
            while (it.hasNext())
            {
                SessionListener listener = (SessionListener)it.next();
                listener.accept( loginListener );
            }

            listeners.clear();
            listeners = null;
        }
    }

    /**
     * Returns null unless SessionConfig enables streaming; when it does, the result is the
     * contacts service context serialized by SyncStateCodec.
     */
    public String getMessageToken()
    {
        String result = null;
        if (SessionConfig.isStreamingEnabled())
        {
            result = SyncStateCodec.serialize( mediaManager.getContext() );
        }
        return result;
    }

    @Override
    protected ServerReceiver createServerReceiver()
    {
        return messageManager.getServerReceiver();
    }

    @Override
    protected ServerReceiver createServerReceiver( FileTransferItem xferItem )
    {
        // Transfers of message type 3 go to a new spaces transfer handler; all others share the
        // messaging session's receiver.
        if (xferItem.getMessageType() == 3)
        {
            return serverReceiverFactory.createTransferHandler();
        }
        else
        {
            return messageManager.getServerReceiver();
        }
    }

    protected void addListener( SessionListener aListener )
    {
        if (listeners == null)
        {
            listeners = new ArrayList();
        }
        listeners.add( aListener );
    }

    protected void setConnection( Connection2 connection )
    {
        this.connection = connection;
    }

    /**
     * Adds the device PIN and the client version; handleLogoutError puts both in every logout
     * error record.
     */
    public void fillLogAttributes( PaneLogAttribute attrib )
    {
        attrib.appendPair( LogTags.DEVICE_PIN, getDeviceIdentificationString() );
        attrib.appendObject( LogTags.VERSION_KEY, getClientVersion() );
    }

    @SneakyThrows
    private final void handleLogoutError( Throwable exception )
    {
        if (MspLogger.isEnabled( LogService.LEVEL_DEBUG ))
        {
            PaneLogAttribute attrib = new PaneLogAttribute();
            fillLogAttributes( attrib );
            attrib.appendPair( LogTags.EVENT_KEY, "LogoutError" );
            attrib.appendThrowable( LogTags.ERROR_MSG, exception );
            MspLogger.log( LogService.LEVEL_DEBUG, attrib );
            MspLogger.log( LogService.LEVEL_ALL, exception );
        }

        CwaException rootCause = new CwaException( exception );
        throw rootCause;
    }
}

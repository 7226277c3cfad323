/*
 * Handles Sametime meeting invitations for one ChatUiSession. Chat and collaboration meetings are
 * checked against the shared chat cache twice: by participants, for a SingleChat with the inviter,
 * and by place name, for a MultiChatSession. The combination of those two results and the
 * multiChat flag decides what happens. The invitation is either queued on a multi chat and
 * reported to the application, or the user is joined straight into the multi chat. Other meeting
 * types are declined. Any exception is logged against the device and ends handling where it was
 * thrown.
 */
package net.rim.protocol.im.service.sametime.listeners;

import com.lotus.sametime.chatui.MeetingInfo;
import com.lotus.sametime.chatui.invitation.Invitation;
import com.lotus.sametime.chatui.invitation.InvitationListener;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.types.STUser;

import java.util.Vector;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sametime.BuddyListAccess;
import net.rim.protocol.im.service.sametime.BuddyPresenceTracker;
import net.rim.protocol.im.service.sametime.ChatUiSession;
import net.rim.protocol.im.service.sametime.MultiChatSession;
import net.rim.protocol.im.service.sametime.SametimeService;
import net.rim.protocol.im.service.sametime.SingleChat;

/**
 * This Listener handles incoming sametime invitation
 */
public class MeetingInvitationListener implements InvitationListener
{

    /**
     * Supplies the login id, device string, server listener, contact manager and conversation id
     * mapping used by every branch below.
     */
    ChatUiSession session;

    public MeetingInvitationListener( ChatUiSession session )
    {
        this.session = session;
    }



    /**
     * The multiChat flag works together with the place's exclusion check to choose between
     * queueing the invitation and joining automatically.
     */
    public void invitedToMeeting( Invitation invitation, boolean multiChat )
    {
        // Get information about the meeting we were invited to
        try
        {
            MeetingInfo meetingInfo = invitation.getMeetingInfo();
            STUser user = invitation.getInviter();

            // An invitation without an inviter is ignored: it is not declined, and nothing is
            // sent.
            if( user == null )
            {
                return;
            }

            String toId = user.getId().getId();
            // An invitation whose inviter is the session's own login id is ignored.
            if( toId.equals( session.getLoginId() ) )
            {
                return;
            }

            // //Log
            Logger2.logDevice( session.getDeviceIdentificationString(), "ReceivedInvitation", "LoginId: " + session.getLoginId() + "; from UserId: "
                    + toId + "; PlaceName: " + meetingInfo.getPlaceName() );
            BuddyListAccess chatSession = null;

            // Only these two meeting types reach the cache logic; every other type goes to the
            // decline at the end.
            if( meetingInfo.getType().equals( MeetingTypes.ST_CHAT_MEETING )
                    || meetingInfo.getType().equals( MeetingTypes.ST_COLLABORATION_MEETING ) )
            {
                // The participant lookup finds an existing conversation with the inviter, while
                // the place lookup finds a group chat already bound to this meeting place.
                BuddyListAccess chatSessionByUser = SametimeService.getInstance().getChatCache()
                        .findChatByParticipants( toId, session.getLoginId() );
                BuddyListAccess chatSessionByPlace = SametimeService.getInstance().getChatCache()
                        .getChat( meetingInfo.getPlaceName() );

                // These instanceof tests count a null result, or a chat of another type, as
                // absent.
                boolean singleChatExists = chatSessionByUser instanceof SingleChat;
                boolean multiChatExists = chatSessionByPlace instanceof MultiChatSession;
                String conversationId;

                // Four cases follow: both chats exist; only the single chat exists and multiChat
                // is true; only the multi chat exists; anything else. The last case includes a
                // single chat with multiChat false, which falls to the final branch and creates a
                // new conversation.
                if( singleChatExists && multiChatExists )
                {
                    // Check if session is excluded
                    boolean isExcluded = ( (MultiChatSession)chatSessionByPlace ).isExcluded( session.getLoginId() );

                    // Duplicate invitation
                    if( !multiChat && !isExcluded )
                    {
                        // A duplicate invitation (multiChat false and the login id not excluded)
                        // is added to the existing multi chat and reported with sendArrayPairs.
                        // The single chat is left in the cache.
                        MultiChatSession multiChatSession = (MultiChatSession)chatSessionByPlace;
                        // The multi chat's id is passed through resolveConvId before it is sent to
                        // the application, as in every branch except the last.
                        conversationId = session.resolveConvId( multiChatSession.getUserId() );
                        // //Log
                        Logger2.logDevice( session.getDeviceIdentificationString(), "SingleChatExistingAndInvitedToMultiChat", "ChatId: "
                                + multiChatSession.getUserId() + "; LoginId: " + session.getLoginId() + "; from UserId: " + toId + "; PlaceName: "
                                + meetingInfo.getPlaceName() );
                        // Add invitation
                        ( (MultiChatSession)chatSessionByPlace ).onMessage( session, invitation );

                        // Inform application of the invitation
                        session.getServerListener().sendArrayPairs( null, null, conversationId, toId, user.getName(), invitation.getInviteMessage() );
                    }
                    else
                    {
                        // Redirect chat - no invitation
                        // Remove current single chat
                        SametimeService.getInstance().getChatCache().removeChat( chatSessionByUser.getUserId() );

                        // Map the single chat id to the multi chat id
                        MultiChatSession multiChatSession = (MultiChatSession)chatSessionByPlace;
                        // The single chat is removed from the cache first, and its id is mapped to
                        // the multi chat's id before resolveConvId is called further down.
                        session.addConvIdMapping( chatSessionByUser.getUserId(), multiChatSession.getUserId() );

                        // The registered groups for the redirected chat are excluded from being joined by the user again for this conversation
                        Vector vGroups = chatSessionByUser.getGroups();
                        // A single chat with no groups adds no exclusions; otherwise each group
                        // name is added to the multi chat's excluded list.
                        if( vGroups != null )
                        {
                            for( int i = 0; i < vGroups.size(); i++ )
                            {
                                multiChatSession.addExcluded( (String)vGroups.elementAt( i ) );
                            }
                        }
                        // Convert conversationId (If it exists) to chatId
                        conversationId = session.resolveConvId( multiChatSession.getUserId() );

                        // Auto join invitation
                        // //Log
                        Logger2.logDevice( session.getDeviceIdentificationString(), "SingleChatAutoJoinsExistingMultiChat", "ChatId: "
                                + multiChatSession.getUserId() + "; LoginId: " + session.getLoginId() + "; from UserId: " + toId + "; PlaceName: "
                                + meetingInfo.getPlaceName() );
                        // In this path the user is joined through onParticipantUpdate, not queued
                        // through onMessage. The application then gets sendProperty with the
                        // inviter instead of an invitation.
                        multiChatSession.onParticipantUpdate( session, invitation );
                        session.getServerListener().sendProperty( conversationId, toId, user.getName(), null, null );
                    }
                }
                else if( singleChatExists && !multiChatExists && multiChat )
                {
                    // Auto accept multiChat invitation and redirecting current single chat

                    // Remove current single chat
                    SametimeService.getInstance().getChatCache().removeChat( chatSessionByUser.getUserId() );

                    // Add new multiChat session
                    MultiChatSession multiChatSession = new MultiChatSession( chatSessionByUser.getUserId(), meetingInfo.getPlaceName() );
                    // The new multi chat reuses the removed single chat's id, so the conversation
                    // keeps its id, and it is cached before the group exclusions are copied.
                    SametimeService.getInstance().getChatCache().addChat( multiChatSession );

                    // The registered groups for the redirected chat are excluded from being joined by the user again for this conversation
                    Vector vGroups = chatSessionByUser.getGroups();

                    if( vGroups != null )
                    {
                        for( int i = 0; i < vGroups.size(); i++ )
                        {
                            multiChatSession.addExcluded( (String)vGroups.elementAt( i ) );
                        }
                    }

                    // Convert conversationId (If it exists) to chatId
                    conversationId = session.resolveConvId( multiChatSession.getUserId() );

                    // Auto join invitation
                    // //Log
                    Logger2.logDevice( session.getDeviceIdentificationString(), "SingleChatAutoConvertsToMultiChat", "ChatId: "
                            + multiChatSession.getUserId() + "; LoginId: " + session.getLoginId() + "; from UserId: " + toId + "; PlaceName: "
                            + meetingInfo.getPlaceName() );
                    // As in the redirect branch above, the user joins at once and the application
                    // is told through sendProperty.
                    multiChatSession.onParticipantUpdate( session, invitation );
                    session.getServerListener().sendProperty( conversationId, toId, user.getName(), null, null );
                }
                else if( !singleChatExists && multiChatExists )
                {
                    // Check if session is excluded

                    boolean isExcluded = ( (MultiChatSession)chatSessionByPlace ).isExcluded( session.getLoginId() );

                    // Duplicate invitation
                    if( !multiChat && !isExcluded )
                    {
                        // Same duplicate handling as the first branch, without any single chat to
                        // remove or map.
                        MultiChatSession multiChatSession = (MultiChatSession)chatSessionByPlace;
                        conversationId = session.resolveConvId( multiChatSession.getUserId() );
                        // //Log
                        Logger2.logDevice( session.getDeviceIdentificationString(), "AddInvitationForExistingMultiChat", "ChatId: "
                                + multiChatSession.getUserId() + "; LoginId: " + session.getLoginId() + "; from UserId: " + toId + "; PlaceName: "
                                + meetingInfo.getPlaceName() );

                        // Add invitation
                        ( (MultiChatSession)chatSessionByPlace ).onMessage( session, invitation );

                        // Inform application of the invitation
                        session.getServerListener().sendArrayPairs( null, null, conversationId, toId, user.getName(), invitation.getInviteMessage() );
                    }
                    else
                    {
                        // Redirect chat - automatic join

                        // Auto join invitation
                        MultiChatSession multiChatSession = (MultiChatSession)chatSessionByPlace;
                        // The user joins automatically when multiChat is true or the login id is
                        // excluded; the existing multi chat is reused and the cache is not
                        // changed.
                        conversationId = session.resolveConvId( multiChatSession.getUserId() );

                        // //Log
                        Logger2.logDevice( session.getDeviceIdentificationString(), "AutoAcceptMultiChat", "ChatId: " + multiChatSession.getUserId()
                                + "; LoginId: " + session.getLoginId() + "; from UserId: " + toId + "; PlaceName: " + meetingInfo.getPlaceName() );

                        multiChatSession.onParticipantUpdate( session, invitation );
                        session.getServerListener().sendProperty( conversationId, toId, user.getName(), null, null );
                    }
                }
                else
                // no single (or) no multiChat exists - add and inform application
                {
                    // A fresh conversation id names a new multi chat. The invitation is queued on
                    // it before it is cached, and the application receives this id without
                    // resolveConvId.
                    conversationId = session.createConversationId();
                    MultiChatSession multiChatSession = new MultiChatSession( conversationId, meetingInfo.getPlaceName() );
                    // //Log
                    Logger2.logDevice( session.getDeviceIdentificationString(), "AddInvitationForNewMultiChat", "ChatId: "
                            + multiChatSession.getUserId() + "; LoginId: " + session.getLoginId() + "; from UserId: " + toId + "; PlaceName: "
                            + meetingInfo.getPlaceName() );

                    multiChatSession.onMessage( session, invitation );

                    SametimeService.getInstance().getChatCache().addChat( multiChatSession );

                    session.getServerListener().sendArrayPairs( null, null, multiChatSession.getUserId(), toId, user.getName(), invitation.getInviteMessage() );
                }

                // check for existing user
                BuddyPresenceTracker userById = session.getContactManager().findContact( toId );

                // The inviter is watched only when the contact manager has no entry for that id;
                // null is passed as the second argument.
                if( userById == null )
                {
                    session.getContactManager().watchContact( user, null );
                }
            }
            else
            {
                // Meeting types other than chat and collaboration are not supported
                // //Log
                Logger2.logDevice( session.getDeviceIdentificationString(), Logger2.getResource( "ST_SW_COLAB" ), Logger2
                        .getResource( "IM_FEATURE_NOT_SUPPORTED" ) );
                // Unsupported meeting types are declined with reason 0 after the device log entry.
                invitation.decline( 0 );
            }
        }
        catch( Exception ex )
        {
            // The handler does not roll back: cache changes made before the exception remain, and
            // no decline is sent.
            Logger2.logDevice( session.getDeviceIdentificationString(), "InvitationHandlingFailed", "LoginId: "
                    + session.getLoginId() + "; Exception: " + ex );
        }

    }

}

/*
 * Accepts Sametime chat-meeting invitations for one ImSession and declines other meeting types.
 * Each accepted invitation becomes a MultiChat kept in a registry keyed by the chat's domain.
 * invitedToMeeting builds the chat, registers it, makes sure the inviter is known as a buddy and
 * reports the invitation through the session's error responder. findChat, addChat and removeChat
 * delegate to the registry; close discards it, so none of them may be called afterwards.
 */
package net.rim.ippp.chat.listeners;

import com.lotus.sametime.chatui.MeetingInfo;
import com.lotus.sametime.chatui.invitation.Invitation;
import com.lotus.sametime.chatui.invitation.InvitationListener;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.types.STUser;

import java.util.Hashtable;

import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.a.b.g.w.messaging.SessionListener;
import net.rim.ippp.chat.BuddyListManager;
import net.rim.ippp.chat.ImSession;
import net.rim.ippp.chat.MultiChat;
import net.rim.ippp.chat.UserStatusWatcher;

public class MultiChatInvitationHandler implements InvitationListener
{
  public ImSession session;

  public ChatRegistry chatRegistry;

  public MultiChatInvitationHandler( ImSession session )
  {
    this.session = session;
    chatRegistry = new ChatRegistry();
  }

  /**
   * Hashtable keyed by domain: a second chat with the same domain replaces the first, and a null
   * domain or chat makes put throw. Each add and remove logs the number of active chats left.
   */
  private class ChatRegistry
  {
    public Hashtable chats;

    public ChatRegistry()
    {
      chats = new Hashtable();
    }

    public void addChat( MultiChat chat )
    {
      chats.put( chat.getDomain(), chat );
      LogUtil.logEvent( session.getKey(), LogUtil
          .formatKey( "ST_ADDED_CHAT" ), LogUtil
          .formatKey( "ST_USER" )
          + session.getName()
          + LogUtil.formatKey( "T_ACTIVE_CHATS" ) + chats.size() );
    }

    public MultiChat findChat( String domain )
    {
      return( MultiChat ) chats.get( domain );
    }

    public MultiChat removeChat( String domain )
    {
      MultiChat chat = ( MultiChat )chats.remove(domain);
      LogUtil.logEvent( session.getKey(), LogUtil
          .formatKey( "ST_REMOVE_CHAT" ), LogUtil
          .formatKey( "ST_USER" )
          + session.getName()
          + LogUtil.formatKey( "T_ACTIVE_CHATS" ) + chats.size() );
      return chat;
    }

    public void close()
    {
      LogUtil.logEvent( session.getKey(), LogUtil
          .formatKey( "ST_CLEANUP_CHAT" ), LogUtil
          .formatKey( "ST_USER" )
          + session.getName() );
      chats.clear();
      // Clearing and nulling the table means any later registry call throws a
      // NullPointerException.
      chats = null;
    }
  }

  public SessionListener findChat( String domain )
  {
    return chatRegistry.findChat( domain );
  }

  public void close()
  {
    chatRegistry.close();
    chatRegistry = null;
  }

  public void addChat( SessionListener chat )
  {
    // Only MultiChat instances can be stored; other SessionListener types fail the cast.
    chatRegistry.addChat( ( MultiChat )chat );
  }

  public void removeChat( SessionListener chat )
  {
    // The chat is reset before it leaves the registry, and removal uses its current domain.
    chat.reset();
    chatRegistry.removeChat( chat.getDomain() );
  }

  /*
   * Only chat meetings are accepted; any other meeting type is declined.
   */
  public void invitedToMeeting( Invitation invitation, boolean active )
  {
    // Empty arrays: sendLists receives no participant names or ids for a new invitation.
    String[] names = new String[0];
    String[] ids = new String[0];
    try
    {
      final MeetingInfo meetingInfo = invitation.getMeetingInfo();
      if( meetingInfo.getType().equals( MeetingTypes.ST_CHAT_MEETING ) )
      {
        final STUser inviter = invitation.getInviter();

        LogUtil.logEvent( session.getKey(), LogUtil
            .formatKey( "IM_INVITED_MULTI_CHAT" ), LogUtil
            .formatKey( "IM_CREATE_MULTI_CHAT" )
            + meetingInfo.getPlaceName()
            + "; "
            + meetingInfo.getDisplayName()
            + LogUtil.formatKey( "ST_BYUSER" )
            + inviter.getName() );
        MultiChat chat = new MultiChat( session, meetingInfo.getPlaceName(),
            meetingInfo.getDisplayName(), invitation );

        if( chat != null )
        {
          addChat( chat );
        }

        // Only an inviter whose pending count is zero is converted to a buddy item. Its
        // availability, away flag, status code and status text are sent before the invitation
        // itself.
        if( session.getBuddyHandler().countPending( inviter.getId().getId() ) == 0 )
        {
          BuddyListManager buddyListMgr = (BuddyListManager)session.getBuddyHandler();
          final UserStatusWatcher watcher = buddyListMgr.toBuddyItem( inviter );
          session.getErrorResponder().sendFiveStrings( watcher.getValue(),
              watcher.isAvailable(), watcher.isAway(), watcher.getStatusCode(),
              watcher.getStatusText() );
        }

        // Sends the new chat's domain together with the inviter's id, name and invitation message.
        session.getErrorResponder().sendLists( names, ids,
            chat.getDomain(), inviter.getId().getId(),
            inviter.getName(), invitation.getInviteMessage() );
      }
      else
      {
        LogUtil.logEvent( session.getKey(), LogUtil
            .formatKey( "ST_SW_COLAB" ), LogUtil
            .formatKey( "IM_FEATURE_NOT_SUPPORTED" ) );
        // The decline reason passed is 0.
        invitation.decline( 0 );
      }
    }
    catch( Exception e )
    {
      // Any exception, including one thrown partway through accepting, ends the method silently
      // without logging or declining.
      return;
    }
  }
}

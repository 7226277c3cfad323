/*
 * Keeps the client-side state of one multi-party conversation on a connection: its participants,
 * the entries invited but not yet joined, and the messages and invites that must wait until a
 * conversation id is set. A conference starts in one of two ways: the five-argument constructor
 * sends a createconf request at once, and the first call to invite sends one that carries the
 * invite. While the id is empty, sendMessage queues text in pendingMessages and later invites
 * queue in pendingInvites. Once setConversationId supplies the id, flushInvites and
 * flushPendingMessages send that queued work with it, so they must be called after it. Callers
 * look instances up in their own list through findConference, and every public instance method
 * locks the conference itself.
 */
package net.rim.ippp.groupwise.codec;

import java.util.AbstractCollection;
import java.util.HashSet;
import java.util.Vector;

import net.rim.ippp.proxy.errors.ServerException;

public class Conference
{
   /**
    * Connection used to look up contacts and the user's own DN, and through which every request
    * built here is sent.
    */
   private GroupwiseImConnection sessionHandle;
   /**
    * Wraps the context string that identifies this conference until, and alongside, its
    * conversation id.
    */
   static class NMConferenceContext
   {
      private String name; 
      public NMConferenceContext( String data )
      {
         name = data;
      }
 
      public String getName()
      {
         return name;
      }
      
      /**
       * The hash follows the name, so two wrappers around the same string hash alike.
       */
      @Override
      public int hashCode()
      {
         return name.hashCode();
      }
      
      
   }   
   /**
    * DirectoryEntry objects of joined members; addParticipant keeps it free of duplicates as
    * judged by contains.
    */
   private Vector participants = new Vector();
   /**
    * Only stored and returned here; the meaning of each value is set by callers.
    */
   private int state;
   /**
    * Empty until setConversationId supplies one; every length() == 0 check in this class treats
    * empty as not yet assigned.
    */
   private String conversationId = "";
   private NMConferenceContext context = null;
   
   /**
    * Object id placed in createconf requests, which are sent before any conversation id exists.
    */
   private final static String emptyObjectId = "[00000000-00000000-00000000-0000-0000]";   
   /**
    * Message texts waiting for a conversation id, in arrival order; the list is also locked on its
    * own while it is changed.
    */
   private Vector pendingMessages = new Vector();
   /**
    * Each element is an attribute Vector holding INVITE_USER and INVITE_MSG, queued by invite
    * after createconf was sent but before the id arrived.
    */
   private Vector<Vector> pendingInvites = new Vector<Vector>();
   /**
    * Entries sent an invite that have not yet joined; addParticipant and removeInvited take
    * entries out.
    */
   private HashSet invitedParticipants;
   
   /**
    * Set once a createconf request has gone out, so a second invite before the id arrives is
    * queued instead of creating another conference.
    */
   private boolean created;
   
   /**
    * Shared by all conferences and read only through nextContextId, so the first generated context
    * is "1", then "2", and so on.
    */
   private static int contextCounter;
      
   private synchronized static int nextContextId()
   {
      contextCounter ++;
      
      return contextCounter;
   }
   
   /**
    * Takes a fresh numeric context such as "3" and sends nothing; created stays false, so the
    * first invite creates the conference.
    */
   public Conference( GroupwiseImConnection connection )
   {
      sessionHandle = connection;
      invitedParticipants = new HashSet();
      
      context = new NMConferenceContext( Integer.toString( nextContextId() ) );
   }
   
   /**
    * The request names the first contact matching the given contact and the user's own DN; the
    * message is not in it but waits in pendingMessages for the id. If no contact matches, only the
    * user's DN is sent.
    */
   public Conference( GroupwiseImConnection connection, String contact, String context, String message, Vector conferences ) throws ServerException
   {
      sessionHandle = connection;
      invitedParticipants = new HashSet();
      
      Vector createConfRequest = new Vector();
      
      // build the given invite
      Vector conversationAttr = new Vector();
      conversationAttr.add( new NmAttribute( "NM_A_SZ_OBJECT_ID", GroupWiseService.TYPE_10, emptyObjectId ) );      
      createConfRequest.add( new NmAttribute( "NM_A_FA_CONVERSATION", GroupWiseService.TYPE_9, conversationAttr ) );

      DirectoryEntry entry = sessionHandle.getFirstContact( contact );
      
      if ( entry != null )
      {
         createConfRequest.add( new NmAttribute( "NM_A_SZ_DN", 13, entry.getDn() ) );

         // Records this conference's context string on the contact's entry.
         entry.setTag( context );
      }
      
      createConfRequest.add( new NmAttribute( "NM_A_SZ_DN", 13, sessionHandle.getBuddyListInfo().getUserDn() ) );
      
      this.context = new NMConferenceContext( context );
      
      createConfRequest.add( new NmAttribute( "DEVICE_CONTEXT", GroupWiseService.TYPE_1, GroupWiseService.TYPE_10, context ) );
      
      pendingMessages.add( message );
      
      // Added to the caller's list and marked created before the request is sent, so it is already
      // findable by context name while the request is in flight.
      conferences.add( this );
      
      created = true;
            
      sessionHandle.sendRequest( new PendingRequest( "createconf", createConfRequest ) );
   }
   
   /**
    * Matches on context name first, then on conversation id prefix. Ids of 27 chars or more are
    * cut to their first 27, e.g. a 40-char id is compared by its first 27. A conference whose id
    * is still empty matches only by context name.
    */
   public static Conference findConference( Vector list, String context )
   {
      // Every element of the list must be a Conference for the cast to hold.
      for ( Conference current: (Vector<Conference>)list )
      {
         if ( current.getContext().getName().equals( context ) )
         {
            return current;
         }
         else
         {
            String conversationId = current.conversationId;
            
            if ( conversationId.length() >= 27 )
            {
               conversationId = conversationId.substring( 0, 27 );
            }
            
            // The length check matters because every string starts with the empty string, so
            // without it a conference with no id would match any context.
            if ( (conversationId.length() > 0) && context.startsWith( conversationId ) )
            {
               return current;
            }
         }
      }
      
      return null;
   }
   
   /**
    * Returns the first conference whose only participant has this exact address, i.e. a one-to-one
    * conversation; a conference with two or more participants is skipped even when the contact is
    * among them.
    */
   public static Conference findActiveConferenceWithParticipant( Vector list, String contactName )
   {
      for ( Conference current: (Vector<Conference>)list )
      {
         if ( (current.getParticipantCount() == 1) && (current.findParticipant( contactName ) != null) )
         {
            return current;
         }
      }
      
      return null;
   }
   
   public synchronized String getConversationId()
   {
      return conversationId;
   }
 
   public synchronized void setConversationId( String conversationId )
   {
      this.conversationId = conversationId;
   }

   public synchronized NMConferenceContext getContext()
   {
      return context;
   }
 
   /**
    * Replaces the wrapper, so findConference then matches the new name rather than the old one.
    */
   public synchronized void setContext( String sz )
   {
      this.context = new NMConferenceContext( sz );
   }
 
   public synchronized int getState()
   {
      return state;
   }
 
   public synchronized void setState( int state )
   {
      this.state = state;
   }
   
   /**
    * Returns true only when the entry is new; it is then also dropped from the invited set because
    * it has joined. A duplicate returns false and leaves the invited set untouched.
    */
   public synchronized boolean addParticipant( DirectoryEntry participant )
   {
      if ( !participants.contains( participant ) )
      {
         participants.add( participant );
         invitedParticipants.remove( participant );
         
         return true;
      }
      
      return false;
   }
   
   /**
    * Returns the count left after removal, so 0 tells the caller the conference is empty; removing
    * an absent entry just returns the current size.
    */
   public synchronized int removeParticipant( DirectoryEntry participant )
   {
      participants.remove( participant );
      
      return participants.size();
   }
   
   public synchronized int getParticipantCount()
   {
      return participants.size();
   }
   
   public synchronized int getInvitedCount()
   {
      return invitedParticipants.size();
   }
   
   /**
    * First participant whose address equals the given string exactly, or null.
    */
   public synchronized DirectoryEntry findParticipant( String contact )
   {
      for ( DirectoryEntry entry: (Vector<DirectoryEntry>)participants )
      {
         if ( entry.getAddress().equals( contact ) )
         {
            return entry;
         }
      }
      
      return null;
   }
   
   public synchronized boolean isInvited( DirectoryEntry entry )
   {
      return invitedParticipants.contains( entry );
   }
   
   /**
    * Returns how many invitees remain, counted after removal.
    */
   public synchronized int removeInvited( DirectoryEntry entry )
   {
      invitedParticipants.remove( entry );
      
      return invitedParticipants.size();
   }
   
   /**
    * Chooses by state: without an id and before creation it creates the conference with the invite
    * attached, after creation but without an id it queues the invite, and with an id it sends the
    * invite directly.
    */
   public synchronized void invite( String contact, String context, String message ) throws ServerException
   {
      if ( (conversationId.length() == 0) && (!created) )
      {
         Vector createConfRequest = new Vector(); 
         
         Vector conversationAttr = new Vector();
         
         conversationAttr.add( new NmAttribute( "NM_A_SZ_OBJECT_ID", GroupWiseService.TYPE_10, emptyObjectId ) );

         createConfRequest.add( new NmAttribute( "NM_A_FA_CONVERSATION", GroupWiseService.TYPE_9, conversationAttr ) );
         
         createConfRequest.add( new NmAttribute( "NM_A_SZ_DN", 13, sessionHandle.getBuddyListInfo().getUserDn() ) );
         
         // The caller's context replaces the one from the constructor, so responses tagged with it
         // reach this conference through findConference.
         this.context = new NMConferenceContext( context );
         
         createConfRequest.add( new NmAttribute( "DEVICE_CONTEXT", GroupWiseService.TYPE_1, GroupWiseService.TYPE_10, context ) );

         // Contact and message travel as INVITE_USER and INVITE_MSG so that sendInvite can find
         // them by name in the collection later passed to flushInvites.
         createConfRequest.add( new NmAttribute( "INVITE_USER", GroupWiseService.TYPE_1, GroupWiseService.TYPE_10, contact ) );
         createConfRequest.add( new NmAttribute( "INVITE_MSG", GroupWiseService.TYPE_1, GroupWiseService.TYPE_10, message ) );
         
         created = true;
         
         sessionHandle.sendRequest( new PendingRequest( "createconf", createConfRequest ) );         
      }
      else if ( (conversationId.length() == 0) && created )
      {
         // Kept in the same attribute form that sendInvite reads, so flushInvites can treat queued
         // invites and the createconf invite alike.
         Vector inviteRequest = new Vector();
         
         inviteRequest.add( new NmAttribute( "INVITE_USER", GroupWiseService.TYPE_1, GroupWiseService.TYPE_10, contact ) );
         inviteRequest.add( new NmAttribute( "INVITE_MSG", GroupWiseService.TYPE_1, GroupWiseService.TYPE_10, message ) );
         
         pendingInvites.add( inviteRequest );
      }
      else
      {
         // Reached whenever an id is set, whatever the value of created.
         Vector inviteRequest = new Vector();

         Vector conversationAttr = new Vector();         
         conversationAttr.add( new NmAttribute( "NM_A_SZ_OBJECT_ID", GroupWiseService.TYPE_10, conversationId ) );      
         inviteRequest.add( new NmAttribute( "NM_A_FA_CONVERSATION", GroupWiseService.TYPE_9, conversationAttr ) );
         
         DirectoryEntry entry = sessionHandle.getFirstContact( contact );
         
         // An unknown contact leaves no trace: nothing is sent and the invited set is unchanged.
         if ( entry != null )
         {
            invitedParticipants.add( entry );
            inviteRequest.add( new NmAttribute( "NM_A_SZ_DN", 13, entry.getDn() ) );
            inviteRequest.add( new NmAttribute( "NM_A_SZ_MESSAGE_BODY", message ) );
            
            sessionHandle.sendRequest( new PendingRequest( "sendinvite", inviteRequest ) );
         }
      }
   }
   
   /**
    * Sends the invite carried in the given collection first, then each queued invite in queue
    * order, then empties the queue; all of them use the current conversationId.
    */
   public synchronized void flushInvites( AbstractCollection createConfResponse ) throws ServerException
   {
      sendInvite( createConfResponse );         
      
      for ( Vector current: pendingInvites )
      {
         sendInvite( current );
      }
      
      pendingInvites.clear();
   }
   
   /**
    * Silently does nothing when either attribute is missing or when no contact matches the
    * INVITE_USER value.
    */
   private synchronized void sendInvite( AbstractCollection createConfResponse ) throws ServerException
   {
      NmAttribute contactAttr = NmAttribute.findByName( "INVITE_USER", createConfResponse );
      NmAttribute messageAttr = NmAttribute.findByName( "INVITE_MSG", createConfResponse );
      
      if ( (contactAttr != null) && (messageAttr != null) )
      {
         Vector inviteRequest = new Vector();

         Vector conversationAttr = new Vector();         
         conversationAttr.add( new NmAttribute( "NM_A_SZ_OBJECT_ID", GroupWiseService.TYPE_10, conversationId ) );      
         inviteRequest.add( new NmAttribute( "NM_A_FA_CONVERSATION", GroupWiseService.TYPE_9, conversationAttr ) );
         
         DirectoryEntry entry = sessionHandle.getFirstContact( (String)contactAttr.getValue() );
         
         if ( entry != null )
         {
            invitedParticipants.add( entry );
            inviteRequest.add( new NmAttribute( "NM_A_SZ_DN", 13, entry.getDn() ) );
            inviteRequest.add( new NmAttribute( "NM_A_SZ_MESSAGE_BODY", (String)messageAttr.getValue() ) );
            
            sessionHandle.sendRequest( new PendingRequest( "sendinvite", inviteRequest ) );
         }
      }
   }
   
   /**
    * Sends each queued text in order through sendMessage, then empties the queue; the nested lock
    * on pendingMessages is the same one sendMessage takes while queuing.
    */
   public synchronized void flushPendingMessages() throws ServerException
   {
      synchronized ( pendingMessages )
      {
         for ( String current: (Vector<String>)pendingMessages )
         {
            sendMessage( current );
         }
         
         pendingMessages.clear();
      }
   }
   
   public synchronized void sendMessage( String message ) throws ServerException
   {
      String conversationId = getConversationId();
      
      // With no id yet the text is only queued, and flushPendingMessages sends it later.
      if ( conversationId.length() == 0 )
      {
         synchronized ( pendingMessages )
         {
            pendingMessages.add( message );
            
            return;
         }
      }
      
      // Sends one sendmessage request per participant, each carrying that member's DN, so two
      // participants produce two requests. With no participants nothing is sent and the text is
      // not kept.
      for ( DirectoryEntry entry: (Vector<DirectoryEntry>)participants )
      {
         Vector request = new Vector();
         Vector conversationAttr = new Vector();
         
         if ( entry != null )
         {            
            conversationAttr.add( new NmAttribute( "NM_A_SZ_OBJECT_ID", GroupWiseService.TYPE_10, conversationId ) );
            
            request.add( new NmAttribute( "NM_A_FA_CONVERSATION", GroupWiseService.TYPE_9, conversationAttr ) );
            
            Vector messageAttr = new Vector();
            
            // The body goes out twice: as RTF built by toRtf and as the original plain text, with
            // message type 0.
            String rtfMessage = GroupWiseService.toRtf( message );
            
            messageAttr.add( new NmAttribute( "NM_A_SZ_MESSAGE_BODY", GroupWiseService.TYPE_10, rtfMessage ) );
            messageAttr.add( new NmAttribute( "NM_A_UD_MESSAGE_TYPE", GroupWiseService.TYPE_8, new Integer( 0 ) ) );
            messageAttr.add( new NmAttribute( "NM_A_SZ_MESSAGE_TEXT", GroupWiseService.TYPE_10, message ) );
            
            request.add( new NmAttribute( "NM_A_FA_MESSAGE", GroupWiseService.TYPE_9, messageAttr ) );
            
            request.add( new NmAttribute( "NM_A_SZ_DN", 13, entry.getDn() ) );
            
            sessionHandle.sendRequest( new PendingRequest( "sendmessage", request ) );      
         }
      }
   }
   
   /**
    * Expects a Conference; two are equal when both conversation id and context name match, so two
    * with empty ids and context "3" are equal.
    */
   @Override
   public synchronized boolean equals( Object o )
   {
      Conference other = (Conference)o;
      
      return ( getConversationId().equals( other.getConversationId() ) &&
               ( getContext().getName().equals( other.getContext().getName() ) ) );
   }   
}

/*
 * Tracks one conference for a GroupwiseSession: its member contacts, its name, and a queue of
 * messages held back until the conversation has a name. Each outgoing action builds a PDU as a
 * Vector of ProtocolAttributes, where a nested vector (type 9) carries the conversation object id.
 * The PDU is passed to session.sendTransaction inside a PendingRequest named createconf,
 * sendinvite or sendmessage. While the name is empty, sendMessage only queues text in
 * pendingJoins. setName must give a non-empty name before flushPendingJoins, so the queued text is
 * sent rather than queued again. activeMembers holds contacts invited into a named conversation
 * until addMember or clearPending removes them.
 */
package net.rim.ippp.groupwise;

import java.util.AbstractCollection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import net.rim.ippp.proxy.services.messenger.im.error.ServerException;

public class Conversation
{
   private GroupwiseSession session;
   /**
    * Membership checks use Contact.equals, so contacts are matched by object id.
    */
   private Vector members = new Vector();
   private int status;
   private String name = "";
   /**
    * Stays null until setName, createConference or inviteUser sets it. setName fills it only while
    * it is still null, so an id already set by createConference is kept.
    */
   private String conferenceId = null;
   /**
    * Sent as the conversation object id in requests built while the conversation has no name.
    */
   private static final String NULL_ID = "[00000000-00000000-00000000-0000-0000]";
   private Vector pendingJoins = new Vector();
   private HashSet activeMembers;
   
   public Conversation(GroupwiseSession session)
   {
      this.session = session;
      activeMembers = new HashSet();
   }
   
   /**
    * @return Returns the name.
    */
   public String getName()
   {
      return name;
   }
   /**
    * @param name The name to set.
    */
   public void setName(String name)
   {
      this.name = name;

      //See if the conference ID has not been set
      if (conferenceId == null)
         conferenceId = name;
   }
   /**
    * @return Returns the conferenceId.
    */
   public String getConferenceId()
   {
      return conferenceId;
   }
   /**
    * @return Returns the status.
    */
   public int getStatus()
   {
      return status;
   }
   /**
    * @param status The status to set.
    */
   public void setStatus(int status)
   {
      this.status = status;
   }

   public void addMember(Contact member)
   {
      // Adding an existing member does nothing. A new member is removed from activeMembers, so
      // isPending turns false once the invitee is added.
      if (!members.contains(member))
      {
         members.add(member);
         activeMembers.remove(member);
      }
   }

   /**
    * Returns the member count that remains; removing a contact that is not a member leaves the
    * count unchanged.
    */
   public int removeMember(Contact member)
   {
      members.remove(member);
      return members.size();
   }
   
   public int getMemberCount()
   {
      return members.size();
   }
   
   public Contact findMember(String value)
   {
      Iterator iter = members.iterator();
      while (iter.hasNext())
      {
         Contact member = (Contact) iter.next();
         // Compares against Contact.getValue (common name or numeric id string). The first match
         // is returned, and null if none matches.
         if (member.getValue().equals(value))
         {
            return member;
         }
      }
      return null;
   }
   
   public boolean isPending(Contact member)
   {
      return activeMembers.contains(member);
   }
   
   public void clearPending(Contact member)
   {
      activeMembers.remove(member);
   }
   
   public void createConference(String imAddress, String newConfId, String message) throws ServerException
   {
      String conversationId = NULL_ID;
      Vector pdu = new Vector();


      // Append the conversation's object id
      Vector sender = new Vector();
      sender.add(new ProtocolAttribute("NM_A_SZ_OBJECT_ID", 
            10, conversationId));
      pdu.add(new ProtocolAttribute("NM_A_FA_CONVERSATION", 
            9, sender));

      // Determine which dn to send to (use dn or send using gui addr)
      Contact self = session.getContact(imAddress);
      // If imAddress is not a known contact, the request carries only the user's own DN.
      if (self != null)
         pdu.add(new ProtocolAttribute("NM_A_SZ_DN", 
             13, self.getDn()));

      // Append the session user's distinguished name
      pdu.add(new ProtocolAttribute("NM_A_SZ_DN", 
            13, session.getUserInfo().getDn()));
   
      // append device context
      conferenceId = newConfId;
      // conferenceId is overwritten before the request goes out, so a later setName keeps
      // newConfId rather than the name.
      pdu.add(new ProtocolAttribute("DEVICE_CONTEXT", 1, 10, conferenceId));
      
      // Add to pending list
      pendingJoins.add(message);
      
      session.sendTransaction(new PendingRequest("createconf", pdu));
   }
   
   
   public void inviteUser(String target, String newConfId, String message) throws ServerException
   {
      Vector pdu;
      

      // With no name yet, the invitation travels inside a new createconf request as INVITE_USER
      // and INVITE_MSG attributes. Otherwise a sendinvite is addressed to the named conversation.
      if (name.length() == 0)
      {
         pdu = new Vector();
   
         // Append the conversation's object id
         Vector sender = new Vector();
         sender.add(new ProtocolAttribute("NM_A_SZ_OBJECT_ID", 
               10, NULL_ID));
         pdu.add(new ProtocolAttribute("NM_A_FA_CONVERSATION", 
               9, sender));
   
         
         // -- Appends sender's distinguished name
         pdu.add(new ProtocolAttribute("NM_A_SZ_DN", 
             13, session.getUserInfo().getDn()));

         // append conference context
         conferenceId = newConfId;
         pdu.add(new ProtocolAttribute("DEVICE_CONTEXT", 
             1, 10, conferenceId));
   
         // append the invitee
         pdu.add(new ProtocolAttribute("INVITE_USER", 1, 
             10, target));
   
         // append human language message sent by the inviting user to the invitee
         pdu.add(new ProtocolAttribute("INVITE_MSG", 1, 
             10, message));
   
         session.sendTransaction(new PendingRequest("createconf", pdu));
      }
      else
      {
         pdu = new Vector();
         // Append conference id
         Vector arr = new Vector();
         arr.add(new ProtocolAttribute("NM_A_SZ_OBJECT_ID", 10, name));
         pdu.add(new ProtocolAttribute("NM_A_FA_CONVERSATION",  9, arr));
   
         // Determine which dn to send to (use dn or send using gui addr)
         Contact self = session.getContact(target);
         // The lookup result is recorded before the null check. No sendinvite goes out when target
         // is not a known contact.
         activeMembers.add(self);
         if (self != null)
         {         
            pdu.add(new ProtocolAttribute("NM_A_SZ_DN", 
                 13, self.getDn()));
            pdu.add(new ProtocolAttribute("NM_A_SZ_MESSAGE_BODY", message));
            session.sendTransaction(new PendingRequest("sendinvite", pdu));
         }       
      }
   }
   
   /**
    * Reads INVITE_USER and INVITE_MSG in the form inviteUser puts them into its createconf PDU,
    * and sends them as a sendinvite for the current name. If either attribute is missing, nothing
    * happens.
    */
   public void inviteFromAttributes(AbstractCollection attributes) throws ServerException
   {
      ProtocolAttribute attr = ProtocolAttribute.findByTag("INVITE_USER", attributes);
      ProtocolAttribute msgAttr = ProtocolAttribute.findByTag("INVITE_MSG", attributes);
      
      if (attr != null && msgAttr != null)
      {
         Vector pdu = new Vector();
         // Append conference id
         Vector arr = new Vector();
         arr.add(new ProtocolAttribute("NM_A_SZ_OBJECT_ID", 10, name));
         pdu.add(new ProtocolAttribute("NM_A_FA_CONVERSATION",  9, arr));
   
         // Determine which dn to send to (use dn or send using gui addr)
         Contact self = session.getContact((String)attr.getValue());
         activeMembers.add(self);
         if (self != null)
         {         
            pdu.add(new ProtocolAttribute("NM_A_SZ_DN", 
                 13, self.getDn()));
            pdu.add(new ProtocolAttribute("NM_A_SZ_MESSAGE_BODY", (String)msgAttr.getValue()));
            session.sendTransaction(new PendingRequest("sendinvite", pdu));
         }       
      }
   }

   /**
    * Locks both the conversation and the queue. If a send throws, clear is skipped and the whole
    * queue stays, including messages already sent.
    */
   public synchronized void flushPendingJoins() throws ServerException
   {
      synchronized(pendingJoins)
      {
         Iterator iter = pendingJoins.iterator();
         while (iter.hasNext())
         {
            sendMessage((String)iter.next());
         }
         pendingJoins.clear();
      }
   }
   
   public void sendMessage(String message) throws ServerException
   {
      String conversationId = getName();
      
      // An empty name leaves no conversation id to address, so the text is queued and nothing is
      // sent.
      if (conversationId.length() == 0)
      {
         synchronized(pendingJoins)
         {
            pendingJoins.add(message);
         }
         
         return;
      }
      
      //Send message to each member
      for (Iterator iter = members.iterator(); iter.hasNext();)
      {
         Vector pdu = new Vector();
         
         Contact member = (Contact)iter.next();
   
         // Build the message PDU
         Vector conversation = new Vector();
         if (member != null)
         {
            conversation.add(new ProtocolAttribute("NM_A_SZ_OBJECT_ID", 
                  10, conversationId));
            pdu.add(new ProtocolAttribute("NM_A_FA_CONVERSATION", 
                  9, conversation));
            
            Vector messageList = new Vector(); 
            // The body is sent twice: as RTF in NM_A_SZ_MESSAGE_BODY and as plain text in
            // NM_A_SZ_MESSAGE_TEXT.
            String rtfMessageText = ChatProvider.toRtf(message);
            
            messageList.add(new ProtocolAttribute("NM_A_SZ_MESSAGE_BODY", 
                  10, rtfMessageText));
            messageList.add(new ProtocolAttribute("NM_A_UD_MESSAGE_TYPE", 
                  8, new Integer(0)));
            messageList.add(new ProtocolAttribute("NM_A_SZ_MESSAGE_TEXT", 
                  10, message));
            
            pdu.add(new ProtocolAttribute("NM_A_FA_MESSAGE", 9, messageList));
      
            pdu.add(new ProtocolAttribute("NM_A_SZ_DN", 
                13, member.getDn()));
            
            session.sendTransaction(new PendingRequest("sendmessage", pdu));
         }
      }
   }
}

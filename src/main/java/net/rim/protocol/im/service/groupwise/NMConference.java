/*
 * Tracks one conversation of a SessionLogin: its parties, the contacts invited but not yet joined,
 * the conference and context IDs, and messages waiting to be sent. The create and invite methods
 * build NMField request lists and send them through the session. Until setConferenceID supplies a
 * non-empty ID, sendMessage queues text in pendingMessages, and sendPendingMessages flushes the
 * queue afterwards. sendPendingInvites reads the INVITE_USER and INVITE_MSG fields that
 * inviteConference puts into its createconf request, and sends the invitation once the ID is
 * known.
 */
package net.rim.protocol.im.service.groupwise;

import java.util.AbstractCollection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import net.rim.protocol.im.exception.ServerException;

public class NMConference {
    private SessionLogin _session;
    private Vector _userContacts;
    private int flags;
    private String conferenceID;
    private String contextID;
    private static final String BLANK_GUID="[00000000-00000000-00000000-0000-0000]";

    /**
     * Contacts sent an invitation who have not yet been added as parties; addParty removes them.
     */
    private HashSet invitedContacts;
    
    /**
     * Messages accepted before the conference ID is known; sendPendingMessages sends them once
     * setConferenceID has run.
     */
    private Vector pendingMessages = new Vector();

    public NMConference(SessionLogin session) {
        _userContacts = new Vector();
        conferenceID = "";
        contextID = null;
        _session = session;
        invitedContacts = new HashSet();
    }

    public String getConferenceID() {
        return conferenceID;
    }

    public void setConferenceID(String new_id) {
        // contextID is set from the conference ID only when createConference or inviteConference
        // has not already stored a context.
        conferenceID = new_id;
        if(contextID == null)
            contextID = conferenceID;
    }

    public String getContextID() {
        return contextID;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int new_flags){
        flags = new_flags;
    }

    public void addParty(NMContact user) {
        if(!_userContacts.contains(user)) {
            // A contact already in the list is ignored, so duplicates never enter it, and in that
            // case its invited entry is left in place.
            _userContacts.add(user);
            invitedContacts.remove(user);
        }
    }

    public int removeParty(NMContact user) {
        // Returns the remaining count: with two parties, removing one gives 1, and removing a
        // non-member leaves the count unchanged.
        _userContacts.remove(user);
        return _userContacts.size();
    }

    public int getNumParties() {
        return _userContacts.size();
    }

    public NMContact getParty(String id) {
        for(Iterator i = _userContacts.iterator(); i.hasNext();) {
            NMContact cur_user = (NMContact)i.next();
            // A linear search by getid that returns null when no party matches.
            if (cur_user.getid().equals(id))
                return cur_user;
        }

        return null;
    }
    
    public boolean invited(NMContact contact)
    {
    	return invitedContacts.contains(contact);
    }
    
    public void removeInvited(NMContact contact)
    {
    	invitedContacts.remove(contact);
    }

    public void createConference(String id, String contextID, String message) throws ServerException {
        // Create request container and a list for the user DNs to invite
        Vector request_fields = new Vector();
        Vector cfields = new Vector();

        // Specify that we want the GUID of the thread from the server
        cfields.add( new NMField("NM_A_SZ_OBJECT_ID", 10, BLANK_GUID) );
        request_fields.add( new NMField("NM_A_FA_CONVERSATION", 9, cfields) );

        //Now find the DN and add it
        NMContact contact = _session.getUserContact(id);
        if(contact != null) {
            request_fields.add( new NMField("NM_A_SZ_DN", 13, contact.getDn()) );
        }
        //Add our own DN to the list
        request_fields.add(new NMField("NM_A_SZ_DN", 13, _session.getUserRecord().getDn()));

        this.contextID = contextID;
        request_fields.add(new NMField("DEVICE_CONTEXT", 1, 10, contextID));
        // The first message waits in pendingMessages because no conference ID exists yet;
        // sendMessage would queue it for the same reason.
        pendingMessages.add(message);
        
        _session.sendRequest(new NMRequest("createconf", request_fields));
    }

    public void inviteConference(String id, String contextID, String initial_message) throws ServerException {
        // An empty ID means no conference exists yet. Then a createconf request carries the
        // invitee and message as INVITE_USER and INVITE_MSG for sendPendingInvites to read later;
        // otherwise a sendinvite request goes out at once.
        if(conferenceID.length() == 0) {
            // We've been 'invited' to a previously non-existant conference - create it
            Vector request_fields = new Vector();
            Vector cfields = new Vector();

            cfields.add( new NMField("NM_A_SZ_OBJECT_ID", 10, BLANK_GUID) );
            request_fields.add( new NMField("NM_A_FA_CONVERSATION", 9, cfields) );

            request_fields.add(new NMField("NM_A_SZ_DN", 13, _session.getUserRecord().getDn()));

            //Store context ID for use when response is recieved
            this.contextID = contextID;
            request_fields.add(new NMField("DEVICE_CONTEXT", 1, 10, contextID));
            request_fields.add(new NMField("INVITE_USER", 1, 10, id));
            request_fields.add(new NMField("INVITE_MSG", 1, 10, initial_message));

            _session.sendRequest(new NMRequest("createconf", request_fields));
        }
        else {
            Vector request_fields = new Vector();
            Vector cfields = new Vector();

            // Send a conv invite message with the recipient DN and the conference informaiton
            cfields.add( new NMField("NM_A_SZ_OBJECT_ID", 10, conferenceID) );
            request_fields.add( new NMField("NM_A_FA_CONVERSATION", 9, cfields) );

            NMContact contact = _session.getUserContact(id);
            // The contact is recorded as invited before the lookup result is checked, and the
            // request is sent only when the contact is known.
            invitedContacts.add(contact);
            
            if(contact != null) {
                request_fields.add( new NMField("NM_A_SZ_DN", 13, contact.getDn()) );
                request_fields.add(new NMField("NM_A_SZ_MESSAGE_BODY", initial_message));
                _session.sendRequest(new NMRequest("sendinvite", request_fields));
            } //end of if user was found in the list.
        } //end of if conference exists
    }

    public void sendPendingInvites(AbstractCollection NMResponse) throws ServerException {
        //Extract the user and message from the fields
        NMField user_field = NMField.locateField("INVITE_USER", NMResponse);
        NMField message_field = NMField.locateField("INVITE_MSG", NMResponse);
        
        if(user_field == null || message_field == null)
            return;
        
        // Send a conv invite message with the recipient DN and the conference informaiton
        Vector request_fields = new Vector();
        Vector cfields = new Vector();
        
        cfields.add( new NMField("NM_A_SZ_OBJECT_ID", 10, conferenceID) );
        request_fields.add( new NMField("NM_A_FA_CONVERSATION", 9, cfields) );

        NMContact contact = _session.getUserContact((String)user_field.getValue());
        invitedContacts.add(contact);
        
        if(contact != null) {
            request_fields.add( new NMField("NM_A_SZ_DN", 13, contact.getDn()) );
            request_fields.add(new NMField("NM_A_SZ_MESSAGE_BODY", (String)message_field.getValue()));
            _session.sendRequest(new NMRequest("sendinvite", request_fields));
        } //end of if user was found in the list.
    }
    
    /**
     * Meant to run after setConferenceID has given a non-empty ID: each queued message goes
     * through sendMessage in order, and the queue is then emptied.
     */
    public synchronized void sendPendingMessages() throws ServerException
    {
    	synchronized(pendingMessages)
    	{
    		for(Iterator i = pendingMessages.iterator(); i.hasNext();)
    		{
    			sendMessage((String)i.next());
    		}
    		pendingMessages.clear();
    	}
    }

    public void sendMessage(String message) throws ServerException {
        String  entID = getConferenceID();
        
        // Without a conference ID the message is queued instead of sent.
        if(entID.length() == 0)
        {
        	synchronized(pendingMessages)
        	{
        		pendingMessages.add(message);
        	}
        }
        else
        {
        	// Sends one sendmessage request per party, so three parties produce three requests;
        	// null entries are skipped, and an empty party list sends nothing.
        	for(Iterator i = _userContacts.iterator(); i.hasNext();) {
        		Vector request_fields = new Vector();
        		Vector cfields = new Vector();
        		NMContact contact = (NMContact)i.next();
        		if(contact == null)
        			continue;
        		cfields.add( new NMField("NM_A_SZ_OBJECT_ID", 10, entID) );
        		request_fields.add( new NMField("NM_A_FA_CONVERSATION", 9, cfields) );

        		Vector mfields = new Vector();
        		// The body is sent twice, once as RTF built by textToRTF and once as plain text,
        		// with message type 0.
        		mfields.add( new NMField( "NM_A_SZ_MESSAGE_BODY", 10, GroupwiseService.textToRTF(message)));
        		mfields.add( new NMField( "NM_A_UD_MESSAGE_TYPE", 8, new Integer(0)) );
        		mfields.add( new NMField("NM_A_SZ_MESSAGE_TEXT", 10, message) );
        		request_fields.add( new NMField("NM_A_FA_MESSAGE", 9, mfields) );
        		request_fields.add( new NMField("NM_A_SZ_DN", 13, contact.getDn()) );

        		_session.sendRequest(new NMRequest("sendmessage", request_fields));
        	}
        }
    }
}

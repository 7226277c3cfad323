/*
 * Tracks one conversation's id, the set of participant ids and a multi-party flag. The flag only
 * ever turns on: it is set explicitly or when a second distinct participant joins, and removals
 * never clear it.
 */
package net.rim.protocol.im.service.xmpp;

import java.util.HashSet;
import java.util.Set;

public class Conversation {
    
    private String id;
    private Set<String> participants;
    private boolean isMultiParty;
    
    public Conversation(String id) {
        this.id = id;
        this.participants = new HashSet<String>();
        this.isMultiParty = false;
    }
    
    
    public String getId() {
        return this.id;
    }
    
    public boolean isMultiParty() {
        return this.isMultiParty;
    }
    
    public void setMultiParty() {
        this.isMultiParty = true;
    }
    
    
    public boolean hasParticipant(String participantId) {
        return this.participants.contains(participantId);
    }
    
    /**
     * Because participants is a set, re-adding an existing id does not grow it. Only a second
     * distinct id sets the flag.
     */
    public void addParticipant(String participantId) {
        this.participants.add(participantId);
        if (this.participants.size() > 1) {
            this.isMultiParty = true;
        }
    }
    
    /**
     * The contains check only guards a remove that would be harmless anyway. The multi-party flag
     * stays as it was.
     */
    public void removeParticipant(String imId) {
        if (this.participants.contains(imId)) {
            this.participants.remove(imId);
        }
    }

}

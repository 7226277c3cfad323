/*
 * Records the distinct member strings seen under one name, and whether that name has ever had more
 * than one member.
 */
package net.rim.ippp.jabber.session;

import java.util.HashSet;
import java.util.Set;

public class MemberTracker {
    
    private String name;
    private boolean multiMember;
    private Set members;

    
    /**
     * Constructor.
     */
    public MemberTracker(final String key) {
        name = key;
        members = new HashSet();
        // The flag only ever goes from false to true; removing members never clears it.
        multiMember = false;
    }


    public String getName() {
        return name;
    }

    
    public boolean isMultiMember() {
        return multiMember;
    }
    

    public void markMultiMember() {
        multiMember = true;
    }

    
    public boolean hasMember(final String member) {
        return members.contains(member);
    }

    
    public void addMember(final String member) {
        members.add(member);
        // Duplicates do not grow the set. Adding "a" twice leaves size 1, while adding "a" then
        // "b" gives size 2 and sets the flag.
        if (members.size() > 1) {
            multiMember = true;
        }
    }

    
    public void removeMember(final String member) {
        if (members.contains(member)) {
            members.remove(member);
        }
    }
    
}

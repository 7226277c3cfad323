/*
 * Adapts the STUser that subclasses supply through getUser to a ContactRecord. It derives a
 * display name and caches the user id as the address. The favorite and blocked flags are always
 * false.
 */
package net.rim.ippp.chat.sametime;

import com.lotus.sametime.core.types.STUser;

import net.rim.ippp.messaging.protocol.ContactRecord;

/**
 * Abstract class representing a Sametime user.
 */
public abstract class SametimeUserBase extends ContactRecord implements
StateCodes {

    public String cachedId;

    /**
     * Gets the user identified by this abstract user.
     * 
     * @return user
     */
    public abstract STUser getUser();

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.ippp.messaging.protocol.ContactRecord#getName()
     */
    public String getName() {
    	// Falls back from nickname to name to display name to address. An empty nickname with the
    	// name "bob" yields "bob". With no user the result is the empty string.
    	String nickname;
        STUser u = getUser();
        if (u == null) {
            return "";
        }
        nickname = u.getNickName();
        if (nickname == null || nickname.length() == 0) {
            nickname = u.getName();
        }
        if (nickname == null || nickname.length() == 0) {
            nickname = u.getDisplayName() == null ? getAddress() : u.getDisplayName();
        }

        return nickname;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.ippp.messaging.protocol.ContactRecord#isFavorite()
     */
    public boolean isFavorite() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.ippp.messaging.protocol.ContactRecord#getAddress()
     */
    public String getAddress() {
        // The id is read once and kept in cachedId. With no user, the empty string is returned and
        // nothing is cached, so a later call tries again.
        if (cachedId == null) {
            STUser u = getUser();
            if (u == null) {
                return "";
            }
            cachedId = u.getId().getId();
        }
        return cachedId;
    }

    public boolean isBlocked() {
        return false;
    }
}

package net.rim.ippp.chat;

import com.lotus.sametime.core.types.STUser;

import net.rim.ippp.a.b.t.aT.aU.aV.codec.BaseSetting;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.Slots;

public abstract class AbstractSametimeUser extends BaseSetting implements Slots {

    public String userId;

    public abstract STUser getUser();


    /**
     * Falls back from nickname to name to display name, and only then to the user id from
     * getValue, so an empty nickname or name is skipped just like a null one. With no user at all
     * the result is an empty string.
     */
    public String getName() {

        STUser user = getUser();
        if (user == null)
            return "";
        String toReturn = user.getNickName();
        if (toReturn == null || toReturn.length() == 0)
            toReturn = user.getName();
        if (toReturn == null || toReturn.length() == 0)
            toReturn = user.getDisplayName() == null ? getValue() :
                    user.getDisplayName();
        return toReturn;
    }


    public boolean isHidden() {

        return false;
    }


    /**
     * Returns the id of the user, cached after the first lookup.
     *
     * @return the user's id, or an empty string if there is no user
     */
    public String getValue() {

        // The id is cached only once a user exists. While getUser returns null nothing is stored,
        // so a later call looks the user up again.
        if (userId == null) {
            STUser user = getUser();
            if (user == null)
                return "";
            userId = user.getId().getId();
        }
        return userId;
    }


    public boolean isEnabled() {

        return false;
    }


}

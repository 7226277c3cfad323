/*
 * Named buddy group whose members are fetched from the session's buddy handler each time they are
 * asked for; it neither accepts nor rejects any setting.
 */
package net.rim.ippp.chat;

import net.rim.ippp.a.b.t.aT.aU.aV.codec.BaseSetting;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.ValueGroup;

public class BuddyGroup extends ValueGroup {


    private ImSession session;

    public BuddyGroup(ImSession session, String key, String value) {

        super(key, value);
        this.session = session;
    }


    @Override
    public boolean accepts(BaseSetting s) {

        return false;
    }


    @Override
    public boolean rejects(BaseSetting s) {

        return false;
    }


    /**
     * Members are looked up by the group's value, which is the group name.
     */
    @Override
    public BaseSetting[] getItems() {

        return session.getBuddyHandler().findItems(getValue());
    }

}

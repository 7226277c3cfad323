/*
 * Declares get and set pairs for jid, name, subscription and ask strings, plus a list of groups.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface RosteritemType {
    public String getJid();

    public void setJid(String jid);

    public String getName();

    public void setName(String name);

    public String getSubscription();

    public void setSubscription(String subscription);

    /**
     * Groups has a getter only, so the list cannot be replaced through this interface.
     */
    public List getGroups();

    public String getAsk();

    public void setAsk(String ask);

}

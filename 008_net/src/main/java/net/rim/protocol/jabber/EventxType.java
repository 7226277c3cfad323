/*
 * Declares get and set pairs for five string properties: id, offline, delivered, displayed and
 * composing. Each marker is held as a string, not a boolean.
 */
package net.rim.protocol.jabber;

public interface EventxType {
    public String getId();

    public void setId(String id);

    public String getOffline();

    public void setOffline(String offline);

    public String getDelivered();

    public void setDelivered(String delivered);

    public String getDisplayed();

    public void setDisplayed(String displayed);

    public String getComposing();

    public void setComposing(String composing);

}

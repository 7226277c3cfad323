/*
 * Callback sink with one method per message kind of the contacts service; each method takes that
 * message as its only argument and returns nothing.
 */
package net.rim.protocol.im.service.contacts;

/**
 * Receives the messages of the contacts service.
 */
public interface ContactStore
{
    void onContactUpdate(ContactUpdate contact);

    void onContactList(ContactList list);

    void onRoleMapUpdate(RoleMapUpdate update);

    void onStringEntry(ContactDeleteResult result);

    void onContactDetails(ContactUpdateResult result);

    void onContactResponse(RoleMapNotification notification);

    void onUserTile(UserTileSource source);
}

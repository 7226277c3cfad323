package net.rim.protocol.im.service.conversation;

/**
 * A contact taking part in a call.
 */
public interface Contact
{
    String getId();

    String getPassportName();

    String getDisplayName();
}

/*
 * Declares read access to a call as the server describes it: its id, sender, recipient and list of
 * attendees.
 */
package net.rim.protocol.im.service.conversation;

import java.util.List;

/**
 * A call as the server describes it.
 */
public interface CallDetails
{
    String getId();

    String getFrom();

    String getTo();

    /**
     * The contacts ({@link Contact}) in the call.
     */
    List getAttendees();
}

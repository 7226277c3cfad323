/*
 * Declares the change that tells a contact brought others into a call, with a reference id, the
 * contact who added them and the new attendees.
 */
package net.rim.protocol.im.service.conversation;

import java.util.List;

import net.rim.protocol.im.service.sync.SyncChange;

/**
 * A contact brought others into a call.
 */
public interface ParticipantsAdded extends SyncChange
{
    String getReferenceId();

    String getFrom();

    /**
     * The contacts ({@link Contact}) that joined.
     */
    List getAttendees();
}

/*
 * Contract for multi-user chats: beyond BuddyListAccess it takes invite, participant, status and
 * message events, answers membership queries, and lets a session leave.
 */
package net.rim.protocol.im.service.sametime;

import net.rim.protocol.im.service.ImServiceSession;

public interface MultiChat extends BuddyListAccess
{
    public abstract void onInvite( ImServiceSession session, String chatId, String topic, String owner, String[] participants, boolean trusted );

    public abstract void onParticipantUpdate( ImServiceSession session, Object listener );

    public abstract void onStatusChange( ImServiceSession session, String userId, boolean status );

    public abstract void onMessage( ImServiceSession session, Object listener );

    public abstract boolean hasParticipant( String id );

    /**
     * ChatMap.removeChatsOf calls leave2 and then isEmpty to decide whether to drop the chat.
     */
    public abstract void leave2( ImServiceSession session2 );

    public abstract boolean isEmpty();

}

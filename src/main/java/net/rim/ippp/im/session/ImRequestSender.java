/*
 * Builds outbound IMPacket2 packets for one session and hands them to that session's
 * PacketDispatchThread. Most send methods follow the same path: call session.resume(), create a
 * packet from the session's account JID, stamp it with sessionKey, call one IMPacket2 builder,
 * dispatch it, and rethrow any IOException as a ServerException carrying its message. Contact-list
 * methods compare the server etag with the client etag stored through setEtag and leave out the
 * groups when the two match. Presence methods either cache into the session while it is suspended
 * or batch updates into packets kept near ConnectionManager.maxPacketSize minus 1024. A login
 * response with errorCode 0 is followed by sendClientPing and service event 32.
 */
package net.rim.ippp.im.session;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.core.proxy.im.server.ConnectionManager;
import net.rim.ippp.imsession.PacketDispatchThread;
import net.rim.ippp.proxy.errors.PacketTooBigException;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.messaging.protocol.GroupRecord;
import net.rim.ippp.messaging.protocol.IMPacket2;
import net.rim.ippp.messaging.protocol.PayloadChunk;
import net.rim.protocol.im.service.PresenceParams;

public class ImRequestSender
{
    /**
     * Fallback for the improxy.clientping property read in sendClientPing; being public, static
     * and mutable, a change here affects every later ping from every sender, but HTTP mode still
     * forces the sent value to 0.
     */
    public static int defaultClientPingMs = 870000;
    
    /**
     * Every packet built here leaves through dispatchPacket on this connection; most senders turn
     * its IOException into a ServerException.
     */
    public PacketDispatchThread connection = null;
    /**
     * Supplies the account JID for every packet, plus the user id, suspension state, flags and
     * presence cache used below.
     */
    public SessionCallback session;
    /**
     * Written onto each session packet through setSessionId before the packet is dispatched.
     */
    public String sessionKey;

    // tracks the client's current contact list etag
    public String etag = null;
    
    // indicates whether message lists may be sent with multipart message framing
    public static boolean multiSendEnabled = RimPublicProperties.getInstance().getBooleanProperty("improxy.sendmulti", true);

    
    /**
     * Only stores the references; every send method dereferences both session and connection, so
     * both must be set before the first send. The etag field starts as null, so the first contact
     * list always carries its groups.
     */
    public ImRequestSender(String sessionKey, SessionCallback session, PacketDispatchThread connection)
    {
        this.connection = connection;
        this.session = session;
        this.sessionKey = sessionKey;
    }
    
    /**
     * Sends string1 and string2 through sendAcceptContactRequest, following the common resume,
     * build, stamp and dispatch sequence.
     */
    public void sendStringPair(String string1, String string2) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendAcceptContactRequest(string1, string2);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }

    /**
     * Passes errorCode, the seven strings in order, and listType to sendAddContactResponse.
     */
    public void sendContactEntry(int errorCode, String string1, String string2, String string3, String string4, String string5, String string6, String string7, int listType) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendAddContactResponse(errorCode, string1, string2, string3, string4, string5, string6, string7, listType);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }

    /**
     * Passes errorCode and the four strings to sendAddGroupResponse.
     */
    public void sendContactUpdate(int errorCode, String string1, String string2, String string3, String string4) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendAddGroupResponse(errorCode, string1, string2, string3, string4);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }
    
    /**
     * Passes errorCode, three strings and the blocked flag to sendBlockContactResponse.
     */
    public void sendContactFlag(int errorCode, String string1, String string2, String string3, boolean blocked) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendBlockContactResponse(errorCode, string1, string2, string3, blocked);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }
    
    /**
     * The etag parameter is the server's tag and shadows the field; this.etag holds the client's
     * tag set through setEtag, and this method does not update it.
     */
    public void sendGroupList(String etag, GroupRecord[] groups) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);

        ProxyLog.logAtLevel(100, "comparing client etag <" + this.etag + "> with server etag <" + etag + ">");
        // A null server etag never matches. For example, client "7" and server "7" send an empty
        // group array with the etag, while client "7" and server "8" send all groups.
        if (etag != null && etag.equals(this.etag))
        {
            ProxyLog.logAtLevel(100, "etags match - not sending groups in contact list update");
            groups = new GroupRecord[0];
        }
        
        packet.sendContactListUpdate(etag, groups);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }
    
    /**
     * messageType goes first, then the four strings, to sendInviteParticipantBroadcast.
     */
    public void sendStatusText(String messageType, String string1, String string2, String string3, String string4) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendInviteParticipantBroadcast(messageType, string1, string2, string3, string4);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }

    /**
     * Passes errorCode and the four strings to sendInviteParticipantResponse.
     */
    public void sendIndexedEntry(int errorCode, String index, String entry, String property, String message) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendInviteParticipantResponse(errorCode, index, entry, property, message);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }
    
    /**
     * Unlike most senders this does not call session.resume(), and any Exception from building or
     * dispatching is caught here, so it never reaches the caller.
     */
    public void sendAccountEntry(int errorCode, String string1, String string2, String string3) throws ServerException
    {
        try
        {
            IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
            packet.setSessionId(sessionKey);
            // The last identity argument is the session's user id, or string3 when the user id is
            // null; in that case string3 is passed twice.
            packet.handleLoginResponse(errorCode, string1, string2, string3, (session.getUserId() == null) ? string3 : session.getUserId());
            connection.dispatchPacket(packet);

            // The capability packet and event 32 go out only after a successful login response
            // (code 0) has already been dispatched, so the device receives the response first.
            if (errorCode == 0)
            {
                // begin the client ping
                sendClientPing();

                sendServiceEvent(32);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Combines a login response, the contact list and an optional presence list, spreading them
     * over several packets when the roster or the presences are too large for one.
     */
    public void sendGroupsAndPresence(int errorCode, String string1, String string2, String string3, String string4, GroupRecord[] groups, Collection presenceList)
        throws ServerException, PacketTooBigException
    {
        try
        {
            IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
            packet.setSessionId(sessionKey);
            packet.handleLoginResponse(errorCode, string1, string2, string3, (session.getUserId() == null) ? string3 : session.getUserId());

            ProxyLog.logAtLevel(100, "comparing client etag <" + this.etag + "> with server etag <" + string4 + ">");
            // The same etag rule as sendGroupList, with string4 as the server etag; on a match the
            // empty group array makes size 0, which also rules out the multipart path.
            if (string4 != null && string4.equals(this.etag))
            {
                ProxyLog.logAtLevel(4, "ETAGS match - not sending groups in contact list update");
                groups = new GroupRecord[0];
            }

            // determine size of incoming roster data
            int size = 0;
            // Sums the encoded size of each group to decide whether the roster fits in one packet;
            // an empty array gives 0.
            for (int x = 0; x < groups.length; ++x)
            {
                size += groups[x].encodedSize();
            }

            // Needs both the global improxy.sendmulti flag and bit 0 of the session flags; flags 3
            // gives 3 & 1 = 1 and allows multipart, while flags 2 gives 0 and does not.
            boolean multiSend = ImRequestSender.multiSendEnabled && ((session.getFlags() & 1) == 1);

            // multi-send available within device limits?
            if (multiSend && size >= ConnectionManager.maxPacketSize - 1024)
            {
                // use half the maximum packet size for each part
                int maxLength = (int) (ConnectionManager.maxPacketSize / 2);
                // Splits the groups into chunk arrays, using half of maxPacketSize as the length
                // passed to splitIntoChunks.
                PayloadChunk[][] parts = PayloadChunk.splitIntoChunks(groups, maxLength);
                // Each part goes in its own packet, and the first one also carries the login
                // response built above. For 3 parts the part field is (1<<8)|3 = 259, then 515,
                // then 771; the low byte holds the count, so the scheme needs fewer than 256
                // parts.
                for (int part = 0; part < parts.length; ++part)
                {
                    // recover part is of form 0xABCD, where AB == part, CD == maxParts
                    packet.sendContactListUpdate(string4, parts[part], ((part + 1) << 8) | parts.length);

                    // dispatch the partial packet
                    connection.dispatchPacket(packet);

                    // A fresh packet follows each part, so the next part starts empty; after the
                    // last part this packet receives the presence updates.
                    packet = IMPacket2.fromText(session.getAccountJid());
                    packet.setSessionId(sessionKey);
                }
            }
            else
            {
                // On the single-packet path the contact list shares the packet with the login
                // response and any presences that fit.
                packet.sendContactListUpdate(string4, groups);
            }

            // A null list skips presences, but the final dispatch below still sends the current
            // packet.
            if (presenceList != null)
            {
                Iterator pit = presenceList.iterator();
                while (pit.hasNext())
                {
                    ContactPresence presence = (ContactPresence) pit.next();

                    // check if packet not full, if full submit current packet and create a new one
                    if (packet.getDataLength() > ConnectionManager.maxPacketSize - 1024)
                    {
                        // The size check runs before each append, so a packet can exceed
                        // maxPacketSize minus 1024 by at most one presence entry before it is
                        // sent.
                        connection.dispatchPacket(packet);
                        packet = IMPacket2.fromText(session.getAccountJid());
                        packet.setSessionId(sessionKey);
                    }

                    packet.sendPresenceUpdate(presence.getContactId(), presence.getPresenceState(), presence.getSubscriptionState(), presence.getPriority(), presence.getStatusText());

                }
            }

            // Always dispatched, even when no presence was added.
            connection.dispatchPacket(packet);

            // The ping and event 32 follow only after every roster and presence packet has been
            // sent.
            if (errorCode == 0)
            {
                // begin the client ping
                sendClientPing();

                sendServiceEvent(32);
            }
        }
        catch (PacketTooBigException e)
        {
            // Passed on unchanged so callers can tell an oversized packet apart from the other
            // failures, which are wrapped as ServerException.
            throw e;
        }
        catch (Exception e)
        {
            throw new ServerException(e.getMessage());
        }
    }
    
    /**
     * Passes errorCode and the five strings to sendRemoveContactResponse.
     */
    public void sendSixFields(int errorCode, String string1, String string2, String string3, String string4, String string5) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendRemoveContactResponse(errorCode, string1, string2, string3, string4, string5);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }

    /**
     * Passes errorCode, index, entry, property and message to sendRemoveGroupResponse.
     */
    public void sendRemoveEntry(int errorCode, String index, String entry, String property, String message) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendRemoveGroupResponse(errorCode, index, entry, property, message);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }
    
    /**
     * Passes the same five arguments to sendRenameContactResponse.
     */
    public void sendMoveEntry(int errorCode, String index, String entry, String property, String message) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendRenameContactResponse(errorCode, index, entry, property, message);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }
    
    /**
     * Passes the five arguments plus contactRecord to sendRenameGroupResponse.
     */
    public void sendPresenceEntry(int errorCode, String index, String entry, String property, String message, String contactRecord) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendRenameGroupResponse(errorCode, index, entry, property, message, contactRecord);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }
    
    /**
     * Sends a logout carrying code and property without resuming the session; the identity is the
     * user id, falling back to the account JID. AbstractImService.sessionsLogout and
     * SessionEventListener call it with 303.
     */
    public void sendEventCode(int code, String property) throws ServerException
    {
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendLogoutWithCode(session.getUserId() == null ? session.getAccountJid() : session.getUserId(), code, property);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }

        // Event 36 follows only when the logout dispatch succeeded; an IOException above throws
        // first and skips it.
        sendServiceEvent(36);
    }
    
    /**
     * Passes the five strings to sendMessage.
     */
    public void sendTextEntry(String string1, String string2, String string3, String string4, String string5) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendMessage(string1, string2, string3, string4, string5);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }
    
    /**
     * Passes instance, promptType, the contact array, message and category to sendMultiMessage in
     * one packet.
     */
    public void sendMultiValue(String instance, String promptType, String[] contactList, String message, String category) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendMultiMessage(instance, promptType, contactList, message, category);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }
    
    /**
     * Passes string1, boolVal and string2 to sendTyping.
     */
    public void sendBooleanEntry(String string1, boolean boolVal, String string2) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendTyping(string1, boolVal, string2);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }

    /**
     * Wraps the fields in a ContactPresence and routes it through sendPresence, so the suspension
     * caching rules apply.
     */
    public void sendPresenceFlags(String id, boolean available, boolean subscribe, int priority, String statusText) throws ServerException
    {
        this.sendPresence(new ContactPresence(id, available, subscribe, priority, statusText));
    }
    
    // this method concentrates whether to send or cache
    public void sendPresence(ContactPresence presence) throws ServerException
    {
        // dormant subscription?
        if (session.isSuspended())
        {
            // cache the full presence object //
            session.cachePresence(presence);
            // The presence is always cached while suspended, but the cache is flushed only when
            // the session has a subscription to this contact; otherwise it stays cached.
            if (session.hasSubscription(presence.getContactId()))
            {
                session.flushDormantPresences();
            }
        }
        else
        {
            // When not suspended, each presence goes out at once in its own packet, without
            // calling session.resume().
            IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
            packet.setSessionId(sessionKey);
            packet.sendPresenceUpdate(presence.getContactId(), presence.getPresenceState(), presence.getSubscriptionState(), presence.getPriority(), presence.getStatusText());
            try
            {
                connection.dispatchPacket(packet);
            }
            catch (IOException e)
            {
                throw new ServerException(e.getMessage());
            }
        }
    }

    /**
     * Passes false, so a suspended session caches the list instead of sending it.
     */
    public void sendPresenceList(Collection<PresenceParams> list) throws ServerException
    {
        sendPresenceListWithFlag(list, false);
    }
    
    public void sendPresenceListWithFlag(Collection<PresenceParams> list, boolean allowWhileSuspended) throws ServerException
    {
        // A null or empty list sends nothing and touches no session state.
        if (list == null || list.size() <= 0)
        {
            return;
        }
        
        // dormant subscription? flush if we have at least one subscribed contact
        if (session.isSuspended() && !allowWhileSuspended)
        {
            // Every presence is cached first and the cache is flushed at most once at the end. For
            // example, with three presences where only the second contact is subscribed, all three
            // are cached and one flush follows.
            boolean flushable = false;
            Iterator it = list.iterator();
            while (it.hasNext())
            {
                ContactPresence presence = (ContactPresence) it.next();

                // cache the specific presence object //
                session.cachePresence(presence);
                if (session.hasSubscription(presence.getContactId()))
                {
                    flushable = true;
                }
            }

            if (flushable)
            {
                session.flushDormantPresences();
            }
        }
        else
        {
            // Reached when the session is not suspended or when allowWhileSuspended is true; the
            // presences are batched into as few packets as the size limit allows.
            IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
            packet.setSessionId(sessionKey);
            Iterator it = list.iterator();
            while (it.hasNext())
            {
                ContactPresence presence = (ContactPresence) it.next();
                
                // check if packet not full, if full submit current packet and create a new one
                if (packet.getDataLength() > ConnectionManager.maxPacketSize - 1024)
                {
                    // A failed dispatch here stops the loop; packets already sent stay sent and
                    // the remaining entries are dropped with the exception.
                    try
                    {
                      connection.dispatchPacket(packet);
                    }
                    catch (IOException e)
                    {
                        throw new ServerException(e.getMessage());
                    }
                    // Later entries go into a new packet stamped with the same session key.
                    packet = IMPacket2.fromText(session.getAccountJid());
                    packet.setSessionId(sessionKey);
                }

                packet.sendPresenceUpdate(presence.getContactId(), presence.getPresenceState(), presence.getSubscriptionState(), presence.getPriority(), presence.getStatusText());
            }
            
            try
            {
                // Because the list is known to be non-empty, this last packet always carries at
                // least one presence update.
                connection.dispatchPacket(packet);
            }
            catch (IOException e)
            {
                throw new ServerException(e.getMessage());
            }
        }
    }

    /**
     * Passes errorCode, the six strings and id, in that order, to sendMoveContactResponse.
     */
    public void sendExtendedEntryWithId(int errorCode, String _string1, String _string2, String _string3, String _string4, String _string5,
        String _string6, String id) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendMoveContactResponse(errorCode, _string1, _string2, _string3, _string4, _string5, _string6, id);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }

    /**
     * Passes the two strings to sendPairRequest.
     */
    public void sendSecondaryPair(String string1, String string2) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendPairRequest(string1, string2);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }

    /**
     * Passes the parallel recipient arrays, image data and URL, sound and property to
     * sendAcceptInvitation.
     */
    public void sendBatch(String[] recipientIds, String[] recipientNames, String imageData, String imageUrl, String sound, String property) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendAcceptInvitation(recipientIds, recipientNames, imageData, imageUrl, sound, property);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }
    
    /**
     * Keep-alive packet sent without session.resume(); of the session it only reads the account
     * JID.
     */
    public void sendEmptyRequest() throws ServerException
    {
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        
        packet.sendKeepAlive();

        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }

    /**
     * Passes errorCode, index, entry, type and the encoded bytes as given to
     * sendOriginIconResponse.
     */
    public void sendBinaryEntry(int errorCode, String index, String entry, int type, byte[] encoded) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendOriginIconResponse(errorCode, index, entry, type, encoded);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }
    
    /**
     * Passes errorCode, index, entry and message to sendCancelInviteResponse.
     */
    public void sendTriple(int errorCode, String index, String entry, String message) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendCancelInviteResponse(errorCode, index, entry, message);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }
    
    /**
     * Single-entry form of the off-the-record packet; sendBooleanBatch below packs many such
     * entries.
     */
    public void sendFlaggedPair(String _string1, String _string2, boolean boolVal) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendOffTheRecord(_string1, _string2, boolVal);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }

    /**
     * The three arrays are read in parallel by index and the loop runs over recipientIds, so
     * recipientNames and values must be at least as long. Empty arrays still dispatch one packet
     * holding only the session id.
     */
    public void sendBooleanBatch(String[] recipientIds, String[] recipientNames, Boolean[] values) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        try
        {
            for (int array = 0; array < recipientIds.length; ++array)
            {
                // check if packet is full, if it is submit packet and create a new one for the remaining entries //
                if (packet.getDataLength() > ConnectionManager.maxPacketSize - 1024)
                {
                    // Same flush rule as the presence batching: the check runs before each append
                    // and the full packet is sent first.
                    try
                    {
                      connection.dispatchPacket(packet);
                    }
                    catch (IOException e)
                    {
                        throw new ServerException(e.getMessage());
                    }
                    packet = IMPacket2.fromText(session.getAccountJid());
                    packet.setSessionId(sessionKey);
                }

                // Unboxes each Boolean element before passing it to sendOffTheRecord.
                boolean value = (values[array].booleanValue()) ? true : false;
                packet.sendOffTheRecord(recipientIds[array], recipientNames[array], value);
            }

            // submit the compiled packet //
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }

    /**
     * Passes errorCode and message to sendMessageFailedResponse.
     */
    public void sendIdAndValue(int errorCode, String message) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendMessageFailedResponse(errorCode, message);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }
    
    /**
     * Passes string1 to sendInvalidateConversation.
     */
    public void sendSingle(String string1) throws ServerException
    {
        session.resume();
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.setSessionId(sessionKey);
        packet.sendInvalidateConversation(string1);
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            throw new ServerException(e.getMessage());
        }
    }
    
    /**
     * Does nothing outside HTTP mode or for any event other than 32 and 36. It uses the alternate
     * packet form without a session id and ignores a failed dispatch, so it never throws. Callers
     * send 32 after a successful login or on service logout, and 36 after a logout code.
     */
    public void sendServiceEvent(int event)
    {
        if (ConnectionManager.isHttpMode())
        {
            // check for our limited set of supported events
            if (event == 32 || event == 36)
            {
                IMPacket2 packet = IMPacket2.fromTextAlt(session.getAccountJid());
                packet.setRetryCount(event); // use this field to hold the event code
                try
                {
                    connection.dispatchPacket(packet);
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * Reads improxy.clientping and improxy.dormant as global properties, not through a
     * service-qualified lookup.
     */
    public void sendClientPing()
    {
        int clientPing = RimPublicProperties.getInstance().getIntProperty("improxy.clientping", defaultClientPingMs);

        // no client ping in HTTP mode
        clientPing = ConnectionManager.isHttpMode() ? 0 : clientPing;

        // improxy.dormant defaults to true, which gives capFlags 2; setting it to false sends 0.
        int capFlags = 0;

        if (RimPublicProperties.getInstance().getBooleanProperty("improxy.dormant", true))
        {
            capFlags |= 2;
        }
        
        // build a capability packet //
        IMPacket2 packet = IMPacket2.fromText(session.getAccountJid());
        packet.sendClientCapabilities(clientPing, capFlags);
        
        try
        {
            connection.dispatchPacket(packet);
        }
        catch (IOException e)
        {
            // A dispatch failure is only logged at level 2, so the login paths that call this
            // continue normally.
            ProxyLog.logException(2, e);
        }
    }

    public SessionCallback getSession()
    {
        return session;
    }

    /**
     * The only writer of the client etag shown here; it must be set before sendGroupList or
     * sendGroupsAndPresence for matching etags to suppress the groups.
     */
    public void setEtag(String tag)
    {
        this.etag = tag;
    }
}

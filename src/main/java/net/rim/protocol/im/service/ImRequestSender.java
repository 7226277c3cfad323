/*
 * Builds outbound ImPacket requests for one device session and hands each one to the
 * PacketProcessorThread connection. Most public methods follow the same path: end the session's
 * dormant mode where they choose to, take a fresh packet from newRequest (which stamps device
 * identity, session id, the next send sequence, lower-layer id and client version), write one
 * record, and send it through sendRaw or connection.sendPacket. Presence senders read the
 * session's dormant state and may cache instead of sending. Contact-list senders compare the
 * client's folder etag and a per-group etag cache (groupEtags with seenGroups) to drop unchanged
 * groups, and split large lists and presence batches across packets near
 * IMLayerSettings.packetSize. The block near the end maps event-style names onto the same senders
 * and declares CwaException for their callers.
 */
package net.rim.protocol.im.service;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.device.im.packet.AttributeInfo;
import net.rim.device.im.packet.AttributeRefInfo;
import net.rim.device.im.packet.Attribute2;
import net.rim.device.im.packet.BaseItem;
import net.rim.device.im.packet.BindingInfo;
import net.rim.device.im.packet.ContentType;
import net.rim.device.im.packet.EmptyItem;
import net.rim.device.im.packet.EtagItem;
import net.rim.device.im.packet.ImPacket;
import net.rim.device.im.packet.ItemDetailsInfo;
import net.rim.device.im.packet.ItemPart;
import net.rim.device.im.packet.MetadataInfo;
import net.rim.device.im.packet.Positioned;
import net.rim.device.im.packet.Priority;
import net.rim.device.im.packet.SnapshotItem;
import net.rim.device.im.packet.ValueIndex;
import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.exception.CwaException;
import net.rim.ippp.proxy.errors.PacketTooBigException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * One instance serves one session and one connection. Only setGroupEtag and applyGroupEtags are
 * synchronized on the instance; the other senders take no lock of their own.
 */
public class ImRequestSender
{

    /**
     * Supplies identity, sequence numbers, dormant state, client version and client capabilities
     * for every packet built here.
     */
    protected ImServiceSession session;

    /**
     * Every packet leaves through its sendPacket, whose IOException each method handles in its own
     * way (wrapped, rethrown without a declaration, or caught).
     */
    protected PacketProcessorThread connection = null;

    /**
     * Stamped on each packet by newRequest.
     */
    protected String lowerLayerId;

    /**
     * Default for the "improxy.clientping" property read in applyPingSettings; the value read is
     * replaced by 0 when SRP control is on.
     */
    protected static int pingThreshold = 870000;

    /**
     * Etag reported by the client; while it is null no server etag can match, because every
     * comparison calls equals on a non-null server etag.
     */
    protected String clientEtag;

    /**
     * Group name to last etag sent. It stays null until setGroupEtag first runs; while null,
     * applyGroupEtags passes items through unfiltered. A full list clears it and sets it back to
     * null.
     */
    private Map groupEtags = null;

    /**
     * Group names met by applyGroupEtags since the last full list; created lazily and reset to
     * null when a full list prunes the cache.
     */
    private Set seenGroups = null;

    /**
     * Read once when the class loads, default true; splitting a list over several packets also
     * needs client capability bit 0x01.
     */
    protected static boolean sendMulti = RimPublicProperties.getInstance().getBooleanProperty("improxy.sendmulti", true);

    /**
     * Stores the three references only; nothing is sent until a sender method runs.
     */
    public ImRequestSender(String lowerLayerId, ImServiceSession session, PacketProcessorThread connection)
    {
        this.connection = connection;
        this.session = session;
        this.lowerLayerId = lowerLayerId;
    }

    /**
     * The synchronized map is made on first use. Setting the same group name again overwrites its
     * etag.
     */
    public synchronized void setGroupEtag(String groupName, String etag)
    {
        if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            Logger2.log(LogService.LEVEL_ALL, "group client <" + groupName + "> etag <" + etag + ">");

        if (groupEtags == null)
            groupEtags = Collections.synchronizedMap(new HashMap());
        groupEtags.put(groupName, etag);
    }

    /**
     * Writes the login response, then on status 0 adds the ping and server-capability fields to
     * the same packet and, after the send, a capability notice 32.
     */
    public void sendToUser(int status, String screenName, String loginId, String password)
    {
        try
        {
            ImPacket request = newRequest();
            String userId = session.getUserId();
            // With no session user id yet, the password argument is written in the user id slot.
            if (userId == null)
                userId = password;
            request.writeLoginResponse(status, screenName, loginId, password, userId, null);
            // Only a status of 0 carries the capability fields; any other status sends the bare
            // login response.
            if (status == 0)
            {
                applyPingSettings(request);
            }
            connection.sendPacket(request);
            if (status == 0)
                sendCapabilityNotice(32);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Boxes the primitives into a PresenceInfo and takes the same dormant-aware path as
     * sendPresenceItem.
     */
    public void sendPresence(String contactId, boolean available, boolean phone, int rule, String state)
    {
        PresenceInfo pres = new PresenceInfo(contactId, Boolean.valueOf(available), Boolean.valueOf(phone), Integer.valueOf(rule), state);
        sendPresenceItem(pres);
    }

    /**
     * Same as sendPresence, with the status text set before routing.
     */
    public void sendPresenceWithText(String contactId, boolean available, boolean phone, int rule, String state, String text)
    {
        PresenceInfo pres = new PresenceInfo(contactId, Boolean.valueOf(available), Boolean.valueOf(phone), Integer.valueOf(rule), state);
        pres.setStatusText(text);
        sendPresenceItem(pres);
    }

    /**
     * In dormant mode the presence is only cached, and the session flushes its whole cache when
     * this contact is a dormant exception. Otherwise one packet is built and sent at once; a null
     * pres in that branch still sends a packet with no presence record.
     */
    public void sendPresenceItem(PresenceInfo pres)
    {
        if (session.isDormantMode())
        {
            // while dormant, presences are cached unless the contact is an exception
            session.cachePresence(pres);
            if (session.isDormantException(pres.getContactId()))
                session.sendCachedPresences();
        }
        else
        {
            ImPacket request = newRequest();
            if (pres != null)
            {
                // The packet returned by fillPacket is the one sent, so the result replaces
                // request; the client version and capabilities decide what fillPacket writes.
                request = pres.fillPacket(request, session.getClientVersion(), session.getClientCapabilities());
            }
            sendRaw(request);
        }
    }

    public void sendPresences(Collection presences)
    {
        sendPresenceList(presences, false);
    }

    /**
     * A null or empty collection sends nothing. ignoreDormant set to true skips the cache and
     * sends at once even in dormant mode. While dormant, every presence is cached first and the
     * cache is flushed once at the end if any contact was an exception, not once per exception.
     */
    public void sendPresenceList(Collection presences, boolean ignoreDormant)
    {
        if (presences != null && presences.size() > 0)
        {
            if (session.isDormantMode() && !ignoreDormant)
            {
                boolean sendCached = false;
                Iterator it = presences.iterator();
                while (it.hasNext())
                {
                    PresenceInfo pres = (PresenceInfo) it.next();
                    session.cachePresence(pres);
                    if (session.isDormantException(pres.getContactId()))
                        sendCached = true;
                }
                if (sendCached)
                    session.sendCachedPresences();
            }
            else
            {
                ImPacket request = newRequest();
                Iterator it = presences.iterator();
                while (it.hasNext())
                {
                    PresenceInfo pres = (PresenceInfo) it.next();
                    // The size is checked before each presence is added, so a packet is flushed
                    // once it passes packetSize minus 1024. Example: with a packetSize of 8192 the
                    // threshold is 7168, so a packet at 7200 bytes is sent and the next presence
                    // starts a fresh packet.
                    if (request.getBufferLength() > IMLayerSettings.packetSize - 1024)
                    {
                        sendRaw(request);
                        request = newRequest();
                    }
                    if (pres != null)
                    {
                        request = pres.fillPacket(request, session.getClientVersion(), session.getClientCapabilities());
                    }
                }
                // The last packet is always sent, even when every element was null.
                sendRaw(request);
            }
        }
    }

    /**
     * Dormant mode ends before the packet is built, so the contact entry is not held back.
     */
    public void sendContactEntry(String contactId, String alias, String folderId, int flags)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        // folder and flags are only sent to clients of version 20000 and up
        if (session.getClientVersion() >= 20000)
        {
            request.onAcceptContactRequest(contactId, alias, folderId, flags);
        }
        else
        {
            request.onAcceptContactRequest(contactId, alias, null, 0);
        }
        sendRaw(request);

    }

    /**
     * One address book update record per packet, sent at once.
     */
    public void onAddressBookUpdate(String requestId, int expiration, int[] indexes, String[] values)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeAddressBookUpdate(requestId, expiration, indexes, values);
        sendRaw(request);
    }

    /**
     * Sends a list update naming only the view.
     */
    public void onAddressBookListUpdate(String viewId)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeAddressBookListUpdate(viewId);
        sendRaw(request);
    }

    /**
     * Unpacks the indexes and values from the ValueIndex into the same record as
     * onAddressBookUpdate; invite must not be null.
     */
    public void sendValueIndex(String requestId, int expiration, ValueIndex invite)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeAddressBookUpdate(requestId, expiration, invite.getIndexes(), invite.getValues());
        sendRaw(request);
    }

    /**
     * Full-list send with no status text and no list id.
     */
    public void sendContacts(int contactListFlags, String screenName, String folderId, String folderName, String folderEtag,
            BaseItem[] items, Collection presences)
        throws CwaException, PacketTooBigException
    {
        sendContactsInternal(contactListFlags, screenName, folderId, folderName, folderEtag, items, presences, true, null, false,
                null, null);
    }

    /**
     * As sendContacts, but listid goes into every contact list update record written.
     */
    public void sendContactsWithId(int contactListFlags, String screenName, String folderId, String folderName,
            String folderEtag, BaseItem[] items, Collection presences, Integer listid)
        throws CwaException, PacketTooBigException
    {
        sendContactsInternal(contactListFlags, screenName, folderId, folderName, folderEtag, items, presences, true, null, false,
                null, listid);
    }

    /**
     * As sendContacts, but text goes into the login response header of the first packet.
     */
    public void sendContactsWithText(int contactListFlags, String screenName, String folderId, String folderName,
            String folderEtag, BaseItem[] items, Collection presences, String text)
        throws CwaException, PacketTooBigException
    {
        sendContactsInternal(contactListFlags, screenName, folderId, folderName, folderEtag, items, presences, true, null, false,
                text, null);
    }

    /**
     * Here flag reaches the outParam slot of each contact list update, while the full-list marker
     * stays true.
     */
    public void sendContactsFlagged(int contactListFlags, String screenName, String folderId, String folderName,
            String folderEtag, BaseItem[] items, Collection presences, boolean flag)
        throws CwaException, PacketTooBigException
    {
        sendContactsInternal(contactListFlags, screenName, folderId, folderName, folderEtag, items, presences, true, null, flag,
                null, null);
    }

    /**
     * Here flag becomes the full-list marker, and outParam stays false.
     */
    public void sendContactsFlaggedText(int contactListFlags, String screenName, String folderId, String folderName,
            String folderEtag, BaseItem[] items, Collection presences, boolean flag, String str)
        throws CwaException, PacketTooBigException
    {
        sendContactsInternal(contactListFlags, screenName, folderId, folderName, folderEtag, items, presences, flag, null, false,
                null, null);
    }

    /**
     * Sends the header (with ping settings) and the contact list, then packs presences into the
     * remaining space. A PacketTooBigException is rethrown as is. Any other exception is replaced by
     * a CwaException carrying only its message. flag marks a full list: its last part is tagged -2
     * and the group etag cache is dropped afterwards.
     */
    private void sendContactsInternal(int contactListFlags, String screenName, String folderId, String folderName,
            String folderEtag, BaseItem[] items, Collection presences, boolean flag, String permFilter, boolean outParam,
            String text, Integer listid)
        throws CwaException, PacketTooBigException
    {
        try
        {
            ImPacket request = newRequest();
            // With no session user id, folderName is written in the user id slot of the header.
            String userId = session.getUserId();
            if (userId == null)
                userId = folderName;
            // contactListFlags is the status of the header; the header and the ping settings are
            // always in the first packet, ahead of any list record.
            request.writeLoginResponse(contactListFlags, screenName, folderId, folderName, userId, text);
            applyPingSettings(request);
            if (SharedLogger.isEnabled(LogService.LEVEL_ALL))
                Logger2.log(LogService.LEVEL_ALL, "comparing client etag <" + clientEtag + "> with server etag <"
                        + folderEtag + ">");
            // Group etag filtering runs before the folder etag check, so the group cache is
            // updated and pruned even when every item is then dropped; it also turns a null array
            // into an empty one, so the size loop never sees null.
            items = applyGroupEtags(items, flag);
            // A folder etag match drops every item, but the header, the etag itself and the
            // presences are still sent.
            if (folderEtag != null && folderEtag.equals(clientEtag))
            {
                Logger2.log(LogService.LEVEL_DEBUG, "ETAGS match - not sending groups in contact list update");
                items = new BaseItem[0];
            }
            // large lists are split over several packets when the client supports it
            int size = 0;
            for (int i = 0; i < items.length; i++)
                size += items[i].size();
            int clientcap = session.getClientCapabilities();
            // Splitting needs both the improxy.sendmulti property and client capability bit 0x01;
            // without them one packet carries the whole list regardless of size.
            boolean multi = sendMulti && (clientcap & 0x01) == 0x01;
            boolean v20 = session.getClientVersion() >= 20000;
            if (multi && size >= IMLayerSettings.packetSize - 1024)
            {
                // Each part is sized against half of packetSize, which leaves room in its packet
                // for the header fields.
                ItemPart[][] multiItems = ItemPart.split(items, (int) (IMLayerSettings.packetSize / 2));
                for (int i = 0; i < multiItems.length; i++)
                {
                    // For 20000+ clients every part is tagged -1, and the last one -2 when it ends
                    // a full list. Older clients get part number and part count packed: + binds
                    // before << and << before |, so part 2 of 3 is (2 << 8) | 3 = 515. Only the
                    // first part shares a packet with the login header.
                    request.writeContactListUpdate(folderEtag, multiItems[i],
                            v20 ? flag && i == multiItems.length - 1 ? -2 : -1 : i + 1 << 8 | multiItems.length,
                            outParam, listid);
                    // Each part is sent at once; the fresh packet that follows the last part
                    // receives the presences.
                    connection.sendPacket(request);
                    request = newRequest();
                }
            }
            else
            {
                // One-packet case: 20000+ clients get -2 for a full list and -1 otherwise, older
                // clients 0.
                request.writeContactListUpdate(folderEtag, items, v20 ? (flag ? -2 : -1) : 0, outParam, listid);

            }
            if (presences != null)
            {
                Iterator it = presences.iterator();
                while (it.hasNext())
                {
                    // Same flush-before-add rule as sendPresenceList, with the margin of 1024
                    // below packetSize.
                    if (request.getBufferLength() > IMLayerSettings.packetSize - 1024)
                    {
                        connection.sendPacket(request);
                        request = newRequest();
                    }

                    PresenceInfo pres = (PresenceInfo) it.next();
                    if (pres != null)
                    {
                        request = pres.fillPacket(request, session.getClientVersion(), session.getClientCapabilities());
                    }
                }
            }
            // Sends what remains: the single-packet list with any presences, or the presences that
            // followed the split parts.
            connection.sendPacket(request);
            // notify session of address book poller updates
            if (items != null && items.length > 0)
                session.addressBookPollingRequest(items);

            // The capability notice 32 follows only a status of 0, and only after the list has
            // gone out.
            if (contactListFlags == 0)
                sendCapabilityNotice(32);
            // a full list replaces the cached group etags
            if (flag && groupEtags != null)
            {
                groupEtags.clear();
                groupEtags = null;
            }
        }
        catch (PacketTooBigException pe)
        {
            throw pe;
        }
        catch (Exception e)
        {
            throw new CwaException(e.getMessage());
        }
    }

    /**
     * Sends with resend false and no list id.
     */
    public void sendBuddyList(BaseItem[] items, boolean fullList) throws CwaException
    {
        sendBuddyListFull(items, fullList, false, null);
    }

    /**
     * resend reaches the outParam slot of each contact list update record.
     */
    public void sendBuddyListPolled(BaseItem[] items, boolean fullList, boolean resend) throws CwaException
    {
        sendBuddyListFull(items, fullList, resend, null);
    }

    /**
     * Same splitting as sendContactsInternal, but with no header, no presences and no folder etag.
     * Every exception, PacketTooBigException included, is wrapped in a CwaException carrying only
     * its message.
     */
    public void sendBuddyListFull(BaseItem[] items, boolean fullList, boolean resend, Integer listId) throws CwaException
    {
        try
        {
            ImPacket request = newRequest();

            // Group filtering here turns null items into an empty array and, on a full list,
            // prunes cached groups the same way as in sendContactsInternal.
            items = applyGroupEtags(items, fullList);
            // large lists are split over several packets when the client supports it
            int size = 0;
            for (int i = 0; i < items.length; i++)
                size += items[i].size();
            int clientcap = session.getClientCapabilities();
            boolean multi = sendMulti && (clientcap & 0x01) == 0x01;
            boolean v20 = session.getClientVersion() >= 20000;
            if (multi && size >= IMLayerSettings.packetSize - 1024)
            {
                // Parts are sized against half of packetSize, as in sendContactsInternal.
                ItemPart[][] multiItems = ItemPart.split(items, (int) (IMLayerSettings.packetSize / 2));
                for (int i = 0; i < multiItems.length; i++)
                {
                    // No folder etag is sent here; the part tag follows the same scheme, so with 4
                    // parts an older client sees 260, 516, 772 and 1028.
                    request.writeContactListUpdate(null, multiItems[i],
                            v20 ? fullList && i == multiItems.length - 1 ? -2 : -1 : i + 1 << 8 | multiItems.length,
                            resend, listId);
                    connection.sendPacket(request);
                    request = newRequest();
                }
            }
            else
            {
                // One-packet case: 20000+ clients get -2 for a full list and -1 otherwise, older
                // clients 0.
                request.writeContactListUpdate(null, items, v20 ? (fullList ? -2 : -1) : 0, resend, listId);
                connection.sendPacket(request);
                // taking a new request also uses up a send sequence number
                request = newRequest();
            }
            // notify session of address book poller updates
            if (items != null && items.length > 0)
                session.addressBookPollingRequest(items);

            // a full list replaces the cached group etags
            if (fullList && groupEtags != null)
            {
                groupEtags.clear();
                groupEtags = null;
            }
        }
        catch (Exception e)
        {
            throw new CwaException(e.getMessage());
        }
    }

    /**
     * Passes flag into the outParam slot of the record, with no list id.
     */
    public void sendContactListWithFlag(String folderEtag, BaseItem[] items, boolean flag)
    {
        sendGroupContactList(folderEtag, items, flag, null);
    }

    /**
     * Same as sendContactListWithFlag with flag false.
     */
    public void sendContactList(String folderEtag, BaseItem[] items)
    {
        sendContactListWithFlag(folderEtag, items, false);
    }

    /**
     * The packet is built before the etag check, so a send sequence number is used up even when
     * the etags match and nothing is sent. Otherwise two packets follow: the items tagged -1
     * without an etag, then the etag with no items tagged -2. Dormant mode ends only after both
     * sends, and not at all on a match.
     */
    public void sendContactListIfChanged(String serverEtag, BaseItem[] items)
    {
        ImPacket request = newRequest();

        if (SharedLogger.isEnabled(LogService.LEVEL_ALL))
            Logger2.log(LogService.LEVEL_ALL, "comparing client etag <" + this.clientEtag + "> with server etag <"
                    + serverEtag + ">");
        if (serverEtag != null && serverEtag.equals(this.clientEtag))
        {
            if (SharedLogger.isEnabled(LogService.LEVEL_ALL))
                Logger2.log(LogService.LEVEL_ALL, "etags match - not sending contact list update");
            return;
        }
        request.writeContactListUpdate(null, items, -1, true, null);
        sendRaw(request);
        request = newRequest();
        request.writeContactListUpdate(serverEtag, null, -2, true, null);
        sendRaw(request);
        session.endDormantMode();
    }

    /**
     * Dormant mode ends first; the record is tagged 0 for every client version and carries the
     * etag even when the groups are dropped. No group etag filtering is done here.
     */
    public void sendGroupContactList(String serverEtag, BaseItem[] items, boolean flag, Integer listIdentifier)
    {
        session.endDormantMode();

        ImPacket request = newRequest();
        BaseItem[] firstGroup = items;

        if (SharedLogger.isEnabled(LogService.LEVEL_ALL))
            Logger2.log(LogService.LEVEL_ALL, "comparing client etag <" + this.clientEtag + "> with server etag <"
                    + serverEtag + ">");
        if (serverEtag != null && serverEtag.equals(this.clientEtag))
        {
            if (SharedLogger.isEnabled(LogService.LEVEL_ALL))
                Logger2.log(LogService.LEVEL_ALL, "etags match - not sending groups in contact list update");
            firstGroup = new BaseItem[0];
        }

        request.writeContactListUpdate(serverEtag, firstGroup, 0, flag, listIdentifier);

        sendRaw(request);
    }

    /**
     * Returns the items to send after comparing each group's received etag with the cached one.
     * Example: cache {A: e1, B: e2}, items A(e1) and C(e3), flag true gives [snapshot of A, C,
     * empty item for B]; C is stored with e3, and B leaves the cache.
     */
    private synchronized BaseItem[] applyGroupEtags(BaseItem[] items, boolean flag)
    {
        BaseItem[] resultItems;

        // A null input becomes an empty array, so callers can loop over the result without a null
        // check.
        if (items == null)
            return new BaseItem[0];
        // Only the first item's type is checked; a list whose first item is not an EtagItem passes
        // through unchanged.
        if (groupEtags == null || items.length == 0 || (items.length > 0 && !(items[0] instanceof EtagItem)))
        {
            resultItems = items;
        }
        else
        {
            Logger2.log(LogService.LEVEL_DEBUG, "Using group etags");
            Vector sendGroups = new Vector();
            // The set gathers names across partial lists, so a group met in an earlier partial
            // list is not pruned by the next full list.
            if (seenGroups == null)
                seenGroups = new HashSet();

            // stays true while every item names its group; false means a flat list
            boolean ignoreGroups = true;
            for (int i = 0; i < items.length; i++)
            {
                String groupName = items[i].getGroup();
                if (groupName == null)
                {
                    ignoreGroups = false;
                    // An item with no group is keyed by its own name, and any such item makes the
                    // list count as flat for the empty items below.
                    groupName = items[i].getName();
                }
                // groups seen here are kept when a full list prunes the cache
                seenGroups.add(groupName);
                String groupEtag = (String) groupEtags.get(groupName);
                String rcvdGroupEtag = items[i].getEtag();
                // An item with no received etag is left out of the result altogether, though its
                // name is still marked as seen.
                if (rcvdGroupEtag != null)
                {
                    Logger2.log(LogService.LEVEL_DEBUG, "Comparing client group etag <" + rcvdGroupEtag + "> with server group etag <"
                            + groupEtag + "> for group " + groupName);
                    if (rcvdGroupEtag.equals(groupEtag))
                    {
                        // unchanged group: only a snapshot is sent
                        sendGroups.add(new SnapshotItem(items[i]));
                    }
                    else
                    {
                        // A new or changed etag is stored before its item is added, so the next
                        // send of the same etag yields only a snapshot.
                        groupEtags.put(groupName, rcvdGroupEtag);
                        Logger2.log(LogService.LEVEL_DEBUG, "Sending group: " + groupName);

                        sendGroups.add(items[i]);
                    }
                }
            }
            // on a full list, cached groups not seen are sent as empty items and dropped from the cache
            if (flag)
            {
                List pruneGroups = new LinkedList();
                Set groupKeys = groupEtags.entrySet();
                Iterator iter = groupKeys.iterator();
                while (iter.hasNext())
                {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String groupName = (String) entry.getKey();
                    if (!seenGroups.contains(groupName))
                    {
                        pruneGroups.add(groupName);
                        // The name goes in the first constructor argument when some item lacked a
                        // group, and in the second when every item named one.
                        sendGroups.add(new EmptyItem(ignoreGroups ? null : groupName, ignoreGroups ? groupName : null));
                    }
                }
                // Removal waits until the iteration is over, since removing from the map while its
                // entry-set iterator is open would make the iterator fail.
                groupEtags.keySet().removeAll(pruneGroups);
                // Resetting the set starts the next cycle of partial lists from nothing.
                seenGroups = null;
            }
            // When every item was filtered out, an empty array is returned rather than null.
            if (sendGroups.isEmpty())
                resultItems = new BaseItem[0];
            else
                resultItems = (BaseItem[]) sendGroups.toArray(new BaseItem[0]);
        }
        return resultItems;
    }

    /**
     * Writes one broadcast record with the five strings in the order given.
     */
    public void sendProperty(String folderID, String contactGroupName, String contactName, String propertyName, String value)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.onInviteParticipantRequestBroadcast(folderID, contactGroupName, contactName, propertyName, value);
        sendRaw(request);
    }

    /**
     * Wraps the single name and value into one-element arrays and writes the same record that
     * sendArrays writes.
     */
    public void sendIdentity(int profileFlags, String screenName, String profileId, String folderId, String profileName,
            String profileValue)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeRemoveContactResponse(profileFlags, screenName, profileId, folderId, new String[] { profileName }, new String[] { profileValue });
        sendRaw(request);
    }

    /**
     * The name and value arrays go into the record as given.
     */
    public void sendArrays(int profileFlags, String screenName, String profileId, String folderId, String[] profileName,
            String[] profileValue)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeRemoveContactResponse(profileFlags, screenName, profileId, folderId, profileName, profileValue);
        sendRaw(request);
    }

    /**
     * One record with the display name, sent at once after dormant mode ends.
     */
    public void sendDisplayName(int displayFlags, String screenName, String profileId, String folderId, String profileName)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeRemoveGroupResponse(displayFlags, screenName, profileId, folderId, profileName);
        sendRaw(request);
    }

    /**
     * requestType, secondaryId and params go into the record as given; sendSimple passes 0, null
     * and null.
     */
    public void sendWithTable(int challengeFlags, String screenName, String contactId, String folderId, String requestId,
            int requestType, Integer secondaryId, Hashtable params)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeUpdateContactResponse(challengeFlags, screenName, contactId, folderId, requestId, requestType, secondaryId, params);
        sendRaw(request);
    }

    /**
     * Short form of sendWithTable with no request type, secondary id or parameter table.
     */
    public void sendSimple(int challengeFlags, String screenName, String contactId, String folderId, String requestId)
    {
        sendWithTable(challengeFlags, screenName, contactId, folderId, requestId, 0, null, null);
    }

    /**
     * Writes one record with the access token as its last field.
     */
    public void sendTriple(int pingFlags, String screenName, String contactId, String folderId, String requestId,
            String accessToken)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeRenameGroupResponse(pingFlags, screenName, contactId, folderId, requestId, accessToken);
        sendRaw(request);
    }

    /**
     * Dormant mode is not ended here. The logout record carries the session user id, or the device
     * identification string when that is null, and a capability notice 36 follows the send.
     */
    public void sendStatus(int status, String description)
    {
        ImPacket request = newRequest();
        request.writeLogout(session.getUserId() == null ? session.getDeviceIdentificationString() : session.getUserId(), status,
                description, true);
        sendRaw(request);
        sendCapabilityNotice(36);
    }

    /**
     * The optional view record goes into the first packet only. Each entry is first written into a
     * scratch packet to measure it; it joins the current packet while the sum stays under
     * packetSize, with no 1024 margin. Example: a current packet of 7000 and an entry of 1300 with
     * a packetSize of 8192 give 8300, so the current packet is sent and the entry starts a new
     * one.
     */
    public void sendContactMapFor(Map user2ItemMap, String viewId)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        if (viewId != null)
            request.writeAddressBookListUpdate(viewId);
        // scratch packet used to measure the size of each entry
        ImPacket temp = ImPacket.createForDevice("dummy");
        for (Iterator i = user2ItemMap.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry) i.next();
            ValueIndex info = (ValueIndex) entry.getValue();
            // Resetting the scratch buffer means its length reflects only the entry about to be
            // measured.
            temp.getDataBuffer().reset();
            temp.writeAddressBookUpdate((String) entry.getKey(), 0, info.getIndexes(), info.getValues());
            if (request.getBufferLength() + temp.getBufferLength() < IMLayerSettings.packetSize)
                request.writeAddressBookUpdate((String) entry.getKey(), 0, info.getIndexes(), info.getValues());
            else
            {
                sendRaw(request);
                request = newRequest();
                request.writeAddressBookUpdate((String) entry.getKey(), 0, info.getIndexes(), info.getValues());
            }
        }
        // The last packet is always sent, even for an empty map.
        sendRaw(request);
    }

    /**
     * Same as sendContactMapFor with no view record.
     */
    public void sendContactMap(Map user2ItemMap)
    {
        sendContactMapFor(user2ItemMap, null);
    }

    /**
     * Uses the same measure-then-append rule as sendContactMapFor, writing one record per user
     * with its status string from the map.
     */
    public void sendPresenceMap(Map user2StatusMap)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        // scratch packet used to measure the size of each entry
        ImPacket temp = ImPacket.createForDevice("dummy");
        for (Iterator i = user2StatusMap.keySet().iterator(); i.hasNext();)
        {
            String user = (String) i.next();
            String status = (String) user2StatusMap.get(user);
            temp.getDataBuffer().reset();
            temp.writeUpdateContactResponse(0, "", user, status, null, 0, null, null);
            if (request.getBufferLength() + temp.getBufferLength() < IMLayerSettings.packetSize)
                request.writeUpdateContactResponse(0, "", user, status, null, 0, null, null);
            else
            {
                sendRaw(request);
                request = newRequest();
                request.writeUpdateContactResponse(0, "", user, status, null, 0, null, null);
            }
        }
        sendRaw(request);
    }

    /**
     * Any other value of cap is ignored. The notice is built by createDeviceRequest rather than
     * newRequest, so it takes no send sequence number from the session.
     */
    public void sendCapabilityNotice(int cap)
    {
        // only sent when SRP control is on
        if (IMLayerSettings.isSRPControl() && (cap == 32 || cap == 36))
        {
            ImPacket capNotice = ImPacket.createDeviceRequest(session.getDeviceIdentificationString());
            capNotice.setStatus(cap);
            try
            {
                connection.sendPacket(capNotice);
            }
            catch (IOException e)
            {

            }
        }
    }

    /**
     * The ping value is read from the properties on every call, and SRP control forces it to 0.
     * With the dormant property on (the default) capability 2 is set on the session before the
     * capabilities are written, so the written value includes it and the setting stays on the
     * session.
     */
    private void applyPingSettings(ImPacket request)
    {
        int ping = RimPublicProperties.getInstance().getIntProperty("improxy.clientping", pingThreshold);
        if (IMLayerSettings.isSRPControl())
            ping = 0;

        boolean dormantMode = RimPublicProperties.getInstance().getBooleanProperty("improxy.dormant", true);
        if (dormantMode)
            session.setServerCapability(2);
        request.writeServerCapabilities(ping, session.getServerCapabilities());
    }

    /**
     * Delegates with no guid.
     */
    public void sendMessage(String context, String sender, String recipient, String contactId, String body)
    {
        onMessage(context, sender, recipient, contactId, body, null);
    }

    /**
     * The message record is written once, then measured and rebuilt with a shorter body while it
     * is at least packetSize.
     */
    public void onMessage(String context, String sender, String recipient, String contactId, String body, Integer guid)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeMessage(context, sender, recipient, contactId, body, guid);
        long size = request.getBufferLength();
        // The loop also stops when the body is empty, so a packet whose other fields alone reach
        // packetSize is sent as it is.
        while (size >= IMLayerSettings.packetSize && body.length() > 0)
        {
            // use substring based on the offset removed from the size
            int offset = (int) (size - IMLayerSettings.packetSize);
            // Trims the body by the overshoot plus 512 characters. Example: with a packetSize of
            // 8192 and a size of 9000, the offset is 808 and 1320 characters are cut. The rebuilt
            // packet is measured again and trimmed further while it is still too large.
            body = body.substring(0, Math.max(0, body.length() - offset - 512));
            request.getDataBuffer().reset();
            request.writeMessage(context, sender, recipient, contactId, body, guid);
            size = request.getBufferLength();
        }
        sendRaw(request);
    }

    /**
     * Delegates with no guid.
     */
    public void sendOfflineMessageShort(String subject, String sender, String recipient, String contactId, String body,
            long time)
    {
        onOfflineMessage(subject, sender, recipient, contactId, body, time, null);
    }

    /**
     * Unlike onMessage, the body is written with no size check.
     */
    public void onOfflineMessage(String subject, String sender, String recipient, String contactId, String body, long time,
            Integer guid)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeOfflineMessage(subject, sender, recipient, contactId, body, time, guid);
        sendRaw(request);
    }

    /**
     * Delegates with no proxy flag and no guid.
     */
    public void sendMultiMessage(String context, String sender, String[] recipients, String contactId, String body)
    {
        onMultiMessage(context, sender, recipients, contactId, body, null, null);
    }

    /**
     * Same trimming as onMessage, applied to the multi-recipient record.
     */
    public void onMultiMessage(String context, String sender, String[] recipients, String contactId, String body,
            Boolean sentByProxy, Integer guid)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeMultiMessage(context, sender, recipients, contactId, body, sentByProxy, guid);
        long size = request.getBufferLength();
        // Each pass cuts the overshoot plus 512 characters and measures again, as in onMessage.
        while (size >= IMLayerSettings.packetSize && body.length() > 0)
        {
            // use substring based on the offset removed from the size
            int offset = (int) (size - IMLayerSettings.packetSize);
            body = body.substring(0, Math.max(0, body.length() - offset - 512));
            request.getDataBuffer().reset();
            request.writeMultiMessage(context, sender, recipients, contactId, body, sentByProxy, guid);
            size = request.getBufferLength();
        }
        sendRaw(request);
    }

    /**
     * Writes the image record with the raw data bytes as given.
     */
    public void sendData(String screenName, String contactId, int type, String name, byte[] data)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeDisplayImageUpdate(screenName, contactId, type, name, data);
        sendRaw(request);
    }

    /**
     * Delegates with no attribute table.
     */
    public void sendContent(String context, String sender, String recipient, int origin, int id, int len, byte[] data,
            String contactId, byte[] offset, int flags, String checksum, Integer guid) throws CwaException
    {
        onContentMessage(context, sender, recipient, origin, id, len, data, contactId, offset, flags, checksum, guid, null);
    }

    /**
     * All arguments go into one content record, sent in one packet with no size check.
     */
    public void onContentMessage(String context, String sender, String recipient, int origin, int id, int len, byte[] data,
            String contactId, byte[] offset, int flags, String checksum, Integer guid, Hashtable attrs) throws CwaException
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeContentMessageFull(context, sender, recipient, origin, id, len, data, contactId, offset, flags, checksum, guid, attrs);
        sendRaw(request);
    }

    /**
     * Parallel arrays for recipients, origins, flags, checksums and attributes go into one record
     * as given.
     */
    public void onMultiContentMessage(String context, String sender, String[] recipients, int[] origins, int id, int len,
            byte[] data, String contactId, byte[] offset, int[] flags, String[] checksum, Integer guid, Hashtable[] attrs)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeMultiContentMessage(context, sender, recipients, origins, id, len, data, contactId, offset, flags, checksum, guid,
                attrs);
        sendRaw(request);
    }

    /**
     * The packet's user id is set to context through newRequest(context); the content type,
     * recipients and low priority are set before the payload is written.
     */
    public void sendRichContent(ContentType convInfo, Object recipients, String context, String sender, String contactId,
            String contactGroup, int origin, int id, int len, byte[] data, String bodyID, byte[] body, int flags, String sender2,
            Integer sourceEventGUID)
    {
        session.endDormantMode();

        ImPacket request = newRequest(context);
        request.setContent(convInfo, recipients);
        request.setPriority(Priority.LOW);
        request.writeContentMessage(sender, contactId, contactGroup, origin, id, len,
                data, bodyID, body, flags, sender2, sourceEventGUID);
        sendRaw(request);
    }

    /**
     * Same setup as sendRichContent, with one multi-recipient content record.
     */
    public void sendRichContentMulti(ContentType convInfo, Object recipients, String context, String sender, String contactId,
            String[] recipientContactIds, int[] recipientContactGroups, int id, int len, byte[] data, String bodyID,
            byte[] body, int[] flags, String[] sender2, Integer sourceEventGUID, Hashtable[] attrs)
    {
        session.endDormantMode();

        ImPacket request = newRequest(context);
        request.setContent(convInfo, recipients);
        request.setPriority(Priority.LOW);
        request.writeMultiContentMessage(sender, contactId, recipientContactIds, recipientContactGroups, id, len, data, bodyID, body,
                flags, sender2, sourceEventGUID, attrs);
        sendRaw(request);

    }

    /**
     * Delegates with no attribute table.
     */
    public void sendRequestPair(int id, int type, String user, String logCookie, Integer junk) throws CwaException
    {
        sendRequestPairTable(id, type, user, logCookie, junk, null);
    }

    /**
     * Writes one content request record, sent at once after dormant mode ends.
     */
    public void sendRequestPairTable(int id, int type, String user, String logCookie, Integer junk, Hashtable attributes)
            throws CwaException
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeContentRequest(id, type, user, logCookie, junk, attributes);
        sendRaw(request);
    }

    /**
     * Writes the id and user arrays into one record as given.
     */
    public void onMultiContentRequest(int[] ids, int type, String[] users, String logCookie, Integer junk)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeMultiContentRequest(ids, type, users, logCookie, junk);
        sendRaw(request);
    }

    /**
     * Writes the recipient id and group arrays into one record as given.
     */
    public void sendArrayPairs(String[] recipids, String[] recipgroups, String screenName, String contentId, String group,
            String tag)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.onAcceptInvitationRequest(recipids, recipgroups, screenName, contentId, group, tag);
        sendRaw(request);
    }

    /**
     * Sends one record carrying only the status code.
     */
    public void sendCode(int statusCode)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeSystemRequestTag(statusCode);
        sendRaw(request);
    }

    /**
     * Sends one record with the status, screen name and service id.
     */
    public void sendIntPair(int status, String screenName, int serviceId)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeBalanceResponse(status, screenName, serviceId);
        sendRaw(request);
    }

    /**
     * Unlike most senders, this leaves dormant mode as it is.
     */
    public void onSetAlert(String contactId, boolean status)
    {
        ImPacket request = newRequest();
        request.writeSetAlert(contactId, status);
        sendRaw(request);
    }

    /**
     * Uses the same record as sendFormattedRequest with no pending flag, attributes or tag.
     */
    public void sendRequest(int requestId, String screenName, String contactId, String folderId, String requestText)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeAddGroupResponse(requestId, screenName, contactId, folderId, requestText, null, null, null);
        sendRaw(request);
    }

    /**
     * Writes one record with the boolean flag, after dormant mode ends.
     */
    public void sendFlaggedRequest(int requestId, String screenName, String contactId, String folderId, boolean flag)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeBlockContactResponse(requestId, screenName, contactId, folderId, flag);
        sendRaw(request);
    }

    /**
     * The single tag and filter are wrapped into one-element arrays; a non-null invite adds an
     * address book update with the same request id and expiration to the same packet.
     */
    public void sendTaggedMessage(int type, String screenName, String contactId, String folderId, String requestId,
            String message, String tag, String permFilter, int expiration, ValueIndex invite, Integer flags)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeAddContactResponse(type, screenName, contactId, folderId, requestId, message, new String[] { tag },
                new String[] { permFilter }, expiration, flags);

        if (invite != null)
        {
            request.writeAddressBookUpdate(requestId, expiration, invite.getIndexes(), invite.getValues());
        }
        sendRaw(request);
    }

    /**
     * Array form of sendTaggedMessage; the optional invite is written the same way.
     */
    public void sendTaggedMessages(int type, String screenName, String contactId, String folderId, String requestId,
            String message, String[] tag, String[] permFilter, int expiration, ValueIndex invite, Integer flags)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeAddContactResponse(type, screenName, contactId, folderId, requestId, message, tag, permFilter, expiration, flags);
        if (invite != null)
        {
            request.writeAddressBookUpdate(requestId, expiration, invite.getIndexes(), invite.getValues());
        }
        sendRaw(request);
    }

    /**
     * Writes one record with the five values in the order given.
     */
    public void sendRecord(int type, String contactId, String folderId, String requestId, String permFilter)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.onInviteParticipantResponse(type, contactId, folderId, requestId, permFilter);
        sendRaw(request);
    }

    /**
     * Writes one record with the transfer type and the six strings in the order given.
     */
    public void sendTagged(int transferType, String screenName, String contactId, String folderId, String requestId,
            String text, String tag, String permFilter)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.onMoveContactResponse(transferType, screenName, contactId, folderId, requestId, text, tag, permFilter);
        sendRaw(request);
    }

    /**
     * Passes userPending, attributes and tag into the same record that sendRequest writes with
     * nulls.
     */
    public void sendFormattedRequest(int type, String screenName, String contactId, String folderId, String requestId,
            Boolean userPending, Attribute2[] attributes, String tag)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeAddGroupResponse(type, screenName, contactId, folderId, requestId, userPending, attributes, tag);
        sendRaw(request);
    }

    /**
     * Writes one record for a single recipient, after dormant mode ends.
     */
    public void onOffTheRecord(String recipid, String recipgroup, boolean flag)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.onOffTheRecordBroadcast(recipid, recipgroup, flag);
        sendRaw(request);
    }

    /**
     * Walks recipids with the same index into recipgroups and flags, flushing with the packetSize
     * minus 1024 rule. Packets flushed mid-loop go through sendRaw, while an IOException on the
     * last one is wrapped here. An empty recipids array still sends one packet with no records.
     */
    public void sendBooleanFlags(String[] recipids, String[] recipgroups, Boolean[] flags) throws CwaException
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        try
        {
            for (int i = 0; i < recipids.length; i++)
            {
                // flush the packet before it grows past the size limit
                if (request.getBufferLength() > IMLayerSettings.packetSize - 1024)
                {
                    sendRaw(request);
                    request = newRequest();
                }
                request.onOffTheRecordBroadcast(recipids[i], recipgroups[i], flags[i]);
            }

            connection.sendPacket(request);
        }
        catch (IOException ie)
        {
            throw new CwaException(ie.getMessage());
        }
    }

    /**
     * Writes one record with the status, screen name and value.
     */
    public void sendNamed(int status, String screenName, String value)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.onMessageFailedResponse(status, screenName, value);
        sendRaw(request);
    }

    /**
     * Writes one record carrying only the screen name.
     */
    public void sendSingle(String screenName)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeInvalidateConversation(screenName);
        sendRaw(request);
    }

    /**
     * Writes one typing record with its status and dir, after dormant mode ends.
     */
    public void onTyping(String screenName, boolean status, String dir)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeTyping(screenName, status, dir);
        sendRaw(request);
    }

    /**
     * Dormant mode is not ended; the record carries no extras.
     */
    public void sendOptions(int optionFlags, String object, int optionNumber, String[] optionList, String[] pathList,
            int[] serviceList)
    {
        ImPacket request = newRequest();
        request.writeLookupResponse(optionFlags, object, optionNumber, optionList, pathList, serviceList, null);
        sendRaw(request);
    }

    /**
     * Same as sendOptions, with extras written into the record.
     */
    public void sendOptionsWithExtras(int optionFlags, String object, int optionNumber, String[] optionList, String[] pathList,
            int[] serviceList, ItemDetailsInfo[] extras)
    {
        ImPacket request = newRequest();
        request.writeLookupResponse(optionFlags, object, optionNumber, optionList, pathList, serviceList, extras);
        sendRaw(request);
    }

    /**
     * Writes the node and value arrays into one record as given.
     */
    public void onSetOptions(int[] nodes, String[] values)
    {
        ImPacket request = newRequest();
        request.writeSetOptions(nodes, values);
        sendRaw(request);
    }

    /**
     * An IOException from the send becomes a declared CwaException with its message.
     */
    public void sendLowerLayerAck(int requestCode, Integer requestId) throws CwaException
    {
        ImPacket request = newRequest();
        request.setLowerLayerId(lowerLayerId);
        try
        {
            connection.sendPacket(request);
        }
        catch (IOException ie)
        {
            throw new CwaException(ie.getMessage());
        }
    }

    /**
     * Each element must be a TypeCount; its type and count pairs are written into one packet with
     * no size split, and an empty collection sends a packet with no capability records.
     */
    public void sendCapabilities(Collection types) throws CwaException
    {
        ImPacket request = newRequest();
        Iterator it = types.iterator();
        while (it.hasNext())
        {
            TypeCount tc = (TypeCount) it.next();
            request.writeServerCapabilities(tc.getType(), tc.getCount());
        }
        try
        {
            connection.sendPacket(request);
        }
        catch (IOException ie)
        {
            throw new CwaException(ie.getMessage());
        }
    }

    /**
     * Like the chat-room senders below, this leaves dormant mode as it is.
     */
    public void sendArrayInfo(int[] status, String screenName, int type, String value, int flags)
    {
        ImPacket request = newRequest();
        request.writeCallSetup(status, screenName, type, value, flags);
        sendRaw(request);
    }

    /**
     * Writes the status and positioned items into one record as given.
     */
    public void sendItems(int status, Positioned[] items)
    {
        ImPacket request = newRequest();
        request.writeVoiceMails(status, items);
        sendRaw(request);
    }

    /**
     * Writes the folder id and contact id array into one record, after dormant mode ends.
     */
    public void sendStringArray(String folderId, String[] contactIds)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeUpdateConversation(folderId, contactIds);
        sendRaw(request);
    }

    /**
     * Writes one record with the two strings, after dormant mode ends.
     */
    public void sendPair(String screenName, String contactId)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.onLeaveConversationBroadcast(screenName, contactId);
        sendRaw(request);
    }

    /**
     * Writes the alert type and raw data bytes into one record as given.
     */
    public void sendBinary(int status, String screenName, String contactId, int alertType, byte[] data)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.onOriginIconResponse(status, screenName, contactId, alertType, data);
        sendRaw(request);
    }

    /**
     * Writes the status, screen name and attribute table into one record.
     */
    public void sendTable(int status, String screenName, Hashtable attributes)
    {
        ImPacket request = newRequest();
        request.writeContactPropertiesResponse(status, screenName, attributes);
        sendRaw(request);
    }

    /**
     * Writes one record with the status, screen name and integer value.
     */
    public void sendNamedInt(int status, String screenName, int value)
    {
        ImPacket request = newRequest();
        request.writeSetStealthModeResponse(status, screenName, value);
        sendRaw(request);
    }

    /**
     * Writes one record with the status and three strings, after dormant mode ends.
     */
    public void sendTripleNoBridge(int status, String screenName, String contactId, String contactGroup)
    {
        session.endDormantMode();
        ImPacket request = newRequest();
        request.writeCancelInviteResponse(status, screenName, contactId, contactGroup);
        sendRaw(request);
    }

    /**
     * Writes the flags, team id, role, assign time and user into one record.
     */
    public void sendIntsText(int vteamFlags, String teamId, int role, int assignTime, String user)
    {
        ImPacket request = newRequest();
        request.writeUsePstnNumber(vteamFlags, teamId, role, assignTime, user);
        sendRaw(request);
    }

    /**
     * The metadata, attribute and flag arrays go into one record as given.
     */
    public void sendVectorList(int transferType, String folderId, MetadataInfo[] contacts, AttributeInfo[] attributes,
            int[] flags)
    {
        ImPacket request = newRequest();
        request.writeChatRoomNotification(transferType, folderId, contacts, attributes, flags);
        sendRaw(request);
    }

    /**
     * Writes both flag values, the item details and the extra options into one record.
     */
    public void sendTypedList(int optionsFlags, int additionalOptionsFlags, ItemDetailsInfo itemDetails,
            AttributeRefInfo[] additionalOptions)
    {
        ImPacket request = newRequest();
        request.writeSetChatRoomAttributesResponse(optionsFlags, additionalOptionsFlags, itemDetails, additionalOptions);
        sendRaw(request);
    }

    /**
     * Writes the flags, item details, attributes and data string into one record.
     */
    public void sendTypedText(int textFlags, ItemDetailsInfo itemDetails, AttributeInfo attributes, String data)
    {
        ImPacket request = newRequest();
        request.writeJoinChatResponse(textFlags, itemDetails, attributes, data);
        sendRaw(request);
    }

    /**
     * Writes the flags, integer value and item details into one record.
     */
    public void sendRecordTyped(int recordFlags, int x, ItemDetailsInfo itemDetails)
    {
        ImPacket request = newRequest();
        request.writeCreateChatResponse(recordFlags, x, itemDetails);
        sendRaw(request);
    }

    /**
     * Writes the status flags, type, name and binding info into one record.
     */
    public void sendHandle(Integer statusFlags, int type, String recipeName, BindingInfo infoData)
    {
        ImPacket request = newRequest();
        request.writeSetAccessListResponse(statusFlags, type, recipeName, infoData);
        sendRaw(request);
    }

    /**
     * Writes the four values into one record in the order given.
     */
    public void sendPairStrings(int expirationType, int submissionTag, String participant, String accessToken)
    {
        ImPacket request = newRequest();
        request.writeUpdateChatRoomParticipantResponse(expirationType, submissionTag, participant, accessToken);
        sendRaw(request);
    }

    /**
     * Every call takes the next send sequence from the session, so a packet that is built but
     * never sent still uses up a number. The client version is stamped so the packet's writers can
     * shape records for that client.
     */
    private ImPacket newRequest()
    {
        ImPacket request = ImPacket.createForDevice(session.getDeviceIdentificationString());
        request.setSessionId(session.getInternalSessionID());
        request.setSendSequence(session.getNextSendSequence());
        request.setLowerLayerId(lowerLayerId);
        request.setClientVersion(session.getClientVersion());
        return request;
    }

    /**
     * Starts from newRequest and sets the packet's user id to the given name.
     */
    private ImPacket newRequest(String screenName)
    {
        ImPacket request = newRequest();
        request.setUserId(screenName);
        return request;
    }

    /**
     * Lets the senders that declare nothing still raise CwaException; the wrappers at the end
     * declare it so that their callers can catch it.
     */
    private void sendRaw(ImPacket request)
    {
        try
        {
            connection.sendPacket(request);
        }
        catch (IOException e)
        {
            // the checked CwaException is passed on without being declared
            throw sneakyThrow(new CwaException(e.getMessage()));
        }
    }

    /**
     * The cast to T is unchecked and erased, so the checked exception is thrown as is; the method
     * never returns, and its return type lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    // The names the live messaging service (msp30) calls; its callers handle CwaException.

    public void sendLoginResponse(int status, String screenName, String loginId, String password) throws CwaException
    {
        // Login success and failure both take the sendToUser path; only the status decides whether
        // capability fields and notice 32 follow.
        sendToUser(status, screenName, loginId, password);
    }

    public void reportLoginFailure(int status, String screenName, String loginId, String password) throws CwaException
    {
        // Same path as sendLoginResponse; a non-zero status sends the bare login response.
        sendToUser(status, screenName, loginId, password);
    }

    public void sendLogout(int status, String description) throws CwaException
    {
        // Logout and error both send the logout record followed by capability notice 36.
        sendStatus(status, description);
    }

    public void sendError(int status, String description) throws CwaException
    {
        // Same path as sendLogout, through sendStatus.
        sendStatus(status, description);
    }

    public void onMessageReceived(String context, String sender, String recipient, String contactId, String body)
        throws CwaException
    {
        // Takes the trimming path of onMessage with no guid.
        sendMessage(context, sender, recipient, contactId, body);
    }

    public void onMessageFailed(int status, String conversationId, String contactId) throws CwaException
    {
        // Both failure events write the same record through sendNamed.
        sendNamed(status, conversationId, contactId);
    }

    public void onOfflineMessageFailed(int status, String conversationId, String contactId) throws CwaException
    {
        // Same record as onMessageFailed.
        sendNamed(status, conversationId, contactId);
    }

    public void onContactJoined(String conversationId, String from, String participant, String message, String topic)
        throws CwaException
    {
        // The five strings go to sendProperty by position.
        sendProperty(conversationId, from, participant, message, topic);
    }

    public void onContactLeft(String conversationId, String contactId) throws CwaException
    {
        // Both ids go to sendPair by position.
        sendPair(conversationId, contactId);
    }

    public void onConversationEnded(String conversationId) throws CwaException
    {
        // The conversation id is the only field of the record.
        sendSingle(conversationId);
    }

    public void onParticipantChanged(int status, String text, String conversationId, String contactId, String nickname)
        throws CwaException
    {
        // The arguments go to sendRecord by position, in the order given.
        sendRecord(status, text, conversationId, contactId, nickname);
    }

    public void onParticipantsAdded(String[] contactIds, String[] nicknames, String conversationId, String from,
            String group, String tag) throws CwaException
    {
        // The arrays and strings go to sendArrayPairs by position.
        sendArrayPairs(contactIds, nicknames, conversationId, from, group, tag);
    }

    public void onParticipantsSynced(String conversationId, String[] contactIds) throws CwaException
    {
        // The conversation id and contact id array go to sendStringArray.
        sendStringArray(conversationId, contactIds);
    }

    public void addSubscription(String contactId, String alias, String folderId, int flags) throws CwaException
    {
        // Takes the version-dependent path of sendContactEntry.
        sendContactEntry(contactId, alias, folderId, flags);
    }

    public void onServiceUpdated(PresenceInfo presence) throws CwaException
    {
        // Takes the dormant-aware path of sendPresenceItem.
        sendPresenceItem(presence);
    }

    public void onContactAdded(int type, String screenName, String contactId, String folderId, String requestId,
            String text, String tag, String permFilter, int index, ValueIndex values, Integer guid) throws CwaException
    {
        // index fills the expiration slot and guid the flags slot of sendTaggedMessage.
        sendTaggedMessage(type, screenName, contactId, folderId, requestId, text, tag, permFilter, index, values, guid);
    }

    public void onGroupAdded(int requestId, String screenName, String contactId, String folderId, String requestText)
        throws CwaException
    {
        // Takes the sendRequest path with no pending flag, attributes or tag.
        sendRequest(requestId, screenName, contactId, folderId, requestText);
    }

    public void onGroupDelete(int flags, String screenName, String profileId, String folderId, String profileName,
            String text) throws CwaException
    {
        // text becomes the single profile value beside profileName.
        sendIdentity(flags, screenName, profileId, folderId, profileName, text);
    }

    public void onGroupHidden(int requestId, String screenName, String contactId, String folderId, boolean flag)
        throws CwaException
    {
        // Group hide and contact block write the same record.
        sendFlaggedRequest(requestId, screenName, contactId, folderId, flag);
    }

    public void updateContactBlocked(int requestId, String screenName, String contactId, String folderId, boolean flag)
        throws CwaException
    {
        // Same record as onGroupHidden.
        sendFlaggedRequest(requestId, screenName, contactId, folderId, flag);
    }

    public void updateContactName(int flags, String screenName, String contactId, String folderId, String requestId)
        throws CwaException
    {
        // Takes the sendSimple path with no table.
        sendSimple(flags, screenName, contactId, folderId, requestId);
    }

    public void sendBytes(String screenName, String contactId, int type, String name, byte[] data) throws CwaException
    {
        // Same record as sendData.
        sendData(screenName, contactId, type, name, data);
    }

    public void onAvatarUpdate(String screenName, String contactId, int type, String name, byte[] data)
        throws CwaException
    {
        // Same record as sendData.
        sendData(screenName, contactId, type, name, data);
    }

    public String getClientEtag()
    {
        // Returns the etag last set, which may be null.
        return clientEtag;
    }

    public void setClientEtag(String clientEtag)
    {
        // Setting null means no folder etag comparison can match afterwards.
        this.clientEtag = clientEtag;
    }

    public ImServiceSession getSession()
    {
        // Returns the session every packet here draws its fields from.
        return session;
    }

    public String getLowerLayerId()
    {
        // Returns the id newRequest stamps on each packet.
        return lowerLayerId;
    }

}

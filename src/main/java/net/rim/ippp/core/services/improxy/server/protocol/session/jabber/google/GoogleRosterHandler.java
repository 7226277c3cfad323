package net.rim.ippp.core.services.improxy.server.protocol.session.jabber.google;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import net.rim.ippp.proxy.errors.ServerException;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.im.session.ImRequestSender;
import net.rim.ippp.session.state.ArgHolder;
import net.rim.ippp.session.state.ContactSession;
import net.rim.ippp.session.state.IdUtil;
import net.rim.ippp.session.state.JabberSessionFactory;
import net.rim.ippp.session.state.RosterItem;
import net.rim.ippp.session.state.StreamTransport;
import net.rim.ippp.jabber.session.JabberSession;
import net.rim.ippp.jabber.session.JabberStanzaHandler;
import net.rim.protocol.jabber.Clientiq;
import net.rim.protocol.jabber.Clientmessage;
import net.rim.protocol.jabber.GoogleNoSaveitem;
import net.rim.protocol.jabber.GoogleNoSavequery;
import net.rim.protocol.jabber.GoogleNoSavex;
import net.rim.protocol.jabber.GoogleRosterinvitesRemaining;
import net.rim.protocol.jabber.Rosteritem;
import net.rim.protocol.jabber.Rosterquery;

/**
 * This class handles responses to our initial roster requests,
 * subsequent roster updates and off the record state
 */
public class GoogleRosterHandler extends JabberStanzaHandler
{
    /**
     * Class constructor
     * @param data
     *            the content of the JABBER packet
     * @param context
     *            the handling context
     */
    public GoogleRosterHandler(byte[] data,
                               JabberSession context)
    {
        super(data, context);
    }

    /**
     * Builds rosters with the following differences
     * -- Google uses "H" to signify Hidden, B to signify "Block"
     */
    @Override
    public void applyRoster(ImRequestSender sender,
                            ContactSession contactSession,
                            Rosterquery rosterPayload)
        throws ServerException
    {
        List itemList = rosterPayload.getItem();
        HashMap groups = new HashMap();
        for (ListIterator iter = itemList.listIterator(); iter.hasNext(); )
        {
            Rosteritem item = (Rosteritem)iter.next();
            String subs = item.getSubscription();

            if (!"H".equals(item.getT()) &&
                    !"remove".equals(subs))
            {

                // sendUnsubscribed comes from the base handler. When it is false, only "to" and
                // "both" items are kept, so the subscription set below can only be PENDING or
                // SUBSCRIBED.
                if (sendUnsubscribed || "to".equals(subs) || "both".equals(subs))
                {

                    String jid = item.getJid();
                    // Items with an empty JID are skipped; a null JID would throw.
                    if (jid.length() > 0)
                    {
                        // The old entry is removed before the item is rebuilt from this packet.
                        this.context.removeContact(jid);

                        RosterItem ri = contactSession.findContact(jid);
                        String desc = item.getName();
                        if (desc == null)
                        {
                            // Without a name the display text comes from the JID. A gmail address
                            // loses its domain; other domains keep it.
                            desc = extractResource(jid);
                        }

                        if (ri == null)
                        {
                            ri = new RosterItem(jid, desc);
                        }
                        else
                        {
                            ri.setDisplayName(desc);
                        }

                        // Is this a BLOCK contact?
                        if ("B".equals(item.getT()))
                        {
                            // The hidden flag is only ever set here and never cleared, so
                            // unblocking needs a roster update.
                            ri.setHidden(true);
                        }

                        // Put into group
                        String groupName = null;
                        // groupName ends up as the last group listed. It stays null only when the
                        // item has no groups, and the contact is added to every group it lists.
                        for (ListIterator iterGroup = item.getGroup().
                                                     listIterator();
                                 iterGroup.hasNext(); )
                        {
                            groupName = (String)iterGroup.next();
                            putContact(groups, ri, groupName);
                        }

                        // If no group was found, put into default group
                        if (groupName == null)
                        {
                            putContact(groups, ri, GoogleConstants.defaultGroup);
                        }

                        // Reset online flag and priority
                        ri.setOnline(false);
                        ri.setPriority(0);

                        // A pending "subscribe" ask takes precedence over the subscription value.
                        // "none" and "from" mean UNSUBSCRIBED, and anything else means SUBSCRIBED.
                        if ("subscribe".equals(item.getAsk()))
                        {
                            ri.setSubscription(RosterItem.Subscription.
                                               PENDING);
                        }
                        else
                        {
                            if ("none".equals(subs) ||
                                    "from".equals(subs))
                            {
                                ri.setSubscription(RosterItem.Subscription.
                                                   UNSUBSCRIBED);
                            }
                            else
                            {
                                ri.setSubscription(RosterItem.Subscription.
                                                   SUBSCRIBED);
                            }
                        }
                    }
                }
            }
        }
        // Make sure the default group is present
        putContact(groups, null, GoogleConstants.defaultGroup);
        contactSession.setGroups(groups);
    }

    /**
     * Apply a roster update to the current roster
     */
    @Override
    public void applyRosterUpdate(ImRequestSender sender,
                                  ContactSession contactSession,
                                  Rosterquery rosterPayload)
        throws ServerException
    {
        List itemList = rosterPayload.getItem();
        contactSession.getGroups();
        for (ListIterator iter = itemList.listIterator(); iter.hasNext(); )
        {
            Rosteritem item = (Rosteritem)iter.next();
            String subs = item.getSubscription();
            boolean newItem = false;
            String jid = item.getJid();

            // Blocked contact: only the privacy state is updated
            if ("B".equals(item.getT()))
            {
                if (jid.length() > 0)
                {
                    RosterItem ri = contactSession.findContact(jid);
                    if (ri == null)
                    {
                        ri = new RosterItem(jid, extractResource(jid));
                    }

                    if (!ri.isHidden())
                    {
                        sendPrivacyUpdate(sender, ri, jid, true);
                    }
                }
            }
            else if (!"H".equals(item.getT()) && !"remove".equals(subs) &&
                     (sendUnsubscribed || "to".equals(subs) || "both".equals(subs)))
            {
                if (jid.length() > 0)
                {
                    this.context.removeContact(jid);

                    String desc = item.getName();
                    if (desc == null)
                    {
                        desc = extractResource(jid);
                    }

                    RosterItem ri = contactSession.findContact(jid);
                    if (ri == null)
                    {
                        ri = new RosterItem(jid, desc);
                        newItem = true;
                    }

                    contactSession.updateContact(ri);

                    // Put jabber contact into the default group if it has no group
                    // Or into the currently assigned group
                    if (item.getGroup().size() == 0)
                    {
                        contactSession.addContactToGroup(ri, GoogleConstants.defaultGroup);
                    }
                    else
                    {
                        for (ListIterator iter2 = item.getGroup().listIterator();
                                 iter2.hasNext(); )
                        {
                            contactSession.addContactToGroup(ri, (String)iter2.next());
                        }
                    }

                    // A new contact is announced with code 0 and the group "Friends", whatever
                    // groups the item lists.
                    if (newItem)
                    {
                        ri.setPriority(0);
                        ri.setOnline(false);
                        sender.sendContactEntry(0,
                                                null,
                                                this.context.
                                                getGroupName(this.context.getContactList()),
                                                ri.getName(), jid, jid,
                                                null, GoogleConstants.defaultGroup, 0);
                    }
                    else if (!desc.equals(ri.getName()))
                    {
                        ri.setDisplayName(desc);
                        ri.setFlagged(true);
                    }

                    // Update Blocked status
                    if (ri.isHidden())
                    {
                        sendPrivacyUpdate(sender, ri, jid, false);
                    }
                    else if (ri.isFlagged())
                    {
                        String group = this.context.
                                       getGroupName(this.context.getContactList());
                        sender.sendMoveEntry(0,
                                             null,
                                             jid,
                                             ri.getName(),
                                             group);
                        ri.setFlagged(false);
                    }

                    // Update subscription
                    if ("subscribe".equals(item.getAsk()))
                    {
                        ri.setSubscription(RosterItem.Subscription.PENDING);
                    }
                    else
                    {
                        if ("none".equals(subs) ||
                                "from".equals(subs))
                        {
                            ri.setSubscription(RosterItem.Subscription.
                                               UNSUBSCRIBED);
                        }
                        else
                        {
                            ri.setSubscription(RosterItem.Subscription.
                                               SUBSCRIBED);
                        }
                    }
                    // Pass the updated contact to the session
                    this.context.sendContactUpdate(ri);
                }
            }
            else
            {
                // This branch covers "H" items, "remove" items and subscriptions the filter
                // rejected. A known contact is reported with code 0. An unknown one is reported
                // only for the alias pattern tested below.
                if (jid.length() > 0)
                {
                    RosterItem ri = contactSession.findContact(jid);
                    if (ri != null)
                    {
                        contactSession.updateContact(ri);
                        sender.sendSixFields(0,
                                             null,
                                             this.context.
                                             getGroupName(this.context.
                            getContactList()), jid,
                                             null, GoogleConstants.defaultGroup);
                    }
                    else if ("none".equals(subs) &&
                             "A".equals(item.getT()) &&
                             item.getAsk() == null &&
                             item.getAliasFor() != null)
                    {
                        // Unknown alias entry with a "none" subscription
                        sender.sendSixFields(0,
                                             null,
                                             this.context.
                                             getGroupName(this.context.
                            getContactList()), jid,
                                             null, GoogleConstants.defaultGroup);
                    }
                }
            }
        }
    }

    /**
     * Stores the hidden state of the contact and sends it as a privacy update
     */
    private void sendPrivacyUpdate(ImRequestSender sender, RosterItem ri,
                                   String fromJid, boolean isHidden)
        throws ServerException
    {
        // The new state is stored before the client is told.
        ri.setHidden(isHidden);
        sender.sendContactFlag(0, null,
                               this.context.getGroupName(this.context.
            getContactList()), fromJid, isHidden);
    }

    /**
     * Create the JABBER roster query
     * This override sets "ext" to true and "include" to all.
     */
    @Override
    public Rosterquery createRosterQuery()
        throws JAXBException
    {
        Rosterquery obj = JabberSessionFactory.factory.createRosterquery();
        obj.setExt("true");
        obj.setInclude("all");
        return obj;
    }

    /**
     * Send the presence request
     * Asks server for off-the-record list right away after status update
     */
    @Override
    public void publishPresence(ContactSession contactSession)
        throws JAXBException, ServerException, IOException
    {
        // Call original presence request
        super.publishPresence(contactSession);

        // The off-the-record list is requested only after presence has been published.
        requestOffTheRecordList();
    }

    /**
     * Requests off the record list and adds callback state
     */
    public void requestOffTheRecordList()
        throws JAXBException, ServerException, IOException
    {
        ContactSession contactSession = this.context.getState();
        Clientiq iq = JabberSessionFactory.factory.createClientiq();

        String id = IdUtil.nextId();
        iq.setId(id);
        iq.setTo(toBareJid(contactSession.getAccountJid()));
        iq.setType("get");
        GoogleNoSavequery query = JabberSessionFactory.factory.
                                  createGoogleNoSavequery();
        iq.setAny(query);

        // Add in transaction entry in holder; 17 marks the off the record check
        ArgHolder iqHolder = new ArgHolder();
        iqHolder.priority = 17;
        // The holder is stored before the write so that the reply can find it by id. With no
        // connection nothing is sent, and the holder stays in the map.
        contactSession.putIqParam(id, iqHolder);

        // Send IQ get
        Marshaller m = this.context.getMarshaller();
        ByteArrayOutputStream outData = new ByteArrayOutputStream();
        m.marshal(iq, outData);

        StreamTransport t = this.context.getConnection();
        if (t != null)
        {
            t.write(outData.toByteArray());
        }
    }

    /**
     * Handle an IQ on the stanza queue
     * This override handles the invite check and off the record replies
     */
    @Override
    public boolean handleBind(Object bindObj)
    {
        try
        {
            if (bindObj instanceof Clientiq)
            {
                // A reply for a session that is no longer current is treated as consumed and
                // dropped.
                synchronized (this.context)
                {
                    if (!isCurrentSession())
                    {
                        return true;
                    }

                    ContactSession contactSession = this.context.getState();
                    Clientiq bindIq = (Clientiq)bindObj;
                    String id = bindIq.getId();
                    String to = (bindIq.getTo() != null) ? bindIq.getTo() :
                                this.context.getState().getAccountJid();

                    // Flatten destination JID
                    to = toBareJid(to);
                    Object payload = bindIq.getAny();

                    if (to != null && contactSession != null)
                    {
                        ImRequestSender sender = this.context.getRequestSender();
                        if (sender != null)
                        {
                            // Find the holder from the original query
                            ArgHolder iqHolder = contactSession.removeIqParam(id);

                            if (iqHolder != null)
                            {
                                // Priority 14 is set by sendInvite and 17 by
                                // requestOffTheRecordList. The holder was already taken out of the
                                // map by removeIqParam, so any other priority is put back under
                                // the same id, and the IQ then goes on to the base handler.
                                switch (iqHolder.priority)
                                {
                                // Take care of invite check
                                case 14:
                                    // A reply to an invite check without the invites-remaining
                                    // element counts as no invites left. With invites left,
                                    // requestContact runs
                                    // again with useAsynch false. That call cannot reach
                                    // sendInvite again, so it goes on to the base add.
                                    int invites = (payload instanceof GoogleRosterinvitesRemaining) ?
                                                  ((GoogleRosterinvitesRemaining)payload).
                                                  getValue().intValue() : 0;
                                    if (invites > 0)
                                    {
                                        ( (GoogleJabberService) this.context).
                                            requestContact(iqHolder.first,
                                                           iqHolder.second,
                                                           iqHolder.third,
                                                           iqHolder.fourth,
                                                           false);
                                    }
                                    else
                                    {
                                        sender.sendContactEntry(
                                            100,
                                            ProxyLog.lookupKey("GOOGLE_NO_INVITES"),
                                            null,
                                            null,
                                            iqHolder.first,
                                            null,
                                            null,
                                            iqHolder.third,
                                            0);
                                    }
                                    // Removed and handled
                                    return true;

                                // Off the record list
                                case 17:
                                    // A list we asked for passes false, so a contact switched to
                                    // disabled is updated silently. An unsolicited push (below)
                                    // passes true, so disabling is reported as well.
                                    applyNoSaveItems( ( (GoogleNoSavequery)payload).
                                        getItem(), false);
                                    return true;

                                default:
                                    contactSession.putIqParam(id, iqHolder);
                                    break;
                                }
                            }
                            else if (payload instanceof GoogleNoSavequery)
                            {
                                // Server pushes with no pending holder are applied, and the client
                                // is always told of any change.
                                applyNoSaveItems( ( (GoogleNoSavequery)payload).getItem(), true);
                            }
                        }
                    }
                }
                return super.handleBind(bindObj);
            }
            return false;
        }
        catch (ServerException ex)
        {
            ProxyLog.logException(2, ex);
            return false;
        }
    }

    /**
     * Handles a message event on the main stanza queue
     * This override handles the off the record event
     */
    @Override
    public boolean handleMessage(Object msgObj)
    {
        try
        {
            if (msgObj instanceof Clientmessage)
            {
                synchronized (this.context)
                {
                    if (!isCurrentSession())
                    {
                        return true;
                    }
                    // Check for off-the-record
                    Clientmessage message = (Clientmessage)msgObj;
                    String from = toBareJid(message.getFrom());
                    String to = message.getTo();

                    // Grab state
                    ContactSession contactSession = this.context.getState();
                    if (contactSession != null)
                    {
                        // Check blocked list
                        RosterItem ri = contactSession.findContact(from);

                        // Messages from hidden contacts skip off-the-record detection, but they
                        // still reach the base handler.
                        if (ri == null || !ri.isHidden())
                        {
                            // See if off the record feature in the message packet
                            if (to != null && contactSession.getListener() != null)
                            {
                                GoogleNoSavex noSave = null;
                                for (ListIterator iter2 = message.getAny().
                                                          listIterator();
                                         iter2.hasNext(); )
                                {
                                    Object object = iter2.next();
                                    // If several no-save elements are present, the last one wins.
                                    // Only the value "enabled" means true.
                                    if (object instanceof GoogleNoSavex)
                                    {
                                        noSave = (GoogleNoSavex)object;
                                    }
                                }

                                // If found, check value
                                if (noSave != null)
                                {
                                    boolean value = "enabled".
                                            equals(noSave.getValue());
                                    // An unsolicited notice passes true, so a change to disabled
                                    // is reported too.
                                    if (updateOffTheRecord(from, from, value, true))
                                    {
                                        // Send the off the record setting to the client
                                        this.context.getRequestSender()
                                            .sendFlaggedPair(from, from, value);
                                    }
                                }
                            }
                        }
                    }
                }
                return super.handleMessage(msgObj);
            }
            return false;
        }
        catch (ServerException ex)
        {
            ProxyLog.logException(2, ex);
            return false;
        }
    }

    /**
     * Apply new list of off the record items
     * @param itemList            List with off the record item packets
     * @param alwaysNotifyClient  Always notify client even false is being set
     */
    private void applyNoSaveItems(List itemList, boolean alwaysNotifyClient)
        throws ServerException
    {
        // Store items in arrays
        ArrayList jids = new ArrayList();
        ArrayList remoteJids = new ArrayList();
        ArrayList flags = new ArrayList();

        // Look through list and store only changed off the record items
        for (Iterator iter = itemList.iterator(); iter.hasNext(); )
        {
            GoogleNoSaveitem item = (GoogleNoSaveitem)iter.next();
            boolean value = "enabled".equals(item.getValue());
            if (updateOffTheRecord(item.getJid(), item.getSource(), value, alwaysNotifyClient))
            {
                // The three lists stay index-aligned: entry i of each describes the same item.
                // Everything is sent as one batch, and nothing is sent when no item changed.
                jids.add(item.getJid());
                remoteJids.add(item.getSource());
                flags.add(Boolean.valueOf(value));
            }
        }

        // Send the off the record states
        if (jids.size() > 0)
        {
            this.context.getRequestSender().sendBooleanBatch(
                (String[])jids.toArray(new String[0]),
                (String[])remoteJids.toArray(new String[0]),
                (Boolean[])flags.toArray(new Boolean[0]));
        }
    }

    /**
     * Compare the state of the off the record contact and update if
     * different
     * @param jid                 Jabber ID of chatter
     * @param remoteJid           Jabber ID of chatter (from a remote viewpoint)
     * @param isEnabled           true if off the record chat is enabled
     * @param alwaysNotifyClient  Always notify client even false is being set
     * @return True if a change in the state
     */
    private boolean updateOffTheRecord(String jid, String remoteJid,
                                       boolean isEnabled,
                                       boolean alwaysNotifyClient)
        throws ServerException
    {
        RosterItem ri = this.context.getState().findContact(jid);
        // An unknown JID always counts as a change, because there is no stored state to compare
        // against. A known contact keeps its off-the-record state in the temporary flag. Example:
        // flag false and isEnabled true stores true and returns true. Flag true, isEnabled false
        // and alwaysNotifyClient false stores false but returns false, so the client is not told.
        if (ri == null || ri.isTemporary() != isEnabled)
        {
            // Update contact state
            if (ri != null)
            {
                ri.setTemporary(isEnabled);
            }

            // Display update if it is relevant
            if (isEnabled || alwaysNotifyClient)
            {
                // In this case, log off record state
                String offMsg = "JID " + jid + " off-the-record " + isEnabled;
                if (remoteJid != null)
                {
                    remoteJid = toBareJid(remoteJid);
                    offMsg = offMsg + " by " + remoteJid;
                }
                ProxyLog.logAtLevel(100, offMsg);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the default group name
     */
    @Override
    public String getServerName()
    {
        return GoogleConstants.defaultGroup;
    }

    /**
     * Returns the bare jabber id of a remote JABBER contact,
     * without the gmail domain
     */
    @Override
    public String extractResource(String serviceJID)
    {
        // Flatten the outgoing user
        serviceJID = toBareJid(serviceJID);
        int atIndex = serviceJID.indexOf('@');
        if (atIndex > 0 && serviceJID.substring(atIndex).equalsIgnoreCase(GoogleConstants.gmailSuffix))
        {
            serviceJID = serviceJID.substring(0, atIndex);
        }
        return serviceJID;
    }
}

package net.rim.ippp.core.services.improxy.server.protocol.session.jabber.google;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Iterator;

import javax.xml.bind.JAXBException;

import net.rim.ippp.imsession.PacketDispatchThread;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.session.state.ArgHolder;
import net.rim.ippp.session.state.ContactGroup;
import net.rim.ippp.session.state.IdUtil;
import net.rim.ippp.session.state.JabberSessionFactory;
import net.rim.ippp.session.state.RosterItem;
import net.rim.ippp.jabber.session.JabberSession;
import net.rim.ippp.jabber.session.JabberStanzaHandler;
import net.rim.ippp.messaging.protocol.GroupRecord;
import net.rim.protocol.im.service.xmpp.jabber.google.GoogleService;
import net.rim.protocol.jabber.Clientiq;
import net.rim.protocol.jabber.Clientpresence;
import net.rim.protocol.jabber.GoogleNoSaveitem;
import net.rim.protocol.jabber.GoogleNoSavequery;
import net.rim.protocol.jabber.GoogleRosterinvitesRemaining;
import net.rim.protocol.jabber.GoogleSubscribeinvitation;
import net.rim.protocol.jabber.Rosteritem;
import net.rim.protocol.jabber.Rosterquery;

/**
 * Jabber session for GOOGLE
 */
public class GoogleJabberService extends JabberSession
{
    /**
     * Class constructor
     */
    public GoogleJabberService(String protocolKey, String serverId,
                               PacketDispatchThread parent)
    {
        super(protocolKey, serverId, parent);
    }

    /**
     * Apply supplied session parameters to this session
     * Set the User Id to have the right domain
     * Set the server host to google default
     */
    @Override
    public void applySessionParams(int instanceNumber, String sessionId,
                                   String language, String accountId,
                                   String password, String screenName,
                                   int sessionTimeout, String gatewayId,
                                   int debugLevel, String applicationId)
        throws ServerException
    {
        if (accountId.indexOf('@') == -1)
        {
            accountId = accountId + GoogleConstants.gmailSuffix;
        }
        // The host can be overridden by the improxy.host.google property and defaults to
        // talk.google.com. It is set before the base method runs, so it is already in place there.
        serverHost = getFactory().getProperty("improxy.host.google",
                                              GoogleConstants.googleHost);

        super.applySessionParams(instanceNumber, sessionId, language,
                                 accountId, password, screenName, sessionTimeout,
                                 gatewayId, debugLevel, applicationId);
    }

    /**
     * Create an event for the current protocol
     * @param data Incoming data
     *
     * @return JabberStanzaHandler type object
     */
    @Override
    public JabberStanzaHandler createEvent(byte[] data)
    {
        return new GoogleRosterHandler(data, this);
    }

    /**
     * Send a roster item set request to the JABBER server
     */
    @Override
    public void sendRosterItem(Rosteritem rosterItem, int depth,
                               String... outParams)
        throws JAXBException, ServerException, IOException
    {
        Rosterquery roster = JabberSessionFactory.factory.createRosterquery();
        roster.setExt("true");
        roster.getItem().add(rosterItem);
        Clientiq iq = JabberSessionFactory.factory.createClientiq();

        // Only depth 4, used by onSubscriptionChanged, adds the account JID as sender. depth is
        // also stored as the holder's priority.
        if (depth == 4)
        {
            iq.setFrom(getState().getAccountJid());
        }
        String id = IdUtil.nextId();
        iq.setId(id);
        iq.setType("set");
        iq.setAny(roster);

        ArgHolder argH = new ArgHolder();
        argH.priority = depth;
        argH.load(outParams);
        // The holder is registered under the id before the packet is written.
        dispatchEvent(id, argH);

        ByteArrayOutputStream outData = new ByteArrayOutputStream();
        getMarshaller().marshal(iq, outData);
        connection.write(outData.toByteArray());
    }

    /**
     * Update contact entry in roster group, with AsynchAdd support.
     * @param serviceJID     Jabber id of this contact
     * @param contactName    Desired display name
     * @param rosterGroup    Group desired
     * @param message        Message to save off for later
     */
    @Override
    public void onContactUpdated(String serviceJID, String contactName,
                                 String rosterGroup, String message)
        throws ServerException
    {
        requestContact(serviceJID, contactName, rosterGroup, message, true);
    }

    /**
     * Add contact to roster, with AsynchAdd support.
     * Contacts outside the gmail domain get an invite instead.
     * @param serviceJID     Jabber id of this contact
     * @param contactName    Desired display name
     * @param rosterGroup    Group desired
     * @param message        Message to save off for later
     */
    public void requestContact(String serviceJID, String contactName,
                               String rosterGroup, String message,
                               boolean useAsynch)
        throws ServerException
    {
        // Malformed requests are answered at once with code 100, with no server traffic.
        if (serviceJID == null || contactName == null || serviceJID.indexOf('@') == -1)
        {
            sender.sendContactEntry(100, null, null, null, serviceJID, null,
                                    contactName, rosterGroup, 0);
        }
        else
        {
            // Only a non-gmail address with useAsynch set gets an invite check first; the suffix
            // is compared in lower case. Gmail addresses, and the repeat call from the roster
            // handler with useAsynch false, go straight to the base add.
            if (useAsynch && !serviceJID.toLowerCase().endsWith(GoogleConstants.gmailSuffix))
            {
                sendInvite(serviceJID, contactName, rosterGroup, message);
            }
            else
            {
                super.onContactUpdated(serviceJID, contactName, rosterGroup, message);
            }
        }
    }

    /**
     * Ask the server for the remaining invites before inviting the remote
     * contact; the reply is handled by the roster handler.
     */
    private void sendInvite(String serviceJID, String contactName,
                            String rosterGroup, String message)
        throws ServerException
    {
        try
        {
            GoogleRosterinvitesRemaining rosterInvit =
                JabberSessionFactory.factory.createGoogleRosterinvitesRemaining();
            // The value sent is 0, and the server's reply carries the real count.
            rosterInvit.setValue(new BigInteger("0"));

            Clientiq iq = JabberSessionFactory.factory.createClientiq();
            String id = IdUtil.nextId();
            iq.setId(id);
            iq.setType("get");
            iq.setAny(rosterInvit);

            // 14 marks the invite check
            ArgHolder argH = new ArgHolder();
            // Priority 14 is what the roster handler's handleBind switches on. first to fourth
            // carry the arguments needed to call requestContact again once the count arrives.
            argH.priority = 14;
            argH.first = serviceJID;
            argH.second = contactName;
            argH.third = rosterGroup;
            argH.fourth = message;
            dispatchEvent(id, argH);

            ByteArrayOutputStream outData = new ByteArrayOutputStream();
            getMarshaller().marshal(iq, outData);
            connection.write(outData.toByteArray());
        }
        catch (JAXBException ex)
        {
            // A marshalling failure is only logged, so the client gets no answer. A write failure
            // answers with code 300.
            ProxyLog.logException(1, ex);
        }
        catch (IOException ex)
        {
            sender.sendContactEntry(300, null, null,
                                    null, null, null, null, null, 0);
        }
    }

    /**
     * Send a request for subscription to a JABBER contact user
     * This override adds an optional text message in with the request
     * as a google subscribe invitation.
     */
    @Override
    public void sendSubscribeRequest(String serviceJID, String message)
        throws JAXBException, IOException
    {
        // A null JID sends nothing and reports nothing.
        if (serviceJID != null)
        {
            Clientpresence presence = JabberSessionFactory.factory.createClientpresence();
            presence.setType("subscribe");
            presence.setTo(serviceJID);

            // Attach the text message as an invitation, with a default text if none is given
            GoogleSubscribeinvitation invite =
                JabberSessionFactory.factory.createGoogleSubscribeinvitation();
            // A null or empty message is replaced by the localized default text.
            if (message == null || message.length() == 0)
            {
                message = ProxyLog.lookupKey("GOOGLE_DEFAULT_ADD_CONTACT");
            }
            invite.setBody(message);
            presence.getAny().add(invite);

            // Send the subscription packet
            ByteArrayOutputStream outData = new ByteArrayOutputStream();
            getMarshaller().marshal(presence, outData);
            getConnection().write(outData.toByteArray());
        }
    }

    /**
     * Hide a contact by marking its roster item as hidden
     */
    public void hideContact(String serviceJID, String contactName,
                            String contactGroup)
        throws ServerException
    {
        // A local group gets an immediate reply
        if (contactGroup != null && isLocalContact(contactGroup))
        {
            // A local group is answered at once with code 100. A null group always goes to the
            // server.
            sender.sendSixFields(100, null, null,
                                 serviceJID, contactName, contactGroup);
        }
        else
        {
            try
            {
                Rosteritem item = buildRosterItem(serviceJID, null, null);
                // "H" items are skipped when a roster is built, so the contact drops out of the
                // list.
                item.setT("H");
                sendRosterItem(item, 6,
                               new String[0]);
            }
            catch (JAXBException ex)
            {
                ProxyLog.logException(1, ex);
            }
            catch (IOException ex)
            {
                sender.sendSixFields(300, null, null,
                                     null, null, null);
            }
        }
    }

    /**
     * Sends the contact's roster item to the server, marked as blocked
     * when the flag is set
     */
    @Override
    public void onStatusUpdate(String serviceJID, boolean online)
        throws ServerException
    {
        try
        {
            Rosteritem item = buildRosterItem(serviceJID, null, null);
            if (online)
            {
                // true marks the item "B", which the roster handler turns into a hidden contact.
                // outParams carry the JID and the flag as text, for example "true".
                item.setT("B");
            }
            sendRosterItem(item, 7,
                           new String[]
                           {
                               serviceJID,Boolean.toString(online)
                           });
        }
        catch (JAXBException ex)
        {
            ProxyLog.logException(1, ex);
        }
        catch (IOException ex)
        {
            // A write failure echoes the same JID and flag with code 300.
            sender.sendContactFlag(300, null, null,
                                   serviceJID, online);
        }
    }

    /**
     * Send an off the record flag. This method sends the flag associated
     * with a particular JID and from in google's XML format.
     */
    @Override
    public void onFlagChanged(String serviceJID, String fromJID,
                              boolean isOffTheRecord)
        throws ServerException
    {
        try
        {
            Clientiq clientiq = JabberSessionFactory.factory.createClientiq();
            clientiq.setType("set");
            clientiq.setId(IdUtil.nextId());
            clientiq.setTo(userId);

            GoogleNoSavequery query = JabberSessionFactory.factory.createGoogleNoSavequery();
            clientiq.setAny(query);

            GoogleNoSaveitem convItem = JabberSessionFactory.factory.createGoogleNoSaveitem();
            query.getItem().add(convItem);
            convItem.setJid(serviceJID);
            convItem.setSource(state.getAccountJid());
            // The server gets "enabled" or "disabled", the same strings the roster handler
            // compares against.
            convItem.setValue(isOffTheRecord ?
                              "enabled" :
                              "disabled");

            ByteArrayOutputStream outData = new ByteArrayOutputStream();
            getMarshaller().marshal(clientiq, outData);
            getConnection().write(outData.toByteArray());
        }
        catch (JAXBException ex)
        {
            // Both failures are only logged, and the client gets no reply.
            ProxyLog.logException(1, ex);
        }
        catch (IOException ex)
        {
            ProxyLog.logException(1, ex);
        }
    }

    /**
     * Sends a roster item for a contact that is unknown or unsubscribed,
     * then continues with the base handling
     */
    @Override
    public void onSubscriptionChanged(String serviceJID, boolean isSubscribed,
                                      String gatewayName, boolean reverseAuth)
        throws ServerException
    {
        try
        {
            RosterItem ri = state.findContact(serviceJID);
            // A roster item is sent only for contacts that are unknown or unsubscribed. Declining
            // marks it "H" with no out parameters.
            if (ri == null || ri.getSubscription() == RosterItem.Subscription.UNSUBSCRIBED)
            {
                Rosteritem item = JabberSessionFactory.factory.createRosteritem();
                item.setJid(serviceJID);
                if (!isSubscribed)
                {
                    item.setT("H");
                    sendRosterItem(item, 4, new String[0]);
                }
                else
                {
                    sendRosterItem(item, 4,
                                   new String[] {serviceJID});
                }
            }
        }
        catch (JAXBException ex)
        {
            ProxyLog.logException(1, ex);
        }
        catch (IOException ex)
        {
            ProxyLog.logException(1, ex);
        }
        // Runs even if sending the item failed, because both exceptions are only logged.
        super.onSubscriptionChanged(serviceJID, isSubscribed, gatewayName,
                                    reverseAuth);
    }

    /**
     * Returns the trimmed group name, or null for the default group "Friends"
     */
    @Override
    public String normalizeText(String xmlText)
    {
        // Example: " Friends " gives null and " Work " gives "Work". A null xmlText throws.
        return (GoogleConstants.defaultGroup.equals(xmlText.trim())) ?
            null : xmlText.trim();
    }

    /**
     * Retrieves the current contact list
     * @return  Current contact list
     */
    @Override
    public GroupRecord[] getContactList()
    {
        // All groups are flattened into a single "Friends" group, with addContact called once for
        // each group membership.
        GroupRecord friends = new ContactGroup(GoogleConstants.defaultGroup);
        Iterator iter = state.getGroups().values().iterator();
        while (iter.hasNext())
        {
            ContactGroup group = (ContactGroup)iter.next();
            Iterator iterContacts = group.getContactImpls().iterator();
            while (iterContacts.hasNext())
            {
                RosterItem ri = (RosterItem)iterContacts.next();
                friends.addContact(ri);
            }
        }
        return new GroupRecord[]
        {
            friends
        };
    }

    /**
     * Returns the GOOGLE session factory
     */
    @Override
    public JabberSessionFactory getFactory()
    {
        // applySessionParams reads the host property through this factory.
        return GoogleService.getInstance();
    }
}

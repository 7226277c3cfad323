/*
 * A StanzaDispatcher for LCS that mostly claims packets by type: each handle method returns true
 * when the content is its expected JAXB class and false otherwise. Only handleIq does work. For a
 * Streamsstream with a sender, it finds that sender's contact in LcsService's shared map, notifies
 * the user with code 302 through the session's server listener, and then removes the contact and
 * its session. The addressing hooks and findSession return null, and applyRoster does nothing.
 */
package net.rim.protocol.im.service.xmpp.lcs;

import net.rim.protocol.im.service.ImRequestSender;
import net.rim.protocol.im.logging.Logger2;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.protocol.im.service.xmpp.jabber.JabberImSession;
import net.rim.ippp.session.state.ContactSession;
import net.rim.ippp.session.state.StanzaDispatcher;

import net.rim.protocol.jabber.Clientiq;
import net.rim.protocol.jabber.Clientmessage;
import net.rim.protocol.jabber.Clientpresence;
import net.rim.protocol.jabber.Rosterquery;
import net.rim.protocol.jabber.Streamsstream;
import net.rim.shared.service.log.LogService;

public class StanzaRouter extends StanzaDispatcher
{
    /**
     * The tenant id is passed straight to the base dispatcher.
     */
    public StanzaRouter( byte[] tenantId )
    {
        super(tenantId);
    }

    @Override
    public String toBareJid(String jid)
    {
        return null;
    }

    @Override
    public String normalizeText(String text)
    {
        return null;
    }

    @Override
    public String extractResource(String jid)
    {
        return null;
    }

    @Override
    public String resolveAddress(String user, String domain)
    {
        return null;
    }

    @Override
    public String getServerName()
    {
        return null;
    }

    /******************************************************************************
     * The LCS instance does little past determining if the packet belongs to it.
     *****************************************************************************/

    @Override
    public boolean handleIq(Object content)
    {
        // This method claims stream elements, not Clientiq; Clientiq content is claimed by
        // handleBind.
        if (content instanceof Streamsstream)
        {
            Streamsstream streamsstream = (Streamsstream)content;
            // The sender of the stream
            String server = streamsstream.getFrom();

            // A stream with no sender is still claimed below, but nothing is closed.
            if (server != null)
            {
                // Close the session of the contact registered for this sender
                LcsService service = LcsService.getInstance();
                // The lookup lower-cases the sender, so "Host" and "host" find the same contact.
                ContactSession ms = service.getContact(server);
                if (ms != null)
                {
                    JabberImSession ses = ms.getSession();

                    try
                    {
                        // The sender is passed explicitly
                        ses.getServerListener().sendToUser(302, null, null, server);
                    }
                    catch (RuntimeException e)
                    {
                        // A RuntimeException from the notification is logged so that cleanup below
                        // still runs; any other throwable skips cleanup.
                        Logger2.log(LogService.LEVEL_WARN, e);
                    }

                    // The contact is removed from the shared map first, so later streams from this
                    // sender find nothing and skip the notification.
                    service.removeContact(ms);
                    service.removeSession(ms.getSessionId());
                }
            }

            // Returns true whether or not a matching contact was found.
            return true;
        }

        return false;
    }

    @Override
    public boolean handlePresence(Object content)
    {
        if (content instanceof Clientpresence)
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean handleBind(Object content)
    {
        // Every Clientiq is claimed, whatever its type or payload.
        if (content instanceof Clientiq)
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean handleMessage(Object content)
    {
        if (content instanceof Clientmessage)
        {
            return true;
        }

        return false;
    }

    @Override
    public ContactSession findSession( String sessionType )
    {
        return null;
    }

    @Override
    public void applyRoster( ImRequestSender transport, ContactSession session, Rosterquery stanza ) throws ServerException 
    {}
}

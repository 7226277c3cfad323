/*
 * Shared registry and XML setup for Jabber sessions. A static block builds the JAXB context for
 * the protocol package and the ObjectFactory used for every stanza. It also creates two
 * synchronized maps that index each logged-in Contact by its session id (getStatusMessage) and by
 * its jid (getValue). Subclasses supply newSession, and createSession uses the inherited sessions
 * map so each node id gets one JabberSession. JabberSession registers a Contact on login and
 * unregisters it on logout, and createMarshaller gives each request its own marshaller.
 */
package net.rim.ippp.jabber.session;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.a.b.g.w.messaging.Session2;
import net.rim.ippp.a.b.g.w.messaging.SessionManager;
import net.rim.ippp.im.service.ImProcessorThread;
import net.rim.protocol.jabber.ObjectFactory;

public abstract class JabberSessionFactory extends SessionManager {
    /**
     * Returned by getInstance; every JabberSession lookup goes through it, so it must be set
     * before any session is used.
     */
    public static JabberSessionFactory instance = null;

    private static JAXBContext context = null;
    public static ObjectFactory objectFactory = null;
    private static final String PROTOCOL_PACKAGE = "net.rim.protocol.jabber";
    /**
     * Both maps hold the same Contacts, but after a relogin under another session the jid entry
     * can point to a newer Contact than an old id entry does.
     */
    private static Map sessionsById;
    private static Map sessionsByJid;

    public abstract JabberSession newSession(String remoteAddress, String nodeId, ImProcessorThread processor);

    static {
        try {
            // On failure the error is only logged, and context stays null.
            context = JAXBContext.newInstance(PROTOCOL_PACKAGE);
        }
        catch (JAXBException e) {
            LogUtil.logException(1, e);
        }

        objectFactory = new ObjectFactory();

        sessionsById = Collections.synchronizedMap(new HashMap());
        sessionsByJid = Collections.synchronizedMap(new HashMap());
    }

    public static JabberSessionFactory getInstance() {
        return instance;
    }

    /**
     * Attempts to find the current session with the given nodeId. If no
     * such session currently exists, a new one is created.
     */
    @Override
    public synchronized Session2 createSession(String remoteAddress, String nodeId, ImProcessorThread processor) {
        // The method lock makes the check and the put a single step, so two calls for one nodeId
        // cannot create two sessions.
        JabberSession first = (JabberSession) sessions.get(nodeId);
        if (first != null) return first;

        JabberSession s = newSession(remoteAddress, nodeId, processor);
        sessions.put(nodeId, s);
        return s;
    }

    public Contact getSessionById(String nodeId) {
        return (Contact) sessionsById.get(nodeId);
    }

    public Contact getSessionByJid(String jid) {
        return (Contact) sessionsByJid.get(jid);
    }

    /**
     * A later Contact with the same jid replaces the earlier jid entry, while the earlier id entry
     * stays until that Contact is unregistered.
     */
    public void registerSession(Contact session) {
        sessionsById.put(session.getStatusMessage(), session);
        sessionsByJid.put(session.getValue(), session);
    }

    @Override
    public void initialize() {
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * The id entry is always removed, but the jid entry is removed only if it still points to this
     * Contact.
     */
    public void unregisterSession(Contact session) {
        sessionsById.remove(session.getStatusMessage());
        synchronized (sessionsByJid) {
            // Identity check under the map lock: when a newer login has re-registered the jid,
            // logging out the old Contact leaves the new entry intact.
            if (sessionsByJid.get(session.getValue()) == session) {
                sessionsByJid.remove(session.getValue());
            }
        }
    }

    public static Marshaller createMarshaller() throws JAXBException {
        Marshaller marshaller = context.createMarshaller();
        // No XML declaration, since each stanza is written into an already open XMPP stream; the
        // output is indented.
        marshaller.setProperty("com.sun.xml.bind.xmlDeclaration", Boolean.FALSE);
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

        return marshaller;
    }

    public static Unmarshaller createUnmarshaller() throws JAXBException {
        return context.createUnmarshaller();
    }
}

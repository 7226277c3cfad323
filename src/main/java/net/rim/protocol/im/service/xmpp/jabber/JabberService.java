/*
 * Provides the XMPP IM service as a singleton that is created on first use. It makes one
 * JabberImSession per device session and holds no connection of its own, so serviceLogin does
 * nothing and isLoggedIn always returns true. Subclasses override accountFor and serverHost to
 * change how the account and the target host are chosen. It also holds one JAXBContext and one
 * ObjectFactory for the stanza bindings, both built on first use under the class lock. Every
 * stanza gets its own marshaller or unmarshaller made from that shared context.
 */
package net.rim.protocol.im.service.xmpp.jabber;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import net.rim.ippp.session.state.RosterItem;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.ImServiceSession;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.protocol.jabber.ObjectFactory;
import net.rim.shared.service.log.LogService;

/**
 * The XMPP (Jabber) IM service. Each device session keeps its own connection to the XMPP server
 * (improxy.host, improxy.port, default 5222); the stanzas are the generated bindings of
 * net.rim.protocol.jabber.
 */
public class JabberService extends ImService {

    /**
     * Context path handed to JAXBContext.newInstance, so this package must hold the generated
     * ObjectFactory of the bindings.
     */
    private static final String PROTOCOL_PACKAGE = "net.rim.protocol.jabber";

    /**
     * Private to this class, so GoogleService keeps a separate singleton in its own field.
     */
    private static JabberService instance;

    private static JAXBContext context;

    /**
     * Assigned in the same step as context inside getContext, so it is set whenever context is.
     */
    private static ObjectFactory factory;

    /** Set when the service is shutting down, so that its sessions send no more. */
    protected boolean shutdown;

    protected JabberService(String type) {
        super(type);
    }

    /**
     * Synchronized so that two callers arriving at the same time on first use still share one
     * instance.
     */
    public static synchronized JabberService getInstance() {
        if (instance == null) {
            instance = new JabberService("jabber");
        }
        return instance;
    }

    @Override
    protected ImServiceSession createSessionCallback(String layer, String deviceId, PacketProcessorThread packetProc, int localPort) {
        return new JabberImSession(this, layer, deviceId, packetProc);
    }

    /**
     * The account as the server knows it; a plain Jabber account is used as the device gives it.
     */
    protected String accountFor(String account) {
        return account;
    }

    /**
     * The configured host comes first; without one the device's host, then the JID's domain.
     */
    protected String serverHost(String deviceHost, String domain) {
        // With improxy.host unset or empty, a null or empty deviceHost falls back to the domain;
        // with both deviceHost and domain null, the result is null.
        String host = getProperty("improxy.host");
        if (host == null || host.length() == 0) {
            host = (deviceHost != null && deviceHost.length() > 0) ? deviceHost : domain;
        }
        return host;
    }

    /**
     * There is no service-wide connection: each session signs in on its own.
     */
    @Override
    public void serviceLogin() {
    }

    @Override
    public boolean isLoggedIn() {
        return true;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    /**
     * Forgets a signed-in account that the service keeps for all its sessions; a plain Jabber
     * service keeps none.
     */
    public void removeContact(RosterItem contact) {
    }

    /**
     * If newInstance throws, context stays null and factory is left unset, so the next call builds
     * both again.
     */
    static synchronized JAXBContext getContext() throws JAXBException {
        if (context == null) {
            context = JAXBContext.newInstance(PROTOCOL_PACKAGE);
            factory = new ObjectFactory();
        }
        return context;
    }

    public static ObjectFactory factory() throws JAXBException {
        // Called only so that factory is built; the returned context is not needed here.
        getContext();
        return factory;
    }

    /**
     * A new marshaller for each stanza, without the XML declaration, so that stanzas can be written
     * into the open stream.
     */
    public static Marshaller createMarshaller() throws JAXBException {
        Marshaller marshaller = getContext().createMarshaller();
        // The property name is specific to the reference JAXB implementation; an implementation
        // that rejects it throws here, and the marshaller is still returned, with the declaration.
        try {
            marshaller.setProperty("com.sun.xml.bind.xmlDeclaration", Boolean.FALSE);
        } catch (JAXBException e) {
            Logger2.log(LogService.LEVEL_ALL, "XMPP marshaller keeps the XML declaration: " + e.getMessage());
        }
        return marshaller;
    }

    /**
     * JAXB unmarshallers are not thread-safe, so each caller gets a new one rather than a shared
     * one.
     */
    public static Unmarshaller createUnmarshaller() throws JAXBException {
        return getContext().createUnmarshaller();
    }
}

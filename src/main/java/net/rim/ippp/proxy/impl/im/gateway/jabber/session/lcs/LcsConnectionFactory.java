/*
 * Supplies the factory singleton that builds LcsConnection sessions.
 */
package net.rim.ippp.proxy.impl.im.gateway.jabber.session.lcs;

import net.rim.ippp.im.service.ImProcessorThread;
import net.rim.ippp.jabber.session.JabberSession;
import net.rim.ippp.jabber.session.JabberSessionFactory;

/**
 * This class generates jabber sessions for LCS. The singleton instance is
 * created on first use and initialized whenever it is not enabled.
 */
public class LcsConnectionFactory extends JabberSessionFactory {

    /**
     * Constructor.
     */
    private LcsConnectionFactory() {
        // Private, so instances come only from getInstance.
        super();
    }
    
    
    /**
     * Creates/returns singleton instance of this class.
     * @return The factory's singleton instance.
     */
    public static synchronized JabberSessionFactory getInstance() {
        // Synchronized, so concurrent first calls create only one factory.
        if (instance == null) {
            instance = new LcsConnectionFactory();
        }
        // Checked on every call, so a factory that is not enabled is initialized again on the next
        // request.
        if (!instance.isEnabled()) {
            instance.initialize();
        }
        return instance;
    }
    
    
    /**
     * Create a new LCS Jabber session.
     * 
     * @param fromJid       The source JID.
     * @param toJid         The target JID.
     * @param processor     The ImProcessorThread for callbacks.
     * @return JabberSession The new session.
     */
    @Override
    public JabberSession createConnection(final String fromJid, final String toJid, final ImProcessorThread processor) {
            // Each call builds a new LcsConnection, and each one takes the shared MsmqTransport
            // singleton.
            return new LcsConnection(fromJid, toJid, processor);
    }
    
}

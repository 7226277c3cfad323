/*
 * Lazily creates the single factory under a class-wide lock and reinitializes it on every
 * getInstance call until it reports enabled; the sessions it creates are XmppSession objects.
 */
package net.rim.ippp.proxy.components.protocols.im.jabber.session.xmppproxy;

import net.rim.ippp.jabber.session.JabberSession;
import net.rim.ippp.jabber.session.JabberSessionFactory;
import net.rim.ippp.im.service.ImProcessorThread;

/**
 * XmppProxySessionFactory
 */
public class XmppProxySessionFactory extends JabberSessionFactory {
	
	private XmppProxySessionFactory() {
		super();
	}	
	
	/**
	 * Returns the shared factory, initializing it when it is not enabled yet.
	 */
	public static synchronized JabberSessionFactory getInstance() {
		if (instance == null) {
			instance = new XmppProxySessionFactory();
		}
		if (instance.isEnabled() == false) {
			instance.initialize();
		}
		return instance;
	}
	
	/**
	 * screenName and userName fill XmppSession's userName and password parameters, in that order.
	 */
	@Override
	public JabberSession createSession(String screenName, String userName, ImProcessorThread session) {
		return new XmppSession(screenName, userName, session);
	}
}

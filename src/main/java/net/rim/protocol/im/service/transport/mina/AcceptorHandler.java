/*
 * MINA handler on the accepting side. For each new session it creates a ConnectionHandler around a
 * listener from the handler provider, stores that handler as the session attachment, and forwards
 * every later event to it. sessionCreated must run before the other events, because they cast the
 * attachment.
 */
package net.rim.protocol.im.service.transport.mina;

import net.rim.protocol.im.service.msp30.connection.ConnectionListener;
import net.rim.protocol.im.service.msp30.connection.HandlerProvider;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoSession;

class AcceptorHandler implements IoHandler {
	final TransportAcceptor acceptor;
	private final HandlerProvider handlerFactory;
	
	AcceptorHandler(TransportAcceptor acceptor, HandlerProvider handlerFactory) {
		this.acceptor = acceptor;
		this.handlerFactory = handlerFactory;
		
	}

	/**
	 * A listener is fetched for each session, and the handler is attached before its
	 * sessionCreated runs, so the session gets stored in it.
	 */
	public void sessionCreated(IoSession session) {
		ConnectionListener listener = handlerFactory.getListener();
		ConnectionHandler handler = new ConnectionHandler(listener);
		session.setAttachment(handler);
		handler.sessionCreated(session);
	}

	public void exceptionCaught(IoSession session, Throwable t) {
		((ConnectionHandler)session.getAttachment()).exceptionCaught(session, t);
	}

	public void messageReceived(IoSession session, Object message) {
		((ConnectionHandler)session.getAttachment()).messageReceived(session, message);
	}

	public void messageSent(IoSession session, Object message) {
		((ConnectionHandler)session.getAttachment()).messageSent(session, message);
	}

	public void sessionClosed(IoSession session) {
		((ConnectionHandler)session.getAttachment()).sessionClosed(session);
	}

	public void sessionIdle(IoSession session, IdleStatus status) {
		((ConnectionHandler)session.getAttachment()).sessionIdle(session, status);
	}

	public void sessionOpened(IoSession session) {
		((ConnectionHandler)session.getAttachment()).sessionOpened(session);
	}
}

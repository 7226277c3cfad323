/*
 * Adapts one MINA IoSession to Connection2 and routes its events to a ConnectionListener. The
 * session is stored on creation; on open, this handler is given to the listener as the connection,
 * and writer-idle events become onOpen calls.
 */
package net.rim.protocol.im.service.transport.mina;

import net.rim.protocol.im.service.msp30.connection.Connection2;
import net.rim.protocol.im.service.msp30.connection.ConnectionListener;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoSession;

class ConnectionHandler implements Connection2, IoHandler {
	private IoSession session;
	private final ConnectionListener listener;
	
	ConnectionHandler(ConnectionListener listener) {
		this.listener = listener;
	}

	/**
	 * send and close need sessionCreated to have stored the session first.
	 */
	public void send(Object msg) {
		session.write(msg);
	}
	
	public void close() {
		session.close();
	}
	
	/**
	 * Returns false before sessionCreated has run.
	 */
	public boolean isConnected() {
		final IoSession s = session;
		return s != null ? s.isConnected() : false;
	}
	
	public void setWriterIdleTime(int idleTime) {
		final IoSession s = session;
		if (s != null) {
			s.setIdleTime(IdleStatus.WRITER_IDLE, idleTime);
		}
	}

	public void exceptionCaught(IoSession session, Throwable cause) {
		listener.exceptionCaught(cause);
	}

	public void messageReceived(IoSession session, Object message) {
		listener.messageReceived(message);
	}

	public void messageSent(IoSession session, Object message) {
		listener.messageSent(message);
	}

	public void sessionClosed(IoSession session) {
		listener.connectionClosed();
	}
	
	public void sessionCreated(IoSession session) {
		this.session = session;
	}

	public void sessionOpened(IoSession session) {
		listener.send(this);
	}

	public void sessionIdle(IoSession session, IdleStatus status) {
		// Reader-idle and both-idle events are ignored.
		if (status == IdleStatus.WRITER_IDLE) {
			listener.onOpen();
		}
	}
}

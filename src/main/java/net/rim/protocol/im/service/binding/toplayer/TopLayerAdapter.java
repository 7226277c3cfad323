/*
 * Pass-through layer in the binding stack that sits between a lower Connection2 and an upper
 * BindingListener. It forwards listener callbacks upward and runs each received Pdu through the
 * visitor methods first. Every visit method here returns false, so nothing is filtered; subclasses
 * override them to consume commands. send stores the lower connection before connect runs, and the
 * upper listener must be set before any callback arrives.
 */
package net.rim.protocol.im.service.binding.toplayer;

import net.rim.protocol.im.service.binding.BindingListener;
import net.rim.protocol.im.service.header.Pdu;
import net.rim.protocol.im.service.header.PduVisitor;
import net.rim.protocol.im.service.msp30.connection.Connection2;

public abstract class TopLayerAdapter implements Connection2, PduVisitor, BindingListener {
	private Connection2 connection;
	private BindingListener upperListener;

	public void setUpperListener(BindingListener upperListener) {
		this.upperListener = upperListener;
	}

	/**
	 * doClose runs first, and the finally block still closes the lower connection if it throws;
	 * send must have stored a connection beforehand.
	 */
	public void close() {
		try {
			doClose();
		} finally {
			this.connection.close();
		}
	}

	/**
	 * Returns false until send has stored a connection.
	 */
	public boolean isConnected() {
		final Connection2 c = this.connection;
		return c != null ? c.isConnected() : false;
	}
	
	public void setWriterIdleTime(int idleTime) {
		final Connection2 c = this.connection;
		if (c != null) {
			c.setWriterIdleTime(idleTime);
		}
	}
	
	/**
	 * A visitor that returns true consumes the Pdu; otherwise the Pdu goes up only when it carries
	 * at least one header, so Pdus with no headers are dropped here.
	 */
	public void messageReceived(Object message) {
		Pdu pdu = (Pdu)message;
		if (pdu.acceptVisitor(this)) return;
		if (pdu.getHeaderCount() > 0) {
			getUpperListener().messageReceived(message);
		}
	}

	public void messageSent(Object message) {
		getUpperListener().messageSent(message);
	}
	
	/**
	 * Stores the connection before connect so that isConnected, close and subclasses can already
	 * reach it.
	 */
	public final void send(Connection2 connection) {
		this.connection = connection;
		connect(connection);
	}
	
	public void connectionClosed() {
		this.upperListener.connectionClosed();
	}
	
	public void onOpen() {
		this.upperListener.onOpen();
	}
	
	public void onResult(Object result, Throwable e) {	
		this.upperListener.onResult(result, e);
	}
	
	public void onFailure(Throwable e) {
		this.upperListener.onFailure(e);
	}

	public void exceptionCaught(Throwable cause) {
		this.upperListener.exceptionCaught(cause);
	}
	
	public void setAction(String action) {
		this.upperListener.setAction(action);
	}

	public void setNotificationUrl(String notificationUrl) {
		this.upperListener.setNotificationUrl(notificationUrl);
	}
	
	public boolean visitNull(Pdu pdu) {
		return false;
	}

	public boolean visitConnect(Pdu pdu) {
		return false;
	}

	public boolean visitReconnect(Pdu pdu) {
		return false;
	}

	public boolean visitIdle(Pdu pdu) {
		return false;
	}

	public boolean visitDisconnect(Pdu pdu) {
		return false;
	}

	public boolean visitMessage(Pdu pdu) {
		return false;
	}

	public boolean visitError(Pdu pdu) {
		return false;
	}

	public boolean visitUnknown(Pdu pdu) {
		return false;
	}
	
	protected void doClose() {
	}
	
	public Connection2 getConnection() {
		return connection;
	}
	
	protected BindingListener getUpperListener() {
		return upperListener;
	}
	
	/**
	 * The default passes this adapter up as the open connection, so the upper layer writes through
	 * it.
	 */
	protected void connect(Connection2 connection) {
		// by default just forward open as we are ready to start
		upperListener.send(this);
	}
}

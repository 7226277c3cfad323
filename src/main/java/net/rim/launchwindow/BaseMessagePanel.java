/*
 * A JPanel that carries a javax.mail Message for subclasses to display. setMessage only swaps the
 * reference and does not refresh anything on screen.
 */
package net.rim.launchwindow;

import java.awt.LayoutManager;

import javax.mail.Message;
import javax.swing.JPanel;

class BaseMessagePanel extends JPanel {
	private Message message;
	
	public BaseMessagePanel(Message message) {
		this.message = message;
	}
	
	/**
	 * Passes the layout manager to JPanel before storing the message.
	 */
	public BaseMessagePanel(Message message, LayoutManager layoutManager) {
		super(layoutManager);
		this.message = message;
	}
	
	public Message getMessage() {
		return message;
	}
	
	public void setMessage(Message message) {
		this.message = message;
	}
}

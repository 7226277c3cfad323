/*
 * Receives community login events and awareness status events. Login callbacks do nothing, status
 * callbacks only print their event name to standard output, and the constructor passes its
 * arguments to the MessageSender superclass.
 */
package net.rim.ippp.chat;

import com.lotus.sametime.awareness.StatusEvent;
import com.lotus.sametime.awareness.StatusListener;
import com.lotus.sametime.communityevents.UserLoginEvent;
import com.lotus.sametime.communityevents.UserLoginListener;

import net.rim.ippp.a.b.g.w.messaging.MessageSender;
import net.rim.ippp.im.service.ImProcessorThread;

/**
 * Listens for login and status events.
 * 
 */
public class PresenceListener extends MessageSender implements
		UserLoginListener, StatusListener {

	public PresenceListener(String serviceName, String key, ImProcessorThread p) {
		super(serviceName, key, p);
	}

	public void userLoggedIn(UserLoginEvent event) {

	}

	public void userLoggedOut(UserLoginEvent event) {

	}

	/**
	 * Prints a fixed label only; the event's contents are not read.
	 */
	public void groupCleared(StatusEvent event) {

		System.out.println("groupCleared");

	}

	public void userStatusChanged(StatusEvent event) {

		System.out.println("userStatusChanged");

	}

}

/*
 * Listens on one open Sametime Im for incoming traffic and passes it to the session's server
 * listener. The constructor registers itself and opens the Im, so it works as soon as it is built.
 * Data packets from the partner count as a typing signal and text is forwarded as a message. Both
 * handlers log exceptions at level 4 and always mark the event consumed; closing the Im
 * unregisters the listener.
 */
package net.rim.protocol.im.service.sametime.imlisteners;

import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;

import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.service.sametime.BuddyListImpl;
import net.rim.protocol.im.service.sametime.SessionLogin;

/**
 * This class is the counterpart of SendImListener; it implements receiving messages from the Sametime
 * server.
 */
public class ReceiveImListener implements ImListener {
	private SessionLogin login;
	private Im im;

	public ReceiveImListener(SessionLogin login, Im im) {
		this.login = login;
		this.im = im;
		// The listener is added before open so no event from opening the Im is missed.
		this.im.addImListener(this);
		this.im.open();
	}
	/**
	 * Method from Im Listener
	 * 
	 */
	public void dataReceived(ImEvent event) {
		// Read before the login null check; the partner details come from the Im that raised the
		// event.
		STUserInstance userInstance = event.getIm().getPartnerDetails();
		if (login != null) {
			try {
				String name = userInstance.getId().getId();
				userInstance.getName();
				// Data sent by the signed-in user's own id does not produce a typing signal.
				if (!name.equals(login.getid())) {
					// Any data packet from the partner is reported as typing on, with no detail
					// string.
					login.getServerListener().onServerTyping(name, true, null);
				}
			} catch (Exception e) {
				IMLogger.log(4, e.getMessage());
			}
		}
		// set the event to consumed
		event.setConsumed(true);
	}

	/**
	 * Method from Im Listener
	 * 
	 */
	public void imClosed(ImEvent event) {
		// After this the listener gets no more events from this Im.
		im.removeImListener(this);
		// set the event to consumed
		event.setConsumed(true);
	}

	/**
	 * Method from Im Listener
	 * 
	 */
	public void imOpened(ImEvent event) {

	}

	/**
	 * Method from Im Listener
	 * 
	 */
	public void openImFailed(ImEvent event) {

	}

	/**
	 * Method from Im Listener
	 * 
	 */
	public void textReceived(ImEvent event) {
		STUserInstance userInstance = event.getIm().getPartnerDetails();
		STUser user = event.getIm().getPartner();
		if (login != null) {
			try {
				String id = userInstance.getId().getId();
				// Uses the nickname when the partner has no name; this is only used in the log
				// line.
				String name = (userInstance.getName() == null) ? userInstance.getNickName() : userInstance.getName();

				// Add the sender as a non-buddy contact if needed
				if (login.getBuddyList().hasContact(id) == 100) {
					((BuddyListImpl)login.getBuddyList()).createNonBuddyContact(user);
				}

				IMLogger.log(login.getDeviceIdentificationString(), IMLogger
						.getResource("ST_RECEIVE_SINGLE_CHAT"), name + "  --> "
						+ login.getname());

				IMLogger.log(5, IMLogger
						.getResource("ST_MESSAGE")
						+ event.getText());

				// The message goes out with the partner's user id and name from getPartner, not
				// the instance details used above.
				login.getServerListener().onServerMessage(user.getId().getId(),
						user.getName(), null, null, event.getText());

			} catch (Exception e) {
				IMLogger.log(4, e.getMessage());
			}

		}
		// set the event to consumed
		event.setConsumed(true);
	}

}

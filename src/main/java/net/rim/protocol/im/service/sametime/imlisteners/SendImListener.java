/*
 * Sends a text or typing signal to a user through a short-lived Im it opens and closes itself.
 * Each send creates an encrypted Im, registers this listener, opens it and waits on this object
 * until an open or open-failed event wakes it or the timeout passes. After sending it closes the
 * Im and waits again for the close event. Both send methods and the event handlers share this
 * object's monitor, so only one send runs at a time and any event from an Im it has registered on
 * ends the current wait.
 */
package net.rim.protocol.im.service.sametime.imlisteners;

import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;
import com.lotus.sametime.im.InstantMessagingService;

import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.service.sametime.SametimeService;

/**
 * This class implements a listener to send instant messages. Messages are sent
 * synchronously from an established "Im" object. This implementation of ImListener takes charge
 * of that.
 */
public class SendImListener implements ImListener {
	InstantMessagingService messagingService;

	public SendImListener(InstantMessagingService messagingService) {
		this.messagingService = messagingService;
	}
	
	public synchronized boolean sendMessage(STUser target, String message) {
		// waits until we have an established im
		Im i = messagingService.createIm(target, EncLevel.ENC_LEVEL_RC2_128, 1);
		i.addImListener(this);
		i.open();
		// wait releases the monitor so imOpened or openImFailed can run and notify; a timeout also
		// ends it, and isOpen then decides the result.
		try { this.wait(SametimeService.WAIT_TIMEOUT); } catch (InterruptedException e) { }
		if (!i.isOpen()) {
			// When the Im did not open, false is returned without sending anything.
			return false;
		}
		IMLogger.log(5, IMLogger.getResource("ST_MESSAGE") + message );
		i.sendText(true, message);
		i.close(0);
		// Waits for imClosed before the listener is removed, so the close event still reaches this
		// object.
		try { this.wait(SametimeService.WAIT_TIMEOUT); } catch (InterruptedException e) { }
		i.removeImListener(this);
		return true;
	}
	
	public synchronized boolean sendTyping(STUser target, String message) {
		// waits until we have an established im
		Im i = messagingService.createIm(target, EncLevel.ENC_LEVEL_RC2_128, 1);
		i.addImListener(this);
		i.open();
		try { this.wait(SametimeService.WAIT_TIMEOUT); } catch (InterruptedException e) { }
		if (!i.isOpen()) {
			return false;
		}
		// Sends an empty data packet as the typing signal; the message argument is not sent.
		i.sendData(true, 0, 0, null);
		i.close(0);
		try { this.wait(SametimeService.WAIT_TIMEOUT); } catch (InterruptedException e) { }
		i.removeImListener(this);
		return true;
	}
	
	/**
	 * Method from Im Listener
	 * 
	 * @see com.lotus.sametime.im.ImListener#dataReceived(ImEvent)
	 */
	public void dataReceived(ImEvent event) {
	}
	/**
	 * Method from Im Listener
	 * 
	 * @see com.lotus.sametime.im.ImListener#imClosed(ImEvent)
	 */
	public synchronized void imClosed(ImEvent event) {
		event.setConsumed(true);
		this.notifyAll();
	}
	/**
	 * Method from Im Listener
	 * 
	 * @see com.lotus.sametime.im.ImListener#imOpened(ImEvent)
	 */
	public synchronized void imOpened(ImEvent event) {
		event.setConsumed(true);
		this.notifyAll();
	}
	/**
	 * Method from Im Listener
	 * 
	 * @see com.lotus.sametime.im.ImListener#openImFailed(ImEvent)
	 */
	public synchronized void openImFailed(ImEvent event) {
		event.setConsumed(true);
		this.notifyAll();
	}
	
	/**
	 * Method from Im Listener
	 * 
	 * @see com.lotus.sametime.im.ImListener#textReceived(ImEvent)
	 */
	public void textReceived(ImEvent event) {
	}

}

package net.rim.protocol.im.service.groupwise;

import com.lotus.sametime.awareness.StatusEvent;
import com.lotus.sametime.communityevents.UserLoginEvent;

import net.rim.protocol.im.service.IMServerListener;
import net.rim.protocol.im.thread.IMPacketProcessor;

/**
 * Listener for IM session status changes.
 * 
 */
public class SessionStatusListener extends IMServerListener {
    /**
     * Creates an instance of SessionStatusListener
     * 
     * @param serviceName
     *            The name of the service this listener belongs to
     * @param userName
     *            The screenname that this listener is used for
     * @param packetProcessor
     *            The packet processor handed to the base listener
     */
    public SessionStatusListener(String serviceName, String userName,
            IMPacketProcessor packetProcessor) {
        // Only passes the arguments to the base listener; this class keeps no state of its own.
        super(serviceName, userName, packetProcessor);
    }

    // /////////////////////////////////////////////////////////////////////////////////////
    // Presence service events:
    // /////////////////////////////////////////////////////////////////////////////////////

    /**
     * @brief Invoked when the user becomes logged in.
     * This method shouldn't block thread for long time.
     * 
     * @param event
     *            The user login event object.
     */
    public void userLoggedIn(UserLoginEvent event) {
        // Each handler here only prints its own name to standard output and returns at once, so
        // none of them blocks. No event is passed on to the packet processor.
        System.out.println("userLoggedIn");

    }

    /**
     * @brief Invoked when the user is logged out.
     * This method shouldn't block thread for long time.
     * 
     * @param event
     *            The user logout event object.
     */
    public void userLoggedOut(UserLoginEvent event) {
        System.out.println("userLoggedOut");
    }

    /**
     * @brief Invoked when the group are cleared.
     * This method shouldn't block thread for long time.
     * 
     * @param evt
     *            the group cleared event object.
     */
    public void groupCleared(StatusEvent evt) {
        System.out.println("groupCleared");
    }

    /**
     * @brief Invoked when a user's status changes.
     * This method shouldn't block thread for long time.
     * 
     * @param evt
     *            the status event object.
     */

    public void userStatusChanged(StatusEvent evt) {
        System.out.println("userStatusChanged");
    }

}

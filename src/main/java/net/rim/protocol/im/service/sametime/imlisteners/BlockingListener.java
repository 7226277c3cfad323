/*
 * Keeps the signed-in user's block list in step with one other user: changePrivacy edits the
 * privacy list held by the login, sends it to the server and then waits briefly. The two privacy
 * callbacks then wake that waiting call, unregister this listener and report the outcome to the
 * server listener for the stored user. Each instance serves one user, and the listener must be
 * registered before the change is sent so that the reply is not missed.
 */
package net.rim.protocol.im.service.sametime.imlisteners;

import com.lotus.sametime.community.MyPrivacyEvent;
import com.lotus.sametime.community.MyPrivacyListener;
import com.lotus.sametime.core.types.STPrivacyList;
import com.lotus.sametime.core.types.STUser;

import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.service.sametime.SessionLogin;

/**
 * This class implements a listener for blocking (and unblocking) users
 */
public class BlockingListener implements MyPrivacyListener {
    SessionLogin login;
    STUser user;
    /**
     * Monitor shared by changePrivacy and both callbacks; the callbacks notify on it to end the
     * wait early.
     */
    private Object changePrivacy_lock = new Object();

    public BlockingListener(SessionLogin login, STUser user) {
        this.login = login;
        this.user = user;
    }

    /**
     * This method notifies the server that the user has blocked the given user
     * (or undone that action) and listens for events.
     * 
     * @param block
     *            If true then the user is blocked, if false then this
     *            user is unblocked
     */
    public void changePrivacy(boolean block) {
        synchronized(changePrivacy_lock)
        {
            // a user cannot be in a block list and an "allowed" list at the
            // same time
            STPrivacyList myPrivacy = login.getLogin().getMyPrivacy();
            // An excluding list is edited in place; otherwise a block starts a fresh excluding
            // list holding only this user, and an unblock leaves myPrivacy as it was read
            // (possibly null).
            if (myPrivacy != null && myPrivacy.isExcluding()) {
                if (block)// add to existing blocked user list
                    myPrivacy.addUser(user);
                else
                    myPrivacy.removeUser(user);
            } else {
                // if not in the blocked list
                if (block) {
                    // create a new blocking list
                    myPrivacy = new STPrivacyList(true);
                    myPrivacy.addUser(user);
                }
            }
            // Registered before the change is sent so the reply callback reaches this listener.
            login.getLogin().addMyPrivacyListener(this);
            login.getLogin().changeMyPrivacy(myPrivacy);
            try {
                // The lock is held from the send until here, so a callback on another thread
                // blocks until wait releases it and its notify cannot be lost. If no callback
                // arrives, or it ran on this thread before the wait, the call returns after 600 ms
                // anyway.
                changePrivacy_lock.wait(600L);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Method from blocking listener
     */
    public void changeMyPrivacyDenied(MyPrivacyEvent ev) {
        // Reports failure to the server listener with code 100 and a false flag; any exception
        // from that call is swallowed.
        IMLogger.log(login.getDeviceIdentificationString(), "ChangeMyPrivacyDenied", "Failed");
        synchronized(changePrivacy_lock)
        {
            login.getLogin().removeMyPrivacyListener(this);
            changePrivacy_lock.notify();
        }
        try {
        	login.getServerListener().onBlockContactResponse(100, "Change Privacy Denied", null, user.getId().getId(), false);
        } catch (Exception e) {
            // not much to do, maybe we should log this?
        }
    }

    /**
     * Method from blocking listener
     */
    public void myPrivacyChanged(MyPrivacyEvent ev) {
        IMLogger.log(login.getDeviceIdentificationString(), "MyPrivacyChanged", "Successful");
        synchronized(changePrivacy_lock)
        {
            // Removing the listener here means each changePrivacy call receives one reply; the
            // next call registers it again.
            login.getLogin().removeMyPrivacyListener(this);
            changePrivacy_lock.notify();
        }
        // TODO: Make sure that this is the right message to send for a
        // successful unblocking
        try {
        	// Success is reported with code 0, an empty detail string and a true flag, for both
        	// blocking and unblocking.
        	login.getServerListener().onBlockContactResponse(0, "Privacy Changed", "", user.getId().getId(), true);
        } catch (Exception e) {
            // not much to do, maybe we should log this?
        }
    }
}

/*
 * Turns a user id into a Sametime object through the lookup service, blocking the caller until the
 * server answers or the wait times out. resolve starts a request on a new resolver and waits on
 * this object's monitor; the three resolve callbacks wake it, and only resolved stores a result.
 * All four methods are synchronized, so a caller can resolve only one id at a time and the
 * callbacks run once it is waiting.
 */
package net.rim.protocol.im.service.sametime.imlisteners;

import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.lookup.LookupService;
import com.lotus.sametime.lookup.ResolveEvent;
import com.lotus.sametime.lookup.ResolveListener;
import com.lotus.sametime.lookup.Resolver;

import net.rim.protocol.im.service.sametime.SametimeService;

/**
 * This class implements listener which is used to resolve user names
 */
public class ResolveUserListener implements ResolveListener {
	/**
	 * Cleared at the start of each resolve, so a conflict, failure or timeout returns null and not
	 * an earlier result.
	 */
	private STObject resolved;

	private LookupService lookupService;

	public ResolveUserListener(LookupService lookupService) {
		this.lookupService = lookupService;
	}

	/**
	 * Resolve a user ID. The userId will typically be returned from the
	 * getName method on Contact. Since the userId contained in the Contact
	 * object might be a duplicate name, we need to resolve it to get an STUser
	 * object. Once we have the STUser object we can then return it to the
	 * caller.
	 * 
	 * @param userId
	 *            The id of the user to resolve.
	 * @return the resolved object, or null if the resolve did not succeed
	 */

	// This method should never be called from inside Sametime callbacks
	// as it freezes it for up to SametimeService.WAIT_TIMEOUT
	public synchronized STObject resolve(String userId) {
		this.resolved = null;

		Resolver r = lookupService.createResolver(false, true, true, false);

		// If the resolve request was successful the resolved event will be fired
		r.addResolveListener(this);
		r.resolve(userId);

		try {
			// wait releases the monitor, letting a callback on another thread store the result and
			// notify; waiting too long gives null.
			this.wait(SametimeService.WAIT_TIMEOUT);
		} catch (InterruptedException e) {
		}
		
		// Removed so that a late answer to this request cannot overwrite the next call's result.
		r.removeResolveListener(this);
		return resolved;
	}

	/**
	 * Method from ResolveUser Listener
	 * 
	 */
	public synchronized void resolveConflict(ResolveEvent ev) {
		this.notifyAll();
	}

	/**
	 * Method from ResolveUser Listener
	 * 
	 */
	public synchronized void resolved(ResolveEvent ev) {
		this.resolved = ev.getResolved();
		this.notifyAll();
	}

	/**
	 * Method from ResolveUser Listener
	 * 
	 */
	public synchronized void resolveFailed(ResolveEvent ev) {
		this.notifyAll();
	}
}

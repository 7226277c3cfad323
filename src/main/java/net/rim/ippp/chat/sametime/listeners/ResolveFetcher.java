/*
 * Turns the Sametime resolver's asynchronous callbacks into a blocking name lookup. resolveName
 * starts a resolve and waits on this object's monitor for up to SametimeGateway.timeoutMillis.
 * Whichever callback arrives stores a result, if any, and calls notifyAll. The caller gets the
 * resolved object, or null on failure, timeout or interruption.
 */
package net.rim.ippp.chat.sametime.listeners;

import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.lookup.LookupService;
import com.lotus.sametime.lookup.ResolveEvent;
import com.lotus.sametime.lookup.ResolveListener;
import com.lotus.sametime.lookup.Resolver;

import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.proxy.im.chat.core.session.sametime.SametimeGateway;

/**
 * Resolves a name to a {@link STObject}.
 */
public class ResolveFetcher implements ResolveListener {

	private STObject resolved;

	private LookupService lookupService;

	public ResolveFetcher (LookupService Ls) {
		this.lookupService = Ls;
	}

	public synchronized STObject resolveName (String name) {
		// Cleared first, so a failed or timed-out call never returns the previous call's result.
		resolved = null;

		Resolver resolver = lookupService.createResolver(false, true, true, true);

		if (resolver != null) {
			resolver.addResolveListener(this);
			resolver.resolve(name);
			try {
				this.wait(SametimeGateway.timeoutMillis);
			} catch (InterruptedException e) {
			} finally {
				// Removed in every case, so this fetcher gets no callbacks from the resolver once
				// the method returns.
				resolver.removeResolveListener(this);
			}
		}
		return resolved;
	}

	public synchronized void resolveConflict (ResolveEvent evt) {
		STObject[] list = evt.getResolvedList();
		if (list != null && list.length > 0) {
			ProxyLog.logAtLevel(4, "resolveConflict; number of conflicts: " + list.length);
			// On a conflict the first candidate is taken.
			resolved = list[0];
		} else {
			ProxyLog.logAtLevel(4, "resolveConflict: 0");
		}
		this.notifyAll();
	}

	public synchronized void resolved (ResolveEvent evt) {
		resolved = evt.getResolved();
		// When no single match is given, the first entry of the resolved list is used, if there is
		// one.
		if (resolved == null) {
			STObject[] list = evt.getResolvedList();
			if (list != null && list.length > 0) {
				resolved = list[0];
			}
		}
		this.notifyAll();
	}

	public synchronized void resolveFailed (ResolveEvent evt) {
		ProxyLog.logAtLevel(4, "resolveFailed; reason: " + evt.getReason());
		this.notifyAll();
	}
}

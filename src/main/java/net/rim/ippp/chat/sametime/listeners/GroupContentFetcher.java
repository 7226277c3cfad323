/*
 * Fetches the members of a Sametime group synchronously on top of the lookup service's callbacks.
 * fetchGroupContent starts a query and waits on this object's monitor for up to
 * SametimeGateway.timeoutMillis. The wait releases the monitor, so the synchronized callbacks can
 * store the result and call notifyAll. The caller gets the contents, or null after a failure,
 * timeout or interruption.
 */
package net.rim.ippp.chat.sametime.listeners;

import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.lookup.GroupContentEvent;
import com.lotus.sametime.lookup.GroupContentGetter;
import com.lotus.sametime.lookup.GroupContentListener;
import com.lotus.sametime.lookup.LookupService;

import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.proxy.im.chat.core.session.sametime.SametimeGateway;

/**
 * Retrieves content of a {@link STGroup}.
 */
public class GroupContentFetcher implements GroupContentListener {

	private STGroup group;

	private STObject[] contents;

	private LookupService lookupService;

	public GroupContentFetcher (LookupService Ls) {
		this.lookupService = Ls;
	}

	public synchronized STObject[] fetchGroupContent (STGroup group) {

		// Reset first so that an earlier query's contents are never returned for this one.
		contents = null;
		GroupContentGetter getter = lookupService.createGroupContentGetter();

		if (getter != null) {
			getter.addGroupContentListener(this);
			getter.queryGroupContent(group);
			try {
				this.wait(SametimeGateway.timeoutMillis);
			} catch (InterruptedException e) {
			} finally {
				// Removed in finally, so the getter stops calling this fetcher once the method
				// returns, even after a timeout.
				getter.removeGroupContentListener(this);
			}
		}

		return contents;
	}

	public synchronized void groupContentQueried (GroupContentEvent evt) {
		group = evt.getGroup();
		// The contents are stored as given, so a null here makes fetchGroupContent return null.
		contents = evt.getGroupContent();
		if ((group != null) && (contents != null)) {
			ProxyLog.logAtLevel(4, "groupContentQueried; group: " + group.getName()
					+ "; contents: " + contents.length);
		} else {
			ProxyLog.logAtLevel(4, "groupContentQueried; no group, no contents");
		}
		this.notifyAll();
	}

	public synchronized void queryGroupContentFailed (GroupContentEvent evt) {
		ProxyLog.logAtLevel(4, "queryGroupContentFailed; reason: " + evt.getReason());
		this.notifyAll();
	}
}

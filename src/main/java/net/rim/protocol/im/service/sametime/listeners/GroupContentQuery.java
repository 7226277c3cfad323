/*
 * Performs a blocking lookup of a group's members. queryContent registers this object on a new
 * getter from the lookup service, starts the asynchronous query and waits on its own monitor. One
 * of the two callbacks then wakes it, and the groupContent field carries the answer from the
 * callback to the waiting caller, so calls are serialised by this object's lock.
 */
package net.rim.protocol.im.service.sametime.listeners;

import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.lookup.GroupContentEvent;
import com.lotus.sametime.lookup.GroupContentGetter;
import com.lotus.sametime.lookup.GroupContentListener;
import com.lotus.sametime.lookup.LookupService;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sametime.SametimeService;
import net.rim.shared.service.log.LogService;

/**
 * This class implements the <code>GroupContentListener</code> interface.
 */
public class GroupContentQuery implements GroupContentListener {

	/**
	 * Creates a new <code>GroupContentQuery</code> object.
	 *
	 * @param lookupService  a lookup service
	 */
	public GroupContentQuery(LookupService lookupService) {
		this.lookupService = lookupService;
	}

	/**
	 * Queries the group content
	 *
	 * @param group  a group to look up
	 *
	 * @return an array of objects in this group
	 */
	public synchronized STObject[] queryContent(STGroup group) {
		// Cleared first so that a failure callback, a timeout or an interrupt returns null rather
		// than the members of a previously queried group.
		this.groupContent = null;
		GroupContentGetter getter = this.lookupService.createGroupContentGetter();
		if (getter != null) {
			getter.addGroupContentListener(this);
			getter.queryGroupContent(group);
			try {
				// The callbacks are synchronized on this object, so a response that arrives before
				// this wait cannot run until the wait releases the lock. The wait ends on
				// notifyAll or after SametimeService.waitTimeout, and an interrupt is ignored.
				wait(SametimeService.waitTimeout);
			} catch (InterruptedException except) {
			} finally {
				getter.removeGroupContentListener(this);
			}
		}
		return this.groupContent;
	}

	/**
	 * This method is called after the group content is queried.
	 *
	 * @param event  event object
	 */
	public synchronized void groupContentQueried(GroupContentEvent event) {
		this.group = event.getGroup();
		this.groupContent = event.getGroupContent();
		if (this.group != null && this.groupContent != null) {
			Logger2.log(LogService.LEVEL_DEBUG, "groupContentQueried; group: " + this.group.getName() + "; contents: "
					+ this.groupContent.length);
		} else {
			Logger2.log(LogService.LEVEL_DEBUG, "groupContentQueried; no group, no contents");
		}
		this.notifyAll();
	}

	/**
	 * This method is called after the service fails to query the group contents.
	 *
	 * @param event  event object
	 */
	public synchronized void queryGroupContentFailed(GroupContentEvent event) {
		Logger2.log(LogService.LEVEL_DEBUG, "queryGroupContentFailed; reason: " + event.getReason());
		this.notifyAll();
	}

	private LookupService lookupService;
	private STGroup group;
	private STObject[] groupContent;
}

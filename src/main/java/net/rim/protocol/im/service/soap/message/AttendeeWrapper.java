/*
 * Adapts Attendee objects to the Contact interface by delegating each getter to the wrapped
 * Attendee; wrapAll converts a whole list at once.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Attendee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.rim.protocol.im.service.conversation.Contact;

/**
 * Wraps an Attendee object and gives it a nice friendly view.
 */
class AttendeeWrapper implements Contact {
	/**
	 * Returns an immutable empty list for null input. Otherwise it returns a new list of the same
	 * size and order, and each element must be an Attendee or the cast fails.
	 */
	static List wrapAll(List targets) {
		if (targets == null) {
			return Collections.emptyList();
		}

		final List result = new ArrayList(targets.size());
		final Iterator scan = targets.iterator();
		while (scan.hasNext()) {
			result.add(new AttendeeWrapper((Attendee) scan.next()));
		}
		return result;
	}

	private final Attendee attendee;

	public AttendeeWrapper(Attendee target) {
		this.attendee = target;
	}

	public String getDisplayName() {
		return attendee.getDisplayName();
	}

	public String getId() {
		return attendee.getID();
	}

	public String getPassportName() {
		return attendee.getPassportName();
	}
}

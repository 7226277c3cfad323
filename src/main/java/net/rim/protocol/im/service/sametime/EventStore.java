package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.post.PostEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the post events received for each SessionLoginPlace
 *
 */
public class EventStore {
	/** The NWayChat that owns us */
	protected NWayChat owner;

	/** Maps each SessionLoginPlace to its list of post events */
	protected Map eventsByKey;

	/**
	 * Constructor
	 * @param owner
	 */
	public EventStore(NWayChat owner) {
		this.owner = owner;
		eventsByKey = Collections.synchronizedMap(new HashMap());
	}

	/**
	 * Events are kept per key in arrival order; the first event for a key creates that key's list.
	 */
	public void addEvent(SessionLoginPlace key, PostEvent event) {
		List events = (List) eventsByKey.get(key);
		if (events == null) {
			events = new ArrayList();
			events.add(event);
			eventsByKey.put(key, events); // starts new list for rest of events
		} else {
			events.add(event);
		}
	}

	/**
	 * Returns the stored list itself, or null when no event was ever added for the key.
	 */
	public List getEvents(SessionLoginPlace key) {
		return  (List) eventsByKey.get(key);
	}

	public void removeEvents(SessionLoginPlace key) {
		if (eventsByKey != null)
		{
			eventsByKey.remove(key);
		}
	}

	/**
	 * Returns the first key holding an event from sender imId, or null. When several keys match,
	 * the map's iteration order decides which is returned.
	 */
	public SessionLoginPlace findKeyBySender(String imId) {
		Iterator events = eventsByKey.entrySet().iterator();
		while(events.hasNext())
		{
			Map.Entry entry = (Map.Entry) events.next();
			SessionLoginPlace key = (SessionLoginPlace) entry.getKey();

			List eventList = (List) eventsByKey.get(key);
			for (int i = 0; i < eventList.size(); i ++)
			{
				PostEvent event = (PostEvent)eventList.get(i);
				if (event.getPost().getSenderDetails().getId().getId().equals(imId))
					return key;
			}
		}

		return null;
	}

	public void cleanup()
	{
		eventsByKey.clear();
	}
}

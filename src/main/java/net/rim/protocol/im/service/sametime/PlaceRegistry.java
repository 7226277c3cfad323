/*
 * Tracks, for one NWayChat, the posts still waiting for a matching place and the list of names
 * taking part. Pending posts are matched by message id against a place name. Removing a match, or
 * cleaning up, first unregisters the owner as listener on that post, so the owner stops getting
 * its events.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.post.Post;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This object stores a chat place registry for an NWayChat object
 */
public class PlaceRegistry {
	/** The NWayChat that owns us */
	protected NWayChat owner;

	/** List of pendingPosts; PendingPost objects */
	protected List pendingPosts;

	/** List of names */
	protected List names;

	/** Place map */
	protected Map placeMap;

	/**
	 * Constructor
	 * @param owner
	 */
	public PlaceRegistry(NWayChat owner) {
		this.owner = owner;
		pendingPosts = Collections.synchronizedList(new ArrayList());
		names = Collections.synchronizedList(new ArrayList());
	}

	public void addPendingPost(SessionLoginPlace chat, String placeName, Post post) {
		pendingPosts.add(new PendingPost(this, chat, placeName, post));
	}

	public void addNames(String[] add) {
		for (int i = 0; i < add.length; i++) {
			// Skips names already present, so each id is stored only once.
			if (	!names.contains(add[i]) )
				names.add(add[i]);
		}
	}

	public boolean containsName(String imId) {
		if (names.isEmpty() || !names.contains(imId))
			return false;
		return true;
	}

	public boolean hasNames() {
		if (names.isEmpty())
			return false;
		return true;
	}

	public SessionLoginPlace findPlace(String placeName){
		// The first pending post whose message id equals the place name wins; posts with no
		// message id never match.
		for (int i = 0; i < pendingPosts.size(); i ++) {
			PendingPost post = (PendingPost) pendingPosts.get(i);
			if (post.messageId != null && post.messageId.equals(placeName))
				return post.chat;
		}
		return null;
	}

	public SessionLoginPlace removePlace(String placeName){
		for (int i = 0; i < pendingPosts.size(); i ++) {
			PendingPost post = (PendingPost) pendingPosts.get(i);
			if (post.messageId != null && post.messageId.equals(placeName)) {
				// Unregister the owner before dropping the entry so no further events for this
				// post reach it.
				post.post.removePostListener(owner);
				return ((PendingPost)pendingPosts.remove(i)).chat;
			}
		}
		return null;
	}

	public void removeName(String imId) {
		names.remove(imId);
	}

	public String[] getNames() {
		return (String[]) names.toArray(new String[0]);
	}

	public void cleanup()
	{
		for (int i = 0; i < pendingPosts.size(); i ++) {
			PendingPost post = (PendingPost) pendingPosts.get(i);
			post.post.removePostListener(owner);
		}
		pendingPosts.clear();
		names.clear();
	}
}

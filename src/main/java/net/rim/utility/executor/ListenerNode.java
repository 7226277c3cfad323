package net.rim.utility.executor;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Callback list head: callback node corresponding to listeners, kept in a
 * unidirectional singly-linked list.
 */
final class ListenerNode {

	private final AtomicReference ref;

	private final ListenerNode parent;

	final ResultFuture owner;

	/**
	 * Each node links to the node added before it, and the list is walked from newest to oldest.
	 */
	ListenerNode(final ResultFuture owner, final ResultHolder ref, final ListenerNode parent) {
		this.owner = owner;
        this.ref = new AtomicReference(ref);
        this.parent = parent;
    }

	/**
	 * Fire all listeners in the given list given a result available notification.
	 */
	final void fireListeners() {
		for (ListenerNode n = this; n != null; n = n.parent) {
			//Go from top to bottom
			final ResultHolder ref = (ResultHolder)n.ref.get();
			// Clearing the slot with compareAndSet means each listener is notified at most once,
			// even if firing runs concurrently or is repeated.
			if ((ref != null) && n.ref.compareAndSet(ref, null)) {
				owner.notifyListener(ref);
			}
		}
	}
}

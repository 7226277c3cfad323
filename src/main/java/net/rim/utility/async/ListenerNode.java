/*
 * A linked-list node that holds one ResultHolder for a ListenableFutureTask. fireAll walks from
 * this node to the end of the list. The compare-and-set to null claims each listener, so
 * concurrent fireAll calls hand a given listener to the owner only once.
 */
package net.rim.utility.async;

import java.util.concurrent.atomic.AtomicReference;

final class ListenerNode {

    final ListenableFutureTask owner;

    private final AtomicReference listener;
    private final ListenerNode next;

    ListenerNode(ListenableFutureTask owner0, ResultHolder listener0, ListenerNode next0) {
        this.owner = owner0;
        this.listener = new AtomicReference(listener0);
        this.next = next0;
    }

    final void fireAll() {
        ListenerNode q = this;
        while (q != null) {
            ResultHolder callable = (ResultHolder) q.listener.get();
            if ((callable != null)
                && q.listener.compareAndSet(callable, null)) {
                owner.invokeListener(callable);
            }
            q = q.next;
        }
    }
}

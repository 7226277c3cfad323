/*
 * Passes each value reported by the reader to the owner's context as a request of that size
 * through onRequest.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.ValueCallback;

/**
 * Listen to the reader for count events.
 */
class CountListener2 implements ValueCallback {
    final PlainSourceReader owner;

    CountListener2(final PlainSourceReader owner) {
        this.owner = owner;
    }

    @Override
    public void onValue(int value) {
        owner.getContext().onRequest(value);
    }
}

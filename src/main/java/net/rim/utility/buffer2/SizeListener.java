/*
 * Turns each resize from the reader into credit of that size on the owner's context through
 * onCredit.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.CapacityListener;

/**
 * Listen to the reader for size events.
 */
class SizeListener implements CapacityListener {
    final PlainSourceReader owner;

    SizeListener(final PlainSourceReader owner) {
        this.owner = owner;
    }

    @Override
    public void resize(int size) {
        owner.getContext().onCredit(size);
    }
}

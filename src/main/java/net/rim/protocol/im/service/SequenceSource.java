/*
 * Wraps a content message's transaction id as a TransferSized, so the Connection2 built for a
 * device content message with a recipient gets that id whenever it asks for a size.
 */
package net.rim.protocol.im.service;

import net.rim.protocol.im.transfer.TransferSized;

class SequenceSource implements TransferSized {

    final int sequenceNumber;
    final AbstractImSession owner;

    /*******************************************************************
     * Creates a new SequenceSource instance
     *******************************************************************/
    SequenceSource( AbstractImSession owner, int sequenceNumber ) {
        this.owner = owner;
        this.sequenceNumber = sequenceNumber;
    }


    /******************************************************************
     * Returns the number held by this context
     ******************************************************************/
    @Override
    public int getSize() {
        // The reported size is the stored number itself, not a byte count: a source made for
        // transaction 42 returns 42.
        return this.sequenceNumber;
    }
}

/*
 * Chains blob parts: when one part's transfer completes, it asks the sender to start the next part
 * on the same frame sink. sendNextPart stops once no parts remain.
 */
package net.rim.protocol.im.service.frame;

import net.rim.utility.buffer2.TransferListenerAdapter;

class ResumeSendTask extends TransferListenerAdapter {
    final SoapFrameSender owner;
    final FrameSink message;

    ResumeSendTask(SoapFrameSender owner, FrameSink message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onComplete() {
        // Send the next part once this one has been transferred.
        owner.sendNextPart(message);
    }
};

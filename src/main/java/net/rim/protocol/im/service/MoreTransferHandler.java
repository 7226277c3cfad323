package net.rim.protocol.im.service;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.transfer.Connection2;
import net.rim.protocol.im.transfer.ContentDecision;
import net.rim.protocol.im.transfer.TransferCallback;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.shared.service.log.LogService;

/**
 * Callback for a Connection2 transfer. onEvent must supply the connection before an accepting
 * decision arrives, because onDecision uses that connection.
 */
class MoreTransferHandler implements TransferCallback {

    final AbstractImSession owner;
    Connection2 request;

    /*******************************************************************
     * Creates a transfer callback for the 'more' transfer context.
     *******************************************************************/
    MoreTransferHandler( AbstractImSession owner ) {
        this.owner = owner;
    }


    /*******************************************************************
     * Stores the connection context
     *******************************************************************/
    @Override
    public void onEvent( Connection2 context ) {
        // Set connection context
        this.request = context;
    }


    /*******************************************************************
     * Responds to the recipient decision and supplies a deferred source
     * to the connection when accepted.
     *******************************************************************/
    @Override
    public void onDecision( ContentDecision decision ) {

        // Decline
        if( decision != ContentDecision.ACCEPT ) {
            // Any decision other than ACCEPT counts as a decline and leaves the connection without
            // a source.
            if( Logger2.isEnabled( LogService.LEVEL_DEBUG ) ) {
                Logger2.log( LogService.LEVEL_DEBUG, "Device declined 'more' transfer" );
            }
            return;
        }

        // Supply deferred source to connection
        Source2 deferred = TransferFactory.createDeferredSource();
        // If onEvent was never called, request is null here and this throws NullPointerException.
        this.request.setSource( deferred );
    }


    /*******************************************************************
     * Indicates that the transfer has completed
     *******************************************************************/
    @Override
    public void onComplete() {
    }


    /*******************************************************************
     * Indicates that the transfer has been cancelled or failed.
     *******************************************************************/
    @Override
    public void onAbort() {
    }
}

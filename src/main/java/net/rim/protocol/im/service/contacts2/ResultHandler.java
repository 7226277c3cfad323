/*
 * Combines Runnable with two failure callbacks: one for a thrown exception and one for a fault
 * response.
 */
package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.service.sync.SyncResponse;

/**
 * A task as its request's outcome sees it: run again, or told the request failed.
 */
public interface ResultHandler extends Runnable
{
    void onError( Exception e );

    void onFault( SyncResponse response );
}

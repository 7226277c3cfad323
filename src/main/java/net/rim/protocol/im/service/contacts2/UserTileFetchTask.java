/*
 * Reads a user tile from a `UserTileSource` into an expanding buffer through a transfer sink, then
 * passes the tile's hash and bytes to the owner's `sendAvatar`. A missing source, a read error or
 * a cancel instead calls `sendAvatar(null, null)`.
 */
package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.contacts.UserTileSource;
import net.rim.utility.buffer.ExpandableBuffer;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.utility.buffer2.TransferListenerAdapter;
import net.rim.shared.service.log.LogService;

/**
 * A task that reads a user tile from a source and passes it with its hash to the owner.
 */
class UserTileFetchTask extends TransferListenerAdapter
{
    private final UserTileSource tileSource;
    final UserTileTask owner;
    private final ExpandableBuffer buffer;

    public UserTileFetchTask( UserTileTask owner, UserTileSource tileSource )
    {
        this.owner = owner;
        this.tileSource = tileSource;
        buffer = new ExpandableBuffer();
    }

    public void run()
    {
        Source2 source = tileSource.getUserTile2();
        if ( source == null )
        {
            // No tile stream: the owner is still called, with both arguments null.
            owner.sendAvatar( null, null );
            return;
        }

        // The listener and sink are in place before `resumeRead` starts the transfer.
        source.addListener( this );
        source.setSink( TransferFactory.createSink( buffer, SessionConfig.getBufferSize() ) );
        source.resumeRead();
    }

    @Override
    public void onComplete()
    {
        // The hash is read from the source when the read completes, not when it starts.
        owner.sendAvatar( tileSource.getUserTileHash(), buffer.asByteArray() );
    }

    @Override
    public void onError( Throwable e )
    {
        if ( MspLogger.isEnabled( LogService.LEVEL_ALL ) )
        {
            MspLogger.log( LogService.LEVEL_ALL, "GetUserTile", "Failed to fetch user tile" );
            MspLogger.log( LogService.LEVEL_ALL, e );
        }
        owner.sendAvatar( null, null );
    }

    @Override
    public void onCancel()
    {
        // A cancel is handled the same as an error with no throwable.
        onError( null );
    }
}

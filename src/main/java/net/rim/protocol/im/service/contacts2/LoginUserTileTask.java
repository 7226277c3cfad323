/*
 * Reads the avatar content of a `ProfileInfo` into an expanding buffer through a transfer sink,
 * then hands it to the login task. On completion, a `MessageContent` built from the bytes goes to
 * `applyAvatar`. A missing source, an error or a cancel instead passes null to `applyAvatar`.
 */
package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.session.MessageContent;
import net.rim.protocol.im.service.profile.ProfileInfo;
import net.rim.utility.buffer.ExpandableBuffer;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.utility.buffer2.TransferListenerAdapter;
import net.rim.shared.service.log.LogService;

/**
 * A task that reads a user tile from a ProfileInfo packet.
 */
class LoginUserTileTask extends TransferListenerAdapter
{
    final LoginTask owner;
    private final ProfileInfo request;
    private final ExpandableBuffer buffer;

    public LoginUserTileTask( LoginTask owner, ProfileInfo request )
    {
        this.owner = owner;
        this.request = request;
        buffer = new ExpandableBuffer();
    }

    public void run()
    {
        Source2 source = request.getAvatarContent();
        if ( source == null )
        {
            // No avatar stream: the login task still gets its callback, with null.
            owner.applyAvatar( ( MessageContent )null );
            return;
        }

        // The listener and sink are attached before `resumeRead` starts the transfer.
        source.addListener( this );
        source.setSink( TransferFactory.createSink( buffer, SessionConfig.getBufferSize() ) );
        source.resumeRead();
    }

    @Override
    public void onComplete()
    {
        MessageContent content = new MessageContent();
        content.setContent( buffer.asByteArray() );
        content.setFlag( 16 );
        // The content type is filled from the avatar hash of the request.
        content.setContentType( request.getAvatarHash() );
        owner.applyAvatar( content );
    }

    @Override
    public void onError( Throwable e )
    {
        if ( MspLogger.isEnabled( LogService.LEVEL_ALL ) )
        {
            MspLogger.log( LogService.LEVEL_ALL, "Login", "Failed to fetch user tile" );
            MspLogger.log( LogService.LEVEL_ALL, e );
        }
        owner.applyAvatar( ( MessageContent )null );
    }

    @Override
    public void onCancel()
    {
        // A cancel is handled the same as an error with no throwable, so `applyAvatar` gets null.
        onError( null );
    }
}

/*
 * Updates the user's display name, personal status and user tile in one request. The setters
 * record which parts were requested. `run` fills an updater with the session key and client id,
 * converts a tile with content to a JPEG thumbnail, and sends the update with this task as the
 * callback. On success, `handleUpdateResult` stores the tile on the connection and reports the
 * tile and name to the server listener. `onFailure` reports only a failed name change.
 */
package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.session.MessageContent;
import net.rim.protocol.im.service.profile.ProfileUpdate;
import net.rim.protocol.im.service.profile.ProfileUpdater;
import net.rim.utility.mime.MimeContent;
import net.rim.shared.service.log.LogService;

/**
 * Task which updates the user's profile information: display name, personal status
 * and user tile.
 */
public class UpdateProfileTask extends AbstractTask
{
    /**
     * Null until `setPersonalStatus` is called, and passed to the updater as is.
     */
    private String personalStatus;
    private String displayName;
    private MessageContent tile;
    private String name;

    public UpdateProfileTask( ImSession connection )
    {
        super( connection );
    }

    public void setPersonalStatus( String status )
    {
        // Null is stored as "", so a non-null value means the status was set.
        personalStatus = ( status != null ) ? status : "";
    }

    public void setDisplayName( String displayName )
    {
        // Because of this, a non-null displayName means a name change was requested.
        // handleUpdateResult and onFailure both test for that.
        this.displayName = ( displayName != null ) ? displayName : "";
    }

    /**
     * A null tile means no avatar is sent and none is stored on success.
     */
    public void setUserTile( String name, MessageContent tile )
    {
        this.name = name;
        this.tile = tile;
    }

    @Override
    public void run()
    {
        ProfileUpdater updater = getConnection().getSessionConfig().getConnectionConfig().getReplyFactory();
        updater.setPassport( getConnection().getSessionKey() );
        updater.setUserId( getConnection().getClientId() );

        updater.setDisplayName( displayName );
        updater.setPersonalStatus( personalStatus );
        // A local copy, so swapping in the transcoded tile leaves `this.tile` as the original for
        // `handleUpdateResult`.
        MessageContent tile = this.tile;
        String userName = this.name;

        if ( tile != null )
        {
            // A tile with null content is passed to `updateAvatar` unchanged.
            if ( tile.getContent() != null )
            {
                // Converts the tile to `image/jpeg` at the configured thumbnail height and width.
                MimeContent userTile = getConnection().transcodeToServer( tile.getContentType(),
                        tile.getContent(), "image/jpeg", SessionConfig.thumbnailHeight, SessionConfig.thumbnailWidth,
                        true );
                if ( userTile == null )
                {
                    // Returning here drops the whole update, including name and status. Nothing is
                    // sent and onFailure is not called.
                    MspLogger.log( LogService.LEVEL_WARN, "UpdateProfileTask",
                            "Cannot update user's tile due to transcoding errors." );
                    return;
                }
                // If the converted content or its MIME type is null, the original tile is sent as
                // it is.
                if ( userTile.getContent() != null && userTile.getMimeType() != null )
                {
                    MessageContent s = new MessageContent();
                    s.setFlag( tile.getFlag() );
                    s.setContentType( userTile.getMimeType() );
                    // The new content keeps the hash and flag of the original tile.
                    s.setContentWithHash( userTile.getContent(), tile.getHash() );
                    tile = s;
                }
            }
            updater.updateAvatar( userName, tile );
        }
        // Replies come back to `onResult`, `onFault` or `onError` on this task.
        getConnection().getPresenceManager().sendTracked( updater, this );
    }

    public void handleUpdateResult( ProfileUpdate update )
    {
        // Uses the original tile, not the transcoded copy sent in `run`.
        if ( tile != null )
        {
            getConnection().setDisplayImage( tile );
            getConnection().setDisplayImageId( update.getAvatarUrl() );

            try
            {
                // The flag passed is 16 when the tile has a hash and 1 when it has none.
                getConnection().getServerListener().sendBytes( getConnection().getUserId(), tile.getHash(),
                        tile.getHash() != null ? 16 : 1, null,
                        null );
            }
            catch ( CwaException e )
            {
                // Only logged, so the name report below still runs.
                MspLogger.logIfEnabled( LogService.LEVEL_DEBUG, e );
            }
        }
        if ( displayName != null )
        {
            try
            {
                getConnection().getServerListener().updateContactName( 0, SessionConfig.defaultNullC,
                        getConnection().getUserId(), displayName, getConnection().getMessageToken() );
            }
            catch ( CwaException e )
            {
                MspLogger.logIfEnabled( LogService.LEVEL_DEBUG, e );
            }
        }
    }

    @Override
    public void onFailure( int code, String message )
    {
        // If a display name was being set, report the failure.
        if ( displayName != null )
        {
            try
            {
                // The failure is reported with code 100 and a null name and token. The code and
                // message given to `onFailure` are not used.
                getConnection().getServerListener().updateContactName( 100, SessionConfig.defaultNullD,
                        getConnection().getUserId(), null, null );
            }
            catch ( CwaException e )
            {
                MspLogger.logIfEnabled( LogService.LEVEL_DEBUG, e );
            }
        }
    }

    @Override
    public void onResult( Object result )
    {
        handleUpdateResult( ( ProfileUpdate )result );
    }
}

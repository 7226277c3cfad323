/*
 * Reads a profile sync response. The constructor unmarshals the payload as DataSetChanges and
 * keeps the profile of the first updated object, and the ProfileInfo getters read fields from that
 * profile and its expression profile. Avatar bytes go through extractDataContent in the base
 * class, which decodes inline base64 or resolves an XOP reference. accept passes the object to the
 * handler's handleSync.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.profile.Data;
import com.live.schemas.mws._2006._10.profile.MimeTypeEnum;
import com.live.schemas.mws._2006._10.profile.MspProfile;
import com.live.schemas.mws._2006._10.profile.UserTile;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sync.BaseHandler;
import net.rim.protocol.im.service.profile.ProfileInfo;
import net.rim.protocol.im.service.profile.ProfileService;
import net.rim.utility.buffer2.Source2;

import org.xmlsoap.schemas.ws._2005._08.ssync.DataSetChanges;
import net.rim.shared.service.log.LogService;

class PresenceResponse
extends BaseResponse
implements ProfileInfo
{
    static final String ACTION
      = ProfileService.SYNC.getResponseAction();

    private final MspProfile profile;

    PresenceResponse(final SOAPMessage soapMessage)
    {
        super(soapMessage, ProfileService.SYNC.getResponseName());
        // Only the first updated object is used and any later ones are ignored. An empty list
        // makes get(0) throw IndexOutOfBoundsException during construction.
        this.profile = ((DataSetChanges) getPayload()).getUpdatedObject().get(0).getProfile();
    }

    // ProfileInfo methods
    @Override
    public String getPassport()
    {
        // The passport is the profile's own resource id, while getUserId reads the expression
        // profile's resource id.
        return this.profile.getResourceID();
    }

    @Override
    public String getUserId()
    {
        return this.profile.getExpressionProfile().getResourceID();
    }

    @Override
    public String getDisplayName()
    {
        return this.profile.getExpressionProfile().getDisplayName();
    }

    @Override
    public String getPersonalStatus()
    {
        return this.profile.getExpressionProfile().getPersonalStatus();
    }

    @Override
    public String getAvatarUrl()
    {
        final UserTile userTile = this.profile.getExpressionProfile().getUserTile();
        return userTile == null ? null : userTile.getResourceID();
    }

    @Override
    public String getAvatarHash()
    {
        // Returns a MIME type string derived from the tile's enum: JPG gives image/jpeg and PNG
        // gives image/png, so image/vnd.rim.png from MimeTypeMapper never comes back out.
        final UserTile userTile = this.profile.getExpressionProfile().getUserTile();
        if (userTile == null) {
            return null;
        }
        else {
            final MimeTypeEnum type = userTile.getMimeType();
            final String value;
            if (type == MimeTypeEnum.JPG) {
                value = "image/jpeg";
            }
            else if (type == MimeTypeEnum.PNG) {
                value = "image/png";
            }
            else {
                // Any other value, such as NONE, is logged at warn level and gives null.
                Logger2.log(LogService.LEVEL_WARN, "Unsupported user tile MIME type: " + type.value());
                value = null;
            }
            return value;
        }
    }

    @Override
    public Source2 getAvatarContent()
    {
        final UserTile userTile = this.profile.getExpressionProfile().getUserTile();
        if (userTile == null) {
            return null;
        }
        else {
            final Data data = userTile.getData();
            // Null is returned at each missing level, either no tile or no data. Data with empty
            // content still yields a deferred source from extractDataContent.
            if (data == null) {
                return null;
            }
            else {
                return extractDataContent(data.getContent());
            }
        }
    }

    @Override
    public String getAction()
    {
        return ACTION;
    }

    @Override
    public void accept(final BaseHandler handler)
    {
        // Unlike the other responses, this routes to handleSync rather than a handle overload.
        handler.handleSync((ProfileInfo) this);
    }
}

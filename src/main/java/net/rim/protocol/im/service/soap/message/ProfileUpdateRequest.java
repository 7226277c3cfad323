/*
 * Builds a profile PUT request from a series of setter calls. The passport goes on the outer
 * MspProfile. User id, display name, personal status and avatar go on a nested ExpressionProfile,
 * which is created on first use so the setters can run in any order. An avatar with recognised
 * content is attached as binary data.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.profile.Data;
import com.live.schemas.mws._2006._10.profile.ExpressionProfile;
import com.live.schemas.mws._2006._10.profile.MimeTypeEnum;
import com.live.schemas.mws._2006._10.profile.MspProfile;
import com.live.schemas.mws._2006._10.profile.UserTile;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.session.MessageContent;
import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.profile.ProfileService;
import net.rim.protocol.im.service.profile.ProfileUpdater;
import net.rim.shared.service.log.LogService;

/**
 * Request that updates the user's profile.
 */
class ProfileUpdateRequest extends SoapRequestBase implements ProfileUpdater {
    private final MspProfile profile = new MspProfile();

    public ProfileUpdateRequest(MessageFactory factory) {
        super(factory);
    }

    @Override
    public void setPassport(String email) {
        // Sets the outer profile's resource id, separate from the expression profile id set by
        // setUserId.
        profile.setResourceID(email);
    }

    @Override
    public void setUserId(String resourceId) {
        getExpressionProfile().setResourceID(resourceId);
    }

    @Override
    public void setDisplayName(String name) {
        ExpressionProfile ep = getExpressionProfile();
        ep.setDisplayName(name);
    }

    @Override
    public void setPersonalStatus(String status) {
        ExpressionProfile ep = getExpressionProfile();
        ep.setPersonalStatus(status);
    }

    @Override
    public void updateAvatar(String resourceID, MessageContent avatar) {
        // A new tile is built on each call, replacing any avatar set before.
        UserTile userTile = new UserTile();

        userTile.setResourceID(resourceID);
        getExpressionProfile().setUserTile(userTile);

        if(avatar.getContent() == null) {
            // A null content still sends the tile with its resource id, marked with MIME type NONE
            // and no data.
            userTile.setMimeType(MimeTypeEnum.NONE);
        } else {
            final MimeTypeEnum mimeTypeEnum = MimeTypeMapper.toMimeTypeEnum(avatar.getContentType());
            userTile.setMimeType(mimeTypeEnum);
            // Example: content whose type MimeTypeMapper maps to NONE gets a tile with NONE, no
            // Data element and a debug log line.
            if (mimeTypeEnum != MimeTypeEnum.NONE) {
            	userTile.setData(new Data());
            	// Data is created before the attachment is added, because the attachment is
            	// written into that Data's content.
            	addBinaryAttachment(avatar.getContent(), userTile.getData().getContent());
            }
            else {
            	Logger2.log(LogService.LEVEL_DEBUG, "User tile MIME type is not recognized: " + avatar.getContentType());
            }
        }
    }

    @Override
    public String getAction() {
        return ProfileService.PUT.getRequestAction();
    }

    @Override
    public ServiceDescriptor getIdentity() {
        return ProfileService.getInstance();
    }

    @Override
    protected MspProfile getBody() {
        return profile;
    }

    @Override
    protected QName getBodyName() {
        return ProfileService.PUT.getRequestName();
    }

    /**
     * Creates the expression profile on first use and returns the same one afterwards, so the
     * setters accumulate on one object.
     */
    private ExpressionProfile getExpressionProfile() {
        ExpressionProfile profile = this.profile.getExpressionProfile();
        if (profile == null) {
            profile = new ExpressionProfile();
            this.profile.setExpressionProfile(profile);
        }
        return profile;
    }
}

/*
 * Reads the reply to a profile PUT and exposes the user id and avatar resource id from the
 * returned profile. Each getter casts the inherited payload to MspProfile and walks it down.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.profile.ExpressionProfile;
import com.live.schemas.mws._2006._10.profile.MspProfile;
import com.live.schemas.mws._2006._10.profile.UserTile;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.profile.ProfileService;
import net.rim.protocol.im.service.profile.ProfileUpdate;
import net.rim.protocol.im.service.sync.BaseHandler;

class ExpressionProfileResponse extends BaseResponse implements ProfileUpdate {
    static final String ACTION = ProfileService.PUT.getResponseAction();

    ExpressionProfileResponse(SOAPMessage msg) {
        // Ties payload parsing to the PUT response element name, which is what lets the getters
        // cast the payload to MspProfile.
        super(msg, ProfileService.PUT.getResponseName());
    }

    @Override
    public String getUserId() {
        MspProfile mspProfile = (MspProfile) getPayload();
        ExpressionProfile profile = mspProfile.getExpressionProfile();
        // The resource id of the expression profile is reported as the user id, and a missing
        // expression profile gives null.
        return profile == null ? null : profile.getResourceID();
    }

    @Override
    public String getAvatarUrl() {
        MspProfile mspProfile = (MspProfile) getPayload();
        ExpressionProfile profile = mspProfile.getExpressionProfile();
        if (profile == null) {
            return null;
        } else {
            UserTile userTile = profile.getUserTile();
            // Null comes back when either the expression profile or its user tile is absent.
            return userTile == null ? null : userTile.getResourceID();
        }
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void accept(BaseHandler visitor) {
        // The cast selects the ProfileUpdate overload of visit.
        visitor.visit((ProfileUpdate) this);
    }
}

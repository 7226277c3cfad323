/*
 * Maps MIME type strings to the profile schema's MimeTypeEnum, falling back to NONE for anything
 * not registered.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.profile.MimeTypeEnum;

import java.util.HashMap;
import java.util.Map;

class MimeTypeMapper
{
    private static final Map mimeTypes = new HashMap();

    static {
        mimeTypes.put("image/jpeg", MimeTypeEnum.JPG);
        mimeTypes.put("image/png", MimeTypeEnum.PNG);
        // Both PNG spellings map to PNG, so several strings can share one enum value.
        mimeTypes.put("image/vnd.rim.png", MimeTypeEnum.PNG);
    }

    public static MimeTypeEnum toMimeTypeEnum(final String mimeType)
    {
        MimeTypeEnum result = (MimeTypeEnum) mimeTypes.get(mimeType);

        // A null or unregistered string falls through to NONE; matching is exact and
        // case-sensitive, so "IMAGE/JPEG" gives NONE.
        if (result == null) {
            result = MimeTypeEnum.NONE;
        }

        return result;
    }
}

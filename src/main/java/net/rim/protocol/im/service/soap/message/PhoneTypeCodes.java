/*
 * Maps each of five MspContactPhoneType values to a fixed integer code through a static lookup
 * table filled once when the class loads.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.contacts.MspContactPhoneType;

import java.util.HashMap;
import java.util.Map;

public class PhoneTypeCodes {
    private static final Map CODES = new HashMap();
    
    static {
        CODES.put(MspContactPhoneType.CONTACT_PHONE_BUSINESS, 5);
        CODES.put(MspContactPhoneType.CONTACT_PHONE_PERSONAL, 6);
        CODES.put(MspContactPhoneType.CONTACT_PHONE_MOBILE, 7);
        CODES.put(MspContactPhoneType.CONTACT_PHONE_OTHER, 9);
        CODES.put(MspContactPhoneType.CONTACT_PHONE_FAX, 8);
    }
    
    /**
     * Returns null for any phone type not in the table, including null.
     */
    public static Integer getPhoneTypeCode(final MspContactPhoneType phoneType) {
        return (Integer) CODES.get(phoneType);
    }
}

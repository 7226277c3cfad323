/*
 * Maps presence between three forms: status strings and availability numbers are written onto a
 * Contact as an online flag plus a numeric status code, and a status code is turned back into a
 * status string or a representative availability number. applyStatusString and applyStatusCode
 * only change the contact when a branch matches, so unknown input leaves it as it was.
 */
package net.rim.protocol.im.service.cwa;

/**
 * Collection of utility functions converting between various
 * Presence status strings, numeric codes and durations.
 *
 * Status codes: 0 offline, 1 online, 2 busy, 3 do not disturb, 4 be right back,
 * 5 away, 6 on phone, 8 unavailable, 9 in meeting, 10 in conference,
 * 11 unavailable out of office, 12 out of office.
 */
public class PresenceCodes
{
    public static void applyStatusString(Contact jidContact, String status, String properties, int version)
    {
        // A null contact or a null or empty status is ignored; strings are matched
        // case-sensitively, so "online" matches no branch and changes nothing.
        if((jidContact == null) || (status == null || status.length() == 0))
        {
            return;
        }
        else if("Offline".equals(status))
        {
            jidContact.setOnline(false);
            jidContact.setStatusCode(0);
        }
        else if("Online".equals(status))
        {
            jidContact.setOnline(true);
            jidContact.setStatusCode(1);
        }
        else if("Busy".equals(status))
        {
            jidContact.setOnline(true);
            jidContact.setStatusCode(2);
        }
        else if("BeRightBack".equals(status))
        {
            jidContact.setOnline(true);
            jidContact.setStatusCode(4);
        }
        else if("Away".equals(status))
        {
            jidContact.setOnline(true);
            jidContact.setStatusCode(5);
        }
        else if("DoNotDisturb".equals(status))
        {
            jidContact.setOnline(true);
            jidContact.setStatusCode(3);
        }
        else if("OnPhone".equals(status))
        {
            jidContact.setOnline(true);
            jidContact.setStatusCode(6);
        }
        else if("InMeeting".equals(status))
        {
            jidContact.setOnline(true);
            // In Meeting has its own code from version 10114 on.
            if(version >= 10114)
            {
                jidContact.setStatusCode(9);
            }
            else
            {
                jidContact.setStatusCode(2);
            }
        }
        else if("InConference".equals(status))
        {
            jidContact.setOnline(true);
            // In Conference has its own code from version 10114 on.
            if(version >= 10114)
            {
                jidContact.setStatusCode(10);
            }
            else
            {
                jidContact.setStatusCode(2);
            }
        }
        else if("OutOfOffice".equals(status))
        {
            // Example: properties "UnAvailable" at version 10114 gives offline with code 11, and
            // at 10113 offline with code 0; any other properties value gives online with code 12
            // or 5.
            boolean unavailable = "UnAvailable".equals(properties);

            jidContact.setOnline(!unavailable);
            if( version >= 10114 )
            {
                jidContact.setStatusCode(unavailable ? 11 : 12);
            }
            else
            {
                jidContact.setStatusCode(unavailable ? 0 : 5);
            }
        }
        else if("unavailable".equals(status))
        {
            jidContact.setOnline(false);
            jidContact.setStatusCode(8);
        }
    }

    /* 
     * Convert status code to String status value.
     */
    public static String toStatusString(final int statusCode)
    {
        // Codes 6, 8 to 12 and 14 to 16 yield null; 0 and 7 both give "Offline", and "Automatic"
        // for 13 has no matching branch in applyStatusString.
        switch(statusCode)
        {
            case 1:
                return "Online";

            case 2:
                return "Busy";

            case 3:
                return "DoNotDisturb";

            case 5:
                return "Away";

            case 4:
                return "BeRightBack";

            case 7:
            case 0:
                return "Offline";

            case 13:
                return "Automatic";
        }
        return null; // Unrecognized status code
    }

    /* 
     * Convert availability to a status code.
     */
    public static void applyStatusCode(Contact jidContact, long mAvailability, String mStatusType)
    {
        if(jidContact ==  null)
        {
            return;
        }

        // Tests run top to bottom, so the exact values 6750 and 6900 must come before the 6000 to
        // 7499 range that would otherwise catch them; any value under 3000, negatives included,
        // matches nothing and leaves the contact unchanged.
        if(mAvailability >= 18000L)
        {
            jidContact.setOnline(false);
            jidContact.setStatusCode(0);
        }
        else if(( mAvailability >= 3000L ) &&
                ( mAvailability <= 4499L ))
        {
            jidContact.setOnline(true);
            jidContact.setStatusCode(1);
        }
        else if( mAvailability == 6750L )
        {
            jidContact.setOnline(true);
            jidContact.setStatusCode(10);
        }
        else if( mAvailability == 6900L )
        {
            jidContact.setOnline(true);
            jidContact.setStatusCode(16);
        }
        else if(( mAvailability >= 6000L ) &&
                ( mAvailability <= 7499L ))
        {
            jidContact.setOnline(true);
            // Example: 6500 with a null type gives code 2, with "onPhone" in any letter case code
            // 6, and with "in-a-meeting" code 9.
            if(mStatusType == null)
            {
                jidContact.setStatusCode(2);
            }
            else if((mStatusType.equalsIgnoreCase("on-the-phone")) ||
                    (mStatusType.equalsIgnoreCase("onPhone")))
            {
                jidContact.setStatusCode(6);
            }
            else if(mStatusType.equalsIgnoreCase("in-a-meeting"))
            {
                jidContact.setStatusCode(9);
            }
            else
            {
                // Not on phone or in meeting
                jidContact.setStatusCode(2);
            }
        }
        else if(( mAvailability >= 12000L ) &&
                ( mAvailability <= 14999L ))
        {
            jidContact.setOnline(true);
            jidContact.setStatusCode(4);
        }
        else if(( mAvailability >= 15000L ) &&
                ( mAvailability <= 17999L ))
        {
            jidContact.setOnline(true);

            // Example: 16000 with "Out-Of-Office" gives 12; a null or any other type gives 5.
            if( mStatusType == null )
            {
                jidContact.setStatusCode(5);
            }
            else if(mStatusType.equalsIgnoreCase("out-of-office"))
            {
                jidContact.setStatusCode(12);
            }
            else
            {
                jidContact.setStatusCode(5);
            }
        }
        else if(( mAvailability >= 9000L ) &&
                ( mAvailability <= 11999L ))
        {
            jidContact.setOnline(true);
            jidContact.setStatusCode(3);
        }
        else if((mAvailability >= 4500L)
                && (mAvailability <= 5999L))
        {
            jidContact.setOnline(true);
            jidContact.setStatusCode(14);
        }
        else if((mAvailability >= 7500L)
                && (mAvailability <= 8999L))
        {
            jidContact.setOnline(true);
            jidContact.setStatusCode(15);
        }
    }


    /* 
     * Convert status code to duration.
     */
    public static long getStatusDuration(int statusCode)
    {

        // Most results land back in a range of applyStatusCode: 3500 gives 1, 6500 with a null
        // type gives 2, 6900 gives 16, and 18000 gives 0 for both code 0 and 7, while 2000 for
        // code 13 falls below every range.
        switch(statusCode)
        {
            case 0:
                return 18000L;

            case 1:
                return 3500L;

            case 2:
                return 6500L;

            case 3:
                return 9500L;

            case 4:
                return 12500L;

            case 5:
                return 15500L;

            case 7:
                return 18000L;

            case 13:
                return 2000L;

            case 14:
                return 5000L;

            case 15:
                return 8000L;

            case 16:
                return 6900L;
        }
        // Codes 6 and 8 to 12 also end here, and 0 lies below every applyStatusCode range.
        return 0; // Unrecognized status
    }
}

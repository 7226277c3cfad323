package net.rim.protocol.im.service.msp;

import java.util.regex.Pattern;

/**
 * Constants of the live messaging protocols.
 */
public interface MspConstant {
    /** A messenger user id: an e-mail address such as user@example.com. */
    Pattern USER_ID_PATTERN = Pattern.compile("[^@\\s]+@[^@\\s]+");
}

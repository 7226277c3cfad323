package net.rim.protocol.im.service.security;

/**
 * Exposes error codes for security faults.
 * 
 */
public class SecurityErrorCodes
{
    /**
     * isSecurityFault matches incoming fault codes exactly against these strings.
     */
    @SuppressWarnings( "nls" )
    public static final String BAD_CONTEXT_TOKEN = "BadContextToken";

    @SuppressWarnings( "nls" )
    public static final String FAILED_AUTHENTICATION = "FailedAuthentication";

    @SuppressWarnings( "nls" )
    public static final String FAILED_CHECK = "FailedCheck";

    @SuppressWarnings( "nls" )
    public static final String INVALID_SECURITY_TOKEN = "InvalidSecurityToken";

    @SuppressWarnings( "nls" )
    public static final String UNSUPPORTED_ALGORITHM = "UnsupportedAlgorithm";

    /**
     * Invalid client supplied security details.
     */
    @SuppressWarnings( "nls" )
    public static final String INVALID_SECURITY = "InvalidSecurity";

    @SuppressWarnings( "nls" )
    public static final String MESSAGE_EXPIRED = "MessageExpired";

    @SuppressWarnings( "nls" )
    public static final String CONSENT_CHECK_FAILED = "ConsentCheckFailed";

    /**
     * Returns {@code true} if value is security fault code;
     * {@code false} otherwise.
     * 
     * @param value the code to test
     * 
     * @return {@code true} if security fault code; {@code false} otherwise
     */
    public static boolean isSecurityFault( String value )
    {
        // Case-sensitive match against all eight constants above; null or any other string gives
        // false. A new code counts as a security fault only once it is listed here.
        return BAD_CONTEXT_TOKEN.equals( value ) ||
            FAILED_AUTHENTICATION.equals( value ) ||
            FAILED_CHECK.equals( value ) ||
            INVALID_SECURITY.equals( value ) ||
            INVALID_SECURITY_TOKEN.equals( value ) ||
            MESSAGE_EXPIRED.equals( value ) ||
            UNSUPPORTED_ALGORITHM.equals( value ) ||
            CONSENT_CHECK_FAILED.equals( value );
    }
}

/*
 * Turns an HTTP Basic Authorization value into Credentials2 holding domain, user and password.
 * Anything it cannot read becomes a FileException.
 */
package net.rim.protocol.dftp;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

import net.rim.protocol.file.auth.Credentials2;
import net.rim.protocol.file.auth.FileException;

/**
 * Decodes the Authorization header of a request: <code>Basic</code> followed by the Base64
 * form of <code>[domain\]username:password</code>.
 */
final class CredentialsCodec {
    private static final String BASIC = "Basic";

    private CredentialsCodec() {
    }

    /**
     * Parses the credentials of an Authorization header value.
     * 
     * @param authString the header value
     * @return the credentials
     * @throws FileException when the value cannot be parsed
     */
    static Credentials2 parseCredentials(String authString) throws FileException {
        // authString must not be null. Trimming lets surrounding spaces pass.
        String value = authString.trim();
        // The scheme is matched case-insensitively and only as a prefix, so "basic" and "BASIC"
        // both pass.
        if (!value.regionMatches(true, 0, BASIC, 0, BASIC.length())) {
            throw new FileException("Unsupported authorization scheme");
        }
        String decoded;
        try {
            // Whitespace after the scheme is trimmed before Base64 decoding, and the decoded bytes
            // are read as UTF-8. Bad Base64 surfaces as IllegalArgumentException.
            decoded = new String(Base64.getDecoder().decode(value.substring(BASIC.length()).trim()),
                    DftpConstants.ENCODING_UTF8);
        } catch (IllegalArgumentException e) {
            throw new FileException("Invalid credentials encoding");
        } catch (UnsupportedEncodingException e) {
            throw new FileException(e);
        }
        // Splits at the first colon, so the password may itself contain colons: "u:a:b" gives user
        // "u" and password "a:b".
        int colon = decoded.indexOf(':');
        if (colon == -1) {
            throw new FileException("Invalid credentials");
        }
        String user = decoded.substring(0, colon);
        String password = decoded.substring(colon + 1);
        String domain = "";
        int slash = user.indexOf('\\');
        if (slash != -1) {
            domain = user.substring(0, slash);
            user = user.substring(slash + 1);
        }
        return new Credentials2(domain, user, password);
    }
}

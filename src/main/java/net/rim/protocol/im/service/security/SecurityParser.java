/*
 * Turns policy and authentication response streams into objects and creates new authentication
 * requests for the client.
 */
package net.rim.protocol.im.service.security;

import java.io.IOException;
import java.io.InputStream;

public interface SecurityParser
{
    UserAuthRequest newAuthRequest();

    PolicyDocument parsePolicy( InputStream stream ) throws IOException;

    UserAuthResponse parseAuthResponse( InputStream stream ) throws IOException;
}

/*
 * Builds the Passport login envelope as text from the username, the password and the optional
 * token template. getPayload and toXml share one compose routine, so the envelope that is sent and
 * the one that is logged differ only in the password, which toXml replaces with three asterisks.
 * compose reads the fields when it is called, so the setters must run before getPayload.
 */
package net.rim.protocol.im.service.soap.message;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import net.rim.protocol.im.service.binding.MessageSize;
import net.rim.protocol.im.service.security.UserAuthRequest;

/**
 * Passport login request: a SOAP 1.1 WS-Trust RequestSecurityToken whose header carries the
 * user's name and password, and whose body carries the token template the security policy
 * named. PassportLoginResponse reads the answer.
 */
class AuthRequest implements UserAuthRequest
{
    private static final String ACTION = "http://schemas.xmlsoap.org/ws/2004/04/security/trust/RST/Issue";
    private static final String ISSUE = "http://schemas.xmlsoap.org/ws/2004/04/security/trust/Issue";
    /** The template is copied from the policy with its prefixes, so the envelope binds them. */
    private static final String NAMESPACES = " xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
        + " xmlns:wsse=\"http://schemas.xmlsoap.org/ws/2003/06/secext\""
        + " xmlns:wst=\"http://schemas.xmlsoap.org/ws/2004/04/trust\""
        + " xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\""
        + " xmlns:wsa=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\"";

    /**
     * username and password stay null until set, and securityToken may stay null.
     */
    private String username;
    private String password;
    private Object securityToken;

    @Override
    public void setUsername(final String username)
    {
        this.username = username;
    }

    @Override
    public void setPassword(final String password)
    {
        this.password = password;
    }

    @Override
    public void setSecurityToken(final Object token)
    {
        this.securityToken = token;
    }

    @Override
    public String getAction()
    {
        return ACTION;
    }

    @Override
    public byte[] getPayload()
    {
        // The envelope is rebuilt and encoded as UTF-8 on each call, so a setter called in between
        // changes the next payload.
        return compose(password).getBytes(StandardCharsets.UTF_8);
    }

    /** No attachments: the request is a single envelope. */
    @Override
    public int getPayloadLength()
    {
        return 0;
    }

    @Override
    public Iterable getChunks()
    {
        return Collections.emptyList();
    }

    @Override
    public MessageSize getMessageSize()
    {
        return MessageSize.SMALL;
    }

    /** The logged form hides the password. */
    @Override
    public String toXml()
    {
        return compose("***");
    }

    private String compose(final String secret)
    {
        // 512 is only the starting capacity; the builder grows for longer templates.
        final StringBuilder xml = new StringBuilder(512);
        xml.append("<s:Envelope").append(NAMESPACES).append("><s:Header><wsse:Security><wsse:UsernameToken Id=\"user\">");
        // The username and the secret go through PolicyDocument.escapeAttribute before insertion;
        // the token template does not.
        xml.append("<wsse:Username>").append(PolicyDocument.escapeAttribute(username)).append("</wsse:Username>");
        xml.append("<wsse:Password>").append(PolicyDocument.escapeAttribute(secret)).append("</wsse:Password>");
        xml.append("</wsse:UsernameToken></wsse:Security></s:Header><s:Body>");
        // The ids RST0 and user are fixed, so every request carries the same ids.
        xml.append("<wst:RequestSecurityToken Id=\"RST0\"><wst:RequestType>").append(ISSUE).append("</wst:RequestType>");
        // The template is inserted as its text form through StringBuilder.append(Object), which
        // uses String.valueOf; without a template the request holds only the RequestType.
        if (securityToken != null)
        {
            xml.append(securityToken);
        }
        xml.append("</wst:RequestSecurityToken></s:Body></s:Envelope>");
        return xml.toString();
    }
}

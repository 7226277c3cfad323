/*
 * Builds an HTTP/1.1 POST request from a map of push headers and a body stream, so it can be
 * passed around as an IPPP push payload.
 */
package net.rim.server.service.push.model;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import net.rim.web.retrieval.protocol.HttpRequest;

public class PushHttpRequest extends HttpRequest implements PushPayload
{
    private static final long serialVersionUID = 1L;

    public PushHttpRequest(Map headers, InputStream cmdline, int length) throws IOException
    {
        // Map.get yields null for an absent key, so a missing initiator or request-URI header is
        // passed on as null.
        setRemoteUser((String) headers.get("X-RIM-PUSH-INITIATOR"));
        setMethod("POST");
        setRequestURI((String) headers.get("X-RIM-REQUEST-URI"));
        setVersion("HTTP/1.1");

        receiveTransmissionHeaders(headers);
        // The headers are taken in before the body, which is read through a buffered wrapper up to
        // the given length.
        receiveContent(new BufferedInputStream(cmdline), length);
    }

    @Override
    public PayloadType getPayloadType()
    {
        return PayloadType.IPPP;
    }
}

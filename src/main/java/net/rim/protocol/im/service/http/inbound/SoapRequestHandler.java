/*
 * Adapts the MessageDecoder base to servlets: the opaque cookie passed through the base class is
 * the HttpServletRequest when reading and the HttpServletResponse when writing. Incoming bodies
 * are either read whole and parsed by the SoapParser context, or handed as a stream to the base's
 * parseMultipart together with the Content-Type. Replies with zero payload length are written as a
 * raw SOAP body; others go to the base's handleMtom. Results come back as TimedResult values that
 * are already completed or failed when returned, with the one exception noted in readRequestBody.
 */
package net.rim.protocol.im.service.http.inbound;

import java.io.IOException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.protocol.im.service.binding.BindingLayer;
import net.rim.protocol.im.service.binding.SoapParser;
import net.rim.protocol.im.service.a.b.transport.MessageDecoder;
import net.rim.utility.buffer.ExpandableBuffer;
import net.rim.utility.executor.Futures;
import net.rim.utility.executor.TimedResult;

/**
 * Specialization of the base message decoder for http
 * 
 */
public class SoapRequestHandler extends MessageDecoder
{
    public SoapRequestHandler(SoapParser context)
    {
        super(context);
    }

    public TimedResult respond(BindingLayer message, HttpServletResponse response)
    {
        // Routes on payload length alone: zero goes to writeRawSoap, any positive length goes to
        // handleMtom.
        if (message.getPayloadLength() == 0)
            return writeRawSoap(message, response);
        else
            return handleMtom(message, response);
    }

    protected TimedResult writeRawSoap(BindingLayer message, HttpServletResponse response)
    {
        TimedResult result = Futures.newFuture();

        try
        {
            // writeRawSoap is also reached through handleSoap, which skips the check in respond,
            // so a message with a positive payload length fails its result here and nothing is
            // written.
            if (message.getPayloadLength() > 0)
                throw new UnsupportedOperationException("Soap with Base64 data encoding is not supported");

            StringBuilder type = new StringBuilder();
            type.append("application/soap+xml; charset=utf-8; ");
            // Example: action urn:x gives the content type application/soap+xml; charset=utf-8;
            // action="urn:x".
            type.append("action=\"").append(message.getAction()).append("\"");

            response.setContentType(type.toString());
            response.getOutputStream().write(message.getPayload());
            // The result completes only after the bytes are written; any exception, including one
            // from the stream, is carried in the result rather than thrown.
            result.setValue(null);
        }
        catch (Exception e)
        {
            result.setException(e);
        }

        return result;
    }

    protected TimedResult readRequestBody(HttpServletRequest request)
    {
        TimedResult result = Futures.newFuture();

        try
        {
            ServletInputStream stream = request.getInputStream();

            // Unlike readRequest, which returns a failed result, a missing stream here returns
            // null instead of a TimedResult.
            if (stream == null)
                return null;

            ExpandableBuffer buffer = new ExpandableBuffer();
            // Reads the body, sized by the declared content length, into the buffer; the parsed
            // message becomes the result value.
            buffer.write(stream, request.getContentLength());
            result.setValue(getContext().parse(buffer.asByteArray()));
        }
        catch (Exception e)
        {
            result.setException(e);
        }

        return result;
    }

    protected TimedResult readRequest(String headers, HttpServletRequest request)
    {
        try
        {
            ServletInputStream stream = request.getInputStream();

            if (stream == null)
                throw new IOException("Empty content");

            return parseMultipart(stream, headers);
        }
        catch (IOException e)
        {
            // The IOException becomes a failed result, so callers always receive a TimedResult.
            return Futures.failed(e);
        }
    }

    @Override
    protected TimedResult handleMtomBoundary(String contentType, Object cookie)
    {
        // The base class passes the request as the cookie on the reading path, so this cast holds
        // there.
        return readRequest(contentType, (HttpServletRequest)cookie);
    }

    @Override
    protected TimedResult handleSoapXml(Object cookie)
    {
        return readRequestBody((HttpServletRequest)cookie);
    }

    @Override
    protected TimedResult handleSoap(BindingLayer message, Object cookie)
    {
        return writeRawSoap(message, (HttpServletResponse)cookie);
    }

    @Override
    public TimedResult decodeBody(BindingLayer message, Object cookie)
    {
        return respond(message, (HttpServletResponse)cookie);
    }
}

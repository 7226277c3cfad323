/*
 * Multipart body part holding the SOAP envelope of an MTOM request. The message payload is decoded
 * as UTF-8 text, typed application/xop+xml with an inner text/xml type, and sent with binary
 * transfer encoding. The part also gains a fixed content-id header after the standard ones.
 */
package net.rim.protocol.im.service.http.outbound;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import net.rim.protocol.im.service.binding.BindingLayer;

import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * Wraps the Soap Xml as a mime attachment suitable for encoding in
 * a multi-part message
 * 
 */
class SoapMimePart extends StringPart
{
    static final String CHARSET = "utf-8";
    static final String TEXT_CONTENT_TYPE = "text/xml; charset=" + CHARSET;
    static final String CONTENT_ID = "<soappart@vendor.example>";
    /**
     * Encoded once, since the content-id never varies between parts.
     */
    private static final byte[] CONTENT_ID_HEADER_BYTES = EncodingUtil.getAsciiBytes("content-id: " + CONTENT_ID);
    private static final String CONTENT_TYPE = "application/xop+xml; type=\"" + TEXT_CONTENT_TYPE + "\"";
    private static final String BINARY_ENCODING = "binary";

    public SoapMimePart(BindingLayer soap) throws UnsupportedEncodingException
    {
        // The payload bytes are decoded as UTF-8 and re-encoded by StringPart with the same
        // charset when sent.
        super("SoapPart", new String(soap.getPayload(), CHARSET), CHARSET);

        setContentType(CONTENT_TYPE);
        setTransferEncoding(BINARY_ENCODING);
    }

    @Override
    public void sendEndOfHeader(OutputStream out)
    {
        try
        {
            // The CRLF closes the preceding header line before the content-id line is added.
            out.write(CRLF_BYTES);
            out.write(CONTENT_ID_HEADER_BYTES);
            super.sendEndOfHeader(out);
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}

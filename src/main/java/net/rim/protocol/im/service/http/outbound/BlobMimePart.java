/*
 * Multipart body part carrying one binary attachment of an MTOM request. Its bytes come from a
 * BlobPartSource filled from the blob's source, and its headers gain a content-id of the form
 * <name>. A checked IOException from writing the header is rethrown unchecked, so the override
 * needs no throws clause.
 */
package net.rim.protocol.im.service.http.outbound;

import java.io.OutputStream;

import net.rim.protocol.im.service.binding.BindingInfo;
import net.rim.utility.executor.CountdownListener;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * Wraps a binary attachment in a Soap response
 * 
 */
class BlobMimePart extends FilePart
{
    private static final byte[] CONTENT_ID_PREFIX_BYTES = EncodingUtil.getAsciiBytes("content-id: ");

    private static final String CONTENT_TYPE = "application/octet-stream";
    private static final String BINARY_ENCODING = "binary";
    private final String contentIdHeader;

    public BlobMimePart(BindingInfo blob, CountdownListener listener)
    {
        super("BlobPart", new BlobPartSource(blob, listener));

        StringBuilder id = new StringBuilder();
        // Example: a blob named att1 gives the header value <att1>.
        id.append('<').append(blob.getName()).append('>');
        this.contentIdHeader = id.toString();

        setContentType(CONTENT_TYPE);
        setTransferEncoding(BINARY_ENCODING);
    }

    @Override
    public void sendEndOfHeader(OutputStream out)
    {
        try
        {
            // Written before the base class ends the header block, so content-id appears as one
            // more header line after the ones already sent.
            out.write(CRLF_BYTES);
            out.write(CONTENT_ID_PREFIX_BYTES);
            out.write(EncodingUtil.getAsciiBytes(contentIdHeader));
            super.sendEndOfHeader(out);
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public boolean isRepeatable()
    {
        return true;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast is erased, so the original throwable propagates with its own type;
        // the RuntimeException return type only lets callers write throw.
        throw (T)thrown;
    }
}

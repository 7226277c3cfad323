package net.rim.ippp.im.cwa.session;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Holds at most one partly received response between decode calls.
 */
public class HttpDecoder implements ProtocolDecoder {

    private ProxyHttpResponse pendingResponse = null;

    public HttpDecoder() {
    }

    public void decode(IoSession ioSession, ByteBuffer byteBuffer, ProtocolDecoderOutput protocolDecoderOutput) throws Exception {
        // The first chunk parses the headers; later chunks only append body bytes.
        if (pendingResponse == null) {
            // new response
            pendingResponse = new ProxyHttpResponse(byteBuffer.asInputStream());
        } else {
            // continuation
            pendingResponse.readContentFrom(byteBuffer.asInputStream());
        }

        // A response is written only once complete and is then cleared, so the next bytes start a
        // new response. A response without Content-Length stays pending until the connection closes.
        if (pendingResponse.isContentComplete()) {
            // content complete
            protocolDecoderOutput.write(pendingResponse);
            // discard previous
            pendingResponse = null;
        }
    }

    public void finishDecode(IoSession ioSession, ProtocolDecoderOutput protocolDecoderOutput) throws Exception {
        // a response without Content-Length, delimited by connection close, ends here
        if (pendingResponse != null && pendingResponse.getHeader("Content-Length") == null) {
            protocolDecoderOutput.write(pendingResponse);
            pendingResponse = null;
        }
    }

    public void dispose(IoSession ioSession) throws Exception {
    }
}

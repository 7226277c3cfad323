/*
 * Reads the first token of a response status line up to the first space, parses it as a protocol
 * version, stores it on the response and hands off to StatusCodeState. Bytes build up in the
 * buffer across calls, so advance can be called again as more data arrives.
 */
package net.rim.http.parse;

import java.nio.ByteBuffer;

import net.rim.http.HttpResponse2;
import net.rim.http.ProtocolVersion;

/**
 * The state responsible for parsing the protocol-version token.
 * 
 */
public class MethodState implements ParserState {

    private static final int MAX_METHOD_LENGTH = 32;
    private StringBuffer methodBuffer = new StringBuffer();
    private HttpResponse2 request;

    /**
     * 
     * @param request
     *            The message which receives the parsed protocol version, upon success.
     */
    public MethodState(HttpResponse2 request) {
        this.request = request;
    }

    @Override
    public ParserState advance(ByteBuffer upstreamIna) {
        int cByte;
        while (upstreamIna.remaining() != 0) {
            // Bytes above 0x7F become negative when cast, so they fall under the check against
            // SPACE and are rejected.
            cByte = (int) upstreamIna.get();
            // The length check runs before the space test, so a 32-character token followed by a
            // space is rejected; tokens of up to 31 characters pass.
            if (methodBuffer.length() >= MAX_METHOD_LENGTH)
                return new ErrorState(this, cByte);
            if (cByte == SPACE) {
                ProtocolVersion version = ProtocolVersion.parse(methodBuffer.toString());
                if (version == null || !version.isSupported())
                    return new ErrorState(this, cByte);
                request.setHttpVersion(version);
                return new StatusCodeState(request);
            } else if (cByte <= SPACE)
                return new ErrorState(this, cByte);
            methodBuffer.append((char) cByte);
        }
        // If the buffer runs out before a space, the partial token is kept for the next call.
        return this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.http.parse.ParserState#isFailed()
     */
    @Override
    public boolean isFailed() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.http.parse.ParserState#isPaused()
     */
    @Override
    public boolean isPaused() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.http.parse.ParserState#isDone()
     */
    @Override
    public boolean isDone() {
        return false;
    }

}

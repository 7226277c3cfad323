package net.rim.http.parse;

import java.nio.ByteBuffer;

import net.rim.http.HttpMessage;

/**
 * The state responsible for parsing header-key/header-value pairs.
 * 
 */
public class HeaderFieldState implements ParserState {

    /**
     * Per-field limits. Name and value are capped in characters, and a field is refused once the
     * message already holds maxHeaderCount headers.
     */
    private static int maxNameLength = 512;
    private static int maxValueLength = 4096;
    private static int maxHeaderCount = 512;
    private StringBuffer nameBuffer;
    private StringBuffer valueBuffer;
    private HttpMessage message;
    private HeaderPart state;
    private int pendingChar;

    /**
     * @param message
     *            The message containing the header set to add to.
     * @param firstChar
     *            The first character of the header-key.
     */
    public HeaderFieldState(HttpMessage message, int firstChar) {
        this.message = message;
        nameBuffer = new StringBuffer();
        valueBuffer = new StringBuffer();
        this.pendingChar = firstChar;
        this.state = HeaderPart.HEADER_NAME;
    }

    @Override
    public ParserState advance(ByteBuffer upstreamIna) {

        // Processing starts with the byte held back by the previous call, or with the
        // constructor's first character, before anything is read from the buffer.
        int next = pendingChar;

        while (true) {
            // CR ends the field. Both parts are trimmed, a name that is empty after trimming is
            // rejected, and HeaderStartState takes over for the next line.
            if (next == CR) {
                if (message.getHeaderCount() >= maxHeaderCount)
                    return new ErrorState(this, next);
                String name = nameBuffer.toString().trim();
                String value = valueBuffer.toString().trim();
                if (name.length() == 0)
                    return new ErrorState(this, next);
                message.addHeader(name, value);
                return new HeaderStartState(message);
            } else if (next == COLON && state == HeaderPart.HEADER_NAME) {
                state = HeaderPart.HEADER_VALUE;
            } else if ((next < SPACE || next == DEL) && next >= 0 && next != '\t') {
                /*
                 * Control characters other than tab are rejected; only a line
                 * feed inside a header value is skipped.
                 */
                if (next != LF || state != HeaderPart.HEADER_VALUE)
                    return new ErrorState(this, next);
            }
            /* Header-key characters. */
            else if (state == HeaderPart.HEADER_NAME) {
                // The length is tested before appending, so a name of exactly maxNameLength
                // characters is accepted and the next character fails.
                if (nameBuffer.length() >= maxNameLength)
                    return new ErrorState(this, next);
                nameBuffer.append((char) next);
            }
            /* Header-value characters. */
            else if (state == HeaderPart.HEADER_VALUE) {
                if (valueBuffer.length() >= maxValueLength)
                    return new ErrorState(this, next);
                valueBuffer.append((char) next);
            } else
                return new ErrorState(this, next);

            /* The last byte of the buffer is kept for the next call. */
            next = (int) upstreamIna.get();
            // With three bytes left in the buffer, two are processed in this loop and the third
            // waits in pendingChar until more data arrives.
            if (upstreamIna.remaining() == 0) {
                pendingChar = next;
                break;
            }
        }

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

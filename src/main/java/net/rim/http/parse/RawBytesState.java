package net.rim.http.parse;

import java.nio.ByteBuffer;

import net.rim.http.HttpMessage;
import net.rim.http.HttpResponse2;

/**
 * The state responsible for writing the bytes of a pre-serialized message
 * into the buffer.
 * 
 */
public class RawBytesState implements ParserState {
    private byte[] data;
    private HttpMessage message;
    private int position;
    private int limit;

    /**
     * @param message
     *            The message containing information about the message's payload.
     */
    public RawBytesState(HttpResponse2 message) {
        this.data = message.toByteArray();
        this.message = message;
        position = 0;
        limit = data.length;
    }

    @Override
    public ParserState advance(ByteBuffer upstreamIna) {
        // Checked on every call before copying. An oversized payload writes nothing, and a null
        // maximum leaves the length unlimited.
        if (message.getMaxSize() != null && limit > message.getMaxSize().intValue())
            return new ErrorState(this);

        // Fills only the room left in the buffer. The position is kept, so returning this state
        // lets the next call continue from the same array index.
        while (upstreamIna.remaining() != 0 && position < limit) {
            upstreamIna.put(data[position]);
            position++;
        }

        // An empty byte array finishes immediately, with no bytes written.
        if (position == limit)
            return FinishedState.getInstance();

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

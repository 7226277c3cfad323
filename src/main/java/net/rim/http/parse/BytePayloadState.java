package net.rim.http.parse;

import java.nio.ByteBuffer;

import net.rim.http.HttpMessage;
import net.rim.http.HttpRequest2;

/**
 * The state responsible for writing the bytes of a pre-serialized message
 * into the buffer.
 * 
 */
public class BytePayloadState implements ParserState {
    private byte[] data;
    private HttpMessage message;
    private int position;
    private int limit;

    /**
     * @param message
     *            The message containing information about the message's payload.
     */
    public BytePayloadState(HttpRequest2 message) {
        this.data = message.toByteArray();
        this.message = message;
        position = 0;
        limit = data.length;
    }

    @Override
    public ParserState advance(ByteBuffer upstreamIna) {
        // Checked on every call before anything is copied. An oversized payload writes no bytes at
        // all, and a null maximum means no limit applies.
        if (message.getMaxSize() != null && limit > message.getMaxSize().intValue())
            return new ErrorState(this);

        // Copies only as much as the buffer has room for. The position is kept, so a later call
        // resumes mid-array when this state is returned.
        while (upstreamIna.remaining() != 0 && position < limit) {
            upstreamIna.put(data[position]);
            position++;
        }

        // An empty payload finishes on the first call without writing anything.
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

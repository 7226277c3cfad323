/*
 * Terminal parser state shared as a lazily created singleton; it reports done but neither failed
 * nor paused.
 */
package net.rim.http.parse;

import java.nio.ByteBuffer;

/**
 * The finishable state singleton.
 * 
 */
public class FinalState implements ParserState {
    private static FinalState instance;

    public static FinalState getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (instance == null)
            instance = new FinalState();
        return instance;
    }

    private FinalState() {

    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.http.parse.ParserState#advance(java.nio.ByteBuffer)
     */
    @Override
    public ParserState advance(ByteBuffer data) {
        // Returns itself without reading the buffer, so the parser stays here however much data
        // arrives.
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
        // True here, with false from isFailed, marks parsing as ended without error.
        return true;
    }

}

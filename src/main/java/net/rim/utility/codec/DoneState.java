/*
 * The terminal CodecState after completion: both methods are empty, so further decode or finish
 * calls leave input and output untouched.
 */
package net.rim.utility.codec;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * Final state of a codec that completed: it consumes and produces nothing.
 */
final class DoneState implements CodecState {

    @Override
    public void decode(MarkableByteSource input, ByteSinkBuffer output, boolean endOfInput) {
    }

    @Override
    public void finish(ByteSinkBuffer output) {
    }
}

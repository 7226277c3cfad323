/*
 * The terminal CodecState after a failure: both methods do nothing, so a failed codec ignores
 * further input and finish adds no output.
 */
package net.rim.utility.codec;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * Final state of a codec that failed: it consumes and produces nothing.
 */
final class ErrorState implements CodecState {

    @Override
    public void decode(MarkableByteSource input, ByteSinkBuffer output, boolean endOfInput) {
    }

    @Override
    public void finish(ByteSinkBuffer output) {
    }
}

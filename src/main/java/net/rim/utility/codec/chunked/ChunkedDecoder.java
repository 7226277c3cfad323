package net.rim.utility.codec.chunked;

import net.rim.utility.codec.AbstractCodec;
import net.rim.utility.codec.CodecState;

/**
 * The {@link ChunkedDecoder} class represents a {@link net.rim.utility.codec.Codec Codec}
 * implementation that will decode chunked transfer encoding.  The chunked transfer
 * formatting consists of a number of segments, each preceded by its size, with the
 * last chunk denoted by a zero-length chunk.  Trailer headers may follow, which are
 * read and ignored.
 * <p>
 * The {@link net.rim.utility.codec.chunked.ChunkedEncoder ChunkedEncoder} codec implements
 * the functionality used to write chunked-transfer entity bodies.
 * <p>
 * For information on using the codec, please refer to the {@link AbstractCodec} documentation.
 *
 * @see ChunkedEncoder
 */
public class ChunkedDecoder extends AbstractCodec
{
    /**
     * The {@value} control character.
     */
    private static final byte CR = '\r';

    /**
     * The {@value} control character.
     */
    private static final byte LF = '\n';

    /**
     * Creates the state that reads the first chunk-size line.
     *
     * @return The root state to start decoding.
     */
    @Override
    protected CodecState createInitialState()
    {
        // A new state per decoder, since each state holds its own parsing progress.
        return new ChunkSizeState(this);
    }
}

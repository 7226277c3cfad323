package net.rim.utility.text.scan.impl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.text.scan.Position;
import net.rim.utility.text.scan.Scanner2;
import net.rim.utility.text.scan.TextSlice;

/**
 * A scanner that will strip out one character sequence at a time between
 * delimiters.
 * <p>
 * Use {@link #feed(MarkableByteSource, boolean)} to add more input, which is
 * decoded as far as the internal buffers allow.  Use {@link #findDelimiter}
 * or {@link #findAnyDelimiter} to advance to the next delimiter.  After a
 * delimiter has been found, {@link #getToken()} results in the token and
 * {@link #getDelimiter()} is the matched delimiter.
 * <p>
 * This class is NOT thread-safe.
 * <p>
 * There is also position tracking available by calling
 * {@link #setTrackPosition}.  This allows retrieval of the line number, column
 * and overall character offset.
 * <p>
 * Use {@link #compact()} to eliminate already scanned input from the internal
 * buffers.  Any CharSequence obtained through {@link #getToken} may become
 * invalid.  The caller is responsible for copying any token that should
 * persist past the next call to {@link #compact}.
 * <p>
 * If the input buffer is full and the last search found no delimiter, feeding
 * more input reallocates both the encoded and decoded buffers at twice their
 * size.
 * <p>
 * Decoding is performed using a {@linkplain java.nio.charset.CharsetDecoder}.
 * The character set defaults to the platform default character set.
 */
public class TokenScanner implements Scanner2 {

    /**
     * Shared by all scanners; the class has no fields, so sharing is harmless.
     */
    private static final PositionTracker NO_TRACKING = new NullPositionTracker();

    private ByteBuffer byteBuffer;
    private CharsetDecoder decoder;

    /**
     * Position in the byte buffer up to which input has been decoded.  This
     * is used to determine how many bytes can be compacted when compacting.
     */
    private int bytesDecoded;

    private CharBuffer charBuffer;

    private CharSequence delimiter;

    /**
     * -1 while no delimiter is held; otherwise the delimiter's index within the readable region of
     * charBuffer.
     */
    private int delimiterStart = -1;

    private final MutableSlice token;

    private boolean pushedBack;

    private boolean autoCompact;

    /**
     * Set whenever a search exhausts the buffer without finding a delimiter.
     * Reset to false whenever more input has been decoded or the buffers have
     * been grown.
     */
    private boolean needsInput;

    private boolean endOfInput;

    private PositionTracker tracker;

    private boolean trackPosition;

    /**
     * Set initially to true.  Reset to false whenever a delimiter is successfully retrieved.
     */
    private boolean freshToken = true;

    /**
     * Creates a new instance with the given size input buffer.
     *
     * @param tokenMaxLength The initial size of the input buffers.
     */
    public TokenScanner(int tokenMaxLength) {
        this(tokenMaxLength, Charset.defaultCharset());
    }

    public TokenScanner(int tokenMaxLength, Charset charset) {
        charBuffer = CharBuffer.allocate(tokenMaxLength);
        // An empty readable region to start with. decodeInput treats the limit as the end of
        // decoded text and appends after it.
        charBuffer.limit(0);

        byteBuffer = ByteBuffer.allocate(tokenMaxLength);
        decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        // The token reads charBuffer's array directly, so any reallocation must rebind it.
        // tokenMaxLength must be at least 1, because the buffers grow by doubling.
        token = new MutableSlice(charBuffer.array(), 0, 0);
        trackPosition = false;
        tracker = NO_TRACKING;
    }

    /**
     * Feeds the MarkableByteSource into the scanner and decodes the input.  This
     * takes the input up to the free space of the internal input buffer.
     * To signal there will be no more input, set {@code endOfInput} to true.
     */
    public void feed(MarkableByteSource source, boolean endOfInput) {
        int sourceRemaining = source.remaining();
        if (sourceRemaining <= 0) {
            return;
        }
        int available = Math.min(source.remaining(), byteBuffer.remaining());
        // A full byte buffer is grown only after a search has failed for lack of input; otherwise
        // the caller must scan or compact first.
        if (available <= 0 && !needsInput) {
            return;
        } else if (available <= 0) {
            // Both buffers double together, for example 64 to 128, before filling resumes.
            growByteBuffer();
            // Calculate the new available size.
            available = byteBuffer.remaining();
            growCharBuffer();
            needsInput = false;
        }
        int fillable = sourceRemaining <= available ? sourceRemaining : available;
        source.getBuffer(byteBuffer, fillable);
        // endOfInput holds only when this call drained the source; a partly read source still has
        // more to feed.
        this.endOfInput = endOfInput && source.remaining() == 0;
        decodeInput();
    }

    @Override
    public void setCharset(Charset charset) {
        decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        charBuffer.clear();
        charBuffer.limit(0);
        bytesDecoded = 0;
        decodeInput();
        // The token state is undefined after this, so it is reset.
        resetToken();
    }

    @Override
    public void setTrackPosition(boolean track) {
        // A tracker swapped mid-scan would miss the characters already counted. resetToken clears
        // delimiter, so the switch becomes allowed again after setCharset or a compact without
        // pushback.
        if (delimiter != null) {
            throw new IllegalStateException("Parsing already commenced");
        } else if (track && !trackPosition) {
            tracker = new LineColumnTracker();
            trackPosition = true;
        } else if (!track && trackPosition) {
            tracker = NO_TRACKING;
            trackPosition = false;
        }
    }

    @Override
    public void setAutoCompact(boolean enabled) {
        autoCompact = enabled;
    }

    @Override
    public Position getPosition() {
        // A copy that stays fixed, unlike getTracker, which returns the live object that keeps
        // moving.
        return tracker.snapshot();
    }

    @Override
    public Position getTracker() {
        return tracker;
    }

    @Override
    public void pushBack() {
        if (!tryPushBack()) {
            throw new IllegalStateException("Already pushed back");
        }
    }

    @Override
    public boolean tryPushBack() {
        // Needs a found delimiter, and a second pushback before the next find is refused.
        if (!pushedBack && delimiter != null) {
            pushedBack = true;
            return true;
        } else return false;
    }

    @Override
    public void compact() {

        if (delimiter == null || freshToken) {
            // Nothing has been scanned yet, so nothing can be discarded.
            return;
        }

        // Drop the bytes that have already been decoded.

        byteBuffer.flip();
        // The decoded prefix is dropped and the undecoded tail moves to the front. The buffer
        // stays in fill mode, so decoding restarts at index 0.
        byteBuffer.position(bytesDecoded);
        byteBuffer.compact();
        bytesDecoded = 0;

        int compactPosition;
        // Example: token at 7..10, delimiter at 10, position 0. The difference is -7, so the token
        // moves to 0..3 and delimiterStart to 3.
        if (pushedBack) {
            // The pushed back token must survive, so keep everything from
            // the token start on.
            int tokenStart = token.offset() - charBuffer.arrayOffset();
            // Number of characters to clear up to the pushed back
            // token start
            int diffPosition = charBuffer.position() - tokenStart;
            // Shift the token by that difference.
            token.advance(diffPosition);
            // Shift the delimiter start by the same amount.
            delimiterStart += diffPosition;
            compactPosition = tokenStart;
        } else {
            // Place the start right after the end of the delimiter.
            compactPosition = charBuffer.position() + delimiterStart + delimiter.length();
            resetToken();
        }

        // Zero characters would be dropped, so the buffer is left as it is.
        if (compactPosition == charBuffer.position()) {
            // Nothing to really compact, so we're done.
            return;
        }

        // Example: position 0, delimiter "\r\n" at 5. Characters from 7 on move to index 0, and
        // the buffer is flipped back to read mode.
        charBuffer.position(compactPosition);
        charBuffer.compact();
        charBuffer.flip();
    }

    @Override
    public boolean next() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean findAnyDelimiter(CharSequence... delimiters) {
        // Replays the last result without compacting, so the pushed-back token stays valid.
        if (pushedBack) {
            pushedBack = false;
            return true;
        }
        if (autoCompact) {
            compact();
        }

        // Arrays.asList writes through, so the sort reorders the caller's array.
        List<CharSequence> cs = Arrays.asList(delimiters);
        // Longest first, because only a strictly earlier index replaces a match. Of "\r\n" and
        // "\r" both at index 4, "\r\n" wins.
        Collections.sort(cs, new LengthDescComparator(this));
        // Use sequence that starts earliest in appropriate buffer section.
        CharSequence matchedEarliest = null;
        int baseIndex = 0;
        // Base is start of buffer
        if (delimiter != null) {
            // If we have a delimiter, then base is index right after that delimiter
            // and extending to the end of the buffer.
            baseIndex = delimiterStart + delimiter.length();
        }

        int earliestIndex = Integer.MAX_VALUE;
        for (CharSequence next : cs) {
            int currentIndex = TextUtils.indexOf(charBuffer, baseIndex, next);
            if (currentIndex == -1) {
                continue;
            } else if (currentIndex < earliestIndex) {
                matchedEarliest = next;
                earliestIndex = currentIndex;
            }
        }
        if (matchedEarliest == null) {
            // Lets the next feed grow full buffers.
            needsInput = true;
            return false;
        } else {
            return setToken(earliestIndex, matchedEarliest);
        }
    }

    @Override
    public boolean findDelimiter(CharSequence d) {
        if (pushedBack) {
            pushedBack = false;
            return true;
        } else if (autoCompact) {
            compact();
        }
        // Returns without setting needsInput.
        if (charBuffer.length() < d.length()) {
            return false;
        }

        // Search from the end of the previous delimiter.
        int nextStart = delimiter != null ? delimiterStart + delimiter.length() : 0;
        int delimiterIndex = TextUtils.indexOf(charBuffer, nextStart, d);
        if (delimiterIndex == -1) {
            needsInput = true;
            return false;
        } else {
            return setToken(delimiterIndex, d);
        }
    }

    @Override
    public TextSlice getToken() {
        checkToken();
        return token;
    }

    @Override
    public CharSequence getDelimiter() {
        checkToken();
        return delimiter;
    }

    public int getCharacterOffset() {
        return tracker.getCharacterOffset();
    }

    public int getColumnNumber() {
        return tracker.getColumnNumber();
    }

    public int getLineNumber() {
        return tracker.getLineNumber();
    }

    @Override
    public String toString() {
        return "token=" + token + ", delim=" + delimiter;
    }

    private boolean setToken(int tokenStart, CharSequence delimiterFound) {
        if (tokenStart < 0 || charBuffer.length() <= tokenStart) {
            return false;
        }

        // setEnd runs first so that setOffset checks against the new end. With no previous
        // delimiter, the token runs from 0 up to the delimiter.
        if (delimiter != null) {
            token.setEnd(tokenStart);
            token.setOffset(delimiterStart + delimiter.length());
        } else {
            token.setEnd(tokenStart);
            token.setOffset(0);
        }

        if (trackPosition) {
            // Counts from the previous delimiter's start up to the new one. Each delimiter's own
            // characters are therefore counted on the following find; the first range starts at 0.
            tracker.advance(charBuffer, delimiter != null ? delimiterStart : 0, tokenStart);
        }
        delimiterStart = tokenStart;
        delimiter = delimiterFound;
        freshToken = false;
        return true;
    }

    private void resetToken() {
        // quick way to reset is to set limits all to 0.
        token.reset();
        delimiter = null;
        // -1 together with a null delimiter keeps checkToken from throwing.
        delimiterStart = -1;
        pushedBack = false;
    }

    private void decodeInput() {
        // The byte buffer is the input to be decoded and the char buffer is
        // the output, filling up.

        byteBuffer.flip();
        // Moves charBuffer from read mode to fill mode, so new characters land after those already
        // decoded.
        prepareForFill(charBuffer);

        try {
            if (charBuffer.remaining() > 0) {
                // The mark lets decoding start at bytesDecoded and then return to the flipped
                // start.
                byteBuffer.mark();
                byteBuffer.position(bytesDecoded);

                if (decoder.decode(byteBuffer, charBuffer, endOfInput).isError()) {
                    // Malformed or unmappable input is replaced, so no error is expected here.
                }
                // Advances only when bytes were consumed, so needsInput stays set when nothing new
                // could be decoded.
                if (byteBuffer.position() != bytesDecoded) {
                    // At least one byte was consumed, so record how far
                    // decoding got.
                    bytesDecoded = byteBuffer.position();
                    needsInput = false;
                }
                byteBuffer.reset();
            }
        } finally {
            // Ready the byte buffer for more input.
            prepareForFill(byteBuffer);
            // Expose the decoded region for reading.
            charBuffer.flip();
        }
    }

    private void checkToken() {
        // A delimiter position without a delimiter means no token was found.
        if (delimiter == null && delimiterStart != -1) {
            throw new NoSuchElementException("No token encountered");
        }
    }

    private void growByteBuffer() {
        ByteBuffer n = ByteBuffer.allocate(byteBuffer.capacity() << 1);
        // Copies every written byte, including the decoded prefix, so bytesDecoded keeps its
        // meaning.
        byteBuffer.flip();
        n.put(byteBuffer);
        byteBuffer = n;
    }

    private void growCharBuffer() {
        int tokenStart = -1;
        if (delimiter != null) {
            // Saved as an index from the array start, so it can be reapplied to the new array.
            tokenStart = token.offset() - charBuffer.arrayOffset();
        }
        CharBuffer b = CharBuffer.allocate(charBuffer.capacity() << 1);
        int pos = charBuffer.position();
        charBuffer.position(0);
        b.put(charBuffer);
        b.flip();
        // Copies from index 0 to the limit and restores the position, so delimiterStart and token
        // indices still point at the same text.
        b.position(pos);
        charBuffer = b;

        if (delimiter != null) {
            // Modify the array and offset, but not the length.
            token.set(charBuffer.array(), tokenStart + charBuffer.arrayOffset(), token.length());
        } else {
            // Keep the empty token on the new array.
            token.set(charBuffer.array(), 0, 0);
        }
    }

    private static final void prepareForFill(Buffer b) {
        // Read mode to fill mode. Example: limit 10, capacity 64 gives position 10, limit 64.
        b.position(b.limit());
        b.limit(b.capacity());
    }
}

package net.rim.utility.text.scan;

import java.nio.charset.Charset;

/**
 * A scanner that splits decoded text into tokens at delimiters.
 */
public interface Scanner2 extends Locatable {

    /**
     * Changes the character set for decoding additional input.  No token will
     * be available after the setting.
     */
    void setCharset(Charset charset);

    /**
     * Sets whether it tracks the current character offset, line number and
     * column of the scanner.  This can only be set before the first delimiter
     * has been found.  Afterwards, attempting to set this will result in an
     * {@code IllegalStateException}.
     * <p>
     * Disabling position tracking will result in all position information
     * to be {@linkplain Position#NULL_POSITION}.
     */
    void setTrackPosition(boolean enabled);

    /**
     * Sets whether the compaction should be performed at the start of
     * {@link #findAnyDelimiter} and {@link #findDelimiter}.
     */
    void setAutoCompact(boolean enabled);

    /**
     * Discards already scanned input from the buffered contents of the
     * scanner.  Do not call this if any token references to the buffer are
     * still in use.
     * <p>
     * If {@link #setAutoCompact} is enabled, this method is called by
     * {@linkplain #findDelimiter} and {@linkplain #findAnyDelimiter}.
     */
    void compact();

    /**
     * Advances the scanner to the next token.  Returns {@code true}
     * and sets {@linkplain #getToken()} and {@linkplain #getDelimiter()} if any
     * delimiter is encountered.  If no delimiter is encountered, return
     * {@code false}.
     */
    boolean next();

    /**
     * Advance scanner to next delimiter.
     *
     * This method attempts to find the closest occurrence of any of the specified delimiters
     * starting from the current position in the scanner.  Longer delimiters are tried first.
     * This will be called repeatedly to retrieve subsequent tokens.
     *
     * Tokens and delimiters are retrieved from the
     * {@linkplain #getToken()}, {@linkplain #getDelimiter()} respectively.
     * Returns {@code true} if tokens can be retrieved normally. Returns {@code false} if
     * no delimiter is found in the available input.  The position of the scanner is not
     * advanced unless a delimiter is found.
     */
    boolean findAnyDelimiter(CharSequence... delimiters);

    /**
     * Advances the scanner based on the given delimiter.  Returns {@code true}
     * and sets {@linkplain #getToken()} and {@linkplain #getDelimiter()} if the
     * delimiter is encountered.  If no delimiter is encountered, return
     * {@code false}.
     */
    boolean findDelimiter(CharSequence delimiter);

    /**
     * Makes the next call to {@link #findDelimiter} or
     * {@link #findAnyDelimiter} return {@code true} without advancing, so
     * that the token and delimiter stay those of the last successful call.
     *
     * @throws IllegalStateException if already pushed back or there has been
     *         no successful call to {@link #findDelimiter}
     *         or {@link #findAnyDelimiter}.
     * @see #tryPushBack
     */
    void pushBack();

    /**
     * If this has not already been pushed back and a delimiter has been
     * found, then it is pushed back and this returns {@code true}.
     * Otherwise, this returns {@code false}.
     * Reversal has the same semantics as {@link #pushBack}.
     *
     * @see #pushBack
     * @return {@code true} if this was pushed back or {@code false} if nothing
     *         was pushed back.
     */
    boolean tryPushBack();

    /**
     * The last retrieved token, which is the text between the previous
     * delimiter and the latest delimiter found.
     */
    TextSlice getToken();

    /**
     * The last retrieved delimiter or {@code null} if no delimiter has been
     * found.
     */
    CharSequence getDelimiter();
}

package net.rim.protocol.file.content.transcoder;

/**
 * Interface defining the methods which must be implemented by a transcoder
 * that converts an input buffer into an output buffer.
 */

public interface Transcoder
{
    
    /**
     * Bits for the return value of getFlags().
     *
     * FLAG_SINGLE: flag bit 0x01.
     */
    public static final int FLAG_SINGLE = 0x01;

    /**
     * FLAG_DOUBLE: flag bit 0x02.
     */
    public static final int FLAG_DOUBLE = 0x02;

    /**
     * FLAG_QUAD: flag bit 0x04.
     */
    public static final int FLAG_QUAD = 0x04;

    /**
     * Transcode the specified input buffer and write transcoded data to the
     * specified output buffer.
     *
     * @param in
     *            the input buffer (buffer to transcode)
     * @param out
     *            the output buffer (destination buffer)
     */

    public void transcode(TranscoderInput in, TranscoderOutput out);

    /**
     * Get the flags supported by the transcoder.
     *
     * @return a bit mask with one or more transcoder flags set.
     */
    public int getFlags();
}

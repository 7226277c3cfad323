package net.rim.sdk.fontc;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Abstract class for all font file writer implementations.
 * Provides several utilitiy methods.
 */
public abstract class AbstractFontWriter
{
    /**
     * The same font object the reader fills, so writeFont must run after the reader's readFont.
     */
    private Font         _font;
    private OutputStream _stream;
    private String       _streamName;

    /**
     * Create a new font writer for the specified font object writing to
     * the specified stream.  The stream name is used for error reporting. 
     */
    public AbstractFontWriter( Font font, OutputStream stream, String streamName )
    {
        _font = font;
        _stream = stream;
        _streamName = streamName;
    }

    /**
     * Close this font writer file stream.  
     */
    public void close() throws IOException
    {
        // This closes the stream handed to the constructor, which FontCompiler opened for this
        // writer.
        _stream.close();
    }

    /**
     * Flush this font writer file stream output.
     */
    public void flush() throws IOException
    {
        _stream.flush();
    }

    /**
     * Get the name of the font writer file stream.
     */
    public String getStreamName()
    {
        return _streamName;
    }

    /**
     * Write data to the font writer file stream.
     */
    public void write( byte[] b, int off, int len ) throws IOException
    {
        // Both write methods pass straight to the underlying stream. Flush and close act on that
        // same stream.
        _stream.write( b, off, len );
    }

    /**
     * Write a byte to the font writer file stream.
     */
    public void write( int b ) throws IOException
    {
        _stream.write( b );
    }

    /**
     * Convert from the internally represented font to the target file format.
     */
    public abstract void writeFont() throws IOException;
}

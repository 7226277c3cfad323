package net.rim.sdk.fontc;

import java.io.IOException;
import java.io.InputStream;

import net.rim.sdk.CompilerException;

/**
 * Abstract class for all font file reader implementations.
 * Provides several utilitiy methods.
 */
public abstract class AbstractFontReader
{
    /**
     * The font that readFont fills in. FontCompiler gives its reader and writer the same object.
     */
    private Font        _font;
    private InputStream _stream;
    /**
     * Only used to name this reader in messages; FontCompiler passes the input file name.
     */
    private String      _streamName;

    /**
     * Create a new font reader for the specified font object reading from
     * the specified stream.  The stream name is used for error reporting. 
     */
    public AbstractFontReader( Font font, InputStream stream, String streamName )
    {
        _font = font;
        _stream = stream;
        _streamName = streamName;
    }

    /**
     * Close the font reader file stream object.
     */
    public void close() throws IOException
    {
        // This closes the stream handed to the constructor. Call it only after readFont has
        // finished.
        _stream.close();
    }

    /**
     * Get the name of the font reader file stream.
     */
    public String getStreamName()
    {
        return _streamName;
    }

    /**
     * Convert from the input file format to the internally represented 
     * font object.
     */
    public abstract void readFont() throws CompilerException, IOException;
}

/*
 * Registers an ImageIO reader for ICO files. It advertises the ico suffixes and two icon MIME
 * types, recognises input by peeking at the first four header bytes, and creates ICOReader
 * instances to do the decoding.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * Service Provider Interface for the ICO image reader implementation.
 *
 */
public final class ICOReaderSpi extends ImageReaderSpi {

    private static final String[] suffixes = new String[] { "ico", "ICO" };
    private static final String[] mimeTypes = new String[] { "image/x-ico",
            "image/x-icon" };

    /**
     * The ICORead Spi Constructor
     */
    public ICOReaderSpi() {
        super( "Example Vendor", "0.1", suffixes, suffixes, mimeTypes,
                "net.rim.protocol.http.content.transcoder.utility.ICOReader",
                STANDARD_INPUT_TYPE, null, false, null, null, null, null,
                false, null, null, null, null );
    }

    /**
     * Returns true if the input starts with an ICO header (reserved 0, type 1).
     */
    public boolean canDecodeInput( Object input ) throws IOException {
        if ( !( input instanceof ImageInputStream ) ) {
            return false;
        }
        ImageInputStream stream = (ImageInputStream) input;
        byte[] header = new byte[4];
        // mark and the reset in finally rewind the stream, so the reader later sees the header
        // again, even when readFully throws because fewer than four bytes exist.
        stream.mark();
        try {
            stream.readFully( header );
        } finally {
            stream.reset();
        }
        // Bytes 0-1 are the reserved zero word and bytes 2-3 the little-endian type 1, which gives
        // the sequence 00 00 01 00.
        return header[0] == 0 && header[1] == 0 && header[2] == 1 && header[3] == 0;
    }

    public ImageReader createReaderInstance( Object obj ) throws IOException {
        return new ICOReader( this );
    }

    /**
     * Returns a description of this service.
     */
    public String getDescription( Locale locale ) {
        return "ICO Reader";
    }
}

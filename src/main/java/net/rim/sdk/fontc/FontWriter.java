package net.rim.sdk.fontc;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes a single font as Java source code defining UnicodeFont instances.
 */
public class FontWriter
{
    /**
     * The order matches the Font flag bits: index 1 BOLD, 2 ITALIC, 3 UNDERLINE, 4
     * DOTTED_UNDERLINE. Index 0 is plain.
     */
    static final String[] STYLES = new String[]
        {
           "Font.PLAIN", "Font.BOLD", "Font.ITALIC", "Font.UNDERLINED", "Font.DOTTED_UNDERLINED"
        };

    Writer _w;
    Font   _font;
    String _name;

    /**
     * Constructor.
     */
    public FontWriter( Writer w, Font font, String name )
    {
        _w = w;
        _font = font;
        _name = name;
    }

    /**
     * Returns the class name the font is written under.
     */
    public String getName()
    {
        return _name;
    }

    /*
     * Get a string representation of the font style.
     */
    private String getStyleString( int style )
    {
        String result = "";

        // PLAIN maps to Font.PLAIN alone. Other flags are joined with '|', e.g. BOLD|UNDERLINE
        // gives "Font.BOLD|Font.UNDERLINED". Bits outside the four flags are ignored.
        if( style == Font.PLAIN )
        {
            return STYLES[0];
        }
        else
        {
            if( ( style & Font.BOLD ) != 0 )
            {
                if( result.length() != 0 )
                {
                    result += '|';
                }
                result += STYLES[1];
            }
            if( ( style & Font.ITALIC ) != 0 )
            {
                if( result.length() != 0 )
                {
                    result += '|';
                }
                result += STYLES[2];
            }
            if( ( style & Font.UNDERLINE ) != 0 )
            {
                if( result.length() != 0 )
                {
                    result += '|';
                }
                result += STYLES[3];
            }
            if( ( style & Font.DOTTED_UNDERLINE ) != 0 )
            {
                if( result.length() != 0 )
                {
                    result += '|';
                }
                result += STYLES[4];
            }
        }

        return result;
    }

    /*
     * Write out the data and offsets tables for each extent present in the
     * writer font.  Then write out the font definition in Java code.
     */
    void write() throws IOException
    {
        writeHeader( _w );

        for( int extent = 0; extent < 256; ++extent )
        {
            // extent << 8 is the first char of the block, e.g. 3 gives 0x0300. Empty extents write
            // nothing.
            writeExtentData( _w, (char)( extent << 8 ) );
        }
        writeDefinition( _w );
    }

    /*
     * Write a font glyph as a series of decimal formatted
     * bytes.
     */
    void writeCharBitmap( Writer w, char ch ) throws IOException
    {
        Glyph glyph = _font.getGlyph( ch );

        byte[] data = serializeGlyph( glyph );
        // A missing glyph writes an empty row. Its entry is zero bytes, matching getEncodedLength.
        if( data != null )
        {
            for( int i = 0; i < data.length; ++i )
            {
                // Java bytes are signed, so 0xFF prints as -1. That is still valid in a byte array
                // initializer.
                w.write( "" + data[i] + ',' );
            }
        }

        w.write( "\n" );
    }

    /**
     * Return a byte[] representation of a glyph.
     * <p>
     * The format is as follows (note endianness)
     * <p>
     * byte 0:
     * <ul>
     * <li>advance (as signed byte)</li>
     * </ul>
     * <p>bytes 1-3:
     * <ul>
     * <li>x (5 bits)</li>
     * <li>y (5 bits)</li>
     * <li>width (5 bits)</li>
     * <li>height (5 bits)</li>
     * </ul>
     * <p>All of this is followed by
     * <code>width * ((height + 7) &gt;&gt; 3)</code>
     * bytes representing the pixel data in a column-major format.
     * <p>If glyph is null, this method returns null.
     *
     * @return a byte-array representation of the given Glyph
     */
    byte[] serializeGlyph( Glyph glyph )
    {
        if( glyph == null ) return null;

        final int glyph_x = glyph.getX();
        final int glyph_y = glyph.getY();
        final int glyph_width = glyph.getWidth();
        final int glyph_height = glyph.getHeight();
        final int headersize = 4;

        // Each column takes whole bytes: height 10 gives 2. With width 6 the output is 4 + 6*2 =
        // 16 bytes.
        final int heightInBytes = ( glyph_height + 7 ) >> 3;
        final byte[] out = new byte[headersize + ( glyph_width * heightInBytes )];

        int pos = 0;

        if( headersize == 1 )
        {
            out[0] = (byte)glyph.getAdvance();
            pos = 1;
        }
        else
        {
            // 4-byte header
            out[0] = (byte)glyph.getAdvance();
            // Packs the fields in low-to-high order. Byte 1: x in bits 0-4, low 3 bits of y in
            // bits 5-7. Byte 2: high 2 bits of y, width in bits 2-6, low bit of height in bit 7.
            // Byte 3: high 4 bits of height. Example: x=1, y=2, width=5, height=9 gives 0x41,
            // 0x94, 0x04. This only holds while each field is below 32, as Glyph enforces.
            out[1] = (byte)( ( ( glyph_x << 0 ) |
                               ( glyph_y << 5 ) ) );
            out[2] = (byte)( ( ( ( glyph_y >> 3 ) |       // glyph_y has 2 high bits left
                                 ( glyph_width << 2 ) |   // glyph_width is 5 bits
                                 ( glyph_height << 7 ) // glyph_height is 5 bits, 1 low bit here
                             ) ) );
            out[3] = (byte)( ( ( ( glyph_height >> 1 ) |   ( 0 << 4 )
                             ) ) );
            pos = 4;
        }

        // pixel data
        final long[] data = glyph.getDataColumnwiseLong();
        // Bit x of each row is column x. Each column is gathered into col with row y at bit y.
        long bit = 1;
        for( int x = 0; x < glyph_width; ++x )
        {
            int col = 0;

            for( int y = 0; y < glyph_height; ++y )
            {
                final boolean b = ( data[y] & bit ) != 0;

                col |= ( ( b ? 1 : 0 ) << y );
            }
            bit <<= 1;

            for( int b = 0; b < heightInBytes; ++b )
            {
                // Low byte first, so rows 0-7 come before rows 8-15. Example: rows 0 and 9 set
                // gives col 0x201, written as 0x01, 0x02.
                out[pos++] = (byte)( ( col >>> ( b * 8 ) ) & 0xff );
            }
        }

        return out;
    }

    /*
     * Write out the data and offsets for a particular extent.
     */
    void writeExtentData( Writer w, char extent ) throws IOException
    {
        // An empty extent writes no arrays. The loop below always stops inside the extent, because
        // the extent holds at least one glyph.
        if( _font.isExtentEmpty( extent ) ) return;

        char first = (char)( extent + 0x00 );
        char last = (char)( extent + 0xff );

        // find the last character index in the extent that is defined.
        while( _font.getGlyph( last ) == null )
            last -= 1;

        // write out the data array
        String sExtent = valueOf( extent ).substring( 0, 2 );
        w.write( "    private static final byte[] data" + sExtent + " = {\n" );

        for( char c = first; c <= last; ++c )
        {
            w.write( "        /* " + valueOf( c ) + " */ " );
            writeCharBitmap( w, c );
        }

        w.write( "        };\n\n" );

        // write out the offsets array
        w.write( "    private static final short[] offsets" + sExtent + " = {\n" );

        // Each entry is the byte position of its char in the data array, i.e. the sum of earlier
        // lengths. Glyphs of 16, 0 and 10 bytes give 0, 16, 16, 26.
        int offset = 0;
        for( char ch = first; ch <= last; ++ch )
        {
            w.write( "        /* " + valueOf( ch ) + " */ " );
            w.write( "" + offset + ",\n" );

            Glyph glyph = _font.getGlyph( ch );
            offset += getEncodedLength( glyph );
        }

        // one extra terminating offset marks the end of the last glyph
        {
            // With the final total appended, glyph i always spans offsets[i] up to offsets[i+1],
            // even the last one.
            w.write( "        /* term */ " + offset + ",\n" );
        }

        w.write( "    };\n\n" );
    }

    /*
     * Get the number of bytes the glyph takes up when serialized.
     */
    private int getEncodedLength( Glyph glyph )
    {
        if( glyph == null )
            return 0;

        // Must equal the header size used in serializeGlyph, or the offsets drift from the data.
        int headersize = 4;

        int heightInBytes = ( glyph.getHeight() + 7 ) >> 3;
        return headersize + ( glyph.getWidth() * heightInBytes );
    }

    /*
     * Writes out the Java class code for the font definition.
     */
    void writeDefinition( Writer w ) throws IOException
    {
        final int maxwidth = 16;

        w.write( "    static final UnicodeFont FONT;\n" );
        w.write( "    static final UnicodeFont FONTU;\n" );
        w.write( "    static final UnicodeFont FONTDU;\n" );
        w.write( "    static {\n" );

        // Builds per-extent tables named data and offsets. The UnicodeFont constructor calls below
        // pass them by those names.
        writeDefinitionArray( w, "byte", "data" );
        writeDefinitionArray( w, "short", "offsets" );

        // FONT
        w.write( "        FONT = new UnicodeFont("
            + getStyleString( _font.getStyle() ) + ", "
            + _font.getHeight() + ", "
            + _font.getAscent() + ", "
            + _font.getDescent() + ", "
            + _font.getLeading()
            + ", data, offsets);\n" );

        // FONTU
        w.write( "        FONTU = new UnicodeFont("
            + getStyleString( _font.getStyle() | Font.UNDERLINE ) + ", "
            + _font.getHeight() + ", "
            + _font.getAscent() + ", "
            + _font.getDescent() + ", "
            + _font.getLeading() + ", data, offsets);\n" );

        // FONTDU
        w.write( "        FONTDU = new UnicodeFont("
            + getStyleString( _font.getStyle() | Font.DOTTED_UNDERLINE ) + ", "
            + _font.getHeight() + ", "
            + _font.getAscent() + ", "
            + _font.getDescent() + ", "
            + _font.getLeading()
            + ", data, offsets);\n" );

        w.write( "    }\n" );
        w.write( "}\n" );
    }

    /*
     * Writes out an array declaration for the class definition.
     */
    void writeDefinitionArray( Writer w, String type, String name ) throws IOException
    {
        int maxExtent = _font.getMaxExtent();

        // One slot per extent up to the highest char, e.g. maxExtent 0x0401 gives 5. Slots for
        // empty extents stay null.
        w.write( "        " + type + "[][] " + name + " = new " + type + "[" + ( ( maxExtent >> 8 ) + 1 ) + "][];\n" );
        for( int c = 0; c <= maxExtent; c += 256 )
        {
            // Uses the same emptiness test as writeExtentData, so every referenced
            // dataXX/offsetsXX array exists.
            if( !_font.isExtentEmpty( (char)c ) )
            {
                w.write( "        " + name + "[" + ( c >> 8 ) + "] = " + name + valueOf( (char)c ).substring( 0, 2 ) + ";\n" );
            }
        }
    }

    /*
     * Writes out the header code for the class definition.
     */
    void writeHeader( Writer w ) throws IOException
    {
        // A package-private class named by getName, placed after the family class in the same
        // file.
        w.write( "\nclass " + getName() + "\n{\n" );
    }

    String valueOf( char c )
    {
        int ic = (int)c;
        // Lower-case hex padded to four digits, e.g. 0x4A gives "004a".
        String v = "0000" + Integer.toString( 0xffff & ic, 16 );
        return v.substring( v.length() - 4 );
    }
}

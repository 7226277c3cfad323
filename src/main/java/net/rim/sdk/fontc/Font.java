package net.rim.sdk.fontc;

/**
 * In-memory representation of the font data using the FontFamily and Glyph
 * classes.
 */
public class Font
{
    /**
     * Style values are bit flags and may be OR-ed together. PLAIN is zero, meaning no flag is set.
     */
    public static final int PLAIN             = 0x00;
    public static final int BOLD              = 0x01;
    public static final int ITALIC            = 0x02;
    public static final int UNDERLINE         = 0x04;
    public static final int DOTTED_UNDERLINE  = 0x08;

    private FontFamily      _family;
    private int             _height;
    private int             _heightBytes;
    private int             _ascent;
    private int             _descent;
    private int             _leading;
    /**
     * One slot per char value, 0x0000 to 0xFFFF, so any char indexes it directly. A null slot
     * means there is no glyph. Seen as 256 extents of 256 chars each.
     */
    private Glyph           _data[] = new Glyph[65536];
    private int             _maxExtent;
    private int             _style;

    /**
     * Constructor.
     */
    public Font( FontFamily family )
    {
        _family = family;
    }

    /**
     * Get the maximum amount from the baseline to the top of any font symbol. 
     */
    public int getAscent()
    {
        return _ascent;
    }

    /**
     * Get the maximum amount from the baseline to the bottom of any font symbol.
     */
    public int getDescent()
    {
        return _descent;
    }

    /**
     * Get the highest unicode character populated in the font data.  
     */
    public int getMaxExtent()
    {
        return _maxExtent;
    }

    /**
     * Get the font family for this font.
     */
    public FontFamily getFamily()
    {
        return _family;
    }

    /**
     * Get the glyph data for the specified unicode character.  
     */
    public Glyph getGlyph( char character )
    {
        return _data[character];
    }

    /**
     * Get the height of this font.
     */
    public int getHeight()
    {
        return _height;
    }

    /**
     * Get the glyph height rounded up to the nearest byte.
     */
    public int getHeightInBytes()
    {
        return _heightBytes;
    }

    /**
     * Get the extra space between lines.
     */
    public int getLeading()
    {
        return _leading;
    }

    /**
     * Get the current style for this font.
     */
    public int getStyle()
    {
        return _style;
    }

    /**
     * Determine if a particular extent is empty.
     */
    public boolean isExtentEmpty( char extent )
    {
        // The extent must be the first char of a 256-char block, with a zero low byte (e.g.
        // 0x0300). Otherwise this throws IllegalArgumentException.
        if( ( extent & 0xff ) != 0 ) throw new IllegalArgumentException();

        boolean empty = true;

        for( int c = 0; c < 256; ++c )
        {
            // OR-ing c into the low byte walks extent..extent+0xFF, e.g. 0x0300..0x03FF.
            if( _data[extent | c] != null )
            {
                empty = false;
                break;
            }
        }

        return empty;
    }

    /**
     * Determine if the bold flag is set.
     */
    public boolean isBold()
    {
        return ( _style & BOLD ) != 0;
    }

    /**
     * Determine if the italics flag is set.
     */
    public boolean isItalic()
    {
        return ( _style & ITALIC ) != 0;
    }

    /**
     * Determine if the underline flag is set.
     */
    public boolean isUnderline()
    {
        return ( _style & UNDERLINE ) != 0;
    }

    /**
     * Set data (rectangle and charactes bitmap) for the specified unicode character.
     */
    public void putGlyph( char character, Glyph glyph )
    {
        _data[character] = glyph;
        // Tracks the highest char ever stored, starting at 0. Storing null does not lower it.
        _maxExtent = Math.max( _maxExtent, character );
    }

    /**
     * Set the maximum ascent for any glyph in the font.
     */
    public void setAscent( int ascent )
    {
        _ascent = ascent;
    }

    /**
     * Set the maximum descent for any glyph in the font.
     */
    public void setDescent( int descent )
    {
        _descent = descent;
    }

    /**
     * Set the maximum height for any glyph in the font.
     */
    public void setHeight( int height )
    {
        _height = height;
        // Rounds up to whole bytes: height 8 gives 1, height 9 gives 2, height 0 gives 0.
        _heightBytes = ( _height + 7 ) >> 3;
    }

    /**
     * Set the leading for any glyph in the font.
     */
    public void setLeading( int leading )
    {
        _leading = leading;
    }

    /**
     * Set the current font style.
     */
    public void setStyle( int style )
    {
        _style = style;
    }
}

package net.rim.sdk.fontc;

/**
 * In-memory representation of a glyph, consisting of a rectangular bitmap
 * (x, y, width, height) of a unicode character and the advance width value.
 */
public class Glyph
{
    /**
     * Marks a field not yet set. No valid dimension or advance equals Integer.MIN_VALUE.
     */
    public static final int UNDEFINED = Integer.MIN_VALUE;

    private int             _x        = UNDEFINED;
    private int             _y        = UNDEFINED;
    private int             _width    = UNDEFINED;
    private int             _height   = UNDEFINED;
    private int             _advance  = UNDEFINED;
    private long[]          _data;

    /**
     * Constructor.
     */
    public Glyph()
    {
    }

    /*
     * Calculate and set the glyph data occupancy, and check the validity of the
     * bitmap boundaries and advance value.  Empty padding rows and columns are
     * removed and the x,y coordinates that locate the first pixel are saved.  The
     * width and height are then set to the correct values.
     *
     * Each data value represents a row of pixels.  The bit position of each value
     * represents the column position of the pixel.  An empty pixel is represented
     * by 0 and a set pixel is represented by 1.  The lowest bit is the leftmost
     * pixel.
     */
    private void calcDimensions() throws IllegalArgumentException
    {
        // The default advance is the width before trimming. "  ##  " keeps advance 6 even though
        // only 2 columns hold pixels.
        if( _advance == UNDEFINED )
        {
            _advance = _width;
        }

        // Trimming runs only when setRect has not supplied x. Otherwise the data and rectangle are
        // used as given.
        if( _x == UNDEFINED )
        {
            // begin by removing all rows that are empty for top/bottom
            int x = 0;
            int y = 0;

            _x = x;
            _y = y;
            _height = _data.length;

            // trim off padding rows at bottom of data
            for( y = _height - 1; y >= 0; --y )
            {
                if( _data[y] != 0 )
                {
                    break;  // dont remove any more lines
                }
            }
            // After the loop, y is the last non-empty row, or -1 when all rows are empty. Height
            // becomes y+1, e.g. 7 rows with data ending at row 4 gives 5.
            _height -= ( ( _height - y ) - 1 ); // second one leaves us on the line with data, add 1 to include that line

            // find out how many unused lines at the top of the data
            for( y = 0; y < _height; ++y )
            {
                if( _data[y] != 0 )
                {
                    break;  // dont remove any more lines
                }
            }
            // y is the first non-empty row: rows 0-1 empty with height 5 gives _y=2 and height 3.
            _y = y;  // position of top-most row
            _height -= y;   // reduce height by y

            // remove top empty lines by shifting entire array
            if( y != 0 )
            {
                // Rows past _height keep stale values. Every reader stops at _height.
                System.arraycopy( _data, y, _data, 0, _height );
            }

            // get the full set of bits in this array
            long bitdata = 0; // will get the bit positions that are filled for entire array
            for( y = 0; y < _height; ++y )
            {
                bitdata |= _data[y];
            }

            // Now, trim unused bits from width so we end up with a final width and x position.
            // Remove some bits and adjust width and x accordingly.
            for( x = _width - 1; x >= 0; --x )
            {
                int bit = ( 1 << x );
                if( ( bitdata & bit ) != 0 )
                {
                    break;  // dont remove any more bits
                }
            }
            // After the loop, x is the highest set column, and width becomes x+1.
            _width -= ( ( _width - x ) - 1 );   // second one leaves us on the bit with data, add 1 to include that bit

            // find out how many unused bits at the front of the data
            for( x = 0; x < _width; ++x )
            {
                int bit = ( 1 << x );
                if( ( bitdata & bit ) != 0 )
                {
                    break;  // dont remove any more bits
                }
            }
            // "  ##  " holds bits 2 and 3. It trims to width 4, then _x=2 and width 2, and the
            // shift leaves 0b11.
            _x = x; // position of left-most bit
            _width -= x;

            // clear space bits from left side by shifting bits
            if( x != 0 )
            {
                for( y = 0; y < _height; ++y )
                {
                    _data[y] = _data[y] >>> x;
                }
            }
        }

        // throw exceptions if the final dimensions
        // exceed 32 pixels in any direction
        if( _x < 0 || 32 <= _x )
        {
            throw new IllegalArgumentException( "Invalid x in rectangle: "
                + _x );
        }
        if( _y < 0 || 32 <= _y )
        {
            throw new IllegalArgumentException( "Invalid y in rectangle: "
                + _y );
        }
        if( _width < 0 || 32 <= _width )
        {
            throw new IllegalArgumentException( "Invalid width in rectangle: "
                + _width );
        }
        if( _height < 0 || 32 <= _height )
        {
            throw new IllegalArgumentException( "Invalid height in rectangle: "
                + _height );
        }

        // The advance is stored in a byte but is limited to 0..31 here.
        if( _advance < 0 || 32 <= _advance )
        {
            throw new IllegalArgumentException( "Invalid advance in rectangle: "
                + _advance );
        }
    }

    /**
     * Get the glyph advance width.
     */
    public int getAdvance()
    {
        return _advance;
    }

    /**
     * Get the bitmap data, one long value per row.   
     */
    public long[] getDataColumnwiseLong()
    {
        // Returns the array itself. Bit x of row y is pixel (x, y), and only the first getHeight
        // rows matter.
        return _data;
    }

    /**
     * Get the bitmap data row-wise without padding.   
     */
    public byte[] getDataRowwise()
    {
        // Rows are padded to whole bytes, leftmost pixel in the high bit. Width 10 gives 2 bytes
        // per row, and pixel 9 sets mask 0x40 in byte 1.
        int widthInBytes = ( _width + 7 ) >> 3;

        byte[] data = new byte[widthInBytes * _height];

        for( int x = 0; x < _width; ++x )
        {
            for( int y = 0; y < _height; ++y )
            {
                boolean pixel = ( ( _data[y] >> x ) & 1 ) != 0;

                if( pixel )
                {
                    data[( y * widthInBytes ) + ( x >> 3 )] |= ( 128 >> ( x & 7 ) );
                }
            }
        }

        return data;
    }

    /**
     * Get the bitmap data row-wise with padding for the x offset and advance.   
     */
    public byte[] getDataRowwisePadded()
    {
        // Wide enough for the offset pixels and the advance, whichever is larger. x=2, width=5,
        // advance=8 gives 8 pixels, one byte.
        int paddedWith = Math.max( _x + _width, _advance );
        int widthInBytes = ( paddedWith + 7 ) >> 3;

        byte[] data = new byte[widthInBytes * _height];

        for( int x = 0; x < _width; ++x )
        {
            for( int y = 0; y < _height; ++y )
            {
                boolean pixel = ( ( _data[y] >> x ) & 1 ) != 0;

                if( pixel )
                {
                    int xp = _x + x;
                    data[( y * widthInBytes ) + ( xp >> 3 )] |= ( 128 >> ( xp & 7 ) );
                }
            }
        }

        return data;
    }

    /**
     * Get the bitmap height.  
     */
    public int getHeight()
    {
        return _height;
    }

    /**
     * Get the bitmap width.  
     */
    public int getWidth()
    {
        return _width;
    }

    /**
     * Get the bitmap x coordinate start.  
     */
    public int getX()
    {
        return _x;
    }

    /**
     * Get the bitmap y coordinate start.  
     */
    public int getY()
    {
        return _y;
    }

    /**
     * Set the advance width value 
     */
    public void setAdvance( int advance )
    {
        _advance = advance;
    }

    /**
     * Set the bitmap data using a long array, one value per row 
     */
    public void setData( long[] data )
    {
        _data = data;
        // Dimensions are computed here, so setRect and setAdvance must be called before setData.
        // Out-of-range values throw IllegalArgumentException.
        calcDimensions();
    }

    /**
     * Set the bitmap data using a string array 
     */
    public void setData( String[] strings )
    {
        _data = new long[strings.length];

        // One string per row. A null row counts as empty.
        for( int i = strings.length - 1; i >= 0; --i )
        {
            _data[i] = string2bits( strings[i] );
        }

        if( _width == UNDEFINED )
        {
            // Only the first row's length sets the width. An empty array fails here.
            _width = ( strings[0] ).length();
        }

        calcDimensions();
    }

    /**
     * Utility method to set a bit for each non-space character of a string 
     */
    private long string2bits( String string )
    {
        long value = 0;

        if( string != null )
        {
            // The character at index i sets bit i, so the leftmost character is the lowest bit: "#
            // #" gives 0b101.
            long bit = 1l << ( string.length() - 1 );
            for( int i = string.length() - 1; i >= 0; --i )
            {
                if( string.charAt( i ) != ' ' )
                {
                    value |= bit;
                }
                bit >>>= 1;
            }
            return value;
        }
        return value;
    }

    /**
     * Set the bitmap dimensions 
     */
    public void setRect( int x, int y, int width, int height )
    {
        // Values set here are kept as final. A later setData skips trimming because _x is set, but
        // it still range-checks them.
        _x = x;
        _y = y;
        _width = width;
        _height = height;
    }
}

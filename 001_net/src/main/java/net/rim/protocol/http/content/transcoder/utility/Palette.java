/*
 * Keeps up to 256 distinct colors in a sorted array, so a color's index can be found by binary
 * search. A second sorted table maps colors to nearby palette colors. normalizeImage fills the
 * palette with add while scanning pixels, and ScanlineWriter later maps each pixel, after
 * substitution, to its index with get.
 */
package net.rim.protocol.http.content.transcoder.utility;

public class Palette
{
    private static final int MAX_COLORS = 256;
    private static final int MAX_SUBS = MAX_COLORS * 2;

    public int[] colors;
    public int size;
    public int transparentCount;
    public int[] subKeys;
    public int[] subValues;
    public int subCount;

    public Palette()
    {
        colors = new int[MAX_COLORS];
        subKeys = new int[MAX_SUBS];
        subValues = new int[MAX_SUBS];
    }

    /**
     * Puts transparent colors first, then orders by red, green, blue and alpha ascending. makePNG
     * relies on transparent entries coming first when it writes tRNS.
     */
    public int compare( int c1, int c2 )
    {
        boolean isTransparent1 = Color.isTransparent( c1 );
        boolean isTransparent2 = Color.isTransparent( c2 );

        if ( isTransparent1 != isTransparent2 )
        {
            return isTransparent1 ? -1 : 1;
        }

        int r1 = Color.red( c1 );
        int r2 = Color.red( c2 );

        if ( r2 != r1 )
        {
            return r2 > r1 ? -1 : 1;
        }

        int g1 = Color.green( c1 );
        int g2 = Color.green( c2 );

        if ( g2 != g1 )
        {
            return g2 > g1 ? -1 : 1;
        }

        int b1 = Color.blue( c1 );
        int b2 = Color.blue( c2 );

        if ( b2 != b1 )
        {
            return b2 > b1 ? -1 : 1;
        }

        int a1 = Color.alpha( c1 );
        int a2 = Color.alpha( c2 );

        if ( a2 != a1 )
        {
            return a2 > a1 ? -1 : 1;
        }

        return 0;
    }

    /**
     * Works like Arrays.binarySearch: it returns the index on a hit and otherwise -(insertion
     * point + 1), for example -1 when the color belongs before index 0. Only the first length
     * entries are searched, and they must be sorted by compare.
     */
    public int binarySearch( int[] values, int color, int length )
    {
        int first = 0;
        int last = length - 1;

        while ( first <= last )
        {
            int current = ( first + last ) >> 1;
            int order = compare( color, values[current] );

            if ( order < 0 )
            {
                last = current - 1;
            }
            else if ( order > 0 )
            {
                first = current + 1;
            }
            else
            {
                return current;
            }
        }

        return -( first + 1 );
    }

    /**
     * Picks the palette color with the same alpha and the smallest Color.diff. It records that
     * color as a substitute only when the difference is above 0 and below 3.0. When the table is
     * full it refuses any color not already in it.
     */
    public boolean createReplacement( int downsampledRgb )
    {
        if ( subCount == MAX_SUBS && binarySearch( subKeys, downsampledRgb, subCount ) < 0 )
            return false;

        double bestDiff = 100.0;
        int bestRgb = 0x00000000;
        for ( int i = 0; i < size; ++i )
        {
            if ( Color.alpha( downsampledRgb ) == Color.alpha( colors[i] ) )
            {
                double d = Color.diff( downsampledRgb, colors[i] );
                if ( d < bestDiff )
                {
                    bestDiff = d;
                    bestRgb = colors[i];
                }
            }
        }

        if ( bestDiff > 0 && bestDiff < 3.0 )
        {
            insertsub( downsampledRgb, bestRgb );
            return true;
        }

        return false;
    }

    /**
     * A color already present returns true with no change; false comes only when a new color would
     * exceed 256 entries.
     */
    public boolean add( int color )
    {
        int index = binarySearch( colors, color, size );
        if ( index >= 0 )
        {
            return true;
        }

        if ( size == MAX_COLORS )
        {
            return false;
        }

        insert( color, -index - 1 );
        return true;
    }

    /**
     * Duplicates are ignored. There is no capacity check here; createReplacement performs it
     * before calling.
     */
    public void insertsub( int color, int newcolor )
    {
        int index = binarySearch( subKeys, color, subCount );
        if ( index >= 0 )
        {
            return;
        }

        int insertIndex = -index - 1;

        System.arraycopy( subKeys, insertIndex, subKeys, insertIndex + 1, subCount - insertIndex );
        System.arraycopy( subValues, insertIndex, subValues, insertIndex + 1, subCount - insertIndex );

        subKeys[insertIndex] = color;
        subValues[insertIndex] = newcolor;
        ++subCount;
    }

    /**
     * index must be the insertion point from binarySearch, and size must be below 256.
     */
    public void insert( int color, int index )
    {
        System.arraycopy( colors, index, colors, index + 1, size - index );
        colors[index] = color;
        ++size;

        if ( Color.isTransparent( color ) )
        {
            ++transparentCount;
        }
    }

    /**
     * When the color is absent, it returns the position where the color would be inserted rather
     * than a negative value.
     */
    public int get( int color )
    {

        if ( subCount > 0 )
        {
            int index = binarySearch( subKeys, color, subCount );
            if ( index >= 0 )
            {
                color = subValues[index];
            }
        }

        int index = binarySearch( colors, color, size );

        if ( index >= 0 )
        {
            return index;
        }

        return -index - 1;
    }
}

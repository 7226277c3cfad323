/*
 * Integer constants shared by the rewrite code: numbered types with TYPE_NONE and TYPE_ALL,
 * content formats, a grid size, modes and single-bit flags.
 */
package net.rim.ippp.html.handler.rewrite;

public interface Flags {
    // types
    public final static int TYPE_NONE = 0x0;
    /**
     * 0xff sets all eight low bits.
     */
    public final static int TYPE_ALL = 0xff;
    public final static int TYPE_FIRST = 1;
    public final static int TYPE_SECOND = 2;
    public final static int TYPE_THIRD = 3;
    public final static int TYPE_FOURTH = 4;
    public final static int TYPE_FIFTH = 5;
    public final static int TYPE_SIXTH = 6;
    public final static int TYPE_SEVENTH = 7;

    // content formats
    public final static int FORMAT_FIRST = 1;
    public final static int FORMAT_SECOND = 2;
    public final static int FORMAT_THIRD = 3;
    public final static int FORMAT_FOURTH = 4;
    public final static int FORMAT_FIFTH = 5;
    public final static int FORMAT_SIXTH = 6;
    public final static int FORMAT_SEVENTH = 7;

    public final static int GRID_SIZE = 16;

    public final static int MODE_FIRST = 1;
    public final static int MODE_SECOND = 2;
    
    /**
     * Each FLAG value is a distinct bit, so they can be OR-ed into one mask and tested with AND.
     */
    public final static int FLAG_FIRST = 0x1;
    public final static int FLAG_SECOND = 0x2;
    public final static int FLAG_THIRD = 0x4;
    
    //For CSS
    public final static int FLAG_CSS = 0x1;
}

/*
 * Tests the text font reader and the two compilers. Fonts are given as text: key=value header
 * lines, "=hex" starting a glyph at a code, "=++" taking the next code, "+n" setting an advance, a
 * "(x,y)(w,h)" rectangle, and quoted rows of '#' and spaces. One test runs FontCompiler.main on a
 * file and decodes its RBMF output by hand. Another runs FontFamilyCompiler over a family
 * description and checks the generated Java source. The reader tests call readFont directly and
 * inspect the parsed Font, and assertError checks that a CompilerException names the source and
 * the line.
 */
package net.rim.sdk.fontc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import net.rim.sdk.CompilerException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The .font text reader, and the font and font family compilers that write what it reads. */
public class FontCompilerTest
{
    /**
     * Glyph 'A' drawn at its full 6 x 8 size. Its blank border is trimmed from the stored box (x
     * 1, y 1, 4 x 6), while the advance keeps the full width 6.
     */
    private static final String[] A = {
        "      ", "  ##  ", " #  # ", " #  # ", " #### ", " #  # ", " #  # ", "      " };

    /**
     * 'A' at code 0x41 is followed by "=++", which defines 0x42 with advance 7 and a rectangle
     * that places the next two rows at x 1, y 2.
     */
    private static final String FONT = "; test font\n" + "height=8\nascent=6\ndescent=1\nleading=1\nstyle=bold\n\n"
        + "=41\n" + rows( A ) + "\n"
        + "=++\n+7\n(1,2)(3,2)\n'# #'\n' # '\n"
        + "end\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String rows( String[] rows )
    {
        StringBuilder b = new StringBuilder();
        for ( String r : rows ) b.append( '\'' ).append( r ).append( "'\n" );
        return b.toString();
    }

    private static Font read( String text ) throws Exception
    {
        // "T_8" is the name that error messages begin with, as assertError checks.
        FontCompiler fc = new FontCompiler( "", "T_8" );
        fc.readFont( new LineNumberReader( new StringReader( text ) ) );
        return fc._font;
    }

    private File write( String name, String text ) throws IOException
    {
        File f = new File( tmp.getRoot(), name );
        // FONT is plain ASCII, so FileWriter's default charset does not change any bytes.
        FileWriter w = new FileWriter( f );
        w.write( text );
        w.close();
        return f;
    }

    /** Draws a glyph of the RBMF row chunk into a height x width grid of '#' and ' '. */
    private static String[] drawRbmfGlyph( byte[] b, int pos, int height, int width )
    {
        // Bit layout, checked against 'A' (x 1, y 1, w 4, h 6): byte 1 = 1 | 1 << 5 = 33, byte 2 =
        // 4 << 2 = 16 (bit 7 is the low bit of h, here 0), byte 3 = 6 >> 1 = 3, the "33,16,3" seen
        // in the family test. Byte 0 is the advance.
        int x = b[ pos + 1 ] & 31;
        int y = ( ( b[ pos + 1 ] & 0xff ) >> 5 ) | ( ( b[ pos + 2 ] & 3 ) << 3 );
        int w = ( b[ pos + 2 ] >> 2 ) & 31;
        int h = ( ( b[ pos + 2 ] >> 7 ) & 1 ) | ( ( b[ pos + 3 ] & 0xff ) << 1 );
        // Columns are stored one after another, each taking ceil(h / 8) bytes, with bit r & 7 of
        // byte r >> 3 holding row r. For 'A', column 0 is 62 (bits 1 to 5, grid rows 2 to 6) and
        // column 1 is 9 (bits 0 and 3, grid rows 1 and 4).
        int colBytes = ( h + 7 ) >> 3;
        char[][] grid = new char[ height ][ width ];
        for ( char[] row : grid ) java.util.Arrays.fill( row, ' ' );
        for ( int c = 0; c < w; c++ )
        {
            for ( int r = 0; r < h; r++ )
            {
                int bits = b[ pos + 4 + c * colBytes + ( r >> 3 ) ] & 0xff;
                // The caller's grid must cover x + w and y + h, or the store throws.
                if ( ( bits >> ( r & 7 ) & 1 ) != 0 ) grid[ y + r ][ x + c ] = '#';
            }
        }
        String[] out = new String[ height ];
        for ( int r = 0; r < height; r++ ) out[ r ] = new String( grid[ r ] );
        return out;
    }

    @Test
    public void fontCompilerWritesTheGlyphsOfTheInputAsRbmf() throws Exception
    {
        File in = write( "Sans_8.font", FONT );
        File out = new File( tmp.getRoot(), "Sans_8.rbmf" );
        FontCompiler.main( new String[] { in.getPath(), out.getPath() } );

        byte[] b = Files.readAllBytes( out.toPath() );
        assertEquals( "RBMF2002a\u001a", new String( b, 0, 10, "ISO-8859-1" ) );
        assertEquals( "head", new String( b, 10, 4, "ISO-8859-1" ) );
        // style 1 (bold), height 8, ascent 6, descent 1, leading 1
        assertArrayEquals( new byte[] { 0, 1, 8, 6, 1, 1 }, java.util.Arrays.copyOfRange( b, 18, 24 ) );
        assertEquals( "rowd", new String( b, 24, 4, "ISO-8859-1" ) );
        assertEquals( 0, b[ 32 ] );
        assertEquals( 0x42, b[ 33 ] ); // last code of the row
        // One 2-byte entry per code from 0 to 0x42 fills 134 bytes, so the glyph data starts at 34
        // + 134 = 168.
        int offsets = 34;
        int glyphs = offsets + 2 * ( 0x42 + 1 );
        // 0x41's entry sits at 34 + 130 = 164; its big-endian value is the offset into the glyph
        // data.
        int posA = glyphs + ( ( b[ offsets + 2 * 0x41 ] & 0xff ) << 8 | ( b[ offsets + 2 * 0x41 + 1 ] & 0xff ) );
        assertEquals( 6, b[ posA ] ); // advance: the width of the rows
        assertArrayEquals( A, drawRbmfGlyph( b, posA, 8, 6 ) );

        int posB = glyphs + ( ( b[ offsets + 2 * 0x42 ] & 0xff ) << 8 | ( b[ offsets + 2 * 0x42 + 1 ] & 0xff ) );
        assertEquals( 7, b[ posB ] );
        // 'B' has width 3 at x 1 and height 2 at y 2, so a 4 x 4 grid holds it exactly.
        assertArrayEquals( new String[] { "    ", "    ", " # #", "  # " }, drawRbmfGlyph( b, posB, 4, 4 ) );
    }

    @Test
    public void familyCompilerWritesTheFamilyClassAndEachFont() throws Exception
    {
        write( "Sans_8.font", FONT );
        FontFamilyCompiler ffc = new FontFamilyCompiler();
        // The family compiler reads Sans_8.font from this root and writes Sans_8.rbmf beside it,
        // as the last check shows.
        ffc.setRoot( tmp.getRoot().getPath() + File.separatorChar );
        StringWriter java = new StringWriter();
        ffc.convert( new StringReader( "; family\npackage=com.example\nface=Sans\nfont=8\n" ), java );

        String src = java.toString();
        assertTrue( src, src.startsWith( "package com.example;\n" ) );
        assertTrue( src, src.contains( "public class Sans extends UnicodeFontFamily" ) );
        assertTrue( src, src.contains( "        Sans_8.FONTDU,\n" ) );
        assertTrue( src, src.contains( "class Sans_8\n{" ) );
        // 'A': advance 6, x 1 y 1 width 4 height 6, then one byte per column
        assertTrue( src, src.contains( "/* 0041 */ 6,33,16,3,62,9,9,62," ) );
        assertTrue( src, src.contains( "FONT = new UnicodeFont(Font.BOLD, 8, 6, 1, 1, data, offsets);" ) );
        assertTrue( new File( tmp.getRoot(), "Sans_8.rbmf" ).length() > 0 );

        try
        {
            ffc.convert( new StringReader( "face=Sans\nsize=8\n" ), new StringWriter() );
            fail();
        }
        catch ( CompilerException e )
        {
            assertEquals( "Unexpected data on line 2", e.getMessage() );
        }
    }

    @Test
    public void readerTakesCodesRectanglesAndAdvances() throws Exception
    {
        // The space glyph has no ink, so its height is 0, yet its advance is the row width 3. '!'
        // has ink only in columns 0 to 1 and rows 0 to 1, so it is 2 x 2 at x 0. '"' is never
        // defined and no style is given.
        Font f = read( "height=3\nascent=2\ndescent=1\nleading=0\n=20\n'   '\n'   '\n'   '\n=++\n'# '\n' #'\n'  '\n" );
        Glyph space = f.getGlyph( ' ' );
        assertEquals( 3, space.getAdvance() );
        assertEquals( 0, space.getHeight() );
        Glyph next = f.getGlyph( '!' );
        assertEquals( 0, next.getX() );
        assertEquals( 2, next.getWidth() );
        assertEquals( 2, next.getHeight() );
        assertNull( f.getGlyph( '"' ) );
        assertEquals( 0, f.getStyle() );

        Font r = read( FONT );
        Glyph b = r.getGlyph( 'B' );
        assertEquals( 1, b.getX() );
        assertEquals( 2, b.getY() );
        assertEquals( 7, b.getAdvance() );
        assertNotNull( r.getGlyph( 'A' ) );
        // The highest code defined is 0x42.
        assertEquals( 0x42, r.getMaxExtent() );
    }

    private static void assertError( String text, int line, String message )
    {
        try
        {
            read( text );
            fail( "no error for: " + text );
        }
        catch ( CompilerException e )
        {
            // Only the "T_8(line): error" prefix and the tail are checked; the text between them
            // is not compared.
            assertTrue( e.toString(), e.toString().startsWith( "T_8(" + line + "): error" ) );
            assertTrue( e.toString(), e.toString().endsWith( message ) );
        }
        catch ( Exception e )
        {
            throw new AssertionError( e );
        }
    }

    @Test
    public void readerReportsTheLineOfEachError()
    {
        String head = "height=2\nascent=1\ndescent=1\nleading=0\n";
        assertError( head + "=41\n'##'\n'#'\n", 7, "-2147483639: " );      // rows of unequal length
        assertError( head + "=41\n'##\n", 6, "-2147483636: " );            // row not closed
        assertError( head + "=41\n'##'\n\n", 7, "-2147483643: " );         // blank line inside a glyph
        assertError( head + "'##'\n", 5, "-2147483642: " );                // row outside a glyph
        assertError( head + "=41\n'#'\n'#'\n=41\n", 8, "-2147483644: " );  // code defined twice
        assertError( head + "=4G\n", 5, "-2147483645: " );                 // bad number
        assertError( head + "style=wide\n", 5, "-2147483638: " );
        assertError( head + "size=2\n", 5, "-2147483647: " );
        assertError( "height=3\nascent=1\ndescent=1\nleading=0\n", 5, "height != ascent + descent + leading" );
        assertError( head + "=41\n+40\n'#'\n'#'\n", 8, "Invalid advance in rectangle: 40" );
    }
}

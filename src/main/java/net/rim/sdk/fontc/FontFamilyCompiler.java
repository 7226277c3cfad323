package net.rim.sdk.fontc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

import net.rim.sdk.CompilerException;

/**
 * Compiler that creates a font family programmatically from individual
 * font descriptor files.
 */
public class FontFamilyCompiler
{
    /**
     * Joined to file names by plain concatenation, so it must end in a separator. main appends
     * File.separatorChar.
     */
    String _root;
    String _package;
    String _face;

    /**
     * Holds FontCompiler objects in file order. That order fixes the _flist entries and the
     * per-font output.
     */
    Vector _fonts = new Vector();

    public FontFamilyCompiler()
    {
    }

    /**
     * Read the font family definition file then create the in-memory font
     * representation and write the resulting font binary resource bundle
     * files and common font family class definition file.
     */
    public void convert( Reader r, Writer w ) throws CompilerException, IOException
    {
        LineNumberReader lr = new LineNumberReader( r );

        // The whole definition is read before anything is written, because the header needs
        // _package and _face.
        readFontFamily( lr );
        write( w );
    }

    /*
     * Read the family definition: "package=", "face=" and "font=" lines.
     * Empty lines and lines starting with ';' are skipped.
     */
    private void readFontFamily( LineNumberReader lr ) throws CompilerException, IOException
    {
        char current = '\0';
        int row = -1;

        while( true )
        {
            String line = lr.readLine();

            if( line == null ) return;

            line = line.trim();

            if( line.length() != 0 && line.charAt( 0 ) != ';' )
            {
                if( line.startsWith( "package=" ) )
                {
                    // The value is everything after the first '=', e.g. "package=a.b" gives "a.b".
                    // A later package= line replaces an earlier one.
                    _package = line.substring( 1 + line.indexOf( '=' ) );
                    continue;
                }
                if( line.startsWith( "face=" ) )
                {
                    _face = line.substring( 1 + line.indexOf( '=' ) );
                    continue;
                }
                if( line.startsWith( "font=" ) )
                {
                    // The font file is root + face + "_" + variant + ".font", e.g. "src/" + "Sans"
                    // + "_12" gives "src/Sans_12.font". A font= line before any face= line uses
                    // the text "null" as the face.
                    String variant = line.substring( 1 + line.indexOf( '=' ) );
                    String fontName = _root + _face + "_" + variant + ".font";

                    Reader r = new FileReader( fontName );
                    LineNumberReader flr = new LineNumberReader( r );

                    FontCompiler cf = new FontCompiler( _root, _face + "_" + variant );
                    cf.readFont( flr );
                    _fonts.add( cf );
                    continue;
                }

                // Any other non-blank, non-';' line is an error. getLineNumber here is the 1-based
                // number of the line just read.
                throw new CompilerException( "Unexpected data on line " + lr.getLineNumber() );
            }

            if( row != -1 )
            {
                throw new CompilerException( "Unexpected data on line " + lr.getLineNumber() );
            }
        }
    }

    /*
     * Main method used to run the font family compiler.  Usage is command line
     * will output usage information.
     */
    public static void main( String[] args )
    {
        if( args.length != 2 )
        {
            System.out.println( "Usage: java net.rim.sdk.fontc.FontFamilyCompiler <input.font> <output.java>" );
            // Exits with status 1 so a wrong argument count stops the run.
            System.exit(1);
        }

        System.out.println( "Compiling font '" + args[0] + "'" );

        Reader r = null;
        Writer w = null;

        try
        {
            try
            {
                FontFamilyCompiler cf = new FontFamilyCompiler();
                
                // The root ends with the platform separator, because font paths are built by
                // concatenation.
                cf.setRoot(new File(args[0]).getAbsoluteFile().getParent() + File.separatorChar);

                r = new FileReader( args[0] );
                w = new FileWriter( args[1] );
                
                cf.convert( r, w );
            }
            finally
            {
                // Both streams are closed before a catch block runs, so the output file is closed
                // before it is deleted.
                if( r != null ) r.close();
                if( w != null ) w.close();
            }
        }
        catch( CompilerException e )
        {
            // On failure the output file is deleted so no partial Java source remains. Exits with
            // status 1.
            File f = new File(args[1]);
            f.delete();
            System.out.println( e );
            System.exit(1);
        }
        catch( IOException e )
        {
            File f = new File(args[1]);
            f.delete();
            System.out.println( e );
            System.exit(1);
        }
    }

    /**
     * Set the absolute root for the font source files.
     */
    void setRoot( String root )
    {
        _root = root;
    }

    /**
     * Write the font binary resource files to disk and the
     * common font family class definition file.
     */
    void write( Writer w ) throws IOException
    {
        // writeDefinition closes the family class with "}". Each font then follows as its own
        // top-level class in the same file.
        writeHeader( w );
        writeDefinition( w );

        // font files
        for( int font = 0; font < _fonts.size(); ++font )
        {
            FontCompiler compiler = (FontCompiler)_fonts.get( font );

            OutputStream os = new FileOutputStream( _root + compiler.getName() + ".rbmf" );

            compiler.write( w, os );
        }
    }

    /*
     * Write out the font list and constructor of the font family class,
     * using the face name.
     */
    void writeDefinition( Writer w ) throws IOException
    {
        w.write( "    private static UnicodeFont[] _flist = {\n" );
        for( int font = 0; font < _fonts.size(); ++font )
        {
            // Three entries per font in a fixed order: plain, underlined, dotted underline. These
            // match the FONT, FONTU and FONTDU fields that FontWriter emits.
            w.write( "        " + ((FontCompiler)_fonts.get( font )).getName() + ".FONT,\n" );
            w.write( "        " + ((FontCompiler)_fonts.get( font )).getName() + ".FONTU,\n" );
            w.write( "        " + ((FontCompiler)_fonts.get( font )).getName() + ".FONTDU,\n" );
        }
        w.write( "    };\n" );

        // The class is public, so Java requires the output file to be named after _face. _face
        // must also be a valid class name.
        w.write( "    public " + _face + "()\n" );
        w.write( "    {\n" );
        w.write( "        super(\"" + _face + "\", _flist);\n" );
        w.write( "    }\n" );
        w.write( "}\n" );
    }

    /*
     * Write the header for the font family class definition.
     */
    void writeHeader( Writer w ) throws IOException
    {
        w.write( "package " + _package + ";\n\n" );
        w.write( "import net.rim.device.api.ui.*;\n\n" );
        w.write( "public class " + _face + " extends UnicodeFontFamily\n{\n" );
    }
}

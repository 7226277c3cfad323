package net.rim.sdk.fontc;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.Writer;

import net.rim.sdk.AbstractCompiler;
import net.rim.sdk.CompilerException;
import net.rim.sdk.fontc.formats.FontReader;
import net.rim.sdk.fontc.formats.RBMFWriter;
import net.rim.sdk.fontc.formats.Win2Writer;

/**
 * Compiler that creates a font resource for a single font from a .font text file.
 */
public class FontCompiler extends AbstractCompiler
{
    /**
     * Each compiler owns its own family and font. The reader and writer it creates both share
     * _font.
     */
    FontFamily _family = new FontFamily();
    Font       _font   = new Font( _family );

    /**
     * Constructor.
     */
    public FontCompiler( String path, String name )
    {
        super( null, path, name );

        _family.setName( name );
    }

    /**
     * Read the font from a .font text file that the caller has opened.
     */
    public void readFont( LineNumberReader lr ) throws CompilerException, IOException
    {
        new FontReader( _font, lr, getName() ).readFont();
    }

    /**
     * Write the in-memory font as Java source to w and as an RBMF resource to os.
     */
    public void write( Writer w, OutputStream os ) throws IOException
    {
        FontWriter fw = new FontWriter( w, _font, getName() );
        fw.write();

        // The binary resource of the same font goes to os.
        AbstractFontWriter bw = new RBMFWriter( _font, os, getName() + ".rbmf" );
        bw.writeFont();
        bw.close();
    }

    /**
     * Get an abstract font file reader for the specified input file.
     */
    public AbstractFontReader getReader( String filename ) throws IOException
    {
        // A file name with no '.' is rejected with an IllegalArgumentException that has no
        // message.
        int dot = filename.lastIndexOf( '.' );

        if( dot == -1 ) throw new IllegalArgumentException();

        String extension = filename.substring( dot + 1 );

        // The stream opens before the extension check, so the reject branch closes it. On success
        // the returned reader owns it.
        FileInputStream stream = new FileInputStream( filename );

        if( extension.equals( "font" ) )
        {
            return new FontReader( _font, stream, filename );
        }
        else
        {
            stream.close();
            throw new IllegalArgumentException( "Unrecognized input format." );
        }
    }

    /**
     * Get an abstract font file writer for the specified output file.
     */
    public AbstractFontWriter getWriter( String filename ) throws IOException
    {
        int dot = filename.lastIndexOf( '.' );

        if( dot == -1 ) throw new IllegalArgumentException();

        String extension = filename.substring( dot + 1 );

        // FileOutputStream creates or truncates the file before the extension is checked. An
        // unrecognized extension still leaves an empty file.
        FileOutputStream stream = new FileOutputStream( filename );

        if( extension.equals( "rbmf" ) )
        {
            return new RBMFWriter( _font, stream, filename );
        }
        else if( extension.equals( "fon" ) )
        {
            return new Win2Writer( _font, stream, filename );
        }
        else
        {
            stream.close();
            throw new IllegalArgumentException( "Unrecognized output format." );
        }
    }

    /*
     * Main method used to run the font compiler.  Usage is command line
     * will output usage information.
     */
    public static void main( String[] args )
    {
        if( args.length != 2 )
        {
            System.out.println( "Usage: java net.rim.sdk.CompileFont <input> <output>" );
            return;
        }

        System.out.println( "Compiling font '" + args[0] + "'" );

        // determine root and file name
        try
        {
            String path = args[0];
            // Only '/' counts as a separator. The name drops everything from the last '_', e.g.
            // "fonts/Sans_12.font" gives "Sans".
            int slash = path.lastIndexOf( '/' );
            String name = slash != -1 ? path.substring( slash + 1 ) : path;
            int underscore = name.lastIndexOf( '_' );
            name = underscore != -1 ? name.substring( 0, underscore ) : name;

            FontCompiler fc = new FontCompiler( path, name );
            
            AbstractFontReader r = fc.getReader( args[0] );
            AbstractFontWriter w = fc.getWriter( args[1] );
            
            // Reading must come first, because the writer serializes the font the reader fills.
            r.readFont();
            w.writeFont();
            
            r.close();
            w.close();
        }
        catch( CompilerException e )
        {
            System.out.println( e );
        }
        catch( IOException e )
        {
            System.out.println( e );
        }
    }
}

package net.rim.protocol.http.content.transcoder.wmls.bcfile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

import torbeto.mirrim.wmls.BytecodeCounter;
import torbeto.mirrim.wmls.BytecodeReader;
import torbeto.mirrim.wmls.BytecodeWriter;

public class WmlscFile implements Constants
{
    /**
     * read stores the file's first byte here before comparing it with VERSION, so after a failed
     * read this field holds the mismatched value.
     */
    protected int            version;
    /**
     * Byte length of the three sections, counted from the end of the header. read sets it from the
     * file, and every writeSections pass recomputes it.
     */
    protected int            codeSize;
    protected PragmaSection    pragmas;
    protected ConstantSection  constants;
    protected FunctionSection    functions;

    //--------------------------------------------------------------------------
    public WmlscFile()
    {
        // A new instance has version VERSION, codeSize 0 and newly constructed sections, ready to
        // be filled and written or passed to read.
        initialize();
    }

    //--------------------------------------------------------------------------
    public PragmaSection getPragmas()
    {
        return pragmas;
    }

    //--------------------------------------------------------------------------
    public FunctionSection getFunctions()
    {
        return functions;
    }

    //--------------------------------------------------------------------------
    public ConstantSection getConstants()
    {
        return constants;
    }

    //--------------------------------------------------------------------------
    private void initialize()
    {
        version           = VERSION;
        pragmas              = new PragmaSection();
        constants            = new ConstantSection();
        functions            = new FunctionSection();
    }

    //--------------------------------------------------------------------------
    public WmlscFile read( InputStream inputStream )
        throws IOException
    {
        // read wraps inputStream but never closes it, so the caller still owns the stream.
        DataInputStream si = new DataInputStream( inputStream );
        BytecodeReader xi = new BytecodeReader( si, false );

        //---------------------------------------------------------------
        // #1 Read the header info
        //---------------------------------------------------------------

        // #1.1) read the version number
        //-----------------------------------------------------------
        version = xi.readByte();
        // Checked before any section is parsed, so a mismatched file fails early. The message
        // gives the expected and the found version.
        if( version != VERSION )
        {
            throw new IOException(   TranscoderLogger.getResource("FILE_FORMAT_MISTMATCH")
                                         + " " + VERSION
                                         + " " + TranscoderLogger.getResource("FOUND")
                                         + " " + version );
        }

        // #1.2) read the codeSize
        //-----------------------------------------------------------
        codeSize  = xi.readMultiByteInt();

        //---------------------------------------------------------------
        // #2 Read the pragmas
        //---------------------------------------------------------------
        pragmas.read( xi );

        //---------------------------------------------------------------
        // #3 Read the constants
        //---------------------------------------------------------------
        constants.read( xi, pragmas );

        //---------------------------------------------------------------
        // #4 Read the functions
        //---------------------------------------------------------------
        functions.read( xi, pragmas );

        // Returns this so the call can be chained, as in new WmlscFile().read(in).
        return this;
    }

    //--------------------------------------------------------------------------
    public void write( OutputStream outputStream, PrintStream reportStream )
        throws IOException
    {
        // A BytecodeCounter is passed where writeSections expects a BytecodeWriter. This first
        // pass runs only for its side effect of recomputing codeSize.
        BytecodeCounter counter = new BytecodeCounter();

        //-------------------------------------------------------
        // #1) Count the bytes to write
        //-------------------------------------------------------
        writeSections( counter );

        //-------------------------------------------------------
        // #2) Write the data to file
        //-------------------------------------------------------
        BytecodeWriter wi;
        // Without a report stream the plain writer is used; otherwise createReporting also
        // receives reportStream.
        if( reportStream == null )
        {
            wi = new BytecodeWriter( new DataOutputStream( outputStream ), false );
        }
        else
        {
            wi = BytecodeWriter.createReporting( new DataOutputStream( outputStream ), false, reportStream );
        }
        // The second pass writes the header with the codeSize measured by the counter pass.
        // codeSize is measured from the offset after the header, so the encoded length of codeSize
        // itself does not change its value.
        writeSections( wi );
    }

    //--------------------------------------------------------------------------
    public void writeSections( BytecodeWriter wi ) throws IOException
    {
        int codeStart = 0;

        //--------------------------------------------------
        // #1 Write the header
        //--------------------------------------------------
        wi.startFile( "Bytecode File" );
        wi.startSection( "Header Info" );

        wi.writeByte( version, "versionNumber=", true );

        // write the placeholder for the code size; later we'll adjust this
        wi.writeMultiByteInt( codeSize, "codeSize=", true );

        // Only bytes after this point count toward codeSize: with codeStart at 3 and a final
        // offset of 120, codeSize becomes 117.
        codeStart = wi.getOffset();

        //--------------------------------------------------
        // #2 Write the pragmas, etc.
        //--------------------------------------------------
        pragmas.write( wi );
        constants.write( wi );
        functions.write( wi );

        // adjust the writen code size !
        codeSize = wi.getOffset() - codeStart;

        //-------------------------------------------------------------------------
        // #3) Close the section
        //-------------------------------------------------------------------------
        wi.endSection();

    }

}

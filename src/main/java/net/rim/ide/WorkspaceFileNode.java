package net.rim.ide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import net.rim.ecmascript.compiler.CompileError;
import net.rim.ecmascript.runtime.CompiledScript;

/**
 * The tree node class in a workspace which represents a 
 * regular file.  The file can be,
 * a source file or a resource file.
 */
class WorkspaceFileNode extends WorkspaceTreeNode
{
    // True if this node has been excluded from the build.
    boolean _dontBuild;

    // Don't depend on this node when creating the dependency graphs.
    boolean _dontDepend;

    // whether the file is a JAR file.
    boolean _isJar;

    // whether this is the JAR file for a MIDlet.
    boolean _isMIDletJar;

    // whether this is an image file.
    boolean _isImage;

    // whether this is a key file.
    boolean _isKey;

    // whether this is a Java source file.
    boolean _isJava;

    // whether this is an ECMAScript file.
    boolean _isECMAScript;

    // true when the file is a JAD file.
    boolean _isJad;

    // whether this is a ResourceBundle Class Language Properties file.
    boolean _isLanguageResource;

    // Whether this is a ResourceBundle Class Language header file.
    boolean _isLanguageHeader;

    // Whether this is a RDB file.
    boolean _isRDBFile;

    /**
     * Constructs a new WorkspaceFileNode, with the given file, relative to the
     * given project node.
     *
     * @param project  the project with which to create the file node
     * @param f the file to turn into a file node
     */
    WorkspaceFileNode( WorkspaceProjectNode project, File f )
    {
        super( f, project.makeRelativeToName( f ) );
        String name = f.getPath();
        // Suffix checks run on the full path and stop at the first match, so each node gets at
        // most one type flag. Order matters only where one suffix ends another.
        if ( name.endsWith( ".rrc" ) ) {
            _isLanguageResource = true;
            return;
        }
        if ( name.endsWith( ".rrh" ) ) {
            _isLanguageHeader = true;
            return;
        }
        if ( name.endsWith( ".rdb" ) ) {
            _isRDBFile = true;
            return;
        }
        if ( name.endsWith( ".jad" ) ) {
            _isJad = true;
            return;
        }
        if ( name.endsWith( ".java" ) ) {
            _isJava = true;
            return;
        }
        if ( name.endsWith( ".js" ) || name.endsWith( ".ecma" ) ) {
            _isECMAScript = true;
            return;
        }
        if ( name.endsWith( ".jar" ) ) {
            _isJar = true;
            // The manifest is read once, here, so a JAR changed later keeps its first MIDlet flag.
            // An unreadable JAR just leaves _isMIDletJar false.
            if ( checkForMIDletJar( _file ) ) {
                _isMIDletJar = true;
            }
            return;
        }
        if ( name.endsWith( ".key" ) ) {
            _isKey = true;
            return;
        }
        // Lower-casing happens only here, so the suffix checks above stay case-sensitive and only
        // the image check sees a lower-cased name.
        name = name.toLowerCase();
        for ( int i = 0; i < Util.imageExtensions.length; i++ ) {
            if ( name.endsWith( Util.imageExtensions[i] ) ) {
                _isImage = true;
                return;
            }
        }
    }
    
    /**
     * Compiles the given ECMAScript source and writes the serialized script
     * next to this file.
     */
    private File dumpJS( File f ) {
        // The output goes in the directory of this node's file, not of f. The name carries the
        // current millisecond count, as in "ecmascript<millis>.ser", so every call writes a new
        // file.
        File fout = new File( _file.getParent() + File.separator + "ecmascript" + System.currentTimeMillis() + ".ser");
        try {
            FileInputStream in = new FileInputStream( f );
            InputStreamReader rdr = new InputStreamReader( in );
            try {
                StringWriter source = new StringWriter();
                rdr.transferTo( source );
                CompiledScript script = new net.rim.ecmascript.compiler.Compiler( source.toString() ).compile();
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                script.serialize( bout );
                FileOutputStream stream = new FileOutputStream( fout );
                stream.write( bout.toByteArray() );
                stream.close();
            } finally { rdr.close(); }
        } catch ( CompileError ce ) {
        } catch ( IOException ioe ) {
        }
        // On a compile or I/O error nothing is written, yet this path is still returned. The
        // ECMAScriptSyntaxCheck command, queued before the compile, reports the error.
        return fout;
    }
    
    
    /**
     * Template for the generated launcher class. %1 becomes the serialized script's file name,
     * loaded as the resource "/%1". %2 becomes a millisecond count that keeps the class name
     * distinct. ctime starts negative, so adding the later time gives the elapsed milliseconds.
     */
    static final String uiApplication =
"package net.rim.ecmascript.runtime;\n" +
"\n" +
"import net.rim.device.api.system.*;\n" +
"import net.rim.device.api.ui.*;\n" +
"import net.rim.device.api.ui.container.*;\n" +
"import net.rim.device.api.ui.component.*;\n" +
"import java.io.*;\n" +
"import net.rim.ecmascript.compiler.Compiler;\n" +
"import net.rim.ecmascript.compiler.CompileError;\n" +
"import net.rim.ecmascript.compiler.Compiler;\n" +
"import net.rim.ecmascript.runtime.CompiledScript;\n" +
"import net.rim.ecmascript.runtime.GlobalObject;\n" +
"import net.rim.ecmascript.runtime.ThrownValue;\n" +
"import net.rim.ecmascript.runtime.JavaObject;\n" +
"import net.rim.ecmascript.runtime.ESObject;\n" +
"import net.rim.ecmascript.runtime.Value;\n" +
"\n" +
"class ECMAScriptUiApplication%2 extends UiApplication\n" +
"{\n" +
"    public ECMAScriptUiApplication%2()\n" +
"    {\n" +
"        try {\n" +
"            CompiledScript code;\n" +
"\t     long ctime = -System.currentTimeMillis();\n" +
"            try {\n" +
"                code = CompiledScript.deserialize( this.getClass().getResourceAsStream( \"/%1\" ) );\n" +
"\t         ctime += System.currentTimeMillis();\n" +
"            } catch( IOException ioe ) {\n" +
"                throw new Error( ioe.toString() );\n" +
"            }\n" +
"            try {\n" +
"                long itime = -System.currentTimeMillis();\n" +
"                GlobalObject global = GlobalObject.newInstance();\n" +
"                global.addField( \"application\", ESObject.ReadOnly+ESObject.DontDelete, Value.makeObjectValue( JavaObject.createInstance( this ) ) );\n" +
"                ESObject script = new ESObject();\n" +
"                global.addField( \"script\", ESObject.ReadOnly+ESObject.DontDelete, Value.makeObjectValue( script ) );\n" +
"                itime += System.currentTimeMillis();\n" +
"                System.out.println( \"Init time:\" + Double.toString( (double)itime / 1000 ) );\n" +
"                script.addField( \"initTime\", ESObject.ReadOnly+ESObject.DontDelete, Value.makeLongValue( itime ) );\n" +
"                script.addField( \"compileTime\", ESObject.ReadOnly+ESObject.DontDelete, Value.makeLongValue( ctime ) );\n" +
"                global.run( System.out, code );\n" +
"            } catch( ThrownValue tv ) {\n" +
"                System.out.println( \"Runtime Error:\" + tv.toString() );\n" +
"                throw new Error( tv.toString() );\n" +
"            }\n" +
"        } catch( CompileError ce ) {\n" +
"            System.out.println( \"Compile Error:\" + ce.toString() );\n" +
"            throw new Error( ce.toString() );\n" +
"        }\n" +
"    }\n" +
"\n" +
"    public static void main(String[] args)\n" +
"    {\n" +
"        new ECMAScriptUiApplication%2().enterEventDispatcher();\n" +
"    }\n" +
"}\n";
    
    /**
     * A non-ECMAScript file builds as itself. An ECMAScript file builds as two generated files:
     * the launcher source at index 0 and the serialized script at index 1.
     */
    public File[] getFilesToBuild( String buildPath ) {
        if ( !_isECMAScript ) {
            return new File[] {super.getFile()};
        } else {
            File[] fa = new File[2];
            // The script is written first because the launcher source embeds fa[1]'s name.
            fa[1] = dumpJS( super.getFile() );
            // The launcher sits beside the script, so "app.js" gives "app.js.java".
            fa[0] = new File( super.getFile().getPath() + ".java" );
            try {
                PrintStream p = new PrintStream( new FileOutputStream(fa[0]) );
                p.print(
                  Util.replace( Util.replace( uiApplication, "%2", Long.toString( System.currentTimeMillis() ) ), "%1", fa[1].getName() ) );
                p.close();
            } catch ( FileNotFoundException fnfe ) {
            }
            return fa;
        }
    }

    /**
     * Returns true if, and only if, the MicroEdition-Profile manifest property
     * of the given JAR file is "MIDP-1.0" or "MIDP-2.0".
     */
    private boolean checkForMIDletJar( File f )
    {
        boolean result = false;
        try {
            // The second argument, false, opens the JAR without signature verification; only the
            // manifest is needed.
            JarFile jar = new JarFile( f, false );
            Manifest manifest = jar.getManifest();
            // A JAR with no manifest, or no MicroEdition-Profile attribute, counts as not a MIDlet
            // JAR.
            if( manifest != null ) {
                Attributes attributes = manifest.getMainAttributes();

                String profile = attributes.getValue( "MicroEdition-Profile" );
                if( profile != null ) {
                    // Exact, case-sensitive match against the two accepted profile values.
                    if( profile.equals( "MIDP-1.0" ) ) {
                        result = true;
                    } else if( profile.equals( "MIDP-2.0" ) ) {
                        result = true;
                    }
                }
            }
            jar.close();
        } catch( IOException e ) {
            // Can't read the JAR; treat it as not a MIDlet JAR.
        }
        return result;
    }

    /**
     * Returns true if, and only if, the file is a resource bundle language class
     * file.
     */
    public boolean getIsLanguageResource()
    {
        return _isLanguageResource;
    }

    /**
     * Returns true if, and only if, the file is a RDB file.
     */
    boolean getIsRDBFile()
    {
        return _isRDBFile;
    }

    /**
     * Returns true if, and only if, the file is a JAD file.
     */
    boolean getIsJad()
    {
        return _isJad;
    }

    /**
     * Returns true if, and only if, the file is a resource bundle language header
     * file.
     */
    public boolean getIsResourceHeader()
    {
        return _isLanguageHeader;
    }

    /**
     * Returns true if, and only if, the file should be skipped when building.
     */
    boolean getDontBuild()
    {
        return _dontBuild;
    }

    /**
     * Sets whether the file should be skipped when building.
     *
     * @param dontBuild true if the file should be skipped when building
     */
    void setDontBuild( boolean dontBuild )
    {
        _dontBuild = dontBuild;
    }

    /**
     * Returns true if, and only if, this node should not be part of the build
     * dependency graphs.
     */
    boolean getDontDepend()
    {
        return _dontDepend;
    }

    /**
     * Sets whether this node should not be part of the build dependency graphs.
     *
     * @param dontDepend true if this node should not be part of the build dependency graphs
     */
    void setDontDepend( boolean dontDepend )
    {
        _dontDepend = dontDepend;
    }

    /**
     * Returns true if, and only if, the file is a jar file.
     */
    boolean getIsJar()
    {
        return _isJar;
    }

    /**
     * Returns true if, and only if, the file is a MIDlet JAR file.
     */
    boolean getIsMIDletJar()
    {
        return _isMIDletJar;
    }

    /**
     * Returns true if, and only if, the file is a resource bundle file (image or key)
     */
    public boolean getIsResource()
    {
        // Only images and key files count here; .rrc, .rrh and .rdb files do not.
        return _isImage || _isKey;
    }

    /**
     * Returns true if, and only if, the file is an image file.
     */
    boolean getIsImage()
    {
        return _isImage;
    }

    /**
     * Returns true if, and only if, the file is an ResourceBundle key file.
     */
    boolean getIsKey()
    {
        return _isKey;
    }

    /**
     * Returns true if, and only if, the file is a Java file.
     */
    boolean getIsJava()
    {
        return _isJava;
    }

    /**
     * Returns true if, and only if, the file is an ECMAScript file.
     */
    boolean getIsECMAScript()
    {
        return _isECMAScript;
    }

    /**
     * Returns true if, and only if, the file is a binary file.  Jar, image and
     * key files are the handled binary types.
     */
    boolean getIsBinary()
    {
        // RDB files are not counted as binary here.
        return _isJar || _isImage || _isKey;
    }

    /**
     * Returns true if, and only if, one of this node's children is a
     * SimilarTreeNode that returns true for isSimilarTo().
     *
     * @param o The object to compare with the nodes
     */
    public boolean isSimilarTo( Object o )
    {
        // Only direct children are tested; this node itself and deeper descendants are not.
        int children = getChildCount();
        for ( int i = 0; i < children; i++ ) {
            Object child = getChildAt( i );
            // If we find a match, return true.
            if ( child instanceof SimilarTreeNode && ( (SimilarTreeNode)child ).isSimilarTo( o ) ) {
                return true;
            }
        }
        // If we got here, we didn't find a match.
        return false;
    }
}

package net.rim.ippp.jad;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.jar.JarFile;

import net.rim.ippp.jad.cod.CodLogger;

/**
 * The static helpers run rapc. buildCod stages a record's jar and jad in a fresh temporary
 * directory and compiles them there.
 */
public class JadPackager implements PackagerConstants 
{
	/**
	 * tmpDir is a base path without extension. For /tmp/mds1/app this deletes every file in
	 * /tmp/mds1 whose name starts with "app", then the directory, which goes only if it is now
	 * empty.
	 */
	public static void deleteTempDir( String tmpDir )
	{
	    File tmp = new File( tmpDir.substring( 0, tmpDir.lastIndexOf( FILE_SEPARATOR ) ) );
	    File[] enumFile = tmp.listFiles( new FilenameFilter() 
	                                    {
	                                        private String prefix = null;
	
	                                        {
	                                            // The prefix is the last path segment, "app" in the
	                                            // example above, so .jar, .jad and .cod siblings all
	                                            // match.
	                                            prefix = tmpDir.substring( (tmpDir.lastIndexOf( FILE_SEPARATOR ) + 1) );
	                                        }                                    
	                                        public boolean accept( File dir, String filename )
	                                        {
	                                            return filename.startsWith( prefix );
	                                        }
	                                    }
	                                   );
	    for( int index = 0; index < enumFile.length; index++ )
	    {
	        enumFile[index].delete();
	    }                                  
	
	    tmp.delete();
	}
	
	/**
	 * Build the command line arguments for RAPC.
	 * @param fileName The compile file name.
	 * @param options The packaging options.
	 * @return An array intended for a Java exec call.
	 */
	public static String[] buildArgs( String fileName, PackagerOptions options )
	{
	    String importName = options.getImportName();
	    Vector extraArgs = options.getExtraArgs();
	              
	    File fileJar = new File( fileName+".jar" );
	    
	    Vector vecArgs = new Vector();
	    
	    // Only the jar is checked. Callers get null when it is missing.
	    if( !fileJar.exists() )
	    {
	        CodLogger.log( 4, CodLogger.getResource( "INVALID_JAD_FILE" ) );
	        return null;
	    }
	    else if( extraArgs != null )
	    {
	        // Extra arguments go first, ahead of the fixed import, jad, jar and codename
	        // arguments.
	        for( int i = 0, n = extraArgs.size(); i < n; i++ )
	        {
	            vecArgs.add( (String) extraArgs.get(i) );            
	        }
	    }
	    
	    // For fileName /tmp/mds1/app this adds -jad=/tmp/mds1/app.jad, /tmp/mds1/app.jar and
	    // -codename=/tmp/mds1/app; buildCod then reads /tmp/mds1/app.cod.
	    vecArgs.add( "-import=" + importName );    
	    vecArgs.add( "-jad=" + fileName + ".jad" );
	    vecArgs.add( fileName + ".jar" );
	    vecArgs.add( "-codename=" + fileName );
	
	    StringBuffer rapcOptions = new StringBuffer();
	    String[] results = new String[vecArgs.size()];
	    
	    for( int i = 0, n = vecArgs.size(); i < n; i++ )
	    {        
	        results[i] = (String) vecArgs.get(i);
	        rapcOptions.append( results[i] + " " );
	    }
	    
	    CodLogger.log( 100, CodLogger.getResource( "RAPC_CONFIG" ) + " " + rapcOptions.toString() );
	    return results;
	}
	
	/**
	 * Run the compiler with an external Java runtime when one is
	 * available, otherwise inside the current JVM.
	 * @param command the command line args to RAPC.
	 * @return The exit value of the compiler.
	 */
	public static int runRapc( String[] command )
	{
	    int exit = 1;
	    
	    try
	    {
	    	boolean validJre =  JavaRuntime.isAvailable();
	    	String jrePath = JavaRuntime.getPath();
	        
	    	// If the path is not some variant of the java exec, then
	    	// verify it exists.
	    	if( validJre )
	    	{
		        // A path starting with "java" is treated as a command found on the system path, so
		        // only other paths are checked on disk.
		        if( !jrePath.startsWith( "java" ) )
		        {
		        	if( !new File( jrePath ).exists() )
		        	{
		        		CodLogger.log( 1, "Cannot find JRE: " + jrePath );
		        		validJre = false;
		        	}
		        }
	    	}
	    	
	        if( !validJre ) 
	        {
	            // Without a usable external runtime, rapc runs inside this JVM.
	            exit = net.rim.tools.compiler.Compiler.compile( command );
	        }
	        else
	        {                    
	            Vector args = new Vector();
	            args.add( jrePath );
	            args.add( "-Djava.awt.headless=true" );
	            args.add( "-jar" );
	            // rapc.jar is looked for under the working directory first, then two levels up,
	            // the same places RapcConfig uses for its library path.
	            if( new File( "classpath/rapc.jar" ).exists() )
	            	args.add( "classpath/rapc.jar" );
	            else
	            	args.add( "../../classpath/rapc.jar" );
	            
	            for( int i = 0; i < command.length; i++ )
	            {            
	                args.add( command[i] );
	            }
	            
	            try
	            {
		            String[] compilerArgs = (String[]) args.toArray( new String[0] );                    
		            // The error stream joins the standard output, so neither pipe can fill up and block it.
		            Process compile = new ProcessBuilder( compilerArgs ).directory( new File( "." ) ).redirectErrorStream( true ).start();
		            BufferedReader runReader = new BufferedReader( new InputStreamReader( new BufferedInputStream( compile.getInputStream() ) ) );
		            String line = null;
		            
		            // Each line of compiler output is logged before waiting for the exit code.
		            while( (line = runReader.readLine()) != null )
		            {
		                CodLogger.log( 4, line );
		            }
		            
		            exit = compile.waitFor();
	            }
	            catch( IOException e )
	            {
	            	CodLogger.log( 1, e.getMessage() );
	            	// If the external process cannot be started, the compile is retried inside
	            	// this JVM.
	            	exit = net.rim.tools.compiler.Compiler.compile( command );
	            }
	        }
	    }
	    catch( Throwable t )
	    {
	        // Any Throwable, including one from the in-process compiler, becomes -1, which
	        // setStatus records as failure.
	        exit = -1;
	    }
	    
	    return exit;
	}

	/**
	 * Verify that a jar is a jar.
	 * 
	 * @param file jar file or zip containing data 
	 * @throws IOException not a jar file
	 */
	private void verifyJar( File file ) throws IOException
	{
        // verify zip content to have META-INF/MANIFEST.MF entry
        JarFile jf = new JarFile( file );
        // Only the presence of the manifest entry is checked. Data that is not a zip at all
        // already fails in the JarFile constructor.
        boolean hasManifest = jf.getEntry( "META-INF/MANIFEST.MF" ) != null ;
        jf.close();
        if ( !hasManifest )
        {
            throw new MissingManifestException();
        }
	}
	
	/**
	 * Generate a COD file, using RAPC, from a jar entry.
	 * @param record The jad/jar package.
	 * @param options The rapc options.
	 * @return The COD file bytes, or null if the compile failed.
	 * @throws IOException If the temporary files cannot be written or read.
	 */
	public byte[] buildCod(PackageRecord record,
			PackagerOptions options)
			throws IOException
	{
		if (record == null)
		{
			throw new IOException(CodLogger.getResource("RECORD_NULL"));
		}

		byte jarData[] = record.getJarData();

		// Each call gets its own new directory, so separate builds do not share files.
		File temp = writeTempJar(record.getName(), jarData);

		verifyJar( temp );

		String path = temp.getPath();
		// Strips the four-character ".jar": /tmp/mds1/app.jar becomes /tmp/mds1/app, the base name
		// for the .jad, the .cod and the rapc codename.
		String rapcName = path.substring(0, path.length() - 4);

		// The jad is written next to the jar because buildArgs passes it to rapc as <base>.jad.
		byte jadData[] = record.getJadBytes();
		FileOutputStream jadOut = new FileOutputStream(new File(rapcName
				+ ".jad"));
		jadOut.write(jadData, 0, jadData.length);
		jadOut.close();

		int status = -1;

		status = runRapc(buildArgs(rapcName, options));

		// The status is stored before the output is read, so the record reflects the compile even
		// if reading fails.
		record.setStatus(status);

		if (status == 0)
		{
			try
			{
				// The .cod is read before refreshJad, so a missing output file fails before the
				// record's jad is changed.
				byte[] codData = readFileBytes(rapcName + ".cod");

				// Take over the jad attributes written by rapc.
				refreshJad(rapcName, record);

				return codData;
			}
			catch (IOException ioe)
			{
				// The new exception carries a localized prefix and the original text; the original
				// exception is not chained as the cause.
				throw new IOException(CodLogger.getResource("STREAM_NOT_READ")
						+ " " + ioe.toString());
			}
			finally
			{
				// Cleanup runs whether or not reading the output succeeds.
				if (options.isCleanUp())
					deleteTempDir(rapcName);
			}
		}

		if (options.isCleanUp())
			deleteTempDir(rapcName);

		return null;
	}
	
	/**
	 * Write the jar bytes directly to a temporary file.
	 * @param name The jar name.
	 * @param jarData The jar contents.
	 * @return The temporary file.
	 * @throws IOException If something goes wrong writing to the filesystem.
	 */
	private File writeTempJar( String name, byte[] jarData ) throws IOException
	{
		BufferedOutputStream bufOut = null;
	
		if( jarData == null )
			throw new IOException( CodLogger.getResource( "JAR_DATA_NULL" ) );
	    
	    // createTempFile reserves a unique name. The placeholder file is then deleted so the same
	    // path can become a directory.
	    File temp = File.createTempFile( "mds", null );
	    String tempPath = temp.getAbsolutePath();
	    
	    temp.delete();
	    temp = new File( tempPath ); // create a proper directory
	    
	    if( !temp.mkdirs() )
	        throw new IOException( CodLogger.getResource( "TEMP_DIR_CREATION_FAILURE" ) );
	    
	    File dir = temp;
	    temp = new File( dir, name + ".jar" );
	    
	    // The jar must be written directly into the temporary directory.
	    File parent = temp.getCanonicalFile().getParentFile();
	    // A name such as "../app" resolves to the directory's parent and is refused, and so is
	    // "sub/app", which resolves to a subdirectory.
	    if( parent == null || !parent.equals( dir.getCanonicalFile() ) )
	    {
	        // The directory is still empty here, so it can be removed before failing.
	        dir.delete();
	        throw new IOException( CodLogger.getResource( "INVALID_JAD_FILE" ) );
	    }
	    
	    bufOut = new BufferedOutputStream( new FileOutputStream( temp ) );
	    bufOut.write( jarData, 0, jarData.length);      
	    bufOut.flush();
	    bufOut.close();
	    
	    return temp;
	}
	
	/**
	 * Read a whole file into memory.
	 * @param path The path of the file.
	 * @return The file contents.
	 * @throws IOException If the file cannot be read.
	 */
	private byte[] readFileBytes( String path ) throws IOException
	{
		ByteArrayOutputStream baos = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		
		try
		{
	        byte[] buffer = new byte[BUFFER_SIZE];
	        int bytesRead = 0;
	        
	        fis = new FileInputStream( path );
	        bis = new BufferedInputStream( fis );
	        baos = new ByteArrayOutputStream();
	        
	        while( (bytesRead = bis.read( buffer, 0, buffer.length )) != -1 )
	        {
	            baos.write( buffer, 0, bytesRead);
	        }
		}
		finally
		{
			// Closing the buffered stream also closes the underlying file stream.
			if ( bis != null )
				bis.close();
		}
				
        // baos is set here, because any failure before it is created throws out of the try.
        return baos.toByteArray();
	}
	
	/**
	 * Merge the jad written by rapc into the record's jad, if it is valid.
	 */
	private void refreshJad( String rapcName, PackageRecord record ) throws IOException
	{
	    // Reads back the jad rapc left at <base>.jad, keeping the record's jad name.
	    byte[] jadData = readFileBytes( rapcName+".jad" );
	    String name = record.getJad().getName();
	    JadFile jadFile = new JadFile( name, jadData );
	
	    // A rapc jad missing required fields is ignored, and the record keeps its jad unchanged.
	    if( !jadFile.validate() )
	        return;
	    
	    // rapc's values overwrite attributes with the same name; attributes only the record has
	    // are kept.
	    record.getJad().mergeFrom( jadFile );
	}

}

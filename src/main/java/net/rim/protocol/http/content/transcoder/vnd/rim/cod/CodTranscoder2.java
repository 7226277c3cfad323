package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarFile;

import net.rim.protocol.http.content.transcoder.vnd.rim.cod.logging.CodLogger;

/**
 * The CodTranscoder2 class converts a CodBundle to a COD file.
 */
public class CodTranscoder2 implements FileConstants {
	//==================================================================================================
	//																				   		 Constructors
	//==================================================================================================
	public CodTranscoder2() {
		super();
	}
		
	//==================================================================================================
	//																				   		Public Static
	//==================================================================================================
	/**
	 * Delete all temporary files used during the transcoding process.
	 * 
	 * @param baseFileName A unique identifier that represents the module
	 */
	public static void deleteTempFiles(String baseFileName) {
		File delDir;
		File[] delFiles;
		
		// baseFileName must contain FILE_SEPARATOR. Its parent directory is the per-module temp
		// directory that writeTempJar creates.
		delDir = new File(baseFileName.substring(0, baseFileName.lastIndexOf(FILE_SEPARATOR)));
		delFiles = delDir.listFiles(new PrefixFilenameFilter(baseFileName));
		
		for(int i = 0; i < delFiles.length; i++) {
			delFiles[i].delete();
		}
		// Only succeeds when the directory is empty. Files not starting with baseFileName keep it
		// on disk.
		delDir.delete();
	}
	
	/**
	 * Run the compiler 
	 * 
	 * @return Value representing the status of the compilation
	 */
	public static int runCompiler(String[] command) {
		Process p = null;
		BufferedReader br = null;
		String line = null;
		
		try {
			// Four fixed slots come first: the JRE, the headless flag, "-jar" and the rapc jar.
			// For example, three caller arguments give an array of 7.
			String[] commandArr = new String[4 + command.length];
			commandArr[0] = CodTranscoder.getJreName();	//name of JRE program
			commandArr[1] = "-Djava.awt.headless=true";
			commandArr[2] = "-jar";
			commandArr[3] = RapcConfig.findRapcJar();

			// Append the caller's arguments after the fixed ones
			for (int i=0; i<command.length; i++) {
				commandArr[i+4] = command[i];
			}
			
			// Run the compiler from the current working directory
			// Error output is merged into standard output, and both are always read to the end.
			p = new ProcessBuilder(commandArr).directory(new File(".")).redirectErrorStream(true).start();
			
			boolean logOutput = CodLogger.isLoggingEnabled(4);
			br = new BufferedReader(new InputStreamReader(new BufferedInputStream(p.getInputStream())));
			while ((line = br.readLine()) != null) {
				if (logOutput) {
					CodLogger.log(4, line);
				}
			}
			// The process exit code. transcode treats anything but 0 as a failed compile.
			return p.waitFor();
		} catch (Throwable t) {
			// Any failure, including an interrupted wait, is reported as -1. This is
			// indistinguishable from a compiler that exits with -1.
			CodLogger.log(1, t.getMessage());
			return -1;
		}
	}
	
	//==================================================================================================
	//																				   Non-Public Methods
	//==================================================================================================
	/**
	 * Verifies that a file is a valid jar file.
	 * 
	 * @param jarTest The File to test.
	 * @throws IOException Reading from the file failed.
	 * @throws CodIoException The jar file doesn't contain a manifest.
	 */
	private void verifyJarFile(File jarTest) throws IOException {
		boolean manifest;
		JarFile jf;
		
		// Throws IOException if the file is not a readable zip. A missing manifest throws
		// CodIoException instead.
		jf = new JarFile(jarTest);
		manifest = jf.getEntry(JarFile.MANIFEST_NAME) != null;
		jf.close();
		jf = null;
		if (!manifest) {
			throw new CodIoException();
		}
	}

	/**
	 * Converts a CodBundle to a COD file.
	 * 
	 * @param bundle A CodBundle representing a module
	 * @param config Compiler settings used by this class
	 * @param codName The desired COD file name
	 * 
	 * @return A COD file as a byte array, or null if the compilation failed
	 * 
	 * @throws IOException The bundle is null, the jar is invalid, or a temporary file
	 *         could not be created or read
	 */
	public byte[] transcode(CodBundle bundle, RapcConfig config, String codName) {
		try {
			File jarFile;
			byte[] cod; 
			
			String baseFileName;
			
			if (bundle == null) {
				throw new IOException(CodLogger.getResource("RECORD_NULL"));
			}
			
			// Get the jar file that will be compiled
			byte[] jar = bundle.getJarData();
			
			// Write out temp jar to the file system.
			jarFile = writeTempJar(bundle.getName(), jar);
			
			try {
				verifyJarFile(jarFile);
			} catch(CodIoException codE) {
				throw codE; 
			} 
			
			// Create the temp file name. The temporary jar and the compile assets will 
			//  have this name. 
			baseFileName = jarFile.getPath();
			// Strips ".jar". For example, "/tmp/mds42.tmp/app.jar" becomes "/tmp/mds42.tmp/app",
			// the prefix of every temp file.
			baseFileName = baseFileName.substring(0, baseFileName.length() - 4);
			
			// Write out temp jad to the file system.
			byte[] jad = bundle.getJadBytes(codName);		
		
			FileOutputStream jos = null;
			// The compiler receives this path through -jad. attachJad reads the same path back
			// after compiling.
			jos = new FileOutputStream(new File(baseFileName + ".jad"));
			jos.write(jad, 0, jad.length);
			jos.close();
			jos = null;
			
		
			int compilerStatus = -1;
				
			// Compile the temporary balance
			compilerStatus = runCompiler(buildCompilerArgs(baseFileName, config));
			// The status is stored before the check, so callers see the exit code even when null
			// is returned.
			bundle.setStatus(compilerStatus);
			
			// If compiler fails, delete temp files and return null.
			if(compilerStatus != 0) {
				// Temp files are kept on disk unless config.isEnabled() returns true.
				if(config.isEnabled()) {
					deleteTempFiles(baseFileName);
				}
				return null;
			}
			
			// Retrieve COD binary as a byte array.
			try {
				// The cod is read before the jad merge. If attachJad throws, the cod bytes are
				// discarded.
				cod = readFileBytes(baseFileName + ".cod");
				
				// Only update the jad if the .cod was converted.
				attachJad(baseFileName, bundle, codName);
			} catch (IOException ioe) {
				throw new IOException(CodLogger.getResource("STREAM_NOT_READ") + " " + ioe.toString());
			}
			finally {
				// Runs on both success and read failure. On success, the cod bytes are already in
				// memory.
				if(config.isEnabled()) {
					deleteTempFiles(baseFileName);
				}
			}
			
			return cod;
		} catch (Throwable t) {
			// Lets the checked IOException escape although the method declares none.
			throw sneakyThrow(t);
		}
	}

	//==================================================================================================
	//																				   		   	 Statics
	//==================================================================================================
	/**
	 * Builds an array containing the arguments to be provided to the compiler
	 * 
	 * @param baseFileName The name of the temp file being compiled
	 * @param config Compiler settings supplying the library path and extra flags
	 * 
	 */
	public static String[] buildCompilerArgs(String baseFileName, RapcConfig config) {
		try {
			String libDirectory;
			List flags;
			List args;
			
			libDirectory = config.getLibPath();
			flags = config.getFlags();
			File jad;
			jad = new File(baseFileName + ".jar");
			args = new ArrayList();
			// The jar written by writeTempJar must already be at baseFileName + ".jar".
			if (!jad.exists()) {
				if (CodLogger.isLoggingEnabled(4)) {
					CodLogger.log(4, CodLogger.getResource("INVALID_JAD_FILE"));
				}
				throw new IOException("Failed to initialize compilation arguments: JAR file not found - " + jad.getCanonicalPath());
			}

			// Flags come first, in config order. They must be Strings: the cast below and toArray
			// into String[] reject anything else.
			if(flags != null) {
				int s = flags.size();
				for (int i=0; i<s; i++) {
					Object f = flags.get(i);

					args.add(f);
				}
			}

			// -codename uses the same base, so the compiler writes baseFileName + ".cod", which
			// transcode reads back.
			args.add("-import=" + libDirectory);
			args.add("-jad=" + baseFileName + ".jad");
			args.add(baseFileName + ".jar");
			args.add("-codename=" + baseFileName);

			if (CodLogger.isLoggingEnabled(100)) {
				StringBuffer configBuf = new StringBuffer();
				for (Iterator iter = args.iterator(); iter.hasNext();) {
					String argument = (String) iter.next();
					configBuf.append(argument).append(" ");				
				}				
				CodLogger.log(100, CodLogger.getResource("RAPC_CONFIG") + " " + configBuf.toString());
			}

			return (String[])args.toArray(new String[args.size()]);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	//==================================================================================================
	//																				 Non-Public Instance
	//==================================================================================================
	/**
	 * <p>Writes a temporary jar file to the system.</p>
	 * 
	 * <p>This method should be called before the COD bundle is produced.</p>
	 * 
	 * @param name The desired jar name
	 * @param jar The jar file as a byte array
	 * 
	 * @return A File containing the jar file
	 */
	private File writeTempJar(String name, byte[] jar) {
		try {
			File tempDirectory;
			File key;
			BufferedOutputStream bos = null;
			String keyPath;
			
			if(jar == null) {
				throw new IOException(CodLogger.getResource("JAR_DATA_NULL"));
			}
			
			// Create temporary directory for jar and compile assets
			key = File.createTempFile("mds", null);
			keyPath = key.getAbsolutePath();
			key.delete();
			tempDirectory = new File(keyPath);

			// Fails if the path was taken again between the delete and this call.
			if(!tempDirectory.mkdirs()) {
				throw new IOException(CodLogger.getResource("TEMP_DIR_CREATION_FAILURE"));	
			}
			
			File outJar = new File(tempDirectory, name + ".jar");
			// The bundle name can hold ".." or separators. The jar must still land inside the temp
			// directory.
			if (!isInsideDirectory(tempDirectory, outJar)) {
				// The directory is still empty here, so this delete succeeds.
				tempDirectory.delete();
				throw new IOException("Invalid jar name: " + name);
			}

			bos = new BufferedOutputStream(new FileOutputStream(outJar));
			bos.write(jar, 0, jar.length);
			bos.flush();
			bos.close();
		
			return outJar;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Checks that a file resolves to a location below the given directory.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String dirPath = directory.getCanonicalPath();
		// The trailing separator stops "/tmp/a" from matching "/tmp/ab/x".
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		// Canonical paths resolve ".." and links before the prefix test.
		return file.getCanonicalPath().startsWith(dirPath);
	}
	
	/**
	 * Open a file and convert its content into a byte array.
	 * 
	 * @param fileName Name of the file whose contents to create a byte array from
	 * 
	 * @return A byte array representing the file contents
	 * 
	 * @throws IOException
	 */
	private byte[] readFileBytes(String fileName) throws IOException {
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		
		try {
			bis = new BufferedInputStream(new FileInputStream(fileName));
			baos = new ByteArrayOutputStream();
		
			int count = 0;
			final int bufferSize = 1024;
			byte[] buf = new byte[bufferSize];
			while ( (count = bis.read(buf, 0, buf.length)) != -1) {				
				baos.write(buf, 0, count);				
			}
		} finally {
			if(bis != null) {
				bis.close();
			}
		}
		
		// An empty file yields an empty array.
		return baos.toByteArray();
	}
	
	
	/**
	 * Merges the .jad file produced by the compiler into the bundle's jad, if it is valid.
	 * 
	 */
	private void attachJad(String baseFileName, CodBundle bundle, String codName) throws IOException {
		byte[] jadFromCod = readFileBytes(baseFileName + ".jad");
		
		String source = bundle.getJad().getSource();
		JadDescriptor generatedJad = new JadDescriptor(source, jadFromCod, codName);
		
		// An invalid generated jad is ignored and the bundle's jad stays unchanged.
		if (!generatedJad.isValid()) {
			return;
		}
		
		bundle.getJad().merge(generatedJad);
	} 
	
	/**
	 * Rethrows any throwable, including checked exceptions, without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at call sites, so the cast is unchecked and the
		// original throwable propagates. The return type lets callers write "throw
		// sneakyThrow(t)".
		throw (T) thrown;
	}
	
}

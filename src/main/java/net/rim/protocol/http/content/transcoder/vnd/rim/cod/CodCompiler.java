package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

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
import net.rim.protocol.http.content.transcoder.vnd.rim.cod.logging.CodLogger;
import net.rim.shared.service.log.LogService;

/**
 * This class compiles to the BlackBerry cod format.
 */
public class CodCompiler implements TranscoderConstants
{

	/**
	 * Deletes the temporary files whose names start with the last part of the given path, and then
	 * their directory.
	 * @param path the path of the temporary files without extension
	 */
	public static void deleteTempFiles(final String path)
	{
		// The path must contain FILE_SEPARATOR. For "/tmp/mds123/app" the directory is
		// "/tmp/mds123" and the prefix is "app".
		final File freshlyBakedCookies = new File(path.substring(0, path.lastIndexOf(FILE_SEPARATOR)));
		final File[] sugarCoatedSweetness = freshlyBakedCookies.listFiles(new FilenameFilter() {
			private String prefix = null;
			{
				prefix = path.substring(path.lastIndexOf(FILE_SEPARATOR) + 1);
			}

			public boolean accept(final File dir, final String name)
			{
				return name.startsWith(prefix);
			}
		});

		// Every file whose name starts with the prefix is removed, such as app.jar, app.jad and
		// app.cod. The directory is deleted last because File.delete only removes an empty
		// directory, so any other file left in it keeps it.
		for (int i = 0; i < sugarCoatedSweetness.length; i++)
		{
			sugarCoatedSweetness[i].delete();
		}
		freshlyBakedCookies.delete();
	}

	/**
	 * Runs the RAPC compiler. If running out of process is enabled, rapc.jar is run with the
	 * configured JRE; otherwise, or if the JRE cannot be found, the compiler is run in process.
	 * @param args the arguments to the BlackBerry RAPC compiler
	 * @return the compiler return code (0 for success), or -1 if the compiler could not be run.
	 */
	public static int runCompiler(final String[] args)
	{
		int returnCode = 0;
		try
		{
			// A JRE name starting with "java" is taken as a command on the search path and is not
			// checked. Any other name must be an existing file, or the in-process compiler is
			// used.
			boolean outProcess = CodTranscoder.getOutProcessEnabled();
			final String jreName = CodTranscoder.getJreName();
			// Fall back to the in-process compiler if the configured JRE cannot be found
			if (outProcess && !jreName.startsWith("java") && !new File(jreName).exists())
			{
				CodLogger.log(LogService.LEVEL_ERROR, "Cannot find JRE: " + jreName);
				outProcess = false;
			}
			if (!outProcess)
			{
				returnCode = net.rim.tools.compiler.Compiler.compile(args);
			}
			else
			{
				// Run rapc.jar out of process, looking for it in classpath/ first and in
				// ../../classpath/ otherwise.
				final Vector vecCommand = new Vector();
				vecCommand.add(jreName);
				vecCommand.add("-Djava.awt.headless=true");
				vecCommand.add("-jar");

				// Both rapc.jar paths are relative to the working directory, which is also the
				// directory the process is started in.
				if (new File("classpath/rapc.jar").exists())
				{
					vecCommand.add("classpath/rapc.jar");
				}
				else
				{
					vecCommand.add("../../classpath/rapc.jar");
				}

				for (int i = 0; i < args.length; i++)
				{
					vecCommand.add(args[i]);
				}

				try
				{
					final String[] command = (String[]) vecCommand.toArray(new String[0]);
					// The child inherits this process's environment. Its error stream joins its
					// standard output, so neither pipe can fill up and block it.
					final Process rapc = new ProcessBuilder(command).directory(new File(".")).redirectErrorStream(true).start();
					// Log the compiler's output.
					final BufferedReader outReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(
							rapc.getInputStream())));

					String nextLine = null;

					// This blocks until the compiler closes its standard output. Only then does
					// waitFor collect the exit code.
					while ((nextLine = outReader.readLine()) != null)
					{
						CodLogger.log(LogService.LEVEL_DEBUG, nextLine);
					}

					returnCode = rapc.waitFor();
				}
				catch (final IOException ioException)
				{
					// If the compiler could not be run out of process, run it directly
					CodLogger.log(LogService.LEVEL_ERROR, ioException.getMessage());
					// This also catches a failure while reading the output after the process has
					// started, so the compiler can then run a second time in process.
					returnCode = net.rim.tools.compiler.Compiler.compile(args);
				}
			}
		}
		catch (final Throwable t)
		{
			// Any Throwable, including errors from the in-process compiler, becomes -1. Callers
			// treat every non-zero code as failure.
			returnCode = -1;
		}

		return returnCode;
	}

	/**
	 * Confirms that the given JAR file contains a manifest.
	 */
	private void verifyJar(final File tempJar) throws IOException
	{
		final JarFile jar = new JarFile(tempJar);
		final boolean mfExists = jar.getEntry("META-INF/MANIFEST.MF") != null;
		// The JAR is closed before the check result is acted on, so the exception never leaves the
		// file open.
		jar.close();
		if (!mfExists)
		{
			throw new CodException();
		}
	}

	/**
	 * Compile the supplied bundle and return the corresponding .cod file. The temporary files
	 * created during this process are deleted afterwards if the entries are ready.
	 * @param bundle the content bundle to transcode
	 * @param entries list of user-specified rapc arguments
	 * @return a byte array containing the COD file to be linked to the supplied bundle, or null if
	 *         the compiler failed.
	 * @throws IOException if an error occurs during the transcoding
	 */
	public byte[] compileBundle(final CodBundle bundle, final CodEntries entries) throws IOException
	{
		// Fail for null bundle
		if (bundle == null)
		{
			throw new IOException(CodLogger.getResource("RECORD_NULL"));
		}

		// Create a temporary JAR file for the supplied bundle
		final byte[] jarByteArray = bundle.getJarBytes();
		final File tempJar = createTempJar(bundle.getName(), jarByteArray);

		// Verify the JAR file contains a manifest
		verifyJar(tempJar);
		final String tempJarPath = tempJar.getPath();
		// For "/tmp/mds123/app.jar" this gives "/tmp/mds123/app". The same base names the .jad,
		// the .jar, the .cod and -codename.
		final String codName = tempJarPath.substring(0, tempJarPath.length() - 4); // remove .jar

		// Create the JAD file
		final byte[] tempJadBytes = bundle.getJadBytes();
		final FileOutputStream tempJadStrm = new FileOutputStream(new File(codName + ".jad"));
		tempJadStrm.write(tempJadBytes, 0, tempJadBytes.length);
		tempJadStrm.close();

		// Construct the array of arguments for the BlackBerry RAPC compiler
		int rapcReturnCode = -1;
		final String[] compilerArgs = buildCompilerArgs(codName, entries);

		// Run the compiler to generate the COD file
		rapcReturnCode = runCompiler(compilerArgs);
		// The compiler return code is stored on the bundle whatever its value.
		bundle.setCodCount(rapcReturnCode);

		// if an error occurred, then there is no point continuing!
		if (rapcReturnCode != 0)
		{
			// Temporary files are removed only when the entries report ready; otherwise they stay
			// on disk.
			if (entries.isReady())
			{
				deleteTempFiles(codName);
			}
			return null;
		}

		// Read the COD file data
		try
		{
			// The .cod is read before the .jad that rapc rewrote is merged. Both reads finish
			// before the finally block deletes the files.
			final byte[] codByteCode = readFileBytes(codName + ".cod");
			mergeJad(codName, bundle);
			return codByteCode;
		}
		catch (final IOException exception)
		{
			// The original exception survives only as text in the new message.
			throw new IOException(CodLogger.getResource("STREAM_NOT_READ") + ' '
					+ exception.toString());
		}
		finally
		{
			if (entries.isReady())
			{
				deleteTempFiles(codName);
			}// delete all generated files after compile
		}
	}

	/**
	 * Build the array of arguments to be passed to the BlackBerry RAPC compiler.
	 * @return the string array, or null if the JAR file does not exist
	 */
	public static String[] buildCompilerArgs(final String codName, final CodEntries organizer)
	{
		final String compilerImportFiles = organizer.getSourceName();
		final Vector originalRapcArgs = organizer.getEntries();
		
		final File tempJar = new File(codName+".jar");

		final Vector compilerArgs = new Vector();

		// Verify that the JAR file exists
		if (!tempJar.exists())
		{
			CodLogger.log(LogService.LEVEL_DEBUG, CodLogger.getResource("INVALID_JAD_FILE"));
			return null;
		}

		// User arguments come first, followed by the fixed settings in the order -import, -jad,
		// the JAR, -codename.
		if (originalRapcArgs != null)
		{
			int size = originalRapcArgs.size();
			for (int i = 0; i < size; i++)
			{
				compilerArgs.add((String) originalRapcArgs.get(i));
			}
		}

		// Add the RAPC compiler settings
		compilerArgs.add("-import=" + compilerImportFiles);
		compilerArgs.add("-jad=" + codName + ".jad");
		compilerArgs.add(codName + ".jar");
		compilerArgs.add("-codename=" + codName);
		int size = compilerArgs.size();
		final String[] rapcCmd = new String[size];
		
		final StringBuffer configurationArgs = new StringBuffer();
		for (int i = 0; i < size; i++)
		{
			rapcCmd[i] = (String) compilerArgs.get(i);
			configurationArgs.append(rapcCmd[i] + " ");
		}
		// This logs the full command line, separated and ended by spaces.
		CodLogger.log(LogService.LEVEL_ALL, CodLogger.getResource("RAPC_CONFIG") + ' ' + configurationArgs.toString());

		return rapcCmd;
	}

	/**
	 * Method to create a temporary JAR file with the supplied bytes. The JAR file is named after
	 * the supplied name within a unique temporary directory.
	 * @param tempName the name of the JAR file without extension
	 * @param tempJARBytes the bytes of the JAR file.
	 * @return the JAR file object
	 */
	private File createTempJar(final String tempName, final byte[] tempJARBytes) throws IOException
	{
		BufferedOutputStream bufos = null;

		FileOutputStream os = null;

		if (tempJARBytes == null)
		{
			throw new IOException(CodLogger.getResource("JAR_DATA_NULL"));
		}

		// Create a temporary directory into which the temporary JAR file will be placed. Creating a
		// temporary file and then deleting it is the only way to get a temporary directory to
		// write into.
		final File tempJarDirFile = File.createTempFile("mds", null);
		// Only the name is kept. The file is deleted so the same path can be made into a
		// directory.
		String tempJarDirName = tempJarDirFile.getAbsolutePath();
		tempJarDirFile.delete();
		final File tempJarDirectory = new File(tempJarDirName);
		// mkdirs returns false if the path already exists or cannot be created.
		if (!tempJarDirectory.mkdirs())
		{
			throw new IOException(CodLogger.getResource("TEMP_DIR_CREATION_FAILURE"));
		}

		// Create a File object for the temporary JAR file (which may not exist)
		final File tempJarFile = new File(tempJarDirectory, tempName + ".jar");
		// This rejects names that leave the directory. "a/b" has parent .../mds123/a, and "../x"
		// has the temp root as parent. The empty directory is removed before failing.
		if (!tempJarDirectory.getCanonicalFile().equals(tempJarFile.getCanonicalFile().getParentFile()))
		{
			tempJarDirectory.delete();
			throw new IOException("Invalid JAR name: " + tempName);
		}
		// Put the supplied JAR bytes into the file output stream
		os = new FileOutputStream(tempJarFile);
		bufos = new BufferedOutputStream(os);
		bufos.write(tempJARBytes, 0, tempJARBytes.length);
		bufos.flush();
		bufos.close();

		return tempJarFile;
	}

	/**
	 * Reads all bytes in the given file
	 * @param fileName name of the file to read
	 * @return the byte array of file data
	 */
	private byte[] readFileBytes(final String fileName) throws IOException
	{
		BufferedInputStream in = null;
		final ByteArrayOutputStream byteStream;

		try
		{
			final FileInputStream strm = new FileInputStream(fileName);
			in = new BufferedInputStream(strm);
			byteStream = new ByteArrayOutputStream();

			int bytesRead = 0;
			final byte[] buffer = new byte[1024];

			while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1)
			{
				byteStream.write(buffer, 0, bytesRead);
			}
		}
		finally
		{
			// in stays null when opening the file fails; that exception then propagates.
			if (in != null)
			{
				in.close();
			}
		}
		
		// byteStream is always assigned here, because any failure before its creation has already
		// thrown.
		return byteStream.toByteArray();
	}

	/**
	 * Merges the compiled .jad into the supplied bundle's .jad if the compiled one is valid.
	 * 
	 * @param codFileName
	 * 		cod file name to access the .jad file
	 * @param bundle
	 * 		supplied bundle, contains non compiled .jad
	 * @throws IOException
	 * 		throws if fails reading .jad file (from disk)
	 */
	private void mergeJad(final String codFileName, final CodBundle bundle) throws IOException
	{
		// Reload the jad as written after compiling
		final byte[] jadBytes = readFileBytes(codFileName + ".jad");
		final String contentUrl = bundle.getJad().getUrl();

		// An invalid compiled JAD leaves the bundle's JAD unchanged.
		final JadFile transcodedJad = new JadFile(contentUrl, jadBytes);
		if (!transcodedJad.isValid())
		{
			return;
		}
		bundle.getJad().merge(transcodedJad);
	}

}

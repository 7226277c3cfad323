package net.rim.ide;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.SwingUtilities;

import net.rim.sdk.rc.ResourceCollection;
import net.rim.sdk.rc.ResourceCompiler;

/**
 * Compiles resource header and resource files through ResourceCompiler into the collection held by
 * an IDEResourceBundle.
 */
class IDEResourceCompiler
{
  /** Set to FALSE to display potential compiler debug messages. */
  private static boolean RC_DEBUG_OFF = true;

  /**
   * Compile a bundle of string resources without popping up errors.
   * 
   * @param ide The <code>IDE</code> instance
   * @param bundle The <code>IDEResourceBundle</code> to use
   * @param rrcFiles receives the compiled rrc's.
   * @exception IDEError thrown from subclasses on error.
   */
  public static ResourceFile compileBundle(IDE ide, IDEResourceBundle bundle, Vector rrcFiles) throws IDEError
  {
    return compileBundle(ide, bundle, rrcFiles, false);
  }

  /**
   * Compile a bundle of string resources.
   * 
   * @param ide The <code>IDE</code> instance
   * @param bundle The <code>IDEResourceBundle</code> to use
   * @param rrcFiles receives the compiled rrc's.
   * @param beVerbose if set to TRUE, this method will popup the collected errors.
   * @exception IDEError thrown from subclasses on error.
   */
  public static ResourceFile compileBundle(IDE ide, IDEResourceBundle bundle, Vector rrcFiles, boolean beVerbose) throws IDEError
  {
    if (bundle == null)
    {
      throw new IDEError(ide.getResource("ResourceCompilerExceptionNullBundle"));
    }
    if (rrcFiles == null)
    {
      throw new IDEError(ide.getResource("ResourceCompilerExceptionRRCFilesNull"));
    }
    if (!bundle.isValidBundle())
    {
      throw new IDEError(ide.getResource("ResourceCompilerExceptionInvalidArg"));
    }

    String rrhPath = bundle.getHeaderPath();
    Vector rrcPaths = bundle.getRRCPaths();
    Vector rrcCompiledResources = new Vector(); // We'll use this to collect them
    ResourceFile rrhFile = compileResource(ide, bundle, rrhPath);
    // compileResource returns null only when the user cancels the file chooser for a missing file,
    // so a null header means the header could not be located.
    if (rrhFile == null)
    {
      Util.sayln("rrh:" + rrhPath);
      Util.sayln("bundle:" + bundle);
      throw new IDEError(ide.getResource("ResourceCompilerException") + "\n\t " + rrhPath);
    }
    bundle.setResourceHeader(rrhFile);
    // Compile the rrc's
    ResourceFile rrcFile = null;
    Vector errors = new Vector();
    // Sorts the vector in place so the rrc files are compiled, and returned in rrcFiles, in path
    // order.
    Collections.sort(rrcPaths);
    for (Iterator iter = rrcPaths.iterator(); iter.hasNext();)
    {
      String path = (String) iter.next();
      // The header was already compiled above, so .rrh paths are skipped here.
      if (!path.endsWith(".rrh"))
      {
        rrcFile = null;
        try
        {
          rrcFile = compileResource(ide, bundle, path, beVerbose);
        }
        catch (Throwable t)
        {
          // A failing rrc does not stop the others. Errors are gathered and shown together only
          // when beVerbose is set; otherwise they are dropped and that file is left out of
          // rrcFiles.
          errors.add(t);
        }
        if (rrcFile != null)
        {
          rrcCompiledResources.add(rrcFile);
        }
      }
    }
    if (errors.size() > 0)
    {
      StringBuffer sb = new StringBuffer();
      for (int i = 0, size = errors.size(); i < size; i++)
      {
        sb.append(errors.elementAt(i).toString());
        sb.append('\n');
      }

      if (beVerbose)
      {
        ide.infoDialog(ide.getResource("ResourceCompilerException") + " :\n " + sb.toString());
      }
    }
    bundle.validateResources();
    // The caller's vector is replaced only after every file has been tried. An early throw above
    // leaves it untouched.
    rrcFiles.clear();
    rrcFiles.addAll(rrcCompiledResources);
    return rrhFile;
  }

  /**
   * Compile a string resource
   * 
   * @param ide The <code>IDE</code> instance
   * @param bundle The <code>IDEResourceBundle</code> to use
   * @param path Path to the file to be compiled.
   * @return the <code>ResourceFile</code> specified by the given path.
   * @exception IDEError thrown on invalid arguments or compile errors.
   */
  static ResourceFile compileResource(IDE ide, IDEResourceBundle bundle, String path) throws IDEError
  {
    // This form always shows a dialog on a compile error before throwing.
    return compileResource(ide, bundle, path, true);
  }

  /**
   * Compile a string resource
   * 
   * @param ide The <code>IDE</code> instance
   * @param bundle The <code>IDEResourceBundle</code> to use
   * @param path Path to the file to be compiled.
   * @param beVerbose if this is set to TRUE, we will popup the IDE the verbose error we
   *          came cross.
   * @return the <code>ResourceFile</code> specified by the given path.
   * @exception IDEError thrown on invalid arguments or compile errors.
   */
  static ResourceFile compileResource(IDE ide, IDEResourceBundle bundle, String path, boolean beVerbose) throws IDEError
  {
    if (path == null || !bundle.isValidBundle())
    {
      throw new IDEError(ide.getResource("ResourceCompilerExceptionInvalidArg"));
    }

    File f = new File(path);
    if (!f.exists())
    {
      // Let the user locate the file if it has been moved.
      String name = f.getName();
      // Takes the last four characters as the extension, e.g. "strings.rrc" gives ".rrc". A name
      // shorter than four characters throws StringIndexOutOfBoundsException.
      String ext = name.substring((name.length() - 4), name.length());
      f = ide.getFileChooser().promptForFile(null, name, ext);
      // If they cancel -- just give them a null
      if (f == null)
      {
        return null;
      }
    }

    ResourceFile resourceFile = bundle.addResourceFile(f);
    // Clears what the bundle holds for this file before it is read again.
    bundle.clearBundle(resourceFile);

    // Send this to the ResourceCompiler
    try
    {
      ResourceCompiler.IDEReadResource(bundle.getResourceCollection(), new IDEResourceReader(resourceFile.getAllLines()), resourceFile.getFilePath(),
          RC_DEBUG_OFF);
    }
    catch (Throwable e)
    {
      // Just do something simple to let the user know there is a problem with the
      // compile
      if (beVerbose)
      {
        System.out.println(resourceFile.getFileName() + " : " + e);
      }
      // Every compile failure ends in an IDEError. Verbose mode also prints the error and shows a
      // dialog first.
      if (!beVerbose)
      {
        throw new IDEError(resourceFile.getFileName() + " : " + e);
      }

      String extraInfo = "";
      ide.infoDialog(ide.getResource("ResourceCompilerException") + " :\n " + e.toString() + extraInfo);
      throw new IDEError(ide.getResource("ResourceCompilerException") + ":\n" + e.toString());

    }
    // Get the collection lines back with the help of the context
    bundle.getResourceLinesFromCollection(resourceFile);
    return resourceFile;
  }

  /**
   * Compile the given lines of a string resource into the bundle.
   * Lines lacking a line ending get one appended.
   * 
   * @param ide The <code>IDE</code> instance
   * @param bundle bundle to compile
   * @param filePath file to add and compile
   * @param lines String data to compile.
   * @exception IDEError thrown from subclasses on error.
   */
  static void compileResourceLines(IDE ide, IDEResourceBundle bundle, String filePath, Vector lines) throws IDEError
  {
    if (filePath == null || !bundle.isValidBundle())
    {
      throw new IDEError(ide.getResource("ResourceCompilerExceptionInvalidArg"));
    }

    // Clears the bundle entries for this path before the new lines are read in.
    bundle.clearBundle(new File(filePath));
    String line = null;

    for (int i = 0, count = lines.size(); i < count; i++)
    {
      line = (String) lines.elementAt(i);
      // IDEResourceReader passes characters through unchanged, so each line needs its own ending
      // for the compiler to split lines. This changes the caller's vector; null entries are left
      // as they are.
      if (line != null && !line.endsWith(ResourceLine.NEWLINE))
      {
        lines.setElementAt(line + ResourceLine.NEWLINE, i);
      }
    }
    try
    {
      ResourceCompiler.IDEReadResource(bundle.getResourceCollection(), new IDEResourceReader(lines), filePath, RC_DEBUG_OFF);
    }
    catch (Throwable e)
    {
      throw new IDEError(e);
    }
  }

  /**
   * Compile a RRF string resource into a standalone <code>ResourceDB</code>.
   * 
   * @param ide The <code>IDE</code> instance
   * @param filePath RRF file to compile
   * @exception IDEError thrown from subclasses on error.
   */
  static ResourceDB compileResourceDB(IDE ide, String filePath) throws IDEError
  {
    if (filePath == null)
      throw new IDEError(ide.getResource("ResourceCompilerExceptionInvalidArg"));
    File f = new File(filePath);
    if (!f.exists())
      throw new IDEError(ide.getResource("ResourceCompilerExceptionInvalidArg"));

    Vector vrdb = new Vector();
    ResourceDB rdb = new ResourceDB(ide, vrdb, f);
    Vector lines = new Vector();
    try
    {
      // The database is initialised before its source lines are read into it.
      rdb.init();
      FileInputStream in = new FileInputStream(f);
      IDEFile.readSourceLines(ide, rdb, in, lines);
      in.close();
    }
    catch (IOException e)
    {
      throw new IDEError(e);
    }
    try
    {
      ResourceCompiler.IDEReadResource(rdb.getResourceCollection(), new IDEResourceReader(lines), filePath, RC_DEBUG_OFF, true);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      throw new IDEError(e);
    }
    // The raw lines are no longer needed
    lines = null;
    // Rebuild the lines from the compiled collection
    rdb.getResourceLinesFromCollection();

    return rdb;
  }

  /**
   * Compiles a single file in a throwaway bundle, refills ht with key to id for each line and
   * returns the collection's package. Returns null if path or ht is null. ht is cleared only after
   * the file was created without error.
   */
  static String compile(IDE ide, String path, Hashtable ht) throws IDEError
  {
    if (path == null || ht == null)
      return null;

    ResourceCollection rc = null;
    ResourceFile rFile = null;
    TreeSet ts = new TreeSet();
    ts.add(path);
    IDEResourceBundle bundle = new IDEResourceBundle(ide, ts);

    Vector lines = new Vector();
    File f = null;
    try
    {
      f = new File(path);
      rFile = bundle.createResourceFile(f);
      rc = bundle.getResourceCollection();
    }
    catch (Throwable e)
    {
      String extraInfo = "";
      e.printStackTrace();
      System.out.println(e.toString());
      throw new IDEError(e);
    }

    ht.clear();
    lines = rFile.getLines();
    for (int i = 0, size = lines.size(); i < size; i++)
    {
      ResourceLine rLine = (ResourceLine) lines.elementAt(i);
      if (rLine != null)
      {
        // A later line with the same key replaces the earlier id.
        ht.put(rLine.getKey(true), new Integer(rLine.getId()));
      }
    }
    return rc.getPackage();
  }

  static Hashtable refreshHeader2IdHash(IDE ide, String rrhPath, String bundleTitle) throws IDEError
  {
    return refreshHeader2IdHash(ide, null, rrhPath, bundleTitle);
  }

  static Hashtable refreshHeader2IdHash(IDE ide, WorkspaceProjectNode project, String rrhPath, String bundleTitle) throws IDEError
  {
    if (rrhPath == null || bundleTitle == null)
    {
      return null;
    }
    String pack = null;
    Hashtable headerKey2Id = new Hashtable();
    pack = IDEResourceCompiler.compile(ide, rrhPath, headerKey2Id);
    // An empty package is treated like a failed compile.
    if (pack == null || pack.length() == 0)
    {
      return null;
    }
    if (project != null)
    {
      final String fpack = pack;
      final String ftitle = bundleTitle;
      // The title is set later on the Swing event thread. For example, package "com.example.res"
      // and title "AppRes" give "com.example.res.AppRes".
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          project.setTitleResourceBundle(fpack + "." + ftitle);
        }

      });
    }
    return headerKey2Id;
  }
}

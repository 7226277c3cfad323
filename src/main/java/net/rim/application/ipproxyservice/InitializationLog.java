/*
 * Single lazily created log of messages written while the service starts up. The path is fixed
 * once when the class loads. The base directory comes from Logging.file.location, or "logs" when
 * that is unset, with an optional per-day subfolder. If the file cannot be opened, the log falls
 * back to initialization.log in the working directory. If that also fails, every log call does
 * nothing.
 */
package net.rim.application.ipproxyservice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class InitializationLog
{
  private static final String FILE_NAME = "initialization.log";
  private static String logPath;

  private static InitializationLog instance = null;

  private PrintStream printStream = null;

  static
  {
    String logLocation = System.getProperty( IPProxyServiceConstants.LOGGING_LOCATION_PROPERTY );
    // An unset or empty location becomes a relative "logs" directory, and any other value gets a
    // trailing separator so the file name can be appended directly.
    if ( logLocation == null || logLocation.length() == 0 )
      logLocation = "logs" + File.separator;
    else if ( logLocation.charAt( logLocation.length()-1 ) != File.separatorChar )
      logLocation += File.separator;

    // Only the exact string "true" adds the yyyyMMdd subfolder; the date is taken once, when the
    // class loads.
    if( "true".equals(System.getProperty( IPProxyServiceConstants.LOGGING_DAILY_FOLDER_PROPERTY )) )
    {
      SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyyMMdd" );
      logLocation += dateFormat.format( Calendar.getInstance().getTime() ) + File.separator;
    }

    logPath = logLocation + FILE_NAME;
  }

  public static InitializationLog getInstance()
  {
    if ( instance == null )
      instance = new InitializationLog();

    return instance;
  }

  public static void delete()
  {
    File f = new File( logPath );
    if ( f.exists() )
      f.delete();
  }

  private InitializationLog()
  {
    try
    {
      // Opening the file replaces any existing contents. If the configured path cannot be opened,
      // for example because the directory is missing, the fallback is the bare file name.
      printStream = new PrintStream( new FileOutputStream( logPath ) );
    }
    catch( FileNotFoundException e )
    {
      try
      {
        printStream = new PrintStream( new FileOutputStream( FILE_NAME ) );
      }
      catch( FileNotFoundException e2 )
      {
        e2.printStackTrace();
      }
    }
  }

  public void close()
  {
    // The stream is cleared after closing, so later log calls on this same instance are silently
    // ignored.
    if ( printStream != null )
    {
      printStream.close();
      printStream=null;
    }
  }

  public void log( String msg )
  {
    if ( printStream != null )
      printStream.println( msg );
  }

  public void log( Throwable t )
  {
    if ( printStream != null )
      t.printStackTrace( printStream );
  }
}

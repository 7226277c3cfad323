package net.rim.shared.service.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * Default logger
 */
class BESDefaultLogger implements Logger
{

  /**
   * The prefix has the form HOST_TYPE_01_, for example "SRV1_MDAT_01_". It both names new files
   * and identifies this logger's files when scanning the directory.
   */
  private static final String prefix;

  static {
    String type = System.getProperty( "MDSLog" );
    // Only BBIM types get a suffix, and the yahoo feature takes precedence over smp.
    if( type != null && type.startsWith( "BBIM" ) ) {
      if( Features.hasFeature( "yahoo" ) ) {
        type += "YH";
      } else if( Features.hasFeature( "smp" ) ) {
        type += "SM";
      }
    }

    // default is MDAT if not found in system properties.
    if( type == null ) {
      type = "MDAT";
    }

    String host;
    try {
      host = InetAddress.getLocalHost().getHostName().toUpperCase();
    } catch( UnknownHostException e ) {
      // If the host name cannot be resolved, the prefix starts with "_".
      host = "";
    }

    StringBuffer prefixBuf = new StringBuffer();
    prefixBuf.append( host );
    prefixBuf.append( '_' );
    prefixBuf.append( type );
    prefixBuf.append( '_' );
    // INSTANCE is declared below, but as a compile-time constant it already holds "01" here.
    prefixBuf.append( BESDefaultLogger.INSTANCE );
    prefixBuf.append( '_' );
    prefix = prefixBuf.toString();
  }

  private static final String INSTANCE = "01";
  private static final String EXT = ".txt";
  private static final String fileSeparator = System.getProperty( "file.separator" );
  private int fileDay;
  private int fileMonth;
  private int fileYear;
  private static LogTarget target;
  private Vector inputQueue;
  private Vector outputQueue;
  private MessageLayout messageLayout;
  private RandomAccessFile raf;
  private boolean newFile = false;
  private static String directory; // name of the log directory
  private String fileName = null;
  private SimpleDateFormat dateFormatter;
  private boolean useDailyFolder = "true".equalsIgnoreCase( System.getProperty( "Logging.file.dailyfolder", "false" ) );
  private int seq = 0;
  private int maxFileSizePerFile;

  private static BESDefaultLogger instance;

  public static BESDefaultLogger getInstance( LogTarget target, String directory ) {
    // The cached logger is replaced whenever the directory (compared ignoring case) or the target
    // changes. directory must not be null.
    if( instance == null || ! directory.equalsIgnoreCase( BESDefaultLogger.directory ) || BESDefaultLogger.target != target ) {
      instance = new BESDefaultLogger( target, directory );
    }

    return instance;
  }

  private BESDefaultLogger( LogTarget target, String dirName ) {
    // create missing files.
    directory = dirName;
    // target and directory are static, so a new instance changes them for all instances.
    this.target = target;
    Calendar cal = Calendar.getInstance();
    fileDay = cal.get( Calendar.DAY_OF_MONTH );
    fileMonth = cal.get( Calendar.MONTH ) + 1;
    fileYear = cal.get( Calendar.YEAR );

    dateFormatter = new SimpleDateFormat( "yyyyMMdd" );
    // The limit is in megabytes, with a default of 20.
    maxFileSizePerFile = ( RimPublicProperties.getInstance().getIntProperty( "Logging.file.size", 20 ) );
    init();
  }

  /**
   * Returns the path for a new file. newday restarts at sequence 1. Otherwise the directory is
   * scanned for this prefix and the highest sequence plus one is used, wrapping to 0 after 9999.
   */
  private String getFileName( String dirName, Calendar cal, boolean newday ) {
    String startfileName = dirName;

    //Check and Add file Separator in the end of Directory.
    if( dirName.charAt( dirName.length() - 1 ) == fileSeparator.charAt( 0 ) ) {
      // start file name with Given directory
    } else {
      startfileName = startfileName + fileSeparator;
    }

    if( useDailyFolder ) {
      // add the folder in the end.
      startfileName = startfileName + dateFormatter.format( cal.getTime() ) + fileSeparator;
    }

    // get the file name here.
    if( newday ) {
      seq = 1;
    } else {
      String[] ftpFiles = ( new File( startfileName ) ).list();
      for( int i = 0; i < ftpFiles.length; i++ ) {
        String s = ftpFiles[i];
        if( s.startsWith( prefix ) && s.endsWith( EXT ) ) {
          try {
            // Takes the four characters before ".txt": "_0007.txt" gives 7. The date part is not
            // compared, so any .txt file with this prefix in the folder counts.
            int n = Integer.parseInt( s.substring( s.length() - 8, s.lastIndexOf( ".txt" ) ) );
            seq = Math.max( seq, n );
          } catch( NumberFormatException e ) {
          }
        }
      }
      seq = ( seq + 1 ) % 10000;
    }

    // the returned name always denotes a new file.
    newFile = true;

    StringBuffer fileNameBuf = new StringBuffer( startfileName );
    fileNameBuf.append( prefix );
    fileNameBuf.append( dateFormatter.format( cal.getTime() ) );
    fileNameBuf.append( '_' );
    String s = Integer.toString( seq );
    // Zero-pads to four digits, so seq 7 becomes "0007".
    for( int i = 0; i < 4 - s.length(); i++ )
      fileNameBuf.append( '0' );
    fileNameBuf.append( s );
    fileNameBuf.append( EXT );
    return fileNameBuf.toString();
  }

  private void init() {
    try {
      IPProxyServiceApplication.createMissingDirectories( useDailyFolder );
    } catch( Exception e ) {
      e.printStackTrace();
    }

    inputQueue = new Vector();
    outputQueue = new Vector();
  }

  public void setMessageLayout( MessageLayout log_format ) {
    messageLayout = log_format;
  }

  public MessageLayout getMessageLayout() {
    return messageLayout;
  }

  /**
   * This method is called when an event is to be logged to the flat file.
   *
   * @param event String representing the event that hsa occured.
   */
  public void log( String event ) {
    // Only queues the event. Nothing reaches the file until flushInputQueue runs.
    inputQueue.add( event );
  }

  /**
   * Flushes the queued events to the flat file.
   */
  public void flushInputQueue() throws IOException {
    if( inputQueue.isEmpty() ) {
      return;
    }

    // Vector locks on itself, so this lock blocks log() callers only for the copy, not for file
    // I/O.
    synchronized( this ) {
      synchronized( inputQueue ) {
        outputQueue.addAll( inputQueue );
        inputQueue.clear();
      }
      try {
        Calendar cal = Calendar.getInstance();

        // Check day change, if change create new file and reset log count
        int curdate = cal.get( Calendar.DAY_OF_MONTH );
        int curmonth = cal.get( Calendar.MONTH ) + 1;
        int curyear = cal.get( Calendar.YEAR );

        // check day change;
        if( curdate != fileDay || curmonth != fileMonth || curyear != fileYear ) {
          // date has been changed. Time to create new file and reset count to 0;
          fileName = getFileName( directory, cal, true );
          // On a day change the shared message count restarts, and the day folder is recreated
          // when daily folders are in use.
          LogTarget.resetMessageCount();
          closeFile();
          try {
            IPProxyServiceApplication.createMissingDirectories( useDailyFolder );
          } catch( Exception e ) {
            e.printStackTrace();
          }

          fileDay = curdate;
          fileMonth = curmonth;
          fileYear = curyear;
        } else {
          // Same day;
          if( fileName != null ) {
            File f = new File( fileName );
            if( f != null && f.exists() ) {
              try {
                // Megabytes are converted to bytes, so 20 becomes 20,971,520. Past that size the
                // next sequence number starts a new file.
                if( f.length() > maxFileSizePerFile * 1024 * 1024 ) {
                  // Create new file
                  fileName = getFileName( directory, cal, false );
                }
              } catch( Exception e ) {
                // To make sure we create new file even if there is any unexpected exception here.
                fileName = getFileName( directory, cal, false );
              }
            } else {
              // filename do not exists;
              fileName = getFileName( directory, cal, false );
            }
            f = null;
          } else {
            // file not yet created.
            fileName = getFileName( directory, cal, false );
          }
        }
        boolean isOpen = false;
        // Each failed open in a writable directory moves to the next sequence number and tries again.
        while( ! isOpen ) {
          try {
            raf = new RandomAccessFile( fileName, "rw" );
            isOpen = ( raf != null ) ? true : false;
          } catch( FileNotFoundException fex ) {
            isOpen = false;
            File dir = new File( fileName ).getParentFile();
            if( dir == null || ! dir.canWrite() ) {
              break;
            }
            fileName = getFileName( directory, cal, false );
          }
        } // end while
        // The version header goes only into a freshly named file. Clearing newFile here also means
        // writeOnFile skips the layout header.
        if( raf != null && newFile && LogTarget.headerVersion != null && LogTarget.headerVersion.length() > 0 ) {
          raf.write( LogTarget.headerVersion.getBytes( "UTF-8" ) );
          newFile = false;
        }
        if( raf == null ) {
          writeOnConsole();
        } else {
          if( messageLayout instanceof DefaultMessageLayout ) {
            writeOnFileDefault( raf );
          } else {
            writeOnFile( raf );
          }
        }
      } catch( Throwable t ) {
        t.printStackTrace();
      } finally {
        // The batch is discarded and the file closed even if writing failed, so every flush
        // reopens the file.
        outputQueue.clear();
        closeFile();
      }
    }
  }

  private void writeOnConsole() {
    synchronized( outputQueue ) {
      for( int i = 0; i < outputQueue.size(); i++ ) {
        System.out.print( (String) outputQueue.elementAt( i ) );
      }
    }
  }

  private void writeOnFileDefault( RandomAccessFile theFile ) throws IOException {
    // "rw" opens with the pointer at 0, so seeking to the end is what makes this append instead of
    // overwrite.
    theFile.seek( theFile.length() );
    synchronized( outputQueue ) {
      for( int i = 0; i < outputQueue.size(); i++ ) {
        theFile.write( ( (String) outputQueue.elementAt( i ) ).getBytes( "UTF-8" ) );
      }
    }
  }

  private void writeOnFile( RandomAccessFile theFile ) throws IOException {
    theFile.seek( theFile.length() );
    if( messageLayout != null && messageLayout.getHeader() != null && newFile ) {
      theFile.write( messageLayout.getHeader().toString().getBytes( "UTF-8" ) );
      newFile = false;
    }
    synchronized( outputQueue ) {
      for( int i = 0; i < outputQueue.size(); i++ ) {
        theFile.write( ( (String) outputQueue.elementAt( i ) ).getBytes( "UTF-8" ) );
        // The footer is written after each message when hasAlwaysAppendFooter is set, otherwise
        // once after the batch.
        if( messageLayout != null
            && messageLayout.hasAlwaysAppendFooter()
            && messageLayout.getFooter() != null
          ) {
          theFile.write( messageLayout.getFooter().toString().getBytes( "UTF-8" ) );
        }
      }
    }
    // otherwise the footer is written once after all messages.
    if( messageLayout != null
        && ! messageLayout.hasAlwaysAppendFooter()
        && messageLayout.getFooter() != null
      ) {
      theFile.write( messageLayout.getFooter().toString().getBytes( "UTF-8" ) );
    }
  }

  private void closeFile() throws IOException {
    if( raf != null ) {
      raf.close();
      raf = null;
    }
  }

  /**
   * Closes the log file.
   */
  public void close() throws IOException {
    closeFile();
  }

}

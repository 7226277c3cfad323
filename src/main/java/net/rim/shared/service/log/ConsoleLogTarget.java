package net.rim.shared.service.log;

import java.io.IOException;

/**
 * The console (standard out) Logger class.
 * 
 */
class ConsoleLogTarget extends LogTarget {
  protected int startDay;
  protected int startMonth;
  protected int startYear;
  /**
   * Static, so the version header is printed once per process across all console targets, just
   * before the first message that passes the level check.
   */
  static boolean firstLogVersion = true;

  /**
   * Initialize a Console Log Topic.
   * 
   * @param logLevel
   *            the log level.
   */
  ConsoleLogTarget( int logLevel ) throws IOException {
    super( logLevel );
    if( messageLayout == null ) {
      messageLayout = new DefaultMessageLayout();
    }
  }

  /**
   * Empty implementation. Not required.
   */
  public void startLogger() {
  }

  /**
   * Append a message to the console log if its level is enabled.
   * 
   * @param msg
   *            LogMessage
   */
  synchronized void log( LogMessage msg ) {

    // A message is printed only when its level is at or below loggingLevel.
    if( loggingLevel < msg.getLevel() ) {
      return;
    }
    if( firstLogVersion && LogTarget.headerVersion != null
        && LogTarget.headerVersion.length() > 0 ) {
      System.out.print( LogTarget.headerVersion );
      firstLogVersion = false;
    }
    System.out.print( messageLayout.layoutLogMessage( msg ).toString() );

  }

  /**
   * Log a string to the console log.
   * 
   * @param msg
   *            The string to log.
   */
  synchronized void log( String msg ) {
    // Raw strings bypass both the level check and the layout.
    System.out.print( msg );
  }

  /**
   * Empty implementation. Not required.
   * 
   * @exception IOException
   */
  void flush() throws IOException {
  }

  /**
   * Empty implementation. Not required.
   */
  public void run() {
  }
}

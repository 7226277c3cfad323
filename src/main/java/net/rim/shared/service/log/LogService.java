package net.rim.shared.service.log;

import net.rim.shared.service.ManagedService;

/**
 * Levels grow with verbosity. A logger writes an event when its level is at or below the
 * threshold. So LEVEL_ALL (100) passes every level defined here, and LEVEL_FATAL passes only fatal
 * events.
 */
public interface LogService extends ManagedService {

      // identifier for this service
      final String serviceName = "LOG";

      /**
       * The following constants are defined to specify the logging
       * threshold levels, in increasing order of information returned.
       */


      /** ONLY fatal messages */
      final static int LEVEL_FATAL = 0;

      /** Error and fatal messages */
      final static int LEVEL_ERROR = 1;

      /** Warning, error and fatal messages */
      final static int LEVEL_WARN = 2;

      /** Info, warning, error and fatal messages */
      final static int LEVEL_INFO = 3;

      /** Debug, info, warning, error and fatal messages */
      final static int LEVEL_DEBUG = 4;

      /** Trace,debug, info, warning, error and fatal messages */
      final static int LEVEL_TRACE = 5;

      /** ALL messages */
      final static int LEVEL_ALL = 100;

      /** The same levels under the names that the layer loggers use. */
      final static int ERROR_LEVEL = LEVEL_ERROR;

      final static int WARNING_LEVEL = LEVEL_WARN;

      /**
       * Represents alternate logging formats
       */

      /** Default logger format */
      final static String LEGACY_FORMAT = "legacy";

      /** Log4j logging format */
      final static String LOG4J_FORMAT = "log4j";

      /**
       * Log an object to the repository.
       *
       * @param level the level at which to log.
       * @param o the object to log.
       */
      void logObject(int level, Object o);

      /**
       * Log a message and an associated Throwable.
       *
       * @param level the level at which to log.
       * @param message the String to log.
       * @param th the Throwable to log.
       */
      void logThrowable(int level, Object message, Throwable th);

      /**
       * Sets the logging level for the service.  This level determines at which messages
       * will be logged.
       *
       * @param newLevel  the level at which to log.
       */
      void setLevel(int newLevel);

      /**
       * Log a String at the given priority level.
       *
       * @param msg the message to log.
       * @param level the level at which to log the message.
       */
      void logAt(String msg, int level);

      /** Get the current logging level.
       * @return the current logging level
       */
      int getLevel();

      /** Log a String at a given level.
       * @param level the priority level at which to log the supplied message.
       * @param msg the text of the message to log.
       */
      public void logText(int level, String msg);

      /** Appends information to the log topline.
       * @param logInfoString information to append to the topline.
       */
      public void appendTopLine(String logInfoString);

      /** Rolls over log output. */
      public void rotate();

      /**
       * Log an object at the given level; the layer loggers' form of {@link #logObject}.
       *
       * @param level the level at which to log.
       * @param message the object to log.
       */
      void log(int level, Object message);

      /**
       * Log an object and an associated Throwable; the layer loggers' form of
       * {@link #logThrowable}.
       *
       * @param level the level at which to log.
       * @param message the object to log.
       * @param th the Throwable to log, or null.
       */
      void log(int level, Object message, Throwable th);
  }

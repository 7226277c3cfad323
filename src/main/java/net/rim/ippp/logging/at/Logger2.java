/*
 * Declares a managed logging service with levels ascending in severity from debug 0 to fatal 4,
 * off at 5, a custom level 100, and per-name level settings.
 */
package net.rim.ippp.logging.at;

import net.rim.ippp.services.ManagedService;

public interface Logger2 extends ManagedService {
   int LEVEL_DEBUG = 0;
   int LEVEL_INFO = 1;
   int LEVEL_WARN = 2;
   int LEVEL_ERROR = 3;
   int LEVEL_FATAL = 4;
   int LEVEL_OFF = 5;
   int LEVEL_CUSTOM = 100;
   String LOG_NAME = "LOG";

   void log(int level, Object message);

   void log(int level, Object message, Throwable throwable);

   void setLevel(int level);

   void setLevelFor(String name, int level);
}

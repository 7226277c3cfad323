/*
 * Holds a crash-log version and a control file named from path, the platform separator,
 * "LOGVERSION." and that version.
 */
package net.rim.ide;

import java.io.File;

class IDECrashLog
{
   static final int version = 2;
   public static final String path = "\\\\share.example\\document\\IDECrashLogs";
   public static final File controlFile = new File( path + File.separator + "LOGVERSION." + version );
}

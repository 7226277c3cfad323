/*
 * Keeps a bit mask of enabled log categories, optionally copies log lines to a timestamped .dmp
 * file, and labels each line with the category of the last want_ check. Callers call want_comm or
 * want_request as a guard, which records the category, and then log, which uses it.
 */
package net.rim.ide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class DebugLog {

    static PrintStream debugLogFile;
    /**
     * Bit mask of enabled categories, set by add.
     */
    static int logging;
    /**
     * Category most recently queried; log uses it for the label.
     */
    static int lastLogId;
    static int maxIdLength =0;

    public static final int comm          =0x0001;
    public static final int request       =0x0002;

    static final int[] logBits ={
                          comm
                        , request
                        , 0xFFFFFFFF
                        };
    static final String[] logStrings ={
                          "comm"
                        , "request"
                        };

    static {
        // Width of the longest category name, used to pad labels so messages line up.
        for(int i =0; i < logStrings.length; i++)
            if(logStrings[i].length() > maxIdLength)
                maxIdLength =logStrings[i].length();
    }

    static boolean want_comm() {
        lastLogId =comm;
        return (logging & comm) != 0;
    }
    static boolean want_request() {
        lastLogId =request;
        return (logging & request) != 0;
    }

    static void add(String homePath, String id) {
        // The id "file" opens the dump file instead of enabling a category; unknown or null ids
        // change nothing.
        if(id == null || !id.equals("file")) {
            for(int i =0; i < logStrings.length; ++i)
                if(logStrings[i].equals(id)) {
                    logging |= logBits[i];
                    break;
                }
        }
        else {
            try {
                // The file name is the current time in milliseconds plus .dmp under homePath; if
                // opening fails, output goes to standard output only.
                debugLogFile =new PrintStream(
                        new FileOutputStream(homePath
                                                + File.separator
                                                + System.currentTimeMillis()
                                                + ".dmp"));
            }
            catch(Throwable t) {
                // Ignore.
            }
        }
    }

    public static void log(Object x) {
        String id;

        id ="unknown";
        for(int i =0; i < logBits.length; ++i)
            if(lastLogId == logBits[i]) {
                id=logStrings[i];
                break;
            }

        // The label is padded by Util.blanks to the longest name's width, so "comm" gets three
        // more than "request".
        String str =new StringBuffer()
                            .append("[")
                            .append(id)
                            .append(Util.blanks(maxIdLength - id.length()))
                            .append("]: ")
                            .append(x.toString())
                            .toString();

        System.out.println(str);
        if(debugLogFile != null) {
            debugLogFile.println(str);
            debugLogFile.flush();
        }
    }

    public static void traceBack() {
        (new Throwable()).printStackTrace(System.out);
    }

}

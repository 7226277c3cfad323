/*
 * Counts image-conversion events in an int array indexed by the STAT_ constants and periodically
 * reports them. Any thread calls incrStat to bump a counter. As a TimerTask, run swaps the counter
 * array for a fresh one and logs every counter with its name, so each report covers only the
 * events since the previous run. The constants 0 to MAX-1 index both stats and statNames, so a new
 * stat needs a new constant, a name at the same position, and a higher MAX.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.util.TimerTask;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

/**
 * Extending TimerTask lets a java.util.Timer run the report on its own thread, so the counters are
 * shared between that thread and the callers.
 */
class ImageConverter$ImageStatsLogger extends TimerTask {
    
    // Image-specific stat keys
    public static final int STAT_HANDLED_BY_NONE                   = 0;
    /**
     * Indexes 0 to 5 record which path handled an image, or that it was left unchanged.
     */
    public static final int STAT_HANDLED_BY_SLIPSTREAM_PROGRESSIVE = 1;
    public static final int STAT_HANDLED_BY_SLIPSTREAM_CLIENTFUL   = 2;
    public static final int STAT_HANDLED_BY_SLIPSTREAM_CLIENTLESS  = 3;
    public static final int STAT_HANDLED_BY_JAI                    = 4;
    public static final int STAT_ORIGINAL_IMAGE_UNCHANGED          = 5;
    
    /**
     * Indexes 6 to 8 count the chosen output quality.
     */
    public static final int STAT_QUALITY_LOW                       = 6;
    public static final int STAT_QUALITY_MEDIUM                    = 7;
    public static final int STAT_QUALITY_HIGH                      = 8;
    
    /**
     * Indexes 9 to 38 count input formats, most split by colour model.
     */
    public static final int STAT_FORMAT_UNKNOWN                    = 9;
    public static final int STAT_FORMAT_JPEG                       = 10;
    public static final int STAT_FORMAT_GIF                        = 11;
    public static final int STAT_FORMAT_PNG_PALETTE                = 12;
    public static final int STAT_FORMAT_PNG_RGB                    = 13;
    public static final int STAT_FORMAT_PNG_RGBA                   = 14;
    public static final int STAT_FORMAT_PNG_GRAY                   = 15;
    public static final int STAT_FORMAT_PNG_GRAY_ALPHA             = 16;
    public static final int STAT_FORMAT_TIFF_PALETTE               = 17;
    public static final int STAT_FORMAT_TIFF_RGB                   = 18;
    public static final int STAT_FORMAT_TIFF_RGBA                  = 19;
    public static final int STAT_FORMAT_TIFF_GRAY                  = 20;
    public static final int STAT_FORMAT_TIFF_GRAY_ALPHA            = 21;
    public static final int STAT_FORMAT_BMP_PALETTE                = 22;
    public static final int STAT_FORMAT_BMP_RGB                    = 23;
    public static final int STAT_FORMAT_BMP_RGBA                   = 24;
    public static final int STAT_FORMAT_WPG_PALETTE                = 25;
    public static final int STAT_FORMAT_WPG_RGB                    = 26;
    public static final int STAT_FORMAT_WPG_RGBA                   = 27;
    public static final int STAT_FORMAT_WPG_GRAY                   = 28;
    public static final int STAT_FORMAT_RDI                        = 29;
    public static final int STAT_FORMAT_RPI                        = 30;
    public static final int STAT_FORMAT_RGI                        = 31;
    public static final int STAT_FORMAT_RWI                        = 32;
    public static final int STAT_FORMAT_PAM_RGB                    = 33;
    public static final int STAT_FORMAT_PAM_RGBA                   = 34;
    public static final int STAT_FORMAT_PAM_GRAY                   = 35;
    public static final int STAT_FORMAT_PAM_GRAY_ALPHA             = 36;
    public static final int STAT_FORMAT_WMF                        = 37;
    public static final int STAT_FORMAT_PNG_UNKNOWN                = 38;

    public static final int STAT_JPEG_QUALITY_TOO_HIGH             = 39;
    /**
     * One past the last index: it sizes stats and bounds the loop in run. statNames holds exactly
     * 40 entries, so raising MAX without adding a name makes run fail with an index error.
     */
    public static final int MAX                                    = 40; // update this after adding a new image-specific stat

    // names for writing to the TranscoderLogger
    private static String[] statNames = {
        "Handled By None                     ",
        "Handled By SlipStream Progressive   ",
        "Handled By SlipStream Clientful     ",
        "Handled By SlipStream Clientless    ",
        "Handled By JAI                      ",
        "Original Image Unchanged            ",
        
        "Quality Low             ",
        "Quality Medium          ",
        "Quality High            ",
        
        "Format Unknown          ",
        "Format JPEG             ",
        "Format GIF              ",
        "Format PNG Palette      ",
        "Format PNG RGB          ",
        "Format PNG RGBA         ",
        "Format PNG Gray         ",
        "Format PNG Gray Alpha   ",
        "Format TIFF Palette     ",
        "Format TIFF RGB         ",
        "Format TIFF RGBA        ",
        "Format TIFF Gray        ",
        "Format TIFF Gray Alpha  ",
        "Format BMP Palette      ",
        "Format BMP RGB          ",
        "Format BMP RGBA         ",
        "Format WPG Palette      ",
        "Format WPG RGB          ",
        "Format WPG RGBA         ",
        "Format WPG Gray         ",
        "Format RDI              ",
        "Format RPI              ",
        "Format RGI              ",
        "Format RWI              ",
        "Format PAM RGB          ",
        "Format PAM RGBA         ",
        "Format PAM Gray         ",
        "Format PAM Gray Alpha   ",
        "Format WMF              ",
        "Format PNG Unknown      ",
        "JPEG Quality Too High   ",
    };
    /**
     * Replaced as a whole on each report, and only read or swapped while holding this object's
     * lock.
     */
    private int[] stats;
    
    // initializes the stat counters
    public ImageConverter$ImageStatsLogger() {
        // A new int array starts at zero, so each counter begins empty.
        stats = new int[MAX];
    }
    
    // increments stats for each image operation
    public synchronized void incrStat(int statType) {
        // Out-of-range keys are ignored silently: incrStat(40) or incrStat(-1) changes nothing.
        if ((statType >= 0) && (statType < MAX)) {
            stats[statType]++;
        }
    }
    
    // returns old stats array and initializes a new one
    private synchronized int[] getAndResetStats() {
        // Swapping under the same lock as incrStat means each increment lands either in the
        // returned array or in the new one. None is lost between reading and resetting.
        int[] oldStats = stats;
        stats = new int[MAX];
        return oldStats;
    }
    
    // writes stats to TranscoderLogger
    public void run() {
        // After the swap, no other code refers to the old array, so logging runs outside the lock
        // and does not block incrStat.
        int[] oldStats = getAndResetStats();
        for (int i = 0; i < MAX; ++i) {
            // Each name is space-padded so the counts line up, e.g. "Format GIF" plus padding,
            // followed by 7.
            TranscoderLogger.log(3,
                "image", statNames[i] + oldStats[i]);
        }
    }
}

/*
 * Holds the string values shared by the logging code: three log transport types and the
 * configuration keys read to set up logging. It contains constants only.
 */
package net.rim.shared.service.log;

/**
 * Configuration keys and log type values used by the logging service.
 */
public interface LogConstants {

    // log types
    public static final String LOG_TYPE_FILE = "FILE";
    /**
     * FILE, UDP and TCP are the values expected under the LOG_TYPE key.
     */
    public static final String LOG_TYPE_UDP = "UDP";
    public static final String LOG_TYPE_TCP = "TCP";

    // configuration keys
    public static final String LOG_LOCATION = "Logging.location";
    /**
     * All configuration keys share the "Logging." prefix, so they can be grouped in one property
     * set.
     */
    public static final String LOG_NAME = "Logging.name";
    public static final String LOG_TYPE = "Logging.type";
    public static final String LOG_LEVEL = "Logging.level";
    public static final String LOG_LAYOUT = "Logging.layout";
    public static final String LOG_TIMER = "Logging.timer";
    public static final String CONSOLE_LOG_LEVEL = "Logging.console.log.level";
    public static final String LOCALE_LANGUAGE = "Logging.locale.languages";
    public static final String LOCALE_COUNTRY = "Logging.locale.country";
    public static final String LOCALE_SYSTEM = "Logging.locale.system";
    public static final String LOG_HEADER = "Logging.header";
    public static final String LOG_FOOTER = "Logging.footer";
    public static final String LOG_NTEVENT = "Logging.nteventviewer";
}

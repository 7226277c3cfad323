/*
 * Defines the property names that configure logging, so that LogManager and PropertiesLogFactory
 * read the same strings from one Properties object.
 */
package net.rim.ippp.logging2;

public interface LogConfigKeys
{
    public static final String fileLocationKey = "Logging.file.location";
    public static final String fileNameKey = "Logging.file.name";
    /**
     * LogManager treats the presence of each log level key as the switch for its target: when the
     * key is absent the target is removed. The key string is also the target's name in the
     * manager's map.
     */
    public static final String fileLogLevelKey = "Logging.file.log.level";
    public static final String fileLayoutKey = "Logging.file.layout";
    /**
     * Parsed with Integer.parseInt for the file target; when it is missing or empty, LogManager
     * writes 30000 back into the properties.
     */
    public static final String timerKey = "Logging.timer";
    public static final String udpLogLevelKey = "Logging.UDP.log.level";
    public static final String udpLayoutKey = "Logging.UDP.layout";
    /**
     * Expected as host:port and split at the first colon; without a colon no new network target is
     * created.
     */
    public static final String udpLocationKey = "Logging.UDP.location";
    public static final String tcpLogLevelKey = "Logging.TCP.log.level";
    public static final String tcpLayoutKey = "Logging.TCP.layout";
    public static final String tcpLocationKey = "Logging.TCP.location";
    public static final String consoleLogLevelKey = "Logging.console.log.level";
    public static final String ntEventLogLevelKey = "Logging.ntevent.log.level";
    public static final String localeLanguageKey = "Logging.locale.language";
    public static final String localeCountryKey = "Logging.locale.country";
    public static final String headerKey = "Logging.header";
    public static final String footerKey = "Logging.footer";
    public static final String accessKey = "Logging.access";
    public static final String accessPinKey = "Logging.access.pin";
    public static final String accessXmlKey = "Logging.access.xml";
}

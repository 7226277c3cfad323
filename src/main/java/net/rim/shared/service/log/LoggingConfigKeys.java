/*
 * Names the property keys used to configure logging; implementers such as LogServiceFactory refer
 * to them unqualified.
 */
package net.rim.shared.service.log;

public interface LoggingConfigKeys {


	/**
	 * LogServiceFactory compares its value with "log4j" to choose the service implementation.
	 */
	public static final String loggerTypeKey = "Logging.logger.type";
	public static final String log4jLevelKey = "Logging.logger.log4j.level";
	public static final String log4jFilterPackagesKey = "Logging.logger.log4j.filter.packages";
	public static final String log4jFilterLevelKey = "Logging.logger.log4j.filter.level";
	/**
	 * AccessLogImpl reads it with default "logs" and turns access logging off unless it names an
	 * existing directory.
	 */
	public static final String fileLocationKey = "Logging.file.location";
	/**
	 * FileLogWriter prepends its value to every log file name; it is empty by default.
	 */
	public static final String filePrefixKey = "Logging.file.prefix";
	public static final String fileNameKey = "Logging.file.name";
	public static final String fileLogLevelKey = "Logging.file.log.level";
	public static final String fileLayoutKey = "Logging.file.layout";
	/**
	 * FileLogWriter reads it as megabytes, default 20, and moves to a new numbered file once the
	 * current one is larger.
	 */
	public static final String fileSizeKey = "Logging.file.size";
	public static final String fileCountKey = "Logging.file.count";
	public static final String timerKey = "Logging.timer";
	public static final String udpLogLevelKey = "Logging.UDP.log.level";
	public static final String udpLayoutKey = "Logging.UDP.layout";
	public static final String udpLocationKey = "Logging.UDP.location";
	public static final String tcpLogLevelKey = "Logging.TCP.log.level";
	public static final String tcpLayoutKey = "Logging.TCP.layout";
	public static final String tcpLocationKey = "Logging.TCP.location";
	public static final String consoleLogLevelKey = "Logging.console.log.level";
	public static final String consoleLayoutKey = "Logging.console.layout";
	public static final String ntEventLogLevelKey =  "Logging.ntevent.log.level";
	public static final String ntEventLayoutKey = "Logging.ntevent.layout";
	public static final String localeLanguageKey = "Logging.locale.language";
	public static final String localeCountryKey = "Logging.locale.country";

	public static final String headerKey = "Logging.header";
	public static final String footerKey = "Logging.footer";

	/**
	 * AccessLogImpl reads it as a boolean, default false, to switch access logging on.
	 */
	public static final String accessKey = "Logging.access";
	/**
	 * PinLogService's property prefix is this key followed by a dot.
	 */
	public static final String accessPinKey = "Logging.access.pin";
	public static final String accessXmlKey = "Logging.access.xml";


}

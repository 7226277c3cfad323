package net.rim.shared.service.log;

import java.util.Date;

/**
 * LogRecord is the storage packet for a log message, including
 * attributes which describe the message.
 */
public class LogRecord
{
	public Date         timestamp;          // timestamp of log message
	public String       message;            // the message itself
	/**
	 * Set once at construction and never exposed; timestamp and message stay public and can
	 * change.
	 */
	private final LogSource owner;		// owner of this log record

	/**
	 * Constructor. Copies in all feilds as-is, without modification .
	 * 
	 * @param owner     log object that encapsulates the record
	 * @param timestamp the timestamp of the log message
	 * @param message   the message itself
	 */
	public LogRecord(LogSource owner, Date timestamp, String message)
	{
		this.owner     = owner;
		// The Date reference is stored as given, without a copy.
		this.timestamp = timestamp;
		this.message   = message;
	}
}

package net.rim.shared.service.log;

import java.text.SimpleDateFormat;

import net.rim.utility.formatting.ExceptionFormatter;

/**
 * A log file formatter which produces short lines of text containing the most useful information about a log message.
 * Useful for generating files that can be read by administrators.
 */
public class TextLogFormatter extends MdsLogFormatter {

	/**
	 * Constructs a text log formatter.
	 */
	public TextLogFormatter() {

		super();
		// For example 03/5 14:05:09.123 UTC. The pattern "d" gives the day without a leading zero.
		dateFormat = new SimpleDateFormat("MM/d HH:mm:ss.SSS z"); //$NON-NLS-1$
	}

	/**
	 * Builds a log entry in text format for the given LogEvent. If a throwable is attached, the lines of its stack
	 * trace follow the message, each prefixed with the entry header; otherwise a multi-line message is split into
	 * lines, each after the first prefixed with the entry header.
	 * 
	 * @param e The LogEvent to write to the target
	 * @return the event formatted for output to a file
	 */
	public StringBuilder formatEvent(LogEvent e) {

		// sb holds the entry header: level, time and message count. It is copied in front of every
		// continuation line.
		StringBuilder sb = new StringBuilder(256);
		sb.append('<');
		sb.append(e.levelName());
		sb.append(">"); //$NON-NLS-1$
		sb.append(dateFormat.format(e.timestamp));
		sb.append(":["); //$NON-NLS-1$
		sb.append(e.getMessageCount());
		sb.append("] "); //$NON-NLS-1$
		// Stack trace lines are split on CRLF, and each one is written after a copy of the header.
		if (e.throwable != null) {
			StringBuilder more = new StringBuilder(256);
			appendTraceLines(more, sb, ExceptionFormatter.getStackTrace(e.throwable), "\r\n");
			sb.append(e.message.trim()).append("\r\n").append(more);
			return sb;
		}
		else {
			// Multi-line message: the first line follows the header directly, and each later line
			// gets its own copy of the header.
			final String message = e.message.trim();
			int curr = message.indexOf("\r\n");
			int prev = 0;
			if (curr > 0) {
				StringBuilder more = new StringBuilder(256);
				int nLines = 0;
				while (curr > 0) {
					if (nLines == 0)
						more.append(message.substring(prev, curr).trim());
					else
						more.append(sb).append(message.substring(prev, curr).trim());
					++nLines;
					prev = curr + 1;
					if (prev >= message.length()) break;
					curr = message.indexOf("\r\n", prev);
					more.append("\r\n");
				}
				if (curr < 0)
					more.append(sb).append(message.substring(prev).trim()).append("\r\n");
				sb.append(more);
				return sb;
			}
			else {
				// The trimmed message contains no CRLF, so it is written as a single line ending
				// in CRLF.
				sb.append(message);
				sb.append("\r\n");
				return sb;
			}
		}
	}
}

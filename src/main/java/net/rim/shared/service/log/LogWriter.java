/*
 * Declares the line-writer contract: lines go in through log and reach their destination on flush.
 * utf8Name names the charset FileLogWriter encodes them with.
 */
package net.rim.shared.service.log;

import java.io.IOException;

public interface LogWriter {

	public static final String utf8Name = "UTF-8";

	public abstract void log(String message);
	public abstract void setTopLine(String line);
	public abstract void appendTopLine(String line);
	public abstract void flush() throws IOException;
	public abstract void close() throws IOException;
	public abstract void setFormatter(LogFormat formatter);

	LogFormat getFormatter();
}

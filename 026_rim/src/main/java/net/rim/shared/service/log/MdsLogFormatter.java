package net.rim.shared.service.log;

import java.text.SimpleDateFormat;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSType;
import net.rim.utility.formatting.StackTraceFormatter;

/**
 * Produces lines shaped like <timestamp>:[count]:<name>:<level>:<text>. Multi-line text repeats
 * that prefix on each line.
 */
class MdsLogFormatter implements LogFormatter {
	protected StringBuffer headerBuffer;
	protected StringBuffer footerBuffer;
	protected static String mdsName = null;
	protected SimpleDateFormat dateFormat = null;
	protected static String lineSeparator = null;

	static {
		// Use "\r\n" as the default if line.separator is not set!
		lineSeparator = System.getProperty("line.separator", "\r\n");
	}
	
	public MdsLogFormatter() {
		// mdsName is static and computed only by the first instance, so later changes to the MDS
		// name are not picked up.
		if (MdsLogFormatter.mdsName == null) {
			final Object mdsType = MDSType.getType();
			final String type = mdsType != null ? mdsType.toString() : null;
			if (IPProxyServiceApplication.getMDSName() != null && type != null) {
				MdsLogFormatter.mdsName = type + "_" + IPProxyServiceApplication.getMDSName();
			} else if (type != null) {
				MdsLogFormatter.mdsName = type;
			} else {
				MdsLogFormatter.mdsName = "MDS";
			}
		}
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");
	}
	
	@Override
	public String getType() {
		return "mds";
	}
	
	@Override
	public boolean isFooterPerEvent() {
		return false;
	}

	@Override
	public StringBuffer getHeaderBuffer() {
		return this.headerBuffer;
	}

	@Override
	public StringBuffer getFooterBuffer() {
		return this.footerBuffer;
	}

	@Override
	public StringBuffer format(LogMessage2 event) {
		StringBuffer buffer = new StringBuffer(256);
		
		// buffer holds only the prefix until the text is added. That copy is reused as the prefix
		// of continuation lines.
		buffer.append('<');
		buffer.append(this.dateFormat.format(event.timestamp));
		buffer.append(">:[");
		buffer.append(event.getMessageCount()).append("]")
			   .append(":<").append(mdsName).append(">:")
			   .append("<").append(event.levelName()).append(">:<");
		
		if (event.throwable != null) {
			// need to get the stack trace
			StringBuffer temp = new StringBuffer(256);
			String stackTrace = StackTraceFormatter.getStackTrace(event.throwable);
			// Lines are split only at "\r\n". bol = eol + 1 leaves the '\n' at the start of the
			// next piece, and trim() removes it.
			int eol = stackTrace.indexOf("\r\n");
			int bol = 0;
			while (eol > 0) {
				temp.append(buffer).append(stackTrace.substring(bol, eol).trim());
				bol = eol + 1;
				if (bol >= stackTrace.length()) break; //OK to break here, we have nothing to look for.
				eol = stackTrace.indexOf("\r\n", bol);
				temp.append(">" + lineSeparator);
			}
			String traceRest = stackTrace.substring(bol).trim();
			if (traceRest.length() > 0) {
				temp.append(buffer).append(traceRest).append(">" + lineSeparator);
			}
			buffer.append(event.message.trim())
				  .append(lineSeparator)
				  .append(temp);
			return buffer;
		} 
			
		// need to look for newline and append the rest of the buffer
		int eol = event.message.indexOf("\r\n");
		int bol = 0;
		if (eol > 0) {
			StringBuffer temp = new StringBuffer(256);
			int i = 0;
			while (eol > 0) {
				// The first line is not prefixed here because buffer.append(temp) later puts it
				// right after the prefix. For example, "a\r\nb" becomes prefix + "a>" + separator
				// + prefix + "b>" + separator.
				if (i == 0) {
					// this is the first line. We will 
					// have already added the prefix
					temp.append(event.message.substring(bol, eol).trim());
					++i;
				} else {
					// These are the subsequent lines. 
					// add a prefix and the line of text.
					temp.append(buffer).append(event.message.substring(bol, eol).trim());
				}
				bol = eol + 1;
				if (bol >= event.message.length()) break; //OK to break here, we have nothing to look for.
				eol = event.message.indexOf("\r\n", bol);
				temp.append(">").append(lineSeparator);
			}
			// the text after the last line break
			String rest = event.message.substring(bol).trim();
			// Text after the last break gets its own prefixed line. Text that is empty after trim
			// adds nothing.
			if (rest.length() > 0) {
				temp.append(buffer).append(rest);
				temp.append(">").append(lineSeparator);
			}
			buffer.append(temp);
		} else {
			buffer.append(event.message);
			buffer.append(">" + lineSeparator);			
		}

		return buffer;
	}
}

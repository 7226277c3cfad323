package net.rim.shared.service.log;

import net.rim.utility.formatting.ExceptionFormatter;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * A log file formatter which produces structured data in XML format.
 */
public class XmlLogFormatter extends MdsLogFormatter {

	private String	rootPath;

	/**
	 * Constructs an XML log formatter with an <mdslog> tag.
	 */
	public XmlLogFormatter() {

		super();

		// The DOCTYPE path is taken from rootPath at construction time. A later setRootPath call
		// does not change this header.
		header = new StringBuilder();
		header.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");

        try {
            header.append("<!DOCTYPE MDS_LOG SYSTEM \"");
            header.append(getRootPath());
            header.append("config/DTD/MDS_LOG.dtd\">\r\n");
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }

		header.append("<mdslog>\r\n");

		separator = new StringBuilder();
		// The separator closes the mdslog root element that the header opens.
		separator.append("</mdslog>\r\n");
	}

	/**
	 * Used to sort formatters by type in the log target.
	 * 
	 * @return formatter subtype
	 */
	public String getType() {

		return "XML";
	}

	/**
	 * The individual log events in this formatter start with a tag and end with a closing tag.
	 */
	public boolean isLineBased() {

		return true;
	}

	/**
	 * Constructs the <logmessage> tags, including <level>, <timestamp>, <message>, and <stackTrace> entries.
	 * 
	 * @param e The event to format as a string
	 * @return the event formatted for output to a file
	 */
	public StringBuilder formatEvent(LogEvent e) {

		StringBuilder sb = new StringBuilder(256);
		sb.append("<logmessage>\r\n"); //$NON-NLS-1$
		sb.append("<level>"); //$NON-NLS-1$
		sb.append(e.levelName());
		sb.append("</level>\r\n"); //$NON-NLS-1$
		sb.append("<timestamp>"); //$NON-NLS-1$
		sb.append(e.timestamp);
		sb.append("</timestamp>\r\n"); //$NON-NLS-1$
		sb.append("<message>"); //$NON-NLS-1$
		sb.append(StringEscapeUtils.escapeXml(String.valueOf(e.message)));
		sb.append("</message>\r\n"); //$NON-NLS-1$
		sb.append("<stackTrace>"); //$NON-NLS-1$
		// Without a throwable, the element holds a single space.
		sb.append((e.throwable == null) ? " " : StringEscapeUtils.escapeXml(ExceptionFormatter.getStackTrace(e.throwable))); //$NON-NLS-1$
		sb.append("</stackTrace>\r\n"); //$NON-NLS-1$
		// The entry ends without a line break after the closing tag.
		sb.append("</logmessage>"); //$NON-NLS-1$

		return sb;
	}

    public void setRootPath(String rootPath)
    {
        this.rootPath = rootPath;
    }

    public String getRootPath() {
        return rootPath;
    }
}

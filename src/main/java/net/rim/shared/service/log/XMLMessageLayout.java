package net.rim.shared.service.log;

import net.rim.utility.formatting.ThrowableStackTrace;

/**
 * <code>MessageLayout</code> which prints a more detailed message to the log in the form of an XML message.
 */
public class XMLMessageLayout extends DefaultMessageLayout {
    
    private String rootPath;
    
    /**
     * Constructs a new <code>XMLMessageLayout</code> instance
     */
    public XMLMessageLayout() {        
    
        // Header and footer are built here; a later setRootPath rebuilds the header with the new
        // DTD path.
        buildHeader();
        
        this.footer = new StringBuffer();
        footer.append("</mdslog>\r\n");
    }

    public String getType() {
        return "XML";
    }

    /**
     * The closing mdslog footer is always appended.
     */
    public boolean hasAlwaysAppendFooter() {
        return true;
    }

    /**
     * Gets a StringBuffer for the message to be logged, in XML form
     * 
     * @param m
     *            The message can include exceptions in the stack trace
     */
    public StringBuffer layoutLogMessage(LogMessage m) {

        StringBuffer buffer = new StringBuffer(256);

        buffer.append("<logmessage>\r\n");
        buffer.append("<level>").append(m.getLevelStr()).append("</level>\r\n");
        // The timestamp is appended without escaping.
        buffer.append("<timestamp>").append(m.timestamp).append("</timestamp>\r\n");
        // String.valueOf turns a null message into "null" instead of throwing in escapeXml.
        buffer.append("<message>").append(escapeXml(String.valueOf(m.message))).append("</message>\r\n");
        // A single space fills the element when there is no throwable.
        buffer.append("<stackTrace>").append(m.throwable==null ? " "
                : escapeXml(String.valueOf(ThrowableStackTrace.toString(m.throwable)))).append("</stackTrace>\r\n");        
        // No CRLF follows the closing tag, unlike the lines inside the element.
        buffer.append("</logmessage>");

        return buffer;
    }

    /**
     * Replaces XML special characters with their entity references.
     */
    private static String escapeXml(String text) {
        StringBuffer out = new StringBuffer(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '&': out.append("&amp;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&apos;"); break;
            default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Set the root path
     * @param rootPath the root path
     */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
        buildHeader();
    }

    /**
     * Builds the header, whose DOCTYPE names the DTD under the root path.
     */
    private void buildHeader() {
        this.header = new StringBuffer();
        
        header.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");        
        
        // A failure while building the DOCTYPE line is printed, and the header continues without
        // the rest of that line.
        try {  
            header.append("<!DOCTYPE MDS_LOG SYSTEM \"");
            header.append(getRootPath() == null ? "" : getRootPath()).append("config/DTD/MDS_LOG.dtd");
            header.append("\">\r\n");
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        
            
        header.append("<mdslog>\r\n");
    }

    /**
     * Retrieves the root path where the MDS_LOG DTD file lives
     * @return the root path
     */
    public String getRootPath() {            
            return this.rootPath ;
    }

}

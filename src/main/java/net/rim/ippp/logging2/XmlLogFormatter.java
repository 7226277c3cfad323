/*
 * Formats log messages as XML elements wrapped in an mdslog document, with the XML declaration,
 * DOCTYPE and root tag built once as the header and the closing tag as the footer. format writes
 * level, timestamp, escaped message and escaped stack trace for each message.
 */
package net.rim.ippp.logging2;

import net.rim.ippp.util.ThrowableUtil;

public class XmlLogFormatter extends AbstractLogFormatter
{
    private String dtdLocation;

    public XmlLogFormatter()
    {
        headerBuffer = new StringBuffer();
        headerBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        try
        {
            headerBuffer.append("<!DOCTYPE MDS_LOG SYSTEM \"");
            // The header is built in the constructor, so a later setDtdLocation call does not
            // change it.
            headerBuffer.append(this.getDtdLocation());
            headerBuffer.append("config/DTD/MDS_LOG.dtd\">\r\n");
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
        headerBuffer.append("<mdslog>\r\n");

        footerBuffer = new StringBuffer();
        footerBuffer.append("</mdslog>\r\n");
    }

    @Override
    public String getFormatName()
    {
        return "XML";
    }

    @Override
    public boolean usesHeader()
    {
        return true;
    }

    @Override
    public StringBuffer format(LogMessage msg)
    {
        StringBuffer str = new StringBuffer(256);
        str.append("<logmessage>\r\n");
        str.append("<level>").append(msg.getLevelName()).append("</level>\r\n");
        // Uses Date.toString, which is not escaped.
        str.append("<timestamp>").append(msg.timestamp).append("</timestamp>\r\n");
        str.append("<message>").append(escapeXml(msg.message)).append("</message>\r\n");
        // A single space stands in for a missing throwable, so the element is never empty.
        str.append("<stackTrace>").append(
            msg.throwable == null ? " " : escapeXml(ThrowableUtil.getStackTrace(msg.throwable))).append("</stackTrace>\r\n");
        // No CRLF follows the closing tag, unlike every other line here.
        str.append("</logmessage>");
        return str;
    }

    /**
     *  Escapes markup characters so that logged text cannot break the XML structure.
     */
    private static String escapeXml(String text)
    {
        if (text == null)
        {
            return null;
        }
        // The ampersand is replaced first so that the entities added afterwards are not escaped
        // again: "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public void setDtdLocation(String location)
    {
        dtdLocation = location;
    }

    public String getDtdLocation()
    {
        return dtdLocation;
    }
}

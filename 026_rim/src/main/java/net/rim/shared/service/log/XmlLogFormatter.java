/*
 * Renders log messages as XML for a file target. The constructor builds a header holding the XML
 * declaration, a DOCTYPE that names a DTD under the root path, and an opening mdslog element, plus
 * a footer that closes it. format turns each message into one logmessage element with its level,
 * timestamp, escaped message text and escaped stack trace.
 */
package net.rim.shared.service.log;

import net.rim.utility.formatting.ThrowableFormatter;

public class XmlLogFormatter extends MdsLogFormatter
{
    private String rootPath;

    public XmlLogFormatter()
    {
        headerBuffer = new StringBuffer();
        headerBuffer.append( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" );
        try
        {
            headerBuffer.append( "<!DOCTYPE MDS_LOG SYSTEM \"" );
            headerBuffer.append( this.getRootPath() );
            headerBuffer.append( "config/DTD/MDS_LOG.dtd\">\r\n" );
        }
        catch ( Exception e )
        {
            System.out.println( e.getMessage() );
        }
        headerBuffer.append( "<mdslog>\r\n" );
        footerBuffer = new StringBuffer();
        footerBuffer.append( "</mdslog>\r\n" );
    }

    @Override
    public String getType()
    {
        return "XML";
    }

    @Override
    public boolean isFooterPerEvent()
    {
        return true;
    }

    @Override
    public StringBuffer format( LogMessage2 event )
    {
        StringBuffer ba = new StringBuffer( 256 );
        ba.append( "<logmessage>\r\n" );
        ba.append( "<level>" );
        ba.append( event.levelName() );
        ba.append( "</level>\r\n" );
        ba.append( "<timestamp>" );
        // The timestamp is appended as it stands, with no date formatting.
        ba.append( event.timestamp );
        ba.append( "</timestamp>\r\n" );
        ba.append( "<message>" );
        ba.append( escapeXml( event.message ) );
        ba.append( "</message>\r\n" );
        ba.append( "<stackTrace>" );
        // A single space stands in for the trace when the message has no throwable.
        ba.append( event.throwable == null ? " " : escapeXml( ThrowableFormatter.getStackTrace( event.throwable ) ) );
        ba.append( "</stackTrace>\r\n" );
        ba.append( "</logmessage>" );
        return ba;
    }

    /**
     * Escapes markup characters so that logged text cannot break the XML structure.
     */
    private static String escapeXml( String text )
    {
        if ( text == null )
        {
            // StringBuffer.append writes a null as the text "null".
            return null;
        }
        // The ampersand is replaced first so that the ones inside the added &lt; and &gt; entities
        // are not escaped again; "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
    }
    
    public void setRootPath( String rootPath )
    {
        this.rootPath = rootPath;
    }

    public String getRootPath()
    {
        return this.rootPath;
    }

}

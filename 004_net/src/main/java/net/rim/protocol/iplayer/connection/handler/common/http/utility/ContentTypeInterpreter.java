package net.rim.protocol.iplayer.connection.handler.common.http.utility;

public class ContentTypeInterpreter {

    /**
     * Only the first 300 bytes are decoded, so markers that appear later are not seen.
     */
    private static final int maxSniffLength = 300;

    private static final String wmlDtdUri = "http://www.alnolio.org/DTD/wml_1.1.xml";

    /**
     * Given a response content return a content type of an Object 
     * that can be rendered in a browser
     * 
     * @param responseContent the content of a response
     * @return a content type that a device can process and render: text/html,
     * text/vnd.wap.wml, or application/octet-stream when nothing is recognized
     */
    public static final String interpretContentType(byte[] responseContent )
    {
        String deviceContentType = null;
        
        deviceContentType = "application/octet-stream";
        // Convert as much of the data as possible to a string to sniff
        String contentStart = null;
        try
        {
            int sniffLength;
            
            sniffLength = maxSniffLength;
            if ( responseContent.length < sniffLength )
                sniffLength = responseContent.length;
            // A null array throws here. The catch then leaves contentStart null, and the
            // octet-stream default is returned.
            contentStart = new String( responseContent, 0, sniffLength, "UTF-8" );
        } catch ( Throwable t )
        {
            // Do nothing
        }

        if ( contentStart != null )
        {
            //
            // Here, we potentially have enough of the 
            // content to sniff the type
            //
            if ( contentStart.indexOf( wmlDtdUri ) >= 0 ) 
            {
                // 
                // This is a WML document by our definition
                //
                deviceContentType = "text/vnd.wap.wml";
                
            } else if ( contentStart.toUpperCase().indexOf( "<WML" ) >= 0 )
            {
                // 
                // But we do allow for content types which contain
                // WML contents, but not a reference to the WML
                // DTD
                //
                deviceContentType = "text/vnd.wap.wml";
                
            } else if ( contentStart.toUpperCase().indexOf( "<HTML" ) >= 0 )
            {
                //
                // A regular garden variety HTML document
                //
                deviceContentType = "text/html";
            }
        }

        return deviceContentType;
    }
    
}

package net.rim.ippp.jabber.session;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.session.state.IdUtil;

/**
 * Logs incoming and outgoing messages between the IM proxy and the XMPP server.
 * Message bodies are replaced by their SHA-1 digest.
 */
public class TrafficLogger {

     /**
      * All output goes through this session's logForSession at level 4.
      */
     public JabberSession logger;
    
    /**
     * Static, but recompiled by every constructor. All instances share whichever copy was compiled
     * last.
     */
    private static Pattern bodyPattern = null;

    private static Pattern passwordPattern = null;
    
    public TrafficLogger(JabberSession jabberSession) {        
        this.logger = jabberSession;
        // DOTALL lets a body span lines. The greedy ".*" runs from the first <body> to the last
        // </body>, so several bodies are hashed as one.
        bodyPattern = Pattern.compile("<body(\\s[^>]*)?>.*</body>", Pattern.DOTALL);
        // Without DOTALL this matches only a password element that sits within a single line.
        passwordPattern = Pattern.compile("<password>.*</password>");
    }

    /**
     * Log messages going from IMProxy to Jabber server.
     * 
     * @param message The raw byte message sent by the connector.
     * 
     * @throws IOException If the message cannot be decoded as UTF-8.
     */
    public void logOutgoing(byte[] message) throws IOException {
               
        // Assumes the bytes are UTF-8. A null message throws NullPointerException.
        String theMessage = new String(message, "UTF-8");
        StringBuffer traffic = new StringBuffer();
        
        traffic.append("IM Proxy -> XMPP server:");
        appendType(traffic, theMessage);
        
        // Only print the full message if the 'BBIM.logging.verbose' is set to true. 
        if (RimPublicProperties.getInstance().getBooleanProperty("BBIM.logging.verbose", false)) {
        	
            // Even in verbose mode the body text is replaced by its SHA-1 digest, and the password
            // by dots.
            StringBuffer logmessage = null;
            Matcher matcher = bodyPattern.matcher(theMessage);
            if (matcher.find()) {
                String body = matcher.group();
                logmessage = new StringBuffer();
                logmessage.append(theMessage.substring(0, matcher.start()));
                logmessage.append("<body>...");
                // Offsets 6 and 7 are the lengths of "<body>" and "</body>", so "<body>hi</body>"
                // hashes "hi". If sha1Hex returns null, the text "null" is appended.
                logmessage.append(IdUtil.sha1Hex(body.substring(6, body.length() - 7)));
                logmessage.append("...</body>");
                logmessage.append(theMessage.substring(matcher.end()));
            } else {
                logmessage = new StringBuffer(theMessage);
            }
            
            matcher = passwordPattern.matcher(logmessage.toString());
            traffic.append("\n[");
            // Only the first password element is masked. The escaped dots make the result
            // "<password>...</password>".
            traffic.append(matcher.replaceFirst("<password>\\.\\.\\.</password>"));
            traffic.append("]");
        }
        
        logger.logForSession(4, traffic.toString());
    }
    
    private void appendType(StringBuffer log, String theMessage) {
        try {
            // The type is the text from the first '<' to the first space, so "<message to='x'>"
            // gives "message". With no space, or a space before '<', the type is left out.
            String type = theMessage.substring(
                theMessage.indexOf("<") + 1,
                theMessage.indexOf(" "));
            
            log.append(" type = ").append(type);
        } catch (IndexOutOfBoundsException e) {
            // Could not determine the message type - ignore it.
        }
        
        // The size counts chars, not bytes, so multibyte text reports less than its byte count.
        log.append(" size = ").append(theMessage.length());
    }
    
    /**
     * Log messages coming from Jabber server to IMProxy. The full message 
     * is only logged in verbose mode or for stream errors.
     * 
     * @param message The raw byte message received by the connector.
     */
    public void logIncoming(byte[] message) {
        
        String theMessage;
        try {
            theMessage = new String(message, "UTF-8");
        
            StringBuffer traffic = new StringBuffer();
        
            traffic.append("XMPP server -> IM Proxy:");
            appendType(traffic, theMessage);
        
            // Log the full message if 'BBIM.logging.verbose' is set to true. 
            // Also log the full message if it contains a stream error. 
            if (logger.getProperties().getBooleanProperty("BBIM.logging.verbose", false) ||
                    theMessage.indexOf("<stream:error")!=-1){
            	// Stream errors are logged in full even when not verbose. This incoming path masks
            	// bodies but not passwords, and reads its flag from the session's properties.
            	traffic.append("\n[");
            	StringBuffer logMessage = null;
            	Matcher matcher = bodyPattern.matcher(theMessage);
                 if (matcher.find()) {
                     logMessage = new StringBuffer();
                     logMessage.append(theMessage.substring(0, matcher.start()));
                     logMessage.append("<body>...");
                     String body = matcher.group();
                     logMessage.append(IdUtil.sha1Hex(body.substring(6, body.length() - 7)));
                     logMessage.append("...</body>");
                     logMessage.append(theMessage.substring(matcher.end()));
                 } else {
                     logMessage = new StringBuffer(theMessage);
                 }
            	traffic.append(logMessage);
            	
            	traffic.append("]");
            }
        
            logger.logForSession(
            		4,
                    traffic.toString());            
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        
        
    }
}

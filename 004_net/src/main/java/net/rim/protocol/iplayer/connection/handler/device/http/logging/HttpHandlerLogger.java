package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import java.util.StringTokenizer;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpTransmission;

/**
 * This is a utility class which handles logging HTTP handling related
 * statements.
 */
public class HttpHandlerLogger extends HandlerLogger
{
  private static final String protocolName = "HTTP";
  /**
   * Both prefixes are lowercase because each line is lowercased before comparison, so matching
   * ignores case.
   */
  private static final String authorizationPrefix = "authorization:";
  private static final String proxyAuthorizationPrefix = "proxy-authorization:";

  /**
   * Logs a string message at logging level 4.
   *
   * @param message the string message to be logged.
   * @see HttpHandlerLogger#log(int ,String ,HttpTransmission ,String ,int )
   */
  public static void log(String message) 
  throws IndexOutOfBoundsException, IllegalArgumentException 
  {
    HandlerLogger.log(4, protocolName, message);
  }

  /**
   * Logs a HttpTransmission line by line at the specified logging level.
   * Authorization header values are left out.
   * 
   * @param logLevel the level to log the message at.
   * @param direction the event describing the direction of the transmission.
   * @param transmission the HTTP transmission to be logged.
   * @param deviceID the device id of the device.
   * @param connectionID the connection id associated with HTTP logging event.
   *
   */
  public static void log (int logLevel, String direction, HttpTransmission transmission, String deviceID, int connectionID) 
  throws IndexOutOfBoundsException, NullPointerException
  {		 
		PaneLogAttribute attribute = new PaneLogAttribute();
			
		// CR and LF each act as delimiters and empty tokens are dropped. The blank line between
		// headers and body therefore logs nothing, and an empty transmission logs an empty buffer.
		StringTokenizer st = new StringTokenizer(transmission.toString(),"\r\n");
		
		while(st.hasMoreTokens())
		{

			// Event, pin, user id and connection id are repeated on every line so each logged line
			// stands on its own. The device lookups are repeated once per line.
			attribute.append (HttpHandlerLogConstants.Attribute_EVENT, direction);
			if(deviceID != null && deviceID.length() > 0)
			{
				DeviceMappings deviceMappings = DeviceMappings.getInstance();

				String devicePin = deviceMappings.getPin(deviceID, false);
				if(devicePin != null && devicePin.length()>0)
				{
					attribute.append(HttpHandlerLogConstants.Attribute_DEVICEPIN, devicePin);
				}
				String userID = deviceMappings.getUserId(deviceID, false);
				if(userID != null && userID.length()>0)
				{
					attribute.append(HttpHandlerLogConstants.Attribute_USERID, userID);
				}
			}	
			attribute.append (HttpHandlerLogConstants.Attribute_CONNECTIONID, connectionID);
			
			String token = st.nextToken();

			// For authorization headers only the header name is kept, so the credential is not
			// logged. For example, "Authorization: Basic abc" becomes "Authorization:".
			if((token.toLowerCase()).startsWith(authorizationPrefix) ||
				 (token.toLowerCase()).startsWith(proxyAuthorizationPrefix))
			{
				int index = token.indexOf(' ');
				token = token.substring(0, index);
			}

			attribute.append(HttpHandlerLogConstants.Attribute_HTTPTRANSMISSION, token);
			attribute.newLine();
		}

		StringBuffer buffer = new StringBuffer();
		attribute.appendTo (buffer);

    // The whole transmission goes out as a single log call after every line has been assembled.
    HandlerLogger.log(logLevel, protocolName, buffer.toString());
  }

  /**
   * Logs the stack trace of the specified throwable.
   * 
   * @param exception The throwable to be described.
   */
  public static void logStackTraceOfThrowable(Throwable exception) 
  throws IndexOutOfBoundsException, NullPointerException 
  {
    HandlerLogger.logStackTraceOfThrowable(protocolName, exception);
  }    

  /**
   * Logs the contents of the specified PaneLogAttribute at the specified
   * logging level.
   * 
   * @param logLevel the level to log the message at.
   * @param logAttribute The attribute to be written.
   */
  public static void log(int logLevel,  PaneLogAttribute logAttribute) 
  throws IndexOutOfBoundsException, IllegalArgumentException 
  {
    HandlerLogger.log(logLevel, protocolName, logAttribute);
  }
}

/*
 * Static helpers that send debug messages, HTTP transmissions, stack traces and prebuilt
 * attributes to HandlerLogger under the tag "HTTPNEW". logTransmission rebuilds a transmission's
 * text as one PaneLogAttribute, a row per line, each row carrying the event, device PIN and
 * connection id, and logs it once at the caller's level with authorization header values cut out.
 */
package torbeto.mirrim.database;

import java.util.StringTokenizer;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.shared.service.log.LogService;

public class HttpLogger extends HandlerLogger {
	private static final String logTag = "HTTPNEW";
	private static final String authorizationHeader = "authorization:";

	public static void logMessage(String aMessage) {
		try {
			// Always at debug level, whatever the caller's context.
			HandlerLogger.log(LogService.LEVEL_DEBUG, "HTTPNEW", aMessage);
		} catch (IndexOutOfBoundsException ex) {
			throw ex;
		} catch (IllegalArgumentException ex) {
			throw ex;
		}
	}
	public static void logTransmission(int aLevel, String anEvent, HttpTransmission aTransmission, String aDevicePin, int aConnectionID) {
		try {
			PaneLogAttribute paneLogAttribute = new PaneLogAttribute();

			// CR and LF each act as delimiters, so blank lines vanish and every remaining line
			// becomes one token.
			StringTokenizer st = new StringTokenizer(aTransmission.toString(), "\r\n");

			while (st.hasMoreTokens()) {
				paneLogAttribute.append(HttpLogConstantsAlias.Attribute_EVENT, anEvent);

				paneLogAttribute.append(HttpLogConstantsAlias.Attribute_DEVICEPIN, aDevicePin);

				paneLogAttribute.append(HttpLogConstantsAlias.Attribute_CONNECTIONID, aConnectionID);

				String currentToken = st.nextToken();

				// The match ignores case, so "Authorization:" and "AUTHORIZATION:" are both
				// caught.
				if (currentToken.toLowerCase().startsWith(authorizationHeader)) {
					// Log only the header name, never the credentials
					int separatIndex = currentToken.indexOf(' ');
					// With no space, the cut falls after the 14-character "authorization:":
					// "Authorization:xyz" logs as "Authorization:", and "Authorization: Basic abc"
					// cuts at its first space to the same text.
					if (separatIndex < 0) {
						separatIndex = authorizationHeader.length();
					}

					paneLogAttribute.append(HttpLogConstantsAlias.Attribute_HTTPTRANSMISSION, currentToken.substring(0, separatIndex));
				} else {
					paneLogAttribute.append(HttpLogConstantsAlias.Attribute_HTTPTRANSMISSION, currentToken);
				}

				paneLogAttribute.newLine();
			}

			StringBuffer logMessageText = new StringBuffer();

			paneLogAttribute.appendTo(logMessageText);

			// The whole transmission goes out as a single log entry.
			HandlerLogger.log(aLevel, "HTTPNEW", logMessageText.toString());
		}
		catch (IndexOutOfBoundsException ex)
		{
			throw ex;
		} catch (NullPointerException ex) {
			throw ex;
		}
	}
	public static void logThrowable(Throwable aThrowable) {
		try {
			HandlerLogger.logStackTraceOfThrowable("HTTPNEW", aThrowable);
		} catch (IndexOutOfBoundsException ex) {
			throw ex;
		} catch (NullPointerException ex) {
			throw ex;
		}
	}

	public static void logAttribute(int aLevel, PaneLogAttribute aPaneLogAttribute) {
		try {
			HandlerLogger.log(aLevel, "HTTPNEW", aPaneLogAttribute);
		} catch (IndexOutOfBoundsException ex) {
			throw ex;
		} catch (IllegalArgumentException ex) {
			throw ex;
		}
	}
}

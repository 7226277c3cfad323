/*
 * Sends text, pane log attributes and throwable stack traces to the static logging methods
 * inherited from TranscoderLogger, passing the WML MIME subtype string as the first argument of
 * each call.
 */
package torbeto.mirrim.mirrimwml;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class WmlLogger extends TranscoderLogger {

	/**
	 * Every logging method in this class passes this value first.
	 */
	private static final String mimeType = "vnd.wap.wml";

	/**
	 * Every entry point is static, so callers need no instance.
	 */
	protected WmlLogger() {
		
	}

	public static void logText(String text) {
		try {
			log(mimeType, text);
		} catch (NullPointerException npe) {
			throw npe;
		} catch (IndexOutOfBoundsException ioobe) {
			throw ioobe;
		}
	}

	public static void logAttribute(PaneLogAttribute paneLogAttribute) {
		try {
			log(mimeType, paneLogAttribute);
		} catch (NullPointerException npe) {
			throw npe;
		} catch (IndexOutOfBoundsException ioobe) {
			throw ioobe;
		}
	}

	public static void logThrowable(Throwable throwable) {
		try {
			logStackTraceOfThrowable(mimeType, throwable);
		} catch (NullPointerException npe) {
			throw npe;
		} catch (IndexOutOfBoundsException ioobe) {
			throw ioobe;
		}
	}
}

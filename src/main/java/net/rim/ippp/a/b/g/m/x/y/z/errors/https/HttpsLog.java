/*
 * Static logging helpers that send text, attribute panes and stack traces to the LogBase log under
 * one fixed tag at level 4.
 */
package net.rim.ippp.a.b.g.m.x.y.z.errors.https;

import java.util.StringTokenizer;

import net.rim.ippp.platform.gateway.core.proxy.server.handler.support.LogBase;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpTransmission;

public class HttpsLog extends LogBase {
	private static final String tag = "HTTPSNEW";

	public static void log(String s) {
		log(4, tag, s);
	}

	/**
	 * StringTokenizer splits the transmission's text on CR and LF and drops empty lines. Each
	 * remaining line becomes its own pane row, tagged with direction, host and port, and the whole
	 * pane is then logged as one block of text.
	 */
	public static void logTransmission(String direction, HttpTransmission t, String host, int port) {
		PaneLogAttribute attr = new PaneLogAttribute();
		String text = t.toString();

		StringTokenizer tokenizer = new StringTokenizer(text, "\r\n");
		while (tokenizer.hasMoreTokens()) {
			attr.add(HttpsLogAttributes.directionKey, direction);

			attr.add(HttpsLogAttributes.hostKey, host);
			attr.add(HttpsLogAttributes.portKey, port);

			attr.add(HttpsLogAttributes.lineKey, tokenizer.nextToken());

			attr.newLine();
		}

		StringBuffer buffer = new StringBuffer();
		attr.appendTo(buffer);

		log(4, tag, buffer.toString());
	}

	public static void logAttribute(PaneLogAttribute attr) {
		log(4, tag, attr);
	}

	public static void logException(Throwable e) {
		logStackTraceOfThrowable(tag, e);
	}
}

// eof

package net.rim.ippp.jabber.session;

import java.io.IOException;
import java.nio.ByteBuffer;

import net.rim.ippp.ssl.nio.Decoder;

/**
 * Incrementally reads chunks of character data from a stream. Uses a 
 * self-contained parsing algorithm to locate the end of the XML stanza being 
 * parsed.  
 */
public class XmlFrameDecoder extends XmlStreamBuffer implements Decoder{

	/**
	 * Returns at most one stanza per call. Any bytes after it stay in buf, so the caller must call
	 * again while buf has bytes remaining. Returns null when buf runs out mid-stanza, keeping the
	 * partial bytes buffered.
	 */
	public Object decode(ByteBuffer buf) throws IOException {
		while (buf.hasRemaining()) {
			byte next = buf.get();
			buffer.write(next);
			char c = (char) next;

			switch (c) {
			case '<':
				tagOpen = true;
				break;
			case '>':
				if (inTagBody) {
					inTagBody = false;
					if (lastChar == '/') {
						if (depth == 0) {
							return extractStanza();
						}
					} else if (lastChar == '?') {
						reset();
					} else {
						// The stream opening tag has no matching close within a stanza. It is
						// stored for later instead of counted as depth.
						if (buffer.toString("UTF-8").trim().startsWith("<stream:stream")) {
							streamHeader = buffer.toString("UTF-8"); //save for later.
							reset();
						} else
							depth++;
					}
				} else {
					if (closeTagPending) {
						closeTagPending = false;
						depth--;
						if (depth == 0) {
							return extractStanza();
						} else if (depth < 0) {
							// An unmatched close tag pushes depth below zero and drops the
							// buffered bytes.
							reset();
						}
					}
				}
				break;
			case '/':
				if (tagOpen) {
					tagOpen = false;
					closeTagPending = true;
				}
				break;
			default:
				if (tagOpen) {
					tagOpen = false;
					inTagBody = true;
				} else {
					// Tag body encountered, don't take any action.
				}
				break;
			}
			lastChar = c;
		}
		// No complete stanza yet.
		return null;
	}

}

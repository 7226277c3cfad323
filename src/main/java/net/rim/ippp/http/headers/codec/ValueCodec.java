/*
 * Contract for value codecs: encode writes a string to a stream, decode appends one value.
 */
package net.rim.ippp.http.headers.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ValueCodec
{
	void encode(String text, OutputStream os) throws IOException;
	void decode(InputStream is, StringBuffer text) throws IOException;
}

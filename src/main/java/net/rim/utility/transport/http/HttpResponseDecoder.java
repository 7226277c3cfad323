package net.rim.utility.transport.http;

import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.regex.Pattern;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.log.LogService;

/**
 * Keeps the partly read response in a field between calls, not in the session.
 */
public class HttpResponseDecoder extends CumulativeProtocolDecoder {
	
	private StreamedHttpResponse response = null;
	/**
	 * Because ".*" may match nothing, any "\r\n\r\n" in the buffer counts as the header end.
	 */
	private static Pattern HEADER_END_PATTERN = Pattern.compile(".*\r\n\r\n");
	/**
	 * ISO-8859-1 maps all 256 byte values to characters, so decoding cannot fail on body bytes.
	 */
	private Charset charset = Charset.forName( "ISO-8859-1" );
	private CharsetDecoder charsetDecoder = charset.newDecoder();

	public boolean doDecode( IoSession session, ByteBuffer in, ProtocolDecoderOutput out )
			throws Exception {
		// Only the start of a response is scanned; decode() moves the buffer position, so it is
		// put back to where it was before the bytes are read again.
		if ( response == null ) {
			// Let's check if we have a complete response in the in-buffer
			int start = in.position();
			CharBuffer charBuffer = charsetDecoder.decode( in.buf() );
			// Return immediately if we have not finished reading the header (if we have not seen the headers end yet)
			in.position(start);
			if ( !HEADER_END_PATTERN.matcher( charBuffer ).find() ) {
				// False makes the cumulative decoder keep the bytes and call again with more data
				// appended.
				return false;
			}
		}
		if ( response == null ) {
			// We might as well have a complete response, or at least a complete header.
			// With 'complete header' I mean that we have the CRLFs at the end of the
			// headers. The body might be missing.
			response = new StreamedHttpResponse( in.asInputStream() );
		} else {
			// Later chunks go to the response already started.
			response.readContent( in.asInputStream() );
		}
		// Has the response been fully decoded?
		if ( response.isCompleted() ) {
			out.write( response );
			// Cleared so the next bytes begin a new response.
			response = null;
		}
		// Returned even when the response is not yet complete.
		return true;
	}

	@Override
	public void dispose( IoSession session ) throws Exception {
		super.dispose( session );
	}

	/**
	 * Does nothing, so a response still pending when the session ends is never written out.
	 */
	public void finishDecode( IoSession session, ProtocolDecoderOutput out ) {
	}

	/**
	 * Logs at level 100, keyed by the session's "deviceIdentificationString" attribute.
	 */
	private void logEnter( IoSession session, ByteBuffer in ) {
		Logger2.log(LogService.LEVEL_ALL,
		"***** enter HttpDecoder.doDecode(): DEVICEPIN="
			+ session.getAttribute("deviceIdentificationString") +
			", in.pos="
			+ in.position() + ", in.lim=" + in.limit() + ", in.cap="
			+ in.capacity() + ", response.isCompleted="
			+ ((response == null) ? "null" : "" + response.isCompleted()));

	}
	
	private void logBufferContent(IoSession session, CharBuffer content) {
		Logger2.log(LogService.LEVEL_ALL,
			"***** HttpDecoder.doDecode(): DEVICEPIN="
			+ session.getAttribute("deviceIdentificationString") +
			", Mina buffer as CharBuffer=\r\n"
			+ content);
	}

	private void logExitFalse( IoSession session ) {
		Logger2.log(LogService.LEVEL_ALL,
		"***** exit  HttpDecoder.doDecode(): DEVICEPIN="
			+ session.getAttribute("deviceIdentificationString") +
			", return false");
	}

	private void logExitTrue( IoSession session, ByteBuffer in ) {
		Logger2.log(LogService.LEVEL_ALL,
		"***** exit  HttpDecoder.doDecode(): DEVICEPIN="
			+ session.getAttribute("deviceIdentificationString") +
			", in.pos="
			+ in.position() + ", in.lim="
			+ in.limit() + ", in.cap="
			+ in.capacity() + ", response.isCompleted="
			+ ( ( response == null ) ? "null" : "" + response.isCompleted() ) + ", return true" 
			);
	}

}

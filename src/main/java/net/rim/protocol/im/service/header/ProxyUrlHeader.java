/*
 * Encodes and decodes a type 6 extension header body: two padding bytes followed by a proxy URL
 * held in a tag-length-value field. A read or write can stop with MORE partway through and resume
 * on the next call, because readState records whether the padding, the URL or nothing remains.
 * That one state field serves both directions, so reset() is needed before writing a header that
 * was just read.
 */
package net.rim.protocol.im.service.header;

import net.rim.protocol.im.service.message.ReadState;
import net.rim.protocol.im.service.message.WriteState;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

public class ProxyUrlHeader extends ExtensionHeader {

	/**
	 * State indicating which portion of the header is currently being
	 * read or written.
	 */
	private ProxyUrlState readState = initialState;

	/**
	 * Initial read state value for read and write methods.
	 */
	private static final ProxyUrlState initialState 
		= ProxyUrlState.PADDING;

	/**
	 * Type code for a Proxy URL header tag.
	 */
	private static final short PROXY_URL_TYPE = 0x0007;

	/**
	 * Number of padding bytes before the proxy URL.
	 */
	private static final short LENGTH_SIZE = 2;

	/**
	 * Proxy URL Tag-Length-Value structure.
	 */
	private final TlvField proxyUrl = new TlvField(PROXY_URL_TYPE);

	protected short getMinimumLength() {
		// Two padding bytes plus the encoded length of the URL field.
		return (short) (LENGTH_SIZE + proxyUrl.getLength(true));
	}

	public short getTypeCode() {
		return 6;
	}

	protected ReadState readBody(MarkableByteSource source) {
		if (readState == ProxyUrlState.DONE) {
			return ReadState.COMPLETED;
		}

		if (readState == ProxyUrlState.PADDING) {
			ReadState result = readPadding(LENGTH_SIZE, source);
			if (result != ReadState.COMPLETED) {
				return result;
			}
			// The state advances only after the padding completes, so a short buffer repeats the
			// padding step next time instead of skipping it.
			readState = ProxyUrlState.PROXY_URL;
		}

		if (readState == ProxyUrlState.PROXY_URL) {
			ReadState result = proxyUrl.read(source);
			if (result != ReadState.COMPLETED) {
				return result;
			}
			readState = ProxyUrlState.DONE;
			return ReadState.COMPLETED;
		}

		throw new IllegalStateException(
			"Unknown read state for Proxy URL header: " + readState.name());
	}

	protected WriteState writeBody(ByteSinkBuffer sink) {
		if (readState == ProxyUrlState.DONE) {
			return WriteState.COMPLETED;
		}

		if (readState == ProxyUrlState.PADDING) {
			WriteState result = writePadding(LENGTH_SIZE, sink);
			if (result != WriteState.COMPLETED) {
				return result;
			}
			readState = ProxyUrlState.PROXY_URL;
		}

		if (readState == ProxyUrlState.PROXY_URL) {
			WriteState result = proxyUrl.write(sink);
			if (result != WriteState.COMPLETED) {
				return result;
			}
			readState = ProxyUrlState.DONE;
			return WriteState.COMPLETED;
		}

		throw new IllegalStateException(
			"Unknown write state for Proxy URL header: " + readState.name());
	}

	public String getProxyUrl() {
		// Decoded with the platform default charset, the same one setProxyUrl uses to encode.
		return new String(proxyUrl.getValue());
	}

	public void setProxyUrl(String proxyUrl) {
		this.proxyUrl.setValue(proxyUrl.getBytes());
	}

	public void reset() {
		this.proxyUrl.reset();
		// Going back to PADDING makes the next read or write start at the first byte.
		this.readState = initialState;
		super.reset();
	}
}

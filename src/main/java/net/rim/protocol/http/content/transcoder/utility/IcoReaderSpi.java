/*
 * Registers an Image I/O reader service for ICO input: it lists the ico suffixes and icon MIME
 * types, recognizes input by peeking at the first four bytes, and creates ICOReader instances.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public final class IcoReaderSpi extends ImageReaderSpi {

	private static final String[] fileSuffixes = { "ico", "ICO" };
	private static final String[] mimeTypes = { "image/x-ico", "image/x-icon" };

	public IcoReaderSpi() {
		// The suffix array serves as both the format-name list and the suffix list, and no
		// metadata formats or writers are declared.
		super("Sample Imaging Co.", "0.1", IcoReaderSpi.fileSuffixes,
				IcoReaderSpi.fileSuffixes, IcoReaderSpi.mimeTypes,
				"net.rim.protocol.http.content.transcoder.utility.ICOReader",
				ImageReaderSpi.STANDARD_INPUT_TYPE, null, false, null, null,
				null, null, false, null, null, null, null);
	}

	/**
	 * Returns true if the source starts with an ICO header (reserved 0, type 1).
	 */
	public boolean canDecodeInput(final Object source) throws IOException {
		if (!(source instanceof ImageInputStream)) {
			return false;
		}
		final ImageInputStream stream = (ImageInputStream) source;
		final byte[] header = new byte[4];
		// Because mark is followed by reset in finally, the stream position is left unchanged even
		// when readFully throws on input shorter than four bytes.
		stream.mark();
		try {
			stream.readFully(header);
		} finally {
			stream.reset();
		}
		return header[0] == 0 && header[1] == 0 && header[2] == 1
				&& header[3] == 0;
	}

	public ImageReader createReaderInstance(final Object extension)
			throws IOException {
		return new ICOReader(this);
	}

	public String getDescription(final Locale locale) {
		return "ICO Reader";
	}
}

package net.rim.protocol.http.content.transcoder.utility;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;

/**
 * Registers the ICO reader with Image I/O for the ico and ICO suffixes and two icon MIME types.
 */
public final class IcoReaderSpi extends ImageReaderSpi {

	private static final String[] fileSuffixes = { "ico", "ICO" };
	private static final String[] mimeTypes = { "image/x-ico", "image/x-icon" };

	public IcoReaderSpi() {
		super("Sample Imaging Co.", "0.1", IcoReaderSpi.fileSuffixes,
				IcoReaderSpi.fileSuffixes, IcoReaderSpi.mimeTypes,
				"net.rim.protocol.http.content.transcoder.utility.ICOReader",
				ImageReaderSpi.STANDARD_INPUT_TYPE, null, false, null, null,
				null, null, false, null, null, null, null);
	}

	/**
	 * Returns true for any source, without looking at its contents.
	 */
	public boolean canDecodeInput(final Object source) throws IOException {
		return true;
	}

	public ImageReader createReaderInstance(final Object extension)
			throws IOException {
		return new ICOReader(this);
	}

	public String getDescription(final Locale locale) {
		return "ICO Reader";
	}
}

/*
 * Turns stylesheet text into either a binary form or a pretty-printed text form, chosen by the
 * owner's flags and two public properties, and leaves the result in public fields for the caller
 * to read. The binary path runs when the owner accepts the vendor CSS type and the UseBinary
 * property is true, which is its default; otherwise the pretty printer runs if its own property
 * allows.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.http.content.transcoder.css.BinaryCssConverter;
import net.rim.protocol.http.content.transcoder.css.CssConverter;
import net.rim.protocol.http.content.transcoder.css.CssPrettyPrinter;
import net.rim.protocol.http.content.transcoder.css.LegacyBinaryCssConverter;

/**
 * Transcodes CSS stylesheets for the owning transcoder.
 */
class CssTranscoder {

	public boolean useBinary;		// Use binary transcoding
	public String prettyPrinted;	// Pretty-printed stylesheet text
	public byte[] binaryData;		// Binary-transcoded stylesheet
	public String _contentType;		// Content type for the data.
	public String[] encodingTags;	// Encodings reported by the converter

	final RhtmlTranscoder owner;

	CssTranscoder(RhtmlTranscoder owner) {
		this.owner = owner;
		useBinary = false;
		prettyPrinted = null;
		binaryData = null;
		_contentType = null;
		encodingTags = null;
	}

	public void processCss(String url, String cssSource, boolean secure) {
		RimPublicProperties rpp = RimPublicProperties.getInstance();

		if (owner.vndCssAccepted && rpp.getBooleanProperty(
				"application.handler.html.css.UseBinary", true)) {

			// Set before converting, so it stays true even when the converter returns null and
			// binaryData is left unset.
			useBinary = true;
			CssConverter t;
			// Version 2 and later converters take the base URL and the secure flag; older ones use
			// the owner's media match settings and fetcher.
			if (owner.vndCssVersion >= 2) {
				t = new BinaryCssConverter(
						owner.fetcher.getBaseURL(), secure);
			} else {
				t = new LegacyBinaryCssConverter(
						owner.cssMediaMatch, owner.cssMedia, owner.fetcher);
			}
			// String.getBytes() with no argument encodes with the platform default charset.
			byte[] out = t.transcode(cssSource.getBytes(), url);
			if (null != out) {
				binaryData = out;
				_contentType = t.getContentType();
				encodingTags = t.getEncodings();
			}
			// Once the binary path is chosen, the pretty printer is never tried, even if binary
			// conversion produced nothing.
			return;
		}
		if (rpp.getBooleanProperty(
				"application.handler.html.css.UsePrettyPrinter", true)) {
			// Transcode with a simple pretty-printer.
			CssConverter t =
				new CssPrettyPrinter(
					owner.cssMediaMatch, !owner.inlineCssAllowed,
					owner.cssMedia, owner.fetcher);
			String output = t.transcodeText(cssSource, null);
			// A null result leaves prettyPrinted, _contentType and encodingTags at their previous
			// values.
			if (null != output) {
				prettyPrinted = output;
				_contentType = t.getContentType();
				encodingTags = t.getEncodings();
			}
		}
	}
}

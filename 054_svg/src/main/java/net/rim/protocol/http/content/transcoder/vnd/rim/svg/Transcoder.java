/*
 * Converts SVG content arriving from the server into PME form before the response reaches the
 * device. The constructor keys both PME output types to SVG in the inherited accept mapping, and
 * only the server-side response hook does any work. That hook compiles the body with SVGCompiler,
 * configured from the device version, the source URL and the preferred output type. It then
 * replaces the body, Content-Length and Content-Type. Any failure instead turns the response into
 * a 500 plain-text error carrying the exception message.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.svg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import net.rim.ippp.a.b.B.bz.uv;
import net.rim.plazmic.internal.converter.ConversionException;
import net.rim.plazmic.internal.converter.svgtopme.PMEConverterContext;
import net.rim.plazmic.internal.converter.svgtopme.SVGCompiler;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

public class Transcoder extends RIMHttpContentTranscoder {

	private static final boolean enabled = true;

	private static final String SVG_MIME_TYPE = "image/svg+xml";

	private static final String PME_MIME_TYPE = "application/x-vnd.rim.pme";

	private static final String PME_B_MIME_TYPE = "application/x-vnd.rim.pme.b";

	private String validateSvg = "true";

	public Transcoder() {
		if (enabled) {
			// Both PME variants are keyed to the same SVG source type.
			_acceptMapping.put(PME_MIME_TYPE, SVG_MIME_TYPE);
			_acceptMapping.put(PME_B_MIME_TYPE, SVG_MIME_TYPE);
		}
	}

	/**
	 * This hook and the other two empty hooks pass their messages through unchanged.
	 */
	public void transcodeDevice(HttpRequest httpRequest) {

	}

	public void transcodeDevice(HttpResponse httpResponse) {

	}

	public void transcodeServer(HttpRequest httpRequest) {

	}

	public void transcodeServer(HttpResponse httpResponse) {
		if (!enabled) {
			return;
		}

		try {

			// The binary form is requested when no preferred output is listed, or when the first
			// preferred type is PME.b. For example, a list starting with PME gives false.
			boolean pmbEnabled = _preferredOutput.isEmpty() ? true : _preferredOutput.get(0).equals(PME_B_MIME_TYPE);
			boolean pmbOutput = false;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			if (httpResponse.getContent() != null) {
				ByteArrayInputStream inputStream = new ByteArrayInputStream(httpResponse.getContent());
				SVGCompiler svgCompiler = new SVGCompiler();
				Properties compilerProps = new Properties();

				/*
				 * major = Main Handheld version
				 * minor = Minor handheld version
				 */
				int handheldMajor = getDeviceVersion(1);
				// Major and minor are read separately so that the version can be clamped as a pair
				// below.
				int handheldMinor = getDeviceVersion(2);

				/* 
				 * If the handheld is greater than whatever is the max we support,
				 * then set to the max supported version.
				 */
				if ( handheldMajor > 4 || (handheldMajor == 4 && handheldMinor > 1) ) {
					// Clamping examples: 5.0 and 4.2 become 4.1, while 4.0 and 3.9 are left as
					// they are.
					handheldMajor = 4;
					handheldMinor = 1;
				}

				// Sent as a dotted string, for example "4.1".
				compilerProps.setProperty("svgc.handheldVersion", handheldMajor + "." + handheldMinor);
				compilerProps.setProperty("svgc.validatesvg", validateSvg);
				compilerProps.setProperty("svgc.bgColor", "white");

				/* Pass the source URL to the compiler
				 */
				compilerProps.setProperty("svgc.svgURL", _url.toString());

				// When binary output is not wanted, the property is left unset rather than set to
				// false.
				if (pmbEnabled) {
					compilerProps.setProperty("svgc.pmbOutput", "true");
				}
				PMEConverterContext pmeContext = new PMEConverterContext();
				pmeContext.setProperties(PMEConverterContext.SpecificationLevel.USER_AGENT_PROFILE, compilerProps);
				svgCompiler.convert(inputStream, baos, pmeContext);
				// Content-Type later follows what the compiler reports it produced, not what was
				// requested.
				pmbOutput = pmeContext.isPMBOutput();
			} else {
				// With no body to convert, a fixed HTML notice becomes the content. pmbOutput
				// stays false, so this notice is still labelled with the PME type.
				StringBuffer message = new StringBuffer();
				message.append("<HTML>\n");
				message.append("<HEAD>\n");
				message.append("<TITLE>SVG TRANSCODER</TITLE>\n");
				message.append("</HEAD>\n");
				message.append("<BODY>\n");
				message.append("SERVER IS NOT PUSHING APPROPRIATE CONTENT \n");
				message.append("</BODY>\n");
				message.append("</HTML>\n");
				baos.write(message.toString().getBytes());
			}

			// Set the content and content length
			httpResponse.setContent(baos.toByteArray());

			// The content length needs to be updated.
			HttpHeader contentLength = httpResponse.getHeader("Content-Length");
			// Content-Length is corrected only if the header already exists; it is never added.
			if (contentLength != null) {
				contentLength.setValue("" + httpResponse.getContent().length);
			}

			// Update the content type
			HttpHeader contentType = httpResponse.getHeader("Content-Type");
			if (contentType != null) {
				contentType.setValue(pmbOutput ? PME_B_MIME_TYPE : PME_MIME_TYPE);
			} else {
				// Unlike Content-Length, a missing Content-Type header is added.
				httpResponse.putHeader(new HttpHeader("Content-Type", pmbOutput ? PME_B_MIME_TYPE : PME_MIME_TYPE));
			}
		} catch (ConversionException e) {
			// State is reset before the error status and body are written over it.
			httpResponse.resetState();
			httpResponse.setStatus(500);
			httpResponse.setContentType("text/plain");
			// The exception's toString() is used when there is no localized message.
			byte[] events = (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString()).getBytes();
			httpResponse.setContentLength(events.length);
			httpResponse.setContent(events);
		} catch (IOException e) {
			httpResponse.resetState();
			httpResponse.setStatus(500);
			httpResponse.setContentType("text/plain");

			byte[] events = (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString()).getBytes();
			httpResponse.setContentLength(events.length);
			httpResponse.setContent(events);
		} catch (Throwable e) {

			// Only this catch-all branch logs the failure, under "svg", before building the same
			// 500 response.
			TranscoderLogger.log("svg", uv.a(e));

			httpResponse.resetState();
			httpResponse.setStatus(500);
			httpResponse.setContentType("text/plain");
			String text = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
			byte[] events = text.getBytes();
			httpResponse.setContentLength(events.length);
			httpResponse.setContent(events);
		}
	}
}

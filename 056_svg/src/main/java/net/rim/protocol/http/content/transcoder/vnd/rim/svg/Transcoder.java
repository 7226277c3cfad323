/*
 * Converts an SVG response body into PME content on the server side, leaving requests and
 * device-side traffic untouched. transcodeServer feeds the body through SVGCompiler with a set of
 * conversion properties. It writes the result back into the response, or a short HTML notice when
 * there is no body, then updates the Content-Length and Content-Type headers. Any failure replaces
 * the response with a 500 status and a plain-text message.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.svg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Properties;

import net.rim.ippp.a.b.v.bp.rT;
import net.rim.plazmic.internal.converter.ConversionException;
import net.rim.plazmic.internal.converter.svgtopme.PMEConverterContext;
import net.rim.plazmic.internal.converter.svgtopme.SVGCompiler;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

public class Transcoder extends RIMHttpContentTranscoder
{
	private static final boolean ENABLED = true;
	private static final String SVG_MIME_TYPE = "image/svg+xml";
	private static final String PME_MIME_TYPE = "application/x-vnd.rim.pme";
	private static final String PME_B_MIME_TYPE = "application/x-vnd.rim.pme.b";

	/**
	 * Passed as the string value of svgc.validatesvg, so the compiler is asked to validate its
	 * input unless this field is changed.
	 */
	private String validateSvg = "true";

	/**
	 * Registers both PME output types, XML and binary, against the SVG input type in the inherited
	 * accept mapping.
	 */
	public Transcoder()
	{
		_acceptMapping.put(PME_MIME_TYPE, SVG_MIME_TYPE);
		_acceptMapping.put(PME_B_MIME_TYPE, SVG_MIME_TYPE);
	}

	/**
	 * The request and device-side directions are no-ops; only server responses are transcoded.
	 */
	public void transcodeDevice(HttpRequest request)
	{
	}

	public void transcodeDevice(HttpResponse response)
	{
	}

	public void transcodeServer(HttpRequest request)
	{
	}

	public void transcodeServer(HttpResponse response)
	{
		try
		{
			// Selects binary (.pmb) output instead of xml (.pme)
			boolean binary = true;

			// Collects either the converted output or the fallback HTML, so both branches share
			// the header updates below.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] content = response.getContent();
			if (content != null)
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(response.getContent());

				// Convert the SVG stream into a PME stream.
				SVGCompiler converter = new SVGCompiler();
				Properties params = new Properties();
				PMEConverterContext context;

				params.setProperty("svgc.pmeVersion", "02");
				params.setProperty("svgc.validatesvg", validateSvg);
				params.setProperty("svgc.bgColor", "white");

				if (binary)
				{
					// Binary output also passes the source URL from the inherited _url field; if
					// that throws, the generic Throwable branch produces the 500 response.
					params.setProperty("svgc.svgURL", _url.toString());
					params.setProperty("svgc.pmbOutput", "true");
				}
				context = new PMEConverterContext(params);
				converter.convert(bais, baos, context);
			}
			else
			{
				// With no body there is nothing to convert, so a fixed HTML notice is sent
				// instead, still labelled below with the PME content type.
				StringBuffer buffer = new StringBuffer();

				buffer.append("<HTML>\n");
				buffer.append("<HEAD>\n");
				buffer.append("<TITLE>SVG TRANSCODER</TITLE>\n");
				buffer.append("</HEAD>\n");
				buffer.append("<BODY>\n");
				buffer.append("SERVER IS NOT PUSHING APPROPRIATE CONTENT \n");
				buffer.append("</BODY>\n");
				buffer.append("</HTML>\n");
				// getBytes() here uses the platform default charset.
				baos.write(buffer.toString().getBytes());
			}

			// Set the new content.
			response.setContent(baos.toByteArray());

			HttpHeader contentLength = response.getHeader("Content-Length");

			// An existing Content-Length is rewritten to the new byte count, e.g. 1024 converted
			// bytes gives "1024"; a missing header is not added.
			if (contentLength != null)
			{
				contentLength.setValue(response.getContent().length + "");
			}
			HttpHeader contentType = response.getHeader("Content-Type");

			// Content-Type is overwritten if present and added if missing; with binary always true
			// it becomes application/x-vnd.rim.pme.b.
			if (contentType != null)
			{
				contentType.setValue(binary ? PME_B_MIME_TYPE :
					PME_MIME_TYPE);
			}
			else
			{
				response.putHeader(new HttpHeader("Content-Type", binary ? PME_B_MIME_TYPE :
					PME_MIME_TYPE));
			}
		}
		catch (ConversionException ce)
		{
			// Reset the response state, create a 500 internal server error, and return the error message.
			response.resetState();
			// resetState discards the partly built response before the error status and text
			// replace it.
			response.setStatus(HttpURLConnection.HTTP_INTERNAL_ERROR);
			response.setContentType("text/plain");

			// The localized message may be null, so toString(), which at least yields the class
			// name, is the fallback.
			String text = ce.getLocalizedMessage();
			byte[] message = (text != null ? text : ce.toString()).getBytes();

			response.setContentLength(message.length);
			response.setContent(message);
		}
		catch (IOException ioe)
		{
			// Reset the response state, create a 500 internal server error, and return the error message.
			response.resetState();
			response.setStatus(HttpURLConnection.HTTP_INTERNAL_ERROR);
			response.setContentType("text/plain");

			String text = ioe.getLocalizedMessage();
			byte[] message = (text != null ? text : ioe.toString()).getBytes();

			response.setContentLength(message.length);
			response.setContent(message);
		}
		catch (Throwable t)
		{
			// Only unexpected throwables are logged; conversion and I/O errors go straight back to
			// the client as text.
			TranscoderLogger.log("svg", rT.a(t));
			// Reset the response state, create a 500 internal server error, and return the error message.
			response.resetState();
			response.setStatus(HttpURLConnection.HTTP_INTERNAL_ERROR);
			response.setContentType("text/plain");

			String text = t.getLocalizedMessage();
			byte[] message = (text != null ? text : t.toString()).getBytes();

			response.setContentLength(message.length);
			response.setContent(message);
		}
	}
}

/*
 * Static helpers shared by DFTP handlers that answer with XML or file content. parseRequestBody
 * turns a missing or malformed body into a 400, and only transport IOExceptions escape it.
 * sendEncodedContent chooses WBXML or plain XML from the Accept header. sendTranscodedContent
 * either sends content as it is or passes it through a Transcoder via a TranscoderAdapter, and
 * sendContent streams the result. parseRequestBody returns normally after sending a 400, so its
 * return alone does not show that parsing succeeded.
 */
package net.rim.protocol.dftp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

import net.rim.protocol.file.content.transcoder.Transcoder;
import net.rim.protocol.file.content.transcoder.TranscoderFactory;
import net.rim.utility.xml.jaxp.WBXMLBuilder;

/**
 * Base of the handlers that answer with documents or file content: reads XML request bodies and
 * sends XML responses, as WBXML when the client accepts it.
 */
abstract class AbstractTranscodingHandler implements RequestHandler {
    /**
     * Name of the requesting principal (the device identification).
     */
    static String principalName(final DftpRequest request) {
        return request.getPrincipal().getName();
    }

    /**
     * Joins the messages of an exception and its causes.
     * 
     * @param separator placed between two messages
     * @param error the exception
     * @return the messages
     */
    static String describeError(final String separator, final Throwable error) {
        final StringBuilder details = new StringBuilder();
        // Walks the cause chain starting from the outermost exception; an exception without a
        // message contributes its toString. For example, an IOException "read failed" caused by an
        // EOFException without a message gives "read failed: java.io.EOFException" with separator
        // ": ".
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (details.length() > 0) {
                details.append(separator);
            }
            details.append(t.getMessage() != null ? t.getMessage() : t.toString());
        }
        return details.toString();
    }

    /**
     * Parses the XML request body with the given handler. A missing or malformed body is answered
     * with 400.
     * 
     * @param request the request
     * @param handler receives the parse events
     * @throws IOException for transport errors
     */
    static void parseRequestBody(final DftpRequest request, final DefaultHandler handler) throws IOException {
        final InputStream body;
        try {
            // A body that cannot be opened counts as a client error, so it is answered with 400
            // rather than thrown.
            body = request.openRequestContent();
        } catch (IOException e) {
            request.sendError(HttpURLConnection.HTTP_BAD_REQUEST, "Request body is missing");
            return;
        }
        try {
            // Creates a new factory and parser on every call, so no parser state is shared between
            // requests.
            SAXParserFactory.newInstance().newSAXParser().parse(body, handler);
        } catch (IOException e) {
            // IOException is caught first, so transport failures reach the caller. Everything
            // else, such as a SAXException, becomes a 400 carrying the joined messages.
            throw e;
        } catch (Exception e) {
            request.sendError(HttpURLConnection.HTTP_BAD_REQUEST, "Failed to parse request: " + describeError(": ", e));
        }
    }

    /**
     * Sends an XML document as 200 response: WBXML encoded with the DFTP code book when the
     * Accept header names WBXML, as text/xml otherwise.
     * 
     * @param xml the document
     * @param request the request to answer
     * @throws IOException for transport errors
     */
    static void sendEncodedContent(final String xml, final DftpRequest request) throws IOException {
        // The document is encoded as UTF-8 before the branch, so the WBXML input and the plain
        // response start from the same bytes.
        final byte[] body = xml.getBytes(DftpConstants.ENCODING_UTF8);
        final String accept = request.getRequestHeader(DftpConstants.HEADER_ACCEPT);
        // This is a substring match: any Accept value that contains the WBXML type, even among
        // other types, selects WBXML. A missing header means plain XML.
        if (accept != null && accept.indexOf(DftpConstants.MIME_WBXML) != -1) {
            final ByteArrayOutputStream wbxml = new ByteArrayOutputStream();
            // Converts the whole document in memory with the DFTP code book, and only then sends
            // the buffered bytes.
            new WBXMLBuilder().parse(new ByteArrayInputStream(body), wbxml, true, false, null, DftpConstants.XML_CODEBOOK);
            request.sendResponse(HttpURLConnection.HTTP_OK, DftpConstants.MIME_WBXML, wbxml.toByteArray());
        } else {
            request.sendResponse(HttpURLConnection.HTTP_OK, DftpConstants.MIME_XML, body);
        }
    }

    /**
     * Sends content as 200 response. When the X-RIM-Transcode-Content header is true, the content
     * first goes through the transcoder chosen for its type and the Accept header; no transcoder
     * answers 406, a failed transcoding 500.
     * 
     * @param content the content
     * @param request the request to answer
     * @throws IOException for transport errors
     */
    static void sendTranscodedContent(final Content content, final DftpRequest request) throws IOException {
        // The transcode header defaults to false, so without it the content goes out unchanged.
        if (!request.getBooleanHeader(DftpConstants.HEADER_TRANSCODE_CONTENT, DftpConstants.FLAG_FALSE)) {
            sendContent(content, request);
            return;
        }
        final Transcoder transcoder = TranscoderFactory.createForAccept(principalName(request),
                content.getMimeType(), request.getHeader(DftpConstants.HEADER_ACCEPT, "*/*"));
        if (transcoder == null) {
            request.sendError(HttpURLConnection.HTTP_NOT_ACCEPTABLE, "No transcoder for " + content.getMimeType());
            return;
        }
        // The adapter serves as both input and output of the transcoder. It collects the result
        // and records any error, which is checked afterwards.
        final TranscoderAdapter adapter = new TranscoderAdapter(content, request);
        transcoder.transcode(adapter, adapter);
        // A recorded error takes precedence even if output was produced, so partial output is
        // never sent.
        if (adapter.getError() != null) {
            request.sendError(HttpURLConnection.HTTP_INTERNAL_ERROR,
                    "Transcoding failed: " + describeError(": ", adapter.getError()));
        } else {
            sendContent(adapter.getBuffer(), request);
        }
    }

    /**
     * Sends content as 200 response of its MIME type.
     * 
     * @param content the content
     * @param request the request to answer
     * @throws IOException for transport errors
     */
    static void sendContent(final Content content, final DftpRequest request) throws IOException {
        // Opens the response with the content's own MIME type and length before the body is
        // written.
        final OutputStream out = request.openResponseStream(HttpURLConnection.HTTP_OK, content.getMimeType(),
                content.getContentLength());
        content.writeTo(out);
        out.close();
    }
}

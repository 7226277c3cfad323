/*
 * Accepts push submissions by HTTP POST, works out which protocol version the XML control document
 * declares, and passes the request to the handler for that version, writing back the handler's XML
 * text with status 202. doPost caps the body size and splits multipart/related bodies into parts.
 * It then calls versionControl, which runs a SAX parse with this servlet as content, entity and
 * error handler. The parse stops at the first element: resolveEntity records the version from the
 * DOCTYPE identifiers and processingInstruction records any supported-versions list, both in
 * thread-local slots that doPost reads afterwards. Protocol failures travel as PapErrorException
 * and become a bad-message response built in the version the exception carries.
 */
package net.rim.web.server.servlets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.Version;
import net.rim.ippp.pap.handler.PapConstants;
import net.rim.ippp.pap.handler.Pap10Messages;
import net.rim.ippp.pap.handler.PapErrorException;
import net.rim.ippp.pap.handler.PapHandlerBase;
import net.rim.ippp.pap.handler.PapMarshaller;
import net.rim.ippp.pap.handler.PapMessages;
import net.rim.ippp.pap.handler.PapRequestHandler;
import net.rim.ippp.pap.handler.ConfigException;
import net.rim.shared.SharedLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.MaximumReadSizeExceededException;
import net.rim.web.utilities.multipart.MultipartElement;

import org.apache.commons.fileupload.MultipartStream;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class PapServlet extends BaseServlet implements PapConstants, ContentHandler, EntityResolver,
        ErrorHandler {
    /**
     * Created in init and guards the one-time building of senderAddress, so init must run before
     * any multipart request reaches the synchronized block.
     */
    private Object syncLock = null;
    /**
     * Built from the first multipart request that reaches the lock and kept for the life of this
     * instance; the same value is handed to PapHandlerBase.
     */
    private String senderAddress = null;
    /**
     * Per thread because one servlet instance serves concurrent requests and the SAX callbacks
     * write here; holds the version read from the DOCTYPE identifiers, or null when none matched.
     */
    private static ThreadLocal protocolVersion = new ThreadLocal();
    /**
     * Per-thread array of the versions listed in a wap-pap-ver processing instruction, or null
     * when the document had none.
     */
    private static ThreadLocal supportedVersions = new ThreadLocal();

    public void init() throws ServletException {
        super.init();
        syncLock = new Object();
    }

    /**
     * Logs each line of the request's text form as its own row; authorization and
     * proxy-authorization lines are cut to the header name, so "Authorization: Basic xyz" is
     * logged as "Authorization" and credential values stay out of the log.
     */
    private void logRequest(HttpRequest httpRequest) {
        PaneLogAttribute httpAttr = new PaneLogAttribute();
        StringTokenizer st = new StringTokenizer(httpRequest.toString(), "\r\n");
        String header;
        while (st.hasMoreTokens()) {
            header = st.nextToken();
            // Lower-cased before matching because header names may arrive in any case.
            if (header.toLowerCase().startsWith("authorization:")
                    || header.toLowerCase().startsWith("proxy-authorization:")) {
                header = header.substring(0, header.indexOf(':'));
            }
            httpAttr.addValue(SharedLogger.getResource("PAP_REQUEST"), header);
            httpAttr.endRow();
        }
        SharedLogger.log(4, httpAttr);
    }

    /**
     * Flow: size check, handler construction, content-type dispatch with version detection,
     * handler call, then one shared success write; protocol errors are turned into XML too and
     * leave through that same write.
     */
    public void doPost(HttpServletRequest servletRequest,
            HttpServletResponse servletResponse) throws ServletException,
            IOException {
        PapRequestHandler papRequestHandler2;
        PapMarshaller papMessageMarshaller;
        String response = null;

        try {
            servletRequest.getSession();
            servletResponse.setHeader("Via", "MDS_" + Version.getVersionString());

            StringBuffer logLine = new StringBuffer();
            logLine.append(SharedLogger.getResource("PAP_ACTION")).append(' ');
            logLine.append(SharedLogger.getResource("REQUEST_FROM")).append(' ');
            logLine.append(servletRequest.getRemoteAddr()).append(' ');
            logLine.append(servletRequest.getContentLength()).append(' ');
            logLine.append(SharedLogger.getResource("BYTES"));
            SharedLogger.log(4, logLine.toString());

            RimPublicProperties rpp = RimPublicProperties.getInstance();
            // The property is in kilobytes; the default 128 gives a limit of 131072 bytes.
            int maxContentSize = 1024 * rpp.getIntProperty(
                    "IPPP.connection.MaxNumberOfKBytesToSend", 128);
            HttpRequest httpRequest;
            try {
                // Reading stops once the body passes the limit; the client then gets 413 and a
                // header giving the limit in kilobytes, for example "128".
                httpRequest = new HttpRequest(servletRequest, maxContentSize);
            } catch (MaximumReadSizeExceededException readExceeded) {
                servletResponse.setHeader("X-RIM-Push-MaxSize", Integer
                        .toString(maxContentSize / 1024));
                servletResponse.setStatus(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE);
                return;
            }
            if (rpp.getBooleanProperty("application.handler.http.logging.verbose", false)) {
                logRequest(httpRequest);
            }

            byte[] content = httpRequest.getContent();
            // Taken from the whole body, so every error below echoes at most its first 100
            // characters.
            String missingFragment = getFragment(content);

            boolean multipartMessage = false;
            Vector multipartMessageElements = new Vector(3);
            MultipartElement controlInfo = null;
            MultipartElement message = null;

            PapHandlerBase papRequestHandler = null;
            // Both handlers are built for every request; if either fails to build, the client gets
            // a bare 500 before any parsing.
            try {
                papMessageMarshaller = new PapMarshaller();
                papRequestHandler2 = new PapRequestHandler();
            } catch (ConfigException e) {
                SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": "
                        + e.toString());
                servletResponse
                        .setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            } catch (JAXBException e) {
                SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": "
                        + e.toString());
                servletResponse
                        .setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }

            try {
                String contentType = servletRequest.getContentType();

                // Without a content type the version is unknown, so the error is reported in the
                // 2.0 format with code 2000 and a full response.
                if (contentType == null) {
                    SharedLogger.log(4, SharedLogger.getResource("PAP_MISSING_CONTENT_TYPE"));
                    throw new PapErrorException("2.0", "2000",
                            null, missingFragment, true);
                } else if (contentType.startsWith("application/xml")) {
                    // A single XML body is checked directly; on return this thread's
                    // protocolVersion slot holds the detected version.
                    versionControl(content);
                } else if (contentType.startsWith("multipart/related")) {
                    multipartMessage = true;
                    String boundary = getBoundaryFromContentType(contentType);
                    if (boundary == null) {
                        SharedLogger.log(4, SharedLogger.getResource("PAP_INVALID_MULTIPART"));
                        throw new PapErrorException("2.0",
                                "2000", null, missingFragment, true);
                    }

                    ByteArrayInputStream bytes = new ByteArrayInputStream(content);
                    // The boundary bytes use the platform default charset; if skipPreamble finds
                    // no first boundary the loop never runs and the empty vector fails the
                    // part-count check below.
                    MultipartStream multiStr = new MultipartStream(bytes, boundary.getBytes());
                    boolean nextPart = multiStr.skipPreamble();

                    // Each part keeps its raw header block and body bytes; readBoundary returns
                    // false after the closing boundary.
                    while (nextPart) {
                        String headers = multiStr.readHeaders();
                        ByteArrayOutputStream data = new ByteArrayOutputStream(1024);
                        multiStr.readBodyData(data);
                        multipartMessageElements.add(new MultipartElement(headers,
                                data.toByteArray()));
                        nextPart = multiStr.readBoundary();
                    }

                    int multipartMessageSize = multipartMessageElements.size();
                    // Only two or three parts are accepted; all of them are later passed to
                    // handleMultipartRequest unchanged.
                    if (multipartMessageSize != 2 && multipartMessageSize != 3) {
                        SharedLogger.log(4,
                                SharedLogger.getResource("PAP_INVALID_PUSH_SUBMISSION"));
                        throw new PapErrorException("2.0",
                                "2000", null, missingFragment, true);
                    }

                    // The first part must be the XML control document, and its own Content-Type
                    // header decides acceptance, not the outer type.
                    message = (MultipartElement) multipartMessageElements.elementAt(0);
                    contentType = message.getHeaderValue("Content-Type");
                    if (contentType == null) {
                        SharedLogger.log(4, SharedLogger
                                .getResource("PAP_MISSING_CONTROL_CONTENT_TYPE"));
                        throw new PapErrorException("2.0",
                                "2000", null, missingFragment, true);
                    }

                    controlInfo = null;
                    if (!contentType.startsWith("application/xml")) {
                        SharedLogger.log(4, SharedLogger.getResource("PAP_UNKNOWN_CONTENT_TYPE")
                                + contentType);
                        throw new PapErrorException("2.0",
                                "2000", null, missingFragment, true);
                    }
                    versionControl(message.getBody());

                    synchronized (syncLock) {
                        if (senderAddress == null) {
                            StringBuffer senderAddressBuff = new StringBuffer(servletRequest
                                    .getScheme());
                            senderAddressBuff.append("://");
                            String serverName = servletRequest.getServerName();
                            // A name that cannot be resolved is used as given instead of failing
                            // the request.
                            try {
                                senderAddressBuff.append(InetAddress.getByName(serverName)
                                        .getCanonicalHostName());
                            } catch (UnknownHostException uhe) {
                                senderAddressBuff.append(serverName);
                            }
                            senderAddressBuff.append(':');
                            senderAddressBuff.append(servletRequest.getServerPort());
                            senderAddressBuff.append(servletRequest.getContextPath());
                            senderAddressBuff.append(servletRequest.getServletPath());
                            senderAddress = senderAddressBuff.toString();
                            PapHandlerBase.setSenderAddress(senderAddress);
                            SharedLogger.log(4, "PapServlet senderAddress = " + senderAddress);
                        }
                    }
                } else {
                    SharedLogger.log(4, SharedLogger.getResource("PAP_UNKNOWN_CONTENT_TYPE")
                            + contentType);
                    throw new PapErrorException("2.0",
                            "2000", null, missingFragment, true);
                }

                // Read after versionControl has filled the slot on this thread; "1.0" selects the
                // marshaller and "2.0" the 2.0 handler, while any other value leaves the handler
                // null and the exception that follows reaches the outer catch as a 500.
                String ver = (String) protocolVersion.get();
                papRequestHandler = null;

                if ("1.0".equals(ver)) {
                    papRequestHandler = papMessageMarshaller;
                } else if ("2.0".equals(ver)) {
                    papRequestHandler = papRequestHandler2;
                }

                if (!multipartMessage) {
                    response = papRequestHandler.handleRequest(httpRequest);
                } else {
                    response = papRequestHandler.handleMultipartRequest(httpRequest, multipartMessageElements);
                }
            } catch (PapErrorException papException) {
                // The error is rendered in the version the exception names; the full-response flag
                // is passed through to toXml.
                String ver = papException.getVersion();
                try {
                    if ("1.0".equals(ver)) {
                        response = papMessageMarshaller.toXml(Pap10Messages
                                .buildPap10BadMessageResponse(papException.getCode(), papException
                                        .getDetail(), papException.getFragment()), papException.isFullResponse());
                    } else if ("2.0".equals(ver)) {
                        response = papRequestHandler2.toXml(PapMessages
                                .buildBadMessageResponse(papException.getCode(), papException.getDetail(),
                                        papException.getFragment()), papException.isFullResponse());
                    }
                } catch (JAXBException e) {
                    SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": "
                            + e.toString());
                    servletResponse
                            .setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    return;
                } catch (ConfigException e) {
                    SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": "
                            + e.toString());
                    servletResponse
                            .setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    return;
                }
            } catch (ConfigException e) {
                SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": "
                        + e.toString());
                servletResponse
                        .setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }
        } catch (Exception e) {
            // Any other failure, including parsing the multipart stream, is logged and sent as a
            // 500 carrying the exception text.
            SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": "
                    + e.toString());
            servletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    SharedLogger.getResource("PAP_PROCESSING_FAILED") + " " + e.toString());
            return;
        }

        // Reached both on success and after a PapErrorException was rendered, so protocol errors
        // also return 202 with an XML body encoded as UTF-8.
        servletResponse.setContentType("application/xml");
        servletResponse.setStatus(HttpServletResponse.SC_ACCEPTED);
        servletResponse.getOutputStream().write(response.toString().getBytes("UTF-8"));
    }

    /**
     * Takes the value after the last "boundary=" up to the next ';' or the end, drops one trailing
     * newline and one pair of enclosing quotes, and returns null when nothing is left. Example:
     * 'multipart/related; boundary="abc"; type=x' gives abc, and 'boundary=""' gives null.
     */
    private final String getBoundaryFromContentType(String contentType) {
        String boundary = null;

        if (contentType != null && contentType.lastIndexOf("boundary=") != -1) {
            int boundaryStart = contentType.lastIndexOf("boundary=")
                    + "boundary=".length();
            int boundaryEnd = contentType.indexOf(';', boundaryStart);
            if (boundaryEnd == -1) {
                boundaryEnd = contentType.length();
            }

            boundary = contentType.substring(boundaryStart, boundaryEnd);

            if (boundary.endsWith("\n")) {
                boundary = boundary.substring(0, boundary.length() - 1);
            }

            if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
                boundary = boundary.substring(1, boundary.length() - 1);
            }
        }

        if (boundary != null && boundary.length() < 1) {
            boundary = null;
        }

        return boundary;
    }

    /**
     * Parses only up to the root element to find the version, then applies the version rules; it
     * returns normally only when they pass, otherwise it throws PapErrorException with the code
     * the rules pick.
     */
    private final void versionControl(byte[] content)
            throws PapErrorException {
        String missingFragment = getFragment(content);

        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // Validation is off, yet the DOCTYPE identifiers still reach resolveEntity, which is
            // where the version is read.
            saxParserFactory.setValidating(false);
            javax.xml.parsers.SAXParser saxParser = saxParserFactory.newSAXParser();
            XMLReader reader = saxParser.getXMLReader();

            reader.setContentHandler(this);
            reader.setEntityResolver(this);
            reader.setErrorHandler(this);

            InputSource inputSource = new InputSource(new ByteArrayInputStream(content));
            // Cleared first so values from an earlier request on the same pooled thread cannot
            // carry over.
            protocolVersion.set(null);
            supportedVersions.set(null);

            try {
                // The usual exit is the ParsingCompleteException thrown from startElement; by then
                // the DOCTYPE and any leading processing instructions have been seen.
                reader.parse(inputSource);
            } catch (ParsingCompleteException e) {
                // parsing stops at the first element once the version information is known
            }

            String version = (String) protocolVersion.get();
            String[] supported = (String[]) supportedVersions.get();

            // Without a supported-versions list only "2.0" passes: null gives 2.0/2000 full, "1.0"
            // gives 1.0/3002 short, and any other version such as "3.0" gives 1.0/3002 full. With
            // a list, it must contain "2.0" or "2.*" (else 1.0/3002), and then the declared
            // version must be exactly "2.0", so a list of "2.*" with version "2.1" gives 2.0/3002.
            if (supported == null) {
                if (version == null || !version.equals("2.0")) {
                    SharedLogger.log(4, SharedLogger.getResource("PAP_INCORRECT_VERSION"));
                    if (version == null) {
                        throw new PapErrorException("2.0",
                                "2000", null, missingFragment,
                                true);
                    } else if ("1.0".equals(version)) {
                        throw new PapErrorException("1.0",
                                "3002", null, missingFragment,
                                false);
                    } else {
                        throw new PapErrorException("1.0",
                                "3002", null, missingFragment,
                                true);
                    }
                }
            } else if (!Arrays.asList(supported).contains("2.0")
                    && !Arrays.asList(supported).contains("2.*")) {
                SharedLogger.log(4, SharedLogger.getResource("PAP_INCORRECT_VERSION"));
                throw new PapErrorException("1.0", "3002",
                        null, missingFragment, true);
            } else if (!"2.0".equals(version)) {
                SharedLogger.log(4, SharedLogger.getResource("PAP_INCORRECT_VERSION"));
                throw new PapErrorException("2.0", "3002",
                        null, missingFragment, true);
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXParseException e) {
            // The error handler rethrows warnings too, so any parser complaint before the root
            // element ends up here as code 2000 with the parser's message as detail.
            SharedLogger.log(4, SharedLogger.getResource("PAP_INCORRECT_VERSION"));
            throw new PapErrorException("2.0", "2000",
                    e.getMessage(), missingFragment, true);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Decodes the bytes as UTF-8 and keeps at most the first 100 characters, for example a
     * 250-character body yields 100; null is returned only if the charset is unavailable.
     */
    private String getFragment(byte[] content) {
        String missingFragment;

        try {
            missingFragment = new String(content, "UTF-8");
            missingFragment = missingFragment.substring(0, Math.min(100, missingFragment.length()));
        } catch (UnsupportedEncodingException e) {
            missingFragment = null;
        }

        return missingFragment;
    }

    public void setDocumentLocator(Locator locator) {
    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    }

    public void endPrefixMapping(String prefix) throws SAXException {
    }

    /**
     * Throwing at the first element ends the parse early; the version data all comes before the
     * root element, so nothing later is needed.
     */
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        throw new ParsingCompleteException();
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
    }

    public void characters(char[] ch, int start, int length)
            throws SAXException {
    }

    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {
    }

    /**
     * Only the wap-pap-ver target is read. Example: data supported-versions="2.0,1.0" loses its
     * prefix, then the leading =" and the trailing quote, and splits into "2.0" and "1.0". Entries
     * are not trimmed, so "2.0, 1.0" stores " 1.0" with its space.
     */
    public void processingInstruction(String target, String data)
            throws SAXException {
        if ("wap-pap-ver".equals(target)) {
            if (data != null && data.startsWith("supported-versions")) {
                String suppVer = data.substring("supported-versions".length());
                if (suppVer.startsWith("=\"")) {
                    suppVer = suppVer.substring(2);
                }
                if (suppVer.endsWith("\"")) {
                    suppVer = suppVer.substring(0, suppVer.length() - 1);
                }
                supportedVersions.set(suppVer.split(","));
            }
        }
    }

    public void skippedEntity(String name) throws SAXException {
    }

    /**
     * The version is stored only when the public and system identifiers each match their fixed
     * prefix and suffix and the text between agrees, for example a public id ending "2.0//EN" and
     * a system id ending "pap_2.0.dtd" both give "2.0". An empty source is returned for every
     * entity, so no external DTD is fetched and no declarations are added.
     */
    public InputSource resolveEntity(String publicId, String systemId)
            throws SAXException, IOException {
        String publicVersion = null;
        String systemVersion = null;

        if (publicId != null && publicId.startsWith("-//ALNOLIO//DTD PAP ")
                && publicId.endsWith("//EN")) {
            publicVersion = publicId.substring("-//ALNOLIO//DTD PAP ".length(), publicId.length()
                    - "//EN".length());
        }

        if (systemId != null && systemId.startsWith("http://www.alnolio.org/DTD/pap_")
                && systemId.endsWith(".dtd")) {
            systemVersion = systemId.substring("http://www.alnolio.org/DTD/pap_".length(), systemId.length()
                    - ".dtd".length());
        }

        if (publicVersion != null && systemVersion != null && publicVersion.equals(systemVersion)) {
            protocolVersion.set(publicVersion);
        }

        // external entities are never loaded
        return new InputSource(new StringReader(""));
    }

    /**
     * Warnings, errors and fatal errors are all rethrown so that the first one stops the parse and
     * versionControl maps it to code 2000.
     */
    public void warning(SAXParseException exception) throws SAXException {
        throw exception;
    }

    public void error(SAXParseException exception) throws SAXException {
        throw exception;
    }

    public void fatalError(SAXParseException exception) throws SAXException {
        throw exception;
    }
}

/*
 * Accepts PAP push submissions over HTTP POST, checks the PAP version declared by the XML control
 * document, and hands the request to one of two service objects, answering with their XML reply
 * and status 202. doPost reads the body under a size cap and then branches on the content type: a
 * plain application/xml body is a control request, while a multipart/related body is split into
 * parts whose first must be XML. versionControl parses that XML with this servlet acting as the
 * SAX content, entity and error handler. resolveEntity and processingInstruction leave their
 * findings in two per-thread slots, which doPost and versionControl read once the parse ends. A
 * PapErrorException becomes a bad-message XML reply rather than an HTTP error.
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.Version;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.admin.MdsConnection;
import net.rim.shared.service.admin.MdsConnectionRegistry;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.mime.MimeTypes;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.MaximumReadSizeExceededException;
import net.rim.web.server.service.pap.PapBadMessageFactory;
import net.rim.web.server.service.pap.PapErrorException;
import net.rim.web.server.service.pap.PapException;
import net.rim.web.server.service.pap.PapPushService;
import net.rim.web.server.service.pap.PapServiceBase;
import net.rim.web.server.service.pap.PapXmlSerializer;
import net.rim.web.server.service.pap.PushConstants;
import net.rim.web.server.service.pap.PushMessageFactory;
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

/**
 * One instance is its own SAX handler, so per-parse results live in static ThreadLocal fields and
 * concurrent requests on different threads keep separate version data, while the sender address is
 * computed once per instance under lock.
 */
public class PapServlet
    extends BaseServlet
    implements PushConstants, ContentHandler, EntityResolver, ErrorHandler
{

    @Override
    public void init()
        throws ServletException
    {
        super.init();
        // doPost synchronizes on this object, so init must run before any request is served; a
        // null lock would make the synchronized block throw.
        lock = new Object();
    }

    /**
     * Splits the request's string form on CR and LF so each request line becomes its own pair in
     * one debug entry; attribute.newLine runs as the loop step after every token, and a line such
     * as "Authorization: Basic xyz" is logged only as "Authorization".
     */
    private void logRequest(HttpRequest request)
    {
        PaneLogAttribute attribute = new PaneLogAttribute();
        StringTokenizer tok = new StringTokenizer(request.toString(), "\r\n");
        String reqLine;
        for (; tok.hasMoreTokens(); attribute.newLine())
        {
            reqLine = tok.nextToken();
            // Credentials are cut off so they never reach the log
            if (reqLine.toLowerCase().startsWith("authorization:") || reqLine.toLowerCase().startsWith("proxy-authorization:"))
                reqLine = reqLine.substring(0, reqLine.indexOf(':'));
            attribute.appendPair(SharedLogger.getResource("PAP_REQUEST"), reqLine);
        }

        SharedLogger.log(LogService.LEVEL_DEBUG, attribute);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        String responseString = null;
        try
        {
            // Set first so that every reply carries it, including the early 413 and 500 returns.
            response.setHeader("Via", viaProtocolPrefix + transportPrefix + Version.getVersionString());
            // The property picks when the gateway list is sent: 0 never, 1 always, and any other
            // value (the default is 2) only when the client sent x-rim-push-gateways-req.
            switch(RimPublicProperties.getInstance().getIntProperty("push.send.gateway.header", 2))
            {
            default:
                if(request.getHeader("x-rim-push-gateways-req") != null)
                    response.setHeader("x-rim-push-gateways", MdsConnectionRegistry.getInstance().getConnectionUrls());
                break;

            case 0:
                break;

            case 1:
                response.setHeader("x-rim-push-gateways", MdsConnectionRegistry.getInstance().getConnectionUrls());
                break;
            }
            // Lists every active connection as key:connectionId separated by commas; for example,
            // key "a" with connections 1 and 2 gives "a:1,a:2".
            if(MDSMode.isBES() && request.getHeader("X-RIM-Push-Active-req") != null)
            {
                StringBuilder sb = new StringBuilder();
                for(Map.Entry entry : (Set<Map.Entry>)MdsConnectionRegistry.getInstance().getActiveConnections().entrySet())
                {
                    for(MdsConnection connection : (List<MdsConnection>)entry.getValue())
                    {
                        sb.append((String)entry.getKey()).append(':').append(connection.getConnectionId()).append(',');
                    }
                }

                // Drops the trailing comma; with no active connections the header is still sent,
                // with an empty value.
                int len = sb.length();
                if(len > 0)
                    sb.deleteCharAt(len - 1);
                response.setHeader("X-RIM-Push-Active", sb.toString());
            }
            StringBuilder message = new StringBuilder();
            message.append(SharedLogger.getResource("PAP_ACTION")).append(' ');
            message.append(SharedLogger.getResource("REQUEST_FROM")).append(' ');
            message.append(request.getRemoteAddr()).append(' ');
            message.append(request.getContentLength()).append(' ');
            message.append(SharedLogger.getResource("BYTES"));
            SharedLogger.log(LogService.LEVEL_DEBUG, message.toString());
            Object hr = null;
            RimPublicProperties props = RimPublicProperties.getInstance();
            // The limit comes from MimeTypes in kilobytes; on overflow the reply is 413 with no
            // body and the limit in kilobytes in X-RIM-Push-MaxSize.
            int maxReadSizeInBytes = 1024 * MimeTypes.getMaxSendKBytes(false);
            try
            {
                hr = new HttpRequest(request, maxReadSizeInBytes);
            }
            catch(MaximumReadSizeExceededException ex)
            {
                response.setHeader("X-RIM-Push-MaxSize", Integer.toString(maxReadSizeInBytes / 1024));
                response.setStatus(413);
                return;
            }
            if(props.getBooleanProperty("application.handler.http.logging.verbose", false))
                logRequest(((HttpRequest) (hr)));
            byte buf[] = ((HttpRequest) (hr)).getContent();
            // At most the first 100 characters of the body, attached to each PapErrorException so
            // the bad-message reply can quote what was received.
            String fragment = getFragment(buf);
            PapXmlSerializer controlPlaneService = null;
            PapPushService push = null;
            // Both serializers are built before parsing because the PapErrorException handler
            // below needs either one to write an error reply of its version.
            try
            {
                controlPlaneService = new PapXmlSerializer();
                push = new PapPushService();
            }
            catch(Exception e)
            {
                SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": " + e.toString());
                response.setStatus(500);
                return;
            }
            PapServiceBase submission = null;
            try
            {
                String contentType = request.getContentType();
                // pushSize stays 0 for a plain XML body, which later selects handleControlRequest
                // instead of handlePush.
                int pushSize = 0;
                Vector pushData = null;
                if(contentType == null)
                {
                    SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PAP_MISSING_CONTENT_TYPE"));
                    throw new PapErrorException("2.0", "2000", null, fragment, true);
                }
                // startsWith lets parameters such as a charset follow the media type.
                if(contentType.startsWith("application/xml"))
                    versionControl(buf);
                else
                if(contentType.startsWith("multipart/related"))
                {
                    // Each part keeps its raw header block and body bytes, in the order they
                    // appear in the body.
                    pushData = new Vector(3);
                    String boundaryName = getBoundaryFromContentType(contentType);
                    if(boundaryName == null)
                    {
                        SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PAP_INVALID_MULTIPART"));
                        throw new PapErrorException("2.0", "2000", null, fragment, true);
                    }
                    MultipartStream multipartStream = new MultipartStream(new ByteArrayInputStream(buf), boundaryName.getBytes());
                    // skipPreamble returns false when no boundary is found, leaving zero parts,
                    // which the size check below rejects.
                    for(boolean nextPart = multipartStream.skipPreamble(); nextPart; nextPart = multipartStream.readBoundary())
                    {
                        String headerMap = multipartStream.readHeaders();
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024);
                        multipartStream.readBodyData(outStream);
                        byte bytes[] = outStream.toByteArray();
                        pushData.add(new MultipartElement(headerMap, bytes));
                    }

                    pushSize = pushData.size();
                    // A submission must have exactly two or three parts, the first being the XML
                    // control entity.
                    if(pushSize != 2 && pushSize != 3)
                    {
                        SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PAP_INVALID_PUSH_SUBMISSION"));
                        throw new PapErrorException("2.0", "2000", null, fragment, true);
                    }
                    MultipartElement firstElement = (MultipartElement)pushData.elementAt(0);
                    String firstContentType = firstElement.getHeaderValue("Content-Type");
                    if(firstContentType == null)
                    {
                        SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PAP_MISSING_CONTROL_CONTENT_TYPE"));
                        throw new PapErrorException("2.0", "2000", null, fragment, true);
                    }
                    if(!firstContentType.startsWith("application/xml"))
                    {
                        SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PAP_UNKNOWN_CONTENT_TYPE") + firstContentType);
                        throw new PapErrorException("2.0", "2000", null, fragment, true);
                    }
                    // Only the control part is version-checked; what this call records in the
                    // thread-local slot decides the handler below.
                    versionControl(firstElement.getBody());
                    // Done once per instance, on the first multipart request: the address is the
                    // scheme, the canonical host name (or the raw server name when lookup fails),
                    // the port, the context path and the servlet path, and the static setter makes
                    // it apply to all later pushes.
                    synchronized(lock)
                    {
                        if(senderAddress == null)
                        {
                            StringBuilder builder = new StringBuilder(request.getScheme());
                            builder.append("://");
                            String hname = request.getServerName();
                            try
                            {
                                InetAddress localhost = InetAddress.getByName(hname);
                                hname = localhost.getCanonicalHostName();
                                builder.append(hname);
                            }
                            catch(UnknownHostException ex)
                            {
                                builder.append(hname);
                            }
                            builder.append(':');
                            builder.append(request.getServerPort());
                            builder.append(request.getContextPath());
                            builder.append(request.getServletPath());
                            senderAddress = builder.toString();
                            PapServiceBase.setSenderAddress(senderAddress);
                            SharedLogger.log(LogService.LEVEL_DEBUG, "PapServlet senderAddress = " + senderAddress);
                        }
                    }
                }
                else
                {
                    SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PAP_UNKNOWN_CONTENT_TYPE") + contentType);
                    throw new PapErrorException("2.0", "2000", null, fragment, true);
                }
                // versionControl lets a body through its checks only when the DOCTYPE names "2.0",
                // so on that path the push service handles the request.
                String papVersion = (String)PapServlet.papVersion.get();
                if("1.0".equals(papVersion))
                    submission = controlPlaneService;
                else
                if("2.0".equals(papVersion))
                    submission = push;
                if(pushSize == 0)
                    responseString = submission.handleControlRequest(((HttpRequest) (hr)));
                else
                    responseString = submission.handlePush(((HttpRequest) (hr)), pushData);
            }
            catch(PapErrorException pee)
            {
                // The exception's version picks the reply format: "1.0" uses the PAP bad-message
                // factory and serializer, "2.0" the push message factory; isTerminal is passed
                // through to both.
                String version = pee.getVersion();
                try
                {
                    if("1.0".equals(version))
                        responseString = controlPlaneService.serialize(PapBadMessageFactory.createBadMessagePap(pee.getCode(), pee.getDesc(), pee.getFragment()), pee.isTerminal());
                    else
                    if("2.0".equals(version))
                        responseString = push.toXml(PushMessageFactory.buildBadMessageResponse(pee.getCode(), pee.getDesc(), pee.getFragment()), pee.isTerminal());
                }
                catch(Exception e)
                {
                    // the factories pass a JAXBException or PapException on undeclared
                    SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": " + e.toString());
                    response.setStatus(500);
                    return;
                }
            }
            catch(PapException e)
            {
                // Other PAP failures give a bare 500 with no body.
                SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": " + e.toString());
                response.setStatus(500);
                return;
            }
        }
        catch(Exception ex)
        {
            // Any other exception, such as a multipart stream failure or one thrown by a handler,
            // is reported through sendError with its text.
            SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": " + ex.toString());
            response.sendError(500, SharedLogger.getResource("PAP_PROCESSING_FAILED") + " " + ex.toString());
            return;
        }
        // Reached both on success and after a bad-message reply was built, so both are sent with
        // 202 as UTF-8 XML.
        response.setContentType("application/xml");
        response.setStatus(202);
        response.getOutputStream().write(responseString.toString().getBytes("UTF-8"));
    }

    /**
     * Takes the text after the last "boundary=" up to the next ';' or the end, then strips one
     * trailing newline and a surrounding pair of quotes; for example, multipart/related;
     * boundary="abc"; type=x gives abc. Spaces are not trimmed, and an empty result becomes null
     * so the caller rejects it.
     */
    private final String getBoundaryFromContentType(String contentType)
    {
        String boundary = null;
        if(contentType != null && contentType.lastIndexOf("boundary=") != -1)
        {
            int i = contentType.lastIndexOf("boundary=") + "boundary=".length();
            int j = contentType.indexOf(';', i);
            if(j == -1)
                j = contentType.length();
            boundary = contentType.substring(i, j);
            if(boundary.endsWith("\n"))
                boundary = boundary.substring(0, boundary.length() - 1);
            if(boundary.startsWith("\"") && boundary.endsWith("\""))
                boundary = boundary.substring(1, boundary.length() - 1);
        }
        if(boundary != null && boundary.length() < 1)
            boundary = null;
        return boundary;
    }

    private final void versionControl(byte bytes[])
        throws PapErrorException
    {
        // Computed here as well because this method may get the control part rather than the whole
        // body.
        String fragment = getFragment(bytes);
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Not validating, yet every warning and error still stops the parse, because the error
            // handler methods rethrow each one.
            factory.setValidating(false);
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(this);
            reader.setEntityResolver(this);
            reader.setErrorHandler(this);
            InputSource source = new InputSource(new ByteArrayInputStream(bytes));
            // Both slots are cleared first because pooled threads keep ThreadLocal values from
            // earlier requests.
            papVersion.set(null);
            supportedVersions.set(null);
            try
            {
                // startElement ends the parse at the root element, so only the DOCTYPE and any
                // processing instructions before the root are seen.
                reader.parse(source);
            }
            catch(ParsingCompleteException e) { }
            String papVersion = (String)PapServlet.papVersion.get();
            String qpVersions[] = (String[])supportedVersions.get();
            // Without a supported-versions list the DOCTYPE must name 2.0: no version gives a 2.0
            // reply with code 2000, "1.0" gives a non-terminal 1.0 reply with code 3002, and any
            // other version a terminal one; for example, a body with no DOCTYPE at all falls in
            // the first case.
            if(qpVersions == null)
            {
                if(papVersion == null || !papVersion.equals("2.0"))
                {
                    SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PAP_INCORRECT_VERSION"));
                    if(papVersion == null)
                        throw new PapErrorException("2.0", "2000", null, fragment, true);
                    if("1.0".equals(papVersion))
                        throw new PapErrorException("1.0", "3002", null, fragment, false);
                    throw new PapErrorException("1.0", "3002", null, fragment, true);
                }
            } else
            if(!Arrays.asList(qpVersions).contains("2.0") && !Arrays.asList(qpVersions).contains("2.*"))
            {
                SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PAP_INCORRECT_VERSION"));
                throw new PapErrorException("1.0", "3002", null, fragment, true);
            } else
            if(!"2.0".equals(papVersion))
            {
                SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PAP_INCORRECT_VERSION"));
                throw new PapErrorException("2.0", "3002", null, fragment, true);
            }
        }
        catch(ParserConfigurationException pce)
        {
            pce.printStackTrace();
        }
        catch(SAXParseException spe)
        {
            // Any parser diagnostic, warnings included, is reported as code 2000 with the parser's
            // message.
            SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PAP_INCORRECT_VERSION"));
            throw new PapErrorException("2.0", "2000", spe.getMessage(), fragment, true);
        }
        catch(SAXException e)
        {
            e.printStackTrace();
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Decodes as UTF-8 and keeps at most 100 characters; every Java platform supports UTF-8, so
     * the null branch is not reached in practice.
     */
    private String getFragment(byte buf[])
    {
        try
        {
            String str = new String(buf, "UTF-8");
            return str.substring(0, Math.min(100, str.length()));
        }
        catch(UnsupportedEncodingException ex)
        {
            return null;
        }
    }

    public void setDocumentLocator(Locator _locator)
    {
    }

    public void startDocument()
    {
    }

    public void endDocument()
    {
    }

    public void startPrefixMapping(String prefix, String uri)
    {
    }

    public void endPrefixMapping(String prefix)
    {
    }

    // Only the prolog is of interest; parsing stops at the first element
    public void startElement(String namespaceUri, String localName, String qualifiedName, Attributes attrs)
        throws SAXException
    {
        // The exception leaves reader.parse and is caught in versionControl, so values already set
        // by resolveEntity and processingInstruction stay in place.
        throw new ParsingCompleteException();
    }

    public void endElement(String namespaceUri, String localName, String qualifiedName)
    {
    }

    public void characters(char buf[], int offset, int len)
    {
    }

    public void ignorableWhitespace(char buf[], int offset, int len)
    {
    }

    public void processingInstruction(String target, String data)
    {
        // Handles a prolog instruction of the form wap-pap-ver supported-versions="2.0,1.0",
        // stripping the prefix, the opening =" and the closing quote; for example, the data above
        // gives ["2.0", "1.0"], and items are not trimmed, so "2.0, 2.*" yields " 2.*".
        if("wap-pap-ver".equals(target) && data != null && data.startsWith("supported-versions"))
        {
            data = data.substring("supported-versions".length());
            if(data.startsWith("=\""))
                data = data.substring(2);
            if(data.endsWith("\""))
                data = data.substring(0, data.length() - 1);
            supportedVersions.set(data.split(","));
        }
    }

    public void skippedEntity(String name)
    {
    }

    // Records the PAP version named by the DTD and never loads the external entity
    public InputSource resolveEntity(String pubId, String sysId)
    {
        // Either identifier may be null when the DOCTYPE omits it, and then no version is
        // recorded.
        String pubVersion = null;
        String sysVersion = null;
        if(pubId != null && pubId.startsWith("-//ALNOLIO//DTD PAP ") && pubId.endsWith("//EN"))
            pubVersion = pubId.substring("-//ALNOLIO//DTD PAP ".length(), pubId.length() - "//EN".length());
        if(sysId != null && sysId.startsWith("http://www.alnolio.org/DTD/pap_") && sysId.endsWith(".dtd"))
            sysVersion = sysId.substring("http://www.alnolio.org/DTD/pap_".length(), sysId.length() - ".dtd".length());
        // The version is recorded only when the public and system identifiers agree. For example,
        // "-//ALNOLIO//DTD PAP 2.0//EN" with a system id ending "pap_2.0.dtd" gives "2.0".
        if(pubVersion != null && sysVersion != null && pubVersion.equals(sysVersion))
            papVersion.set(pubVersion);
        // An empty DTD leaves no declarations, which causes no problem because the parser does not
        // validate and stops at the root element.
        return new InputSource(new StringReader(""));
    }

    public void warning(SAXParseException spe)
        throws SAXException
    {
        // Rethrowing every warning, error and fatal error lets the first diagnostic abort the
        // parse and reach versionControl's SAXParseException handler.
        throw spe;
    }

    public void error(SAXParseException spe)
        throws SAXException
    {
        throw spe;
    }

    public void fatalError(SAXParseException spe)
        throws SAXException
    {
        throw spe;
    }

    private Object lock = null;
    /**
     * Stays null until the first multipart request arrives; guarded by lock.
     */
    private String senderAddress = null;
    /**
     * Version taken from matching DOCTYPE identifiers, or null; reset at the start of each
     * versionControl call.
     */
    private static ThreadLocal papVersion = new ThreadLocal();
    /**
     * String array from the supported-versions instruction, or null when the document has none.
     */
    private static ThreadLocal supportedVersions = new ThreadLocal();

}

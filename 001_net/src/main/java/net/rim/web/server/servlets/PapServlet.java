/*
 * Accepts push submissions by HTTP POST. It checks the protocol version of their XML control
 * document and passes them to a version 1.0 or 2.0 push handler, whose XML reply is returned with
 * status 202. doPost reads the whole body up to a configured size, takes either a plain XML body
 * or a multipart body whose first part is the XML, and runs versionControl on that XML.
 * versionControl parses only the prolog, with this servlet as SAX content, entity and error
 * handler: resolveEntity and processingInstruction store what they find in per-thread slots, and
 * startElement ends the parse. Protocol errors become a bad-message reply in the version the
 * exception names, and handler failures become status 500.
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
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.Version;
import net.rim.ippp.proxy.core.web.push.delivery.pap.AddressHelper;
import net.rim.ippp.proxy.core.web.push.delivery.pap.Pap10BadMessageBuilder;
import net.rim.ippp.proxy.core.web.push.delivery.pap.Pap10PushHandler;
import net.rim.ippp.proxy.core.web.push.delivery.pap.Pap20PushHandler;
import net.rim.ippp.proxy.core.web.push.delivery.pap.PapConstants;
import net.rim.ippp.proxy.core.web.push.delivery.pap.PapHandlerException;
import net.rim.ippp.proxy.core.web.push.delivery.pap.PapMessageFactory;
import net.rim.ippp.proxy.core.web.push.delivery.pap.PapProtocolException;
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

public class PapServlet extends BaseServlet implements PapConstants, ContentHandler, EntityResolver, ErrorHandler {

  /**
   * Guards the one-time setting of senderAddress. It is created in init, so init must run before
   * any doPost.
   */
  private Object senderLock = null;

  /**
   * Base URL of this servlet as reached by the first multipart request. Once set it never changes
   * for this instance, and it is handed to AddressHelper.
   */
  private String senderAddress = null;

  /**
   * Version read from the DTD declaration by resolveEntity during the last versionControl call on
   * this thread, and read back by doPost to pick a handler. It is per-thread because one instance
   * serves concurrent requests and SAX callbacks cannot return values.
   */
  private static ThreadLocal dtdVersion = new ThreadLocal();

  /**
   * Array of versions from a supported-versions processing instruction, or null when the last
   * parse on this thread met none.
   */
  private static ThreadLocal supportedVersions = new ThreadLocal();

  @Override
  public void init() throws ServletException {
    super.init();
    senderLock = new Object();
  }

  /**
   * Logs the specified HTTP request.
   * 
   * @param httpRequest
   *          The HttpRequest object to log.
   * 
   */
  private void logRequest(HttpRequest httpRequest) {

    PaneLogAttribute area = new PaneLogAttribute();
    // Splits the request text into lines, dropping empty ones, so each header is logged as its own
    // entry.
    StringTokenizer st = new StringTokenizer(httpRequest.toString(), "\r\n");
    while (st.hasMoreTokens()) {
      String nextLine = st.nextToken();

      // hide the authorization parameter
      if (nextLine.toLowerCase().startsWith("authorization:")
          || nextLine.toLowerCase().startsWith("proxy-authorization:")) {
        // Keeps only the header name, so "Authorization: Basic xyz" is logged as "Authorization"
        // and credentials never reach the log.
        nextLine = nextLine.substring(0, nextLine.indexOf(':'));
      }

      area.add(SharedLogger.getResource("PAP_REQUEST"), nextLine);
      area.newLine();
    }
    SharedLogger.log(4, area);
  }

  public void doPost(HttpServletRequest servReq, HttpServletResponse servResp) throws ServletException,
      IOException {

    String out = null;
    AddressHelper handler = null;

    String fragment = null;

    boolean multipartRequest = false;

    Vector parts = new Vector(3);

    try {
      servReq.getSession();
      servResp.setHeader("Via", "MDS_" + Version.getVersionString());
      StringBuffer msgBuffer = new StringBuffer();
      msgBuffer.append(SharedLogger.getResource("PAP_ACTION")).append(' ');
      msgBuffer.append(SharedLogger.getResource("REQUEST_FROM")).append(' ');
      msgBuffer.append(servReq.getRemoteAddr()).append(' ');
      msgBuffer.append(servReq.getContentLength()).append(' ');
      msgBuffer.append(SharedLogger.getResource("BYTES"));
      SharedLogger.log(4, msgBuffer.toString());

      RimPublicProperties props = RimPublicProperties.getInstance();
      // The property is in kilobytes, so the default of 128 gives a limit of 131072 bytes.
      int maxsize = 1024 * props.getIntProperty("IPPP.connection.MaxNumberOfKBytesToSend", 128);
      HttpRequest request = null;
      try {
        // re-read the whole request
        request = new HttpRequest(servReq, maxsize);
      } catch (MaximumReadSizeExceededException exc) {
        // Reports the limit back in kilobytes along with 413, so the sender learns how large a
        // push may be.
        servResp.setHeader("X-RIM-Push-MaxSize", Integer.toString(maxsize / 1024));
        servResp.setStatus(413);
        return;
      }

      if (props.getBooleanProperty("application.handler.http.logging.verbose", false)) {
        logRequest(request);
      }
      byte[] content = request.getContent();
      // The first 100 characters of the body, echoed in any bad-message reply.
      fragment = getFragment(content);
      Pap10PushHandler pap10Hand;
      Pap20PushHandler pap20Hand;
      try {
        // Both handlers are built before parsing because the error path may need either one,
        // depending on the version the exception carries.
        pap10Hand = new Pap10PushHandler();
        pap20Hand = new Pap20PushHandler();
      } catch (PapHandlerException ex) {
        SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": " + ex.toString());

        servResp.setStatus(500);
        return;
      } catch (JAXBException ex) {
        SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": " + ex.toString());
        servResp.setStatus(500);
        return;
      }

      try {

        // check incoming content type header
        String contentType = servReq.getContentType();
        if (contentType == null) {
          SharedLogger.log(4, SharedLogger.getResource("PAP_MISSING_CONTENT_TYPE"));
          // A missing Content-Type is answered as a version 2.0 bad message with code 2000, like
          // the other malformed-request cases below.
          throw new PapProtocolException("2.0", "2000", null, fragment, true);
        } else if (contentType.startsWith("application/xml")) {
          // check the version
          versionControl(content);
        } else if (contentType.startsWith("multipart/related")) {
          multipartRequest = true;
          // sort multipart elements
          String boundary = getBoundaryFromContentType(contentType);
          if (boundary == null) {
            SharedLogger.log(4, SharedLogger.getResource("PAP_INVALID_MULTIPART"));
            throw new PapProtocolException("2.0", "2000", null, fragment, true);
          }

          MultipartStream multipartStream = new MultipartStream(new ByteArrayInputStream(content),
              boundary.getBytes());
          // skipPreamble returns false when no boundary is found. That leaves parts empty, which
          // the size check below then rejects.
          boolean isStreamPresent = multipartStream.skipPreamble();
          while (isStreamPresent) {
            String header = multipartStream.readHeaders();
            ByteArrayOutputStream buf = new ByteArrayOutputStream(1024);
            multipartStream.readBodyData(buf);
            // Each part keeps its raw header block and body bytes, and the whole vector is later
            // passed to the handler.
            parts.add(new MultipartElement(header, buf.toByteArray()));
            isStreamPresent = multipartStream.readBoundary();
          }

          String controlContentType = null;

          int partsSize = parts.size();
          // Only a control part plus one or two further parts is accepted.
          if (partsSize != 2 && partsSize != 3) {
            SharedLogger.log(4, SharedLogger.getResource("PAP_INVALID_PUSH_SUBMISSION"));
            throw new PapProtocolException("2.0", "2000", null, fragment, true);
          }

          // check what is the type of the first part. It should be XML
          MultipartElement control = (MultipartElement) parts.elementAt(0);
          controlContentType = control.getHeaderValue("Content-Type");

          if (controlContentType == null) {
            SharedLogger.log(4, SharedLogger.getResource("PAP_MISSING_CONTROL_CONTENT_TYPE"));
            throw new PapProtocolException("2.0", "2000", null, fragment, true);
          } else {
            if (controlContentType.startsWith("application/xml")) {
              // The version check runs only on the control part's body, not on the whole multipart
              // content.
              versionControl(control.getBody());
            } else {
              SharedLogger.log(4, SharedLogger.getResource("PAP_UNKNOWN_CONTENT_TYPE")
                  + controlContentType);
              throw new PapProtocolException("2.0", "2000", null, fragment, true);
            }
          }
          // the sender address is determined once, on the first multipart request
          synchronized (senderLock) {
            // Built once from the scheme, the canonical host name (or the raw server name when
            // lookup fails), the port, the context path and the servlet path, with "://" and ":"
            // between them.
            if (senderAddress == null) {
              StringBuffer buffer = new StringBuffer(servReq.getScheme());
              buffer.append("://");
              String servername = servReq.getServerName();
              try {
                buffer.append(InetAddress.getByName(servername).getCanonicalHostName());
              } catch (UnknownHostException e) {
                buffer.append(servername);
              }
              buffer.append(':');
              buffer.append(servReq.getServerPort());
              buffer.append(servReq.getContextPath());
              buffer.append(servReq.getServletPath());
              senderAddress = buffer.toString();
              AddressHelper.setSenderAddress(senderAddress);
              SharedLogger.log(4, "PapServlet senderAddress = " + senderAddress);
            }
          }
        } else {
          SharedLogger.log(4, SharedLogger.getResource("PAP_UNKNOWN_CONTENT_TYPE") + contentType);
          throw new PapProtocolException("2.0", "2000", null, fragment, true);
        }
        // Set by versionControl on this same thread just above. Only "1.0" and "2.0" select a
        // handler.
        String thisVersion = (String) dtdVersion.get();

        if ("1.0".equals(thisVersion)) {
          handler = pap10Hand;
        } else if ("2.0".equals(thisVersion)) {
          handler = pap20Hand;
        }

        if (multipartRequest == false) {
          out = handler.handleRequest(request);
        } else {
          out = handler.handleMultipartRequest(request, parts);
        }

      } catch (PapProtocolException exc) {
        // answer with a bad message response in the version given by the exception
        String oldVersion = exc.getVersion();
        try {
          if ("1.0".equals(oldVersion)) {
            out = pap10Hand.marshalPap10Response(Pap10BadMessageBuilder.createBadMessagePap(exc.getCode(),
                                                                         exc.getDescription(),
                                                                         exc.getFragment()),
                                 exc.getResponseFlag());
          } else if ("2.0".equals(oldVersion)) {
            out = pap20Hand.marshalPap20Response(PapMessageFactory.buildBadMessageResponse(exc.getCode(),
                                                                                exc.getDescription(),
                                                                                exc.getFragment()),
                                 exc.getResponseFlag());
          }

        } catch (JAXBException ex) {
          SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": "
              + ex.toString());
          servResp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
          return;
        } catch (PapHandlerException ex) {
          SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": "
              + ex.toString());
          servResp.setStatus(500);
          return;
        }

      } catch (PapHandlerException exc) {
        // really bad thing happened
        SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": "
            + exc.toString());
        servResp.setStatus(500);
        return;
      }
    } catch (Exception exc) {
      SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": "
          + exc.toString());
      servResp.sendError(500, SharedLogger.getResource("PAP_PROCESSING_FAILED")
          + " " + exc.toString());

      return;
    }

    // output response message
    servResp.setContentType("application/xml");
    // 202 is sent both for accepted pushes and for bad-message replies; the outcome is carried in
    // the XML body.
    servResp.setStatus(202);
    String charSet = "UTF-8";
    servResp.getOutputStream().write(out.toString().getBytes(charSet));
  }

  private final String getBoundaryFromContentType(String s) {

    String result = null;

    // Example: "multipart/related; boundary=\"abc\"; type=application/xml" starts right after the
    // last "boundary=" and ends at the next ';'. This gives "\"abc\"", and the quotes are then
    // stripped to leave abc.
    if (s != null && s.lastIndexOf("boundary=") != -1) {

      // looking for boundary value
      int start = s.lastIndexOf("boundary=") + "boundary=".length();
      int end = s.indexOf(';', start);
      if (end == -1) {
        end = s.length();
      }

      // strip a trailing newline and surrounding quotes
      result = s.substring(start, end);
      if (result.endsWith("\n")) {
        result = result.substring(0, result.length() - 1);
      }
      if (result.startsWith("\"") && result.endsWith("\"")) {
        result = result.substring(1, result.length() - 1);
      }
    }

    // An empty value, such as boundary="", is treated as absent, so doPost rejects the request.
    if (result != null && result.length() < 1) {
      result = null;
    }
    return result;
  }

  /**
   * Returns normally only when the document is accepted as version 2.0. Every rejection is thrown
   * as PapProtocolException, and its version chooses the reply format.
   */
  private final void versionControl(byte[] data) throws PapProtocolException {
    String fragment = getFragment(data);
    try {
      SAXParserFactory spf = SAXParserFactory.newInstance();
      spf.setValidating(false);
      SAXParser sp = spf.newSAXParser();
      XMLReader xr = sp.getXMLReader();
      xr.setContentHandler(this);
      xr.setEntityResolver(this);
      xr.setErrorHandler(this);
      InputSource source = new InputSource(new ByteArrayInputStream(data));
      // Both slots are cleared because thread-local values outlive a request on pooled threads,
      // and a stale version would otherwise be read.
      dtdVersion.set(null);
      supportedVersions.set(null);
      try {
        // startElement throws ParsingCompleteException at the root element, so only the DOCTYPE
        // and processing instructions before it are read.
        xr.parse(source);
      } catch (ParsingCompleteException e) {
        // ignore
      }
      String thisVersion = (String) dtdVersion.get();
      String[] currentSupportedVersions = (String[]) supportedVersions.get();
      // Without a supported-versions instruction, the DTD must declare 2.0. No version gives a 2.0
      // reply with code 2000; "1.0" gives a 1.0 reply with code 3002 and false as the last
      // argument; any other value gives 1.0 and 3002 with true.
      if (currentSupportedVersions == null) {
        if (thisVersion == null || !thisVersion.equals("2.0")) {
          // missing or invalid PAP version
          SharedLogger.log(4, SharedLogger.getResource("PAP_INCORRECT_VERSION"));
          if (thisVersion == null) {
            throw new PapProtocolException("2.0", "2000", null, fragment, true);
          } else if ("1.0".equals(thisVersion)) {

            throw new PapProtocolException("1.0", "3002", null, fragment, false);
          } else {

            throw new PapProtocolException("1.0", "3002", null, fragment, true);
          }

        }

      } else {

        // With the instruction present, the list must contain "2.0" or "2.*", as in
        // supported-versions="1.0,2.*". The DTD version must then still be exactly 2.0.
        if (!Arrays.asList(currentSupportedVersions).contains("2.0")
            && !Arrays.asList(currentSupportedVersions).contains("2.*")) {

          SharedLogger.log(4, SharedLogger.getResource("PAP_INCORRECT_VERSION"));
          throw new PapProtocolException("1.0", "3002", null, fragment, true);
        } else {

          if (!"2.0".equals(thisVersion)) {
            SharedLogger.log(4, SharedLogger.getResource("PAP_INCORRECT_VERSION"));
            throw new PapProtocolException("2.0", "3002", null, fragment, true);

          }
        }

      }
    } catch (ParserConfigurationException e) {
      // Configuration, SAX and IO errors other than parse errors are only printed. The method then
      // returns normally, and doPost acts on whatever dtdVersion holds.
      e.printStackTrace();
    } catch (SAXParseException e) {

      SharedLogger.log(4, SharedLogger.getResource("PAP_INCORRECT_VERSION"));
      // Parse errors, including warnings that the callbacks below rethrow, become a 2.0 reply with
      // code 2000 and the parser message as description.
      throw new PapProtocolException("2.0", "2000", e.getMessage(), fragment, true);

    } catch (SAXException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private String getFragment(byte[] bytes) {
    try {
      String s = new String(bytes, "UTF-8");
      // Keeps at most 100 characters; shorter bodies are returned whole.
      return s.substring(0, Math.min(100, s.length()));
    } catch (UnsupportedEncodingException e) {
      // ignore
      return null;
    }
  }

  public void setDocumentLocator(Locator arg0) {
  }

  public void startDocument() throws SAXException {
  }

  public void endDocument() throws SAXException {
  }

  public void startPrefixMapping(String arg0, String arg1) throws SAXException {
  }

  public void endPrefixMapping(String arg0) throws SAXException {
  }

  /**
   * Any DOCTYPE and prolog processing instructions come before the first element, so both slots
   * are filled by now and throwing here stops the parse; versionControl catches the exception.
   */
  public void startElement(String uri, String localName, String qName, Attributes atts)
      throws SAXException {

    // the prolog has been read once the first element starts, stop parsing
    throw new ParsingCompleteException();
  }

  public void endElement(String uri, String localName, String qName) throws SAXException {
  }

  public void characters(char[] ch, int start, int length) throws SAXException {
  }

  public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
  }

  public void processingInstruction(String target, String data) throws SAXException {
    // Example: data supported-versions="2.0,2.*" loses its prefix, the leading =" and the trailing
    // quote, and splits into "2.0" and "2.*". Spaces around commas are kept.
    if ("wap-pap-ver".equals(target) && data != null && data.startsWith("supported-versions")) {
      String substring = data.substring("supported-versions".length());
      if (substring.startsWith("=\"")) {
        substring = substring.substring(2);
      }
      if (substring.endsWith("\"")) {
        substring = substring.substring(0, substring.length() - 1);
      }
      supportedVersions.set(substring.split(","));
    }
  }

  public void skippedEntity(String name) throws SAXException {

  }

  /**
   * A version is recorded only when the public and system ids carry the same text between their
   * fixed prefix and suffix. For example, "2.0" taken from both ids sets dtdVersion to "2.0".
   */
  public InputSource resolveEntity(String publicId, String systemId) throws SAXException,
      IOException {

    //<!DOCTYPE pap PUBLIC "-//ALNOLIO//DTD PAP 2.0//EN" "http://www.alnolio.org/DTD/pap_2.0.dtd">

    String pubId = null;
    String sysId = null;

    final String pubIdStart = "-//ALNOLIO//DTD PAP ";
    final String pubIdEnd = "//EN";
    final String sysIdStart = "http://www.alnolio.org/DTD/pap_";
    final String sysIdEnd = ".dtd";

    if (publicId != null && publicId.startsWith(pubIdStart) && publicId.endsWith(pubIdEnd)) {
      pubId = publicId.substring(pubIdStart.length(), publicId.length() - pubIdEnd.length());
    }

    if (systemId != null && systemId.startsWith(sysIdStart) && systemId.endsWith(sysIdEnd)) {
      sysId = systemId.substring(sysIdStart.length(), systemId.length() - sysIdEnd.length());
    }

    if (pubId != null && sysId != null && pubId.equals(sysId)) {
      dtdVersion.set(pubId);
    }

    // returns empty stream
    return new InputSource(new StringReader(""));
  }

  /**
   * Warnings and recoverable errors are rethrown too, so any parser complaint reaches
   * versionControl as a SAXParseException.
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

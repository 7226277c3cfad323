/*
 * Handles PAP 2.0 push submissions and control requests arriving over HTTP and returns the PAP
 * response as XML text. parsePap reads request bodies through a validating, namespace-aware SAX
 * reader that resolves DTDs via the catalog and feeds a JAXB unmarshaller. A multipart push
 * becomes a push servlet call by rewriting the incoming HttpRequest's URI, headers and content in
 * place, while cancel, status query and ccq messages are answered from the push servlet or the
 * push status service. Results are built through PapMessageFactory and marshalled by toXml under
 * the DOCTYPE set in initialize.
 */
package net.rim.ippp.proxy.core.web.push.delivery.pap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.core.xml.catalog.DtdCatalog;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushInvalidIdException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushResultException;
import net.rim.ippp.proxy.core.server.broker.mds.push.PushStatusService;
import net.rim.ippp.proxy.core.server.broker.mds.push.PushService;
import net.rim.ippp.proxy.core.server.broker.mds.push.MessageRecord;
import net.rim.web.server.service.push.command.PushCancelResult;
import net.rim.ippp.services.ServiceException;
import net.rim.shared.SharedLogger;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.server.servlets.PushServlet;
import net.rim.web.utilities.multipart.MultipartElement;

import net.rim.protocol.pap.pap20.Address;
import net.rim.protocol.pap.pap20.CancelMessage;
import net.rim.protocol.pap.pap20.CcqMessage;
import net.rim.protocol.pap.pap20.Pap;
import net.rim.protocol.pap.pap20.PushMessage;
import net.rim.protocol.pap.pap20.QualityOfService;
import net.rim.protocol.pap.pap20.StatusqueryMessage;
import net.rim.protocol.pap.pap20.StatusqueryResult;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Pap20PushHandler extends AddressHelper implements EntityResolver {
  /**
   * Shared by all instances and built once in the static block; it stays null if that fails, which
   * makes every constructor throw.
   */
  private static JAXBContext jaxbContext = null;
  private static final String pap20DocType;

  public Pap20PushHandler() throws JAXBException, PapHandlerException {
    initialize();
  }

  @Override
  public void initialize() throws JAXBException, PapHandlerException {
    if (jaxbContext == null) {
      throw new PapHandlerException("JAXBContext null");
    } else {
      unmarshaller = jaxbContext.createUnmarshaller();
      super.marshaller = jaxbContext.createMarshaller();
      // toXml writes this inherited doctype ahead of the marshalled pap, so every response from
      // this handler carries the PAP 2.0 DOCTYPE.
      super.doctype = pap20DocType;
    }
  }

  /**
   * Turns raw request bytes into a Pap object and needs initialize to have set the unmarshaller.
   * JAXBException passes through unchanged so callers can map it to a protocol error, while parser
   * setup and other failures become PapHandlerException.
   */
  public Pap parsePap(byte abyte0[]) throws JAXBException, PapHandlerException {
    Pap _pap = null;
    if (unmarshaller == null) {
      throw new PapHandlerException("Unmarshaller null");
    }
    try {
      SAXParserFactory _sax = SAXParserFactory.newInstance();
      _sax.setNamespaceAware(true);
      // Validating against the DTD makes the reader request it through the entity resolver
      // registered below.
      _sax.setValidating(true);
      // PAP documents need no external general or parameter entities
      _sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
      _sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      SAXParser _parser = _sax.newSAXParser();
      XMLReader _reader = _parser.getXMLReader();
      // Registering this handler routes every external entity lookup, the DTD included, to
      // resolveEntity and so to DtdCatalog.
      _reader.setEntityResolver(this);
      SAXSource _ss = new SAXSource(_reader,
                                    new InputSource(new ByteArrayInputStream(
          abyte0)));
      // Unmarshalling from a SAXSource makes JAXB use the configured reader rather than its own,
      // so the parser settings above take effect.
      _pap = (Pap) unmarshaller.unmarshal(_ss);
    }
    catch (JAXBException jaxbexception) {
      throw jaxbexception;
    }
    catch (Exception exception) {
      throw new PapHandlerException(exception);
    }
    return _pap;
  }

  /**
   * Returns whatever the catalog resolves the public and system identifiers to.
   */
  public InputSource resolveEntity(String s, String s1) throws SAXException,
      IOException {
    return DtdCatalog.getInstance().resolve(s, s1);
  }

  /**
   * Expects the parts in order: the PAP control document first, the content to push second, and an
   * optional third part that must be application/xml. The response code starts at 1001 and is
   * replaced by the result of the checks and the push; it goes back in a push response together
   * with any warning text held in s5.
   */
  @Override
  public String handleMultipartPush(HttpRequest httprequest, Vector vector) throws
      PapProtocolException, PapHandlerException {
    String s = null;
    String s1 = null;
    int _num = vector.size();
    // Only the first part is parsed here; vector must hold at least two parts, because part 1 is
    // read unconditionally further down.
    MultipartElement me = (MultipartElement) vector.elementAt(0);
    String s3 = me.getHeaderValue("Content-Type");
    byte abyte1[] = null;
    byte abyte2[] = me.getBody();
    Pap _pap = null;
    try {
      _pap = parsePap(abyte2);
    }
    catch (JAXBException jaxbexception) {
      SharedLogger.log(4,
                       SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": " +
                       jaxbexception.toString());
      // Parse failures become a PapProtocolException with code 2000 built from the raw body text,
      // after logging the JAXB error.
      throw new PapProtocolException("2.0", "2000", null, new String(abyte2),
                                     true);
    }
    Object _entity = getFirstEntity(_pap);
    // Anything other than a push message in the first position is rejected the same way, including
    // an empty pap, for which getFirstEntity returns null.
    if (!(_entity instanceof PushMessage)) {
      SharedLogger.log(4, SharedLogger.getResource("PAP_INVALID_CONTROL_ENTITY"));
      throw new PapProtocolException("2.0", "2000", null, new String(abyte2),
                                     true);
    }
    MultipartElement me2 = (MultipartElement) vector.elementAt(1);
    // A third part is checked only for its content type; a missing Content-Type or any type not
    // starting with application/xml aborts the push, reporting that part's headers.
    if (_num == 3) {
      me = (MultipartElement) vector.elementAt(2);
      s3 = me.getHeaderValue("Content-Type");
      if (s3 == null || !s3.startsWith("application/xml")) {
        SharedLogger.log(4, SharedLogger.getResource("PAP_INVALID_RDF"));
        throw new PapProtocolException("2.0", "2000", null, me.getHeadersStr(),
                                       true);
      }
      byte[] abyte3 = me.getBody();
    }
    PushMessage pushmessage = (PushMessage) _entity;
    String s4 = "1001";
    String s5 = null;
    try {
      PushService pushservice = (PushService) IPProxyServiceApplication.
          getServiceBroker().
          acquireService("PUSH");
      // A deliver-after time is answered with 3001 when timed delivery is disabled, and no push is
      // attempted in that case.
      if (pushmessage.getDeliverAfterTimestamp() != null &&
          !pushservice.getDeliveryOptions().
          isTimedDeliveryAllowed()) {
        s4 = "3001";
      }
      else {
        boolean flag = false;
        try {
          // Timestamps that are absent are sent as 0 in the deliver-before and deliver-after
          // headers.
          long l = 0L;
          long l1 = 0L;
          if (pushmessage.getDeliverBeforeTimestamp() != null) {
            // Both timestamps are parsed before the request is touched, so a ParseException sets
            // the code to 2000 and nothing is pushed.
            l = parseTimestamp(pushmessage.getDeliverBeforeTimestamp()).getTime();
          }
          if (pushmessage.getDeliverAfterTimestamp() != null) {
            l1 = parseTimestamp(pushmessage.getDeliverAfterTimestamp()).getTime();
          }
          // The request is rewritten in place before doPush, so doPush sees the push servlet URI
          // and headers rather than the original PAP submission.
          flag = applyPushHeaders(httprequest, pushmessage, me2, l, l1);
          String s7 = (String) PushServlet.doPush(httprequest).getResult(
              "persisted");
          // A persisted result of error only adds a warning; the response code stays as it was.
          if ("error".equals(s7)) {
            s5 = SharedLogger.getResource("PUSH_NOT_PERSISTED");
          }
        }
        catch (ParseException parseexception) {
          s4 = "2000";
        }
        catch (PushResultException pushresultexception) {
          // The exception's reason replaces the response code directly; 3000 is logged with its
          // cause, any other code with the push id.
          s4 = pushresultexception.getReason();
          if (s4.equals("3000")) {
            SharedLogger.log(4,
                             SharedLogger.getResource("PAP_PROCESSING_FAILED") +
                             ": " +
                             pushresultexception.getCause().toString());
          }
          else {
            SharedLogger.log(4,
                             SharedLogger.getResource("PAP_PUSH_ID") + " " +
                             pushmessage.getPushId() + " " +
                             SharedLogger.getResource("PAP_RETURNED") + " " +
                             s4);
          }
        }
        // flag is true when some address starts with WAPPUSH=%24; together with a notify URL and
        // timed delivery disabled, this warning replaces any earlier one.
        if (flag && pushmessage.getPpgNotifyRequestedTo() != null &&
            !pushservice.getDeliveryOptions().
            isTimedDeliveryAllowed()) {
          s5 = SharedLogger.getResource("PAP_GROUP_NOTIFICATION_WARNING");
        }
      }
    }
    catch (ServiceException serviceexception) {
      // Failing to acquire the push service ends the request with PapHandlerException and no PAP
      // response.
      throw new PapHandlerException(serviceexception.getMessage());
    }
    try {
      // The response echoes the parsed push id with the final code, e.g. 1001 and no warning when
      // nothing above changed them.
      Pap _newPap = PapMessageFactory.buildPushResponse(super.serverAddress,
          ( (
              PushMessage) _entity).getPushId(), s4, s5);
      return toXml(_newPap, true);
    }
    catch (JAXBException jaxbexception2) {
      throw new PapHandlerException(jaxbexception2.getMessage());
    }
  }

  /**
   * Rebuilds the request for the push servlet: a query string of PAPDEST entries, PORT, REQUESTURI
   * and an optional replace entry, then the kept Host and authorization headers, the content
   * part's headers and X-RIM headers taken from the PAP message. Returns whether any address has
   * the WAPPUSH=%24 prefix. Every failure is wrapped in PushResultException so the caller handles
   * it like a push result.
   */
  private boolean applyPushHeaders(HttpRequest httprequest,
                                   PushMessage pushmessage,
                                   MultipartElement me,
                                   long l,
                                   long l1)
      throws PushResultException {
    boolean flag = false;
    try {
      SharedLogger.log(4,
                       SharedLogger.getResource("PAP_MAPPING_REQUEST") +
                       pushmessage.getPushId());
      StringBuffer stringbuffer = new StringBuffer();
      // Each encoded address is followed by '&', so the loop leaves the buffer ready for PORT; two
      // addresses a and b give PAPDEST=a&PAPDEST=b&PORT=... .
      for (int i = 0; i < pushmessage.getAddress().size(); i++) {
        stringbuffer.append("PAPDEST").append('=');
        Address address = (Address) pushmessage.getAddress().get(i);
        if (address.getAddressValue().startsWith("WAPPUSH=%24")) {
          flag = true;
        }
        stringbuffer.append(URLEncoder.encode(address.getAddressValue(),
                                              "UTF-8")).append('&');
      }
      // Port and request URI fall back to 7874 and / when the request lacks the matching headers.
      String s = "7874";
      HttpHeader httpheader = httprequest.getHeader("X-Rim-Push-Dest-Port");
      if (httpheader != null) {
        s = httpheader.getValue();
      }
      stringbuffer.append("PORT");
      stringbuffer.append('=').append(URLEncoder.encode(s, "UTF-8"));
      String s1 = "/";
      HttpHeader httpheader1 = httprequest.getHeader("X-Wap-Application-Id");
      if (httpheader1 != null) {
        s1 = httpheader1.getValue();
      }
      stringbuffer.append('&').append("REQUESTURI");
      stringbuffer.append('=').append(URLEncoder.encode(s1, "UTF-8"));
      if (pushmessage.getReplacePushId() != null) {
        stringbuffer.append('&');
        // Any replace method other than pending-only, including none at all, selects REPLACE.
        if ("pending-only".equals(pushmessage.getReplaceMethod())) {
          stringbuffer.append("REPLACE_PENDING");
        }
        else {
          stringbuffer.append("REPLACE");
        }
        stringbuffer.append('=').append(URLEncoder.encode(pushmessage.
            getReplacePushId(), "UTF-8"));
      }
      // The servlet path comes from the push.servlet.uri property and defaults to /push.
      String _servletUri = RimPublicProperties.getInstance().
          getProperty("push.servlet.uri", "/push");
      httprequest.setRequestURI(_servletUri + "?" + stringbuffer.toString());
      HttpHeader httpheader2 = httprequest.getHeader("Host");
      HttpHeader httpheader3 = httprequest.getHeader("authorization");
      // Only Host and authorization survive the reset, so the original multipart headers never
      // reach the push servlet.
      httprequest.resetHeaders();
      if(httpheader3 != null)
        httprequest.putHeader(httpheader3);
      if (httpheader2 != null) {
        httprequest.putHeader(httpheader2);
      }
      // The content part's own headers are copied onto the request unchanged.
      List list = me.getHeaders();
      for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
        HttpHeader httpheader4 = (HttpHeader) iterator.next();
        httprequest.putHeader(httpheader4);
      }
      // Only the first address goes into X-RIM-Push-PAP-Address; an empty address list throws here
      // and surfaces as PushResultException.
      String s2 = ( (Address) pushmessage.getAddress().get(0)).getAddressValue();
      httprequest.putHeader(new HttpHeader("X-RIM-Push-PAP-Address", s2));
      httprequest.putHeader(new HttpHeader("X-Wap-Push-OTA-Version", "0"));
      httprequest.putHeader(new HttpHeader("X-RIM-Push-ID", pushmessage.
          getPushId()));
      // Delivery method confirmed maps to APPLICATION and preferconfirmed to
      // APPLICATION-PREFERRED; any other or missing value keeps TRANSPORT.
      String s3 = "TRANSPORT";
      QualityOfService qualityofservice = pushmessage.getQualityOfService();
      if (qualityofservice != null) {
        String s5 = qualityofservice.getDeliveryMethod();
        if ("confirmed".equals(s5)) {
          s3 = "APPLICATION";
        }
        else if ("preferconfirmed".equals(s5)) {
          s3 = "APPLICATION-PREFERRED";
        }
      }
      httprequest.putHeader(new HttpHeader("X-RIM-Push-Reliability-Mode", s3));
      if (pushmessage.getPpgNotifyRequestedTo() != null) {
        httprequest.putHeader(new HttpHeader("X-RIM-Push-NotifyURL",
                                             pushmessage.
                                             getPpgNotifyRequestedTo()));
      }
      httprequest.putHeader(new HttpHeader("X-RIM-Push-Deliver-Before", "" + l));
      httprequest.putHeader(new HttpHeader("X-RIM-Push-Deliver-After", "" + l1));
      // The content part's bytes replace the multipart body, so the servlet receives only the
      // second part.
      httprequest.setContent(me.getBody());
    }
    catch (Exception exception) {
      throw new PushResultException(exception);
    }
    return flag;
  }

  /**
   * Answers a control document sent as the whole request body. Cancel and status query messages
   * are checked against the push system, ccq always gets code 3001, and any other first entity is
   * rejected. Every exception inside the dispatch, including the PapProtocolException thrown for
   * an unknown entity, is rewrapped as PapHandlerException carrying only its message.
   */
  @Override
  public String handleControlPush(HttpRequest httprequest) throws
      PapProtocolException, PapHandlerException {
    byte abyte0[] = httprequest.getContent();
    String s = null;
    String s1 = null;
    Pap _pap = null;
    Object _entity = null;
    try {
      _pap = parsePap(abyte0);
    }
    catch (JAXBException jaxbexception) {
      SharedLogger.log(4,
                       SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": " +
                       jaxbexception.toString());
      throw new PapProtocolException("2.0", "2000", null, new String(abyte0),
                                     true);
    }
    try {
      _entity = getFirstEntity(_pap);
      List _results = null;
      if (_entity instanceof CancelMessage) {
        CancelMessage cancelmessage1 = (CancelMessage) _entity;
        SharedLogger.log(4,
                         SharedLogger.getResource("PAP_CANCEL_PUSH") + " " +
                         cancelmessage1.getPushId());
        // cancelPush turns this same request into a GET on the push servlet before calling it.
        _results = cancelPush(cancelmessage1, httprequest);
        _pap = PapMessageFactory.buildCancelResponse(cancelmessage1.getPushId(),
            _results);
        return toXml(_pap, true);
      }
      else if (_entity instanceof StatusqueryMessage) {
        StatusqueryMessage statusquerymessage = (StatusqueryMessage) _entity;
        SharedLogger.log(4,
                         SharedLogger.getResource("PAP_STATUS_QUERY") + " " +
                         statusquerymessage.getPushId());
        _results = queryStatus(statusquerymessage);
        _pap = PapMessageFactory.buildStatusQueryResponse(statusquerymessage.
            getPushId(), _results);
      }
      else if (_entity instanceof CcqMessage) {
        CcqMessage ccqmessage = (CcqMessage) _entity;
        _pap = PapMessageFactory.buildCcqResponse(ccqmessage.getAddress(),
                                                  ccqmessage.getQueryId(),
                                                  "3001", null);
      }
      else {
        SharedLogger.log(4,
                         SharedLogger.getResource("PAP_INVALID_CONTROL_ENTITY"));
        throw new PapProtocolException("2.0", "2000", null, new String(abyte0),
                                       true);
      }
    }
    catch (Exception exception) {
      throw new PapHandlerException(exception.getMessage());
    }
    return toXml(_pap, true);
  }

  /**
   * Produces one cancel result per address the push servlet reports, each with its own code. If
   * preparing or running the cancel throws PushResultException, partial results are dropped and a
   * single result covering all of the message's addresses carries the exception's reason.
   */
  private List cancelPush(CancelMessage cancelmessage, HttpRequest httprequest) throws
      Exception {
    List _results = new LinkedList();
    String s = "1000";
    try {
      prepareCancelRequest(cancelmessage, httprequest);

      PushCancelResult cancelResult = PushServlet.cancelPush(httprequest);
      Set _addresses = cancelResult.getResults().keySet();
      for (Iterator iterator = _addresses.iterator(); iterator.hasNext(); ) {
        String s2 = (String) iterator.next();
        s = (String) cancelResult.getResult(s2);
        // Codes other than 1000 are logged but still reported back in the result list.
        if (!"1000".equals(s)) {
          SharedLogger.log(4,
                           SharedLogger.getResource("PAP_PUSH_ID") + " " +
                           cancelmessage.getPushId() + " (" + s2 + ") " +
                           SharedLogger.getResource("PAP_CANCEL_RETURNED") +
                           " " + s);
        }
        List list = new ArrayList(1);
        list.add(PapMessageFactory.buildAddress(s2));
        _results.add(PapMessageFactory.buildCancelResult(list, s, null));
      }
    }
    catch (PushResultException pushresultexception) {
      s = pushresultexception.getReason();
      if (s.equals("3000")) {
        SharedLogger.log(4,
                         SharedLogger.getResource("PAP_PROCESSING_FAILED") +
                         ": " + pushresultexception.toString());
      }
      else {
        SharedLogger.log(4,
                         SharedLogger.getResource("PAP_PUSH_ID") + " " +
                         cancelmessage.getPushId() + " " +
                         SharedLogger.getResource("PAP_CANCEL_RETURNED") + " " +
                         s);
      }
      _results.clear();
      _results.add(PapMessageFactory.
                                        buildCancelResult(cancelmessage.
          getAddress(), s, null));
    }
    return _results;
  }

  /**
   * Builds CANCEL=<push id> followed by one PAPDEST entry per address, e.g.
   * CANCEL=p1&PAPDEST=a&PAPDEST=b, clears the body, keeps only the authorization header and
   * switches the method to GET.
   */
  private void prepareCancelRequest(CancelMessage cancelmessage, HttpRequest httprequest) throws
      PushResultException {
    try {
      StringBuffer stringbuffer = new StringBuffer("CANCEL");
      stringbuffer.append('=').append(URLEncoder.encode(cancelmessage.getPushId(),
          "UTF-8"));
      for (int i = 0; i < cancelmessage.getAddress().size(); i++) {
        Address address = (Address) cancelmessage.getAddress().get(i);
        stringbuffer.append('&').append("PAPDEST");
        String s3 = URLEncoder.encode(address.getAddressValue(), "UTF-8");
        stringbuffer.append('=').append(s3);
      }
      String _servletUri = RimPublicProperties.getInstance().
          getProperty("push.servlet.uri", "/push");
      httprequest.setRequestURI(_servletUri + "?" + stringbuffer.toString());
      httprequest.setContent(null);
      HttpHeader httpheader = httprequest.getHeader("authorization");
      httprequest.resetHeaders();
      if(httpheader != null)
        httprequest.putHeader(httpheader);
      httprequest.setMethod("GET");
    }
    catch (Exception exception) {
      throw new PushResultException(exception);
    }
  }

  /**
   * An empty address list asks for the status of every delivery under the push id; otherwise each
   * listed address is looked up on its own.
   */
  private List queryStatus(StatusqueryMessage statusquerymessage) throws
      Exception {
    PushService pushservice = (PushService) IPProxyServiceApplication.
        getServiceBroker().
        acquireService("PUSH");
    PushStatusService pushstatusservice = pushservice.getStatusService();
    List _results = null;
    if (statusquerymessage.getAddress().size() == 0) {
      _results = statusForAllPushes(pushstatusservice, statusquerymessage);
    }
    else {
      _results = statusPerAddress(pushstatusservice, statusquerymessage);
    }
    return _results;
  }

  /**
   * Builds one result per stored record, each addressed with the record's original address. An
   * unknown push id yields a single unknown result with code 2004 over the query's address list,
   * which is empty on this path.
   */
  private List statusForAllPushes(PushStatusService pushstatusservice,
                                  StatusqueryMessage statusquerymessage) throws
      Exception {
    List list = new LinkedList();
    MessageRecord amessagerecord[] = (MessageRecord[]) null;
    try {
      amessagerecord = pushstatusservice.getRecords(statusquerymessage.
          getPushId());
      StatusqueryResult statusqueryresult = null;
      for (int i = 0; i < amessagerecord.length; i++) {
        statusqueryresult = toStatusResult(amessagerecord[i]);
        list.add(statusqueryresult);
      }
    }
    catch (PushInvalidIdException pushinvalididexception) {
      list.add(PapMessageFactory.buildStatusQueryResult(statusquerymessage.getAddress(),
          null, null, "unknown", "2004", null));
    }
    return list;
  }

  /**
   * Looks up addresses in order. An unknown push id stops the loop and returns the results
   * gathered so far plus one unknown result with 2004 for all queried addresses; any other failure
   * becomes an unknown result for that address alone, its code taken from the reason of a
   * PushResultException wrapping the error.
   */
  private List statusPerAddress(PushStatusService pushstatusservice,
                                StatusqueryMessage statusquerymessage) throws
      Exception {
    List list = new LinkedList();
    MessageRecord messagerecord = null;
    StatusqueryResult statusqueryresult = null;
    PushAddressParser pushaddressparser = null;
    for (int i = 0; i < statusquerymessage.getAddress().size(); i++) {
      Address address = (Address) statusquerymessage.getAddress().get(i);
      try {
        // The parser converts the PAP address text into the push address that getRecord looks
        // records up by.
        pushaddressparser = new PushAddressParser(address.getAddressValue());
        messagerecord = pushstatusservice.getRecord(statusquerymessage.
            getPushId(), pushaddressparser.getPushAddress());
        statusqueryresult = toStatusResultFor(messagerecord, address);
      }
      catch (PushInvalidIdException pushinvalididexception) {
        list.add(PapMessageFactory.buildStatusQueryResult(statusquerymessage.getAddress(),
            null, null, "unknown", "2004", null));
        return list;
      }
      catch (Exception exception) {
        PushResultException pushresultexception = new PushResultException(
            exception);
        String s = pushresultexception.getReason();
        List list1 = new ArrayList(1);
        list1.add(address);
        statusqueryresult = PapMessageFactory.buildStatusQueryResult(list1, null,
            null, "unknown", s, null);
      }
      list.add(statusqueryresult);
    }
    return list;
  }

  private StatusqueryResult toStatusResult(MessageRecord messagerecord) throws
      Exception {
    Address address = PapMessageFactory.buildAddress(messagerecord.
        getOriginalAddress());
    return toStatusResultFor(messagerecord, address);
  }

  /**
   * A found record always reports code 1000 with the record's status; the deadline becomes a
   * formatted timestamp and the confirmation a quality-of-service element only when they are
   * present.
   */
  private StatusqueryResult toStatusResultFor(MessageRecord messagerecord,
                                              Address address) throws Exception {
    String s = null;
    if (messagerecord.getDeadline() != null) {
      s = formatTimestamp(messagerecord.getDeadline());
    }
    QualityOfService qualityofservice = null;
    if (messagerecord.getConfirmation() != null) {
      qualityofservice = PapMessageFactory.
          buildQualityOfService(null, messagerecord.getConfirmation(), null, null, null,
                                null);
    }
    List address_lst = new ArrayList(1);
    address_lst.add(address);
    return PapMessageFactory.buildStatusQueryResult(address_lst,
        qualityofservice, s, messagerecord.getStatus(), "1000", null);
  }

  public String toXml(Pap pap, boolean flag) {
    StringWriter stringwriter = new StringWriter();
    PrintWriter printwriter = new PrintWriter(stringwriter);
    printwriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
    printwriter.println(super.doctype);
    // Flushing moves the header lines into the StringWriter before the marshaller appends the pap
    // element to it.
    printwriter.flush();
    try {
      // the XML declaration is already written above
      marshaller.setProperty("com.sun.xml.bind.xmlDeclaration", Boolean.FALSE);
      marshaller.marshal(pap, stringwriter);
    }
    catch (JAXBException jaxbexception) {
      // Marshalling errors escape as IllegalStateException rather than JAXBException.
      throw new IllegalStateException("Unable to marshal PAP response", jaxbexception);
    }
    return stringwriter.getBuffer().toString();
  }

  /**
   * Returns the first entry of the pap's entity list, or null when the list is missing or empty;
   * the handlers dispatch on its runtime type.
   */
  public static Object getFirstEntity(Pap pap) {
    List _list = pap.
        getPushMessageOrPushResponseOrCancelMessageOrCancelResponseOrResultnotificationMessageOrResultnotificationResponseOrStatusqueryMessageOrStatusqueryResponseOrCcqMessageOrCcqResponseOrBadmessageResponse();
    return _list != null && _list.size() > 0 ? _list.get(0) : null;
  }

  /**
   * Appends to the list the generated getter returns, so the pap itself changes.
   */
  public static void addEntity(Pap pap, Object _entity) {
    List list = pap.
        getPushMessageOrPushResponseOrCancelMessageOrCancelResponseOrResultnotificationMessageOrResultnotificationResponseOrStatusqueryMessageOrStatusqueryResponseOrCcqMessageOrCcqResponseOrBadmessageResponse();
    list.add(_entity);
  }

  static {
    StringBuffer stringbuffer = new StringBuffer();
    stringbuffer.append("<!DOCTYPE ");
    stringbuffer.append("pap");
    stringbuffer.append(" PUBLIC \"");
    stringbuffer.append("-//ALNOLIO//DTD PAP 2.0//EN");
    stringbuffer.append("\" \"");
    stringbuffer.append("http://www.alnolio.org/DTD/pap_2.0.dtd");
    stringbuffer.append("\" [<?");
    stringbuffer.append("wap-pap-ver");
    stringbuffer.append(' ');
    stringbuffer.append("supported-versions");
    stringbuffer.append("=\"2.0\"?>]>");
    pap20DocType = stringbuffer.toString();
    // Creation errors are swallowed; the resulting null context is reported by initialize when a
    // handler is constructed.
    try {
      jaxbContext = JAXBContext.newInstance("net.rim.protocol.pap.pap20");
    }
    catch (JAXBException jaxbexception) {}
  }
}

/*
 * Turns PAP 2.0 XML requests into calls on the push servlet and answers each one with a PAP 2.0
 * XML document. For a push, the multipart request is split up: parsePap unmarshals the control
 * part, mapPushRequest rewrites the shared HttpRequest into a push servlet query with headers and
 * body, and PushServlet.doPush sends it. Control requests are dispatched by payload type: a cancel
 * rewrites the request into a GET for the servlet, a status query reads the push service cache,
 * and a ccq is answered directly. Every reply is built through PapMessages and serialised by
 * toXml. The unmarshaller and marshaller must first be created by initMarshallers, which the
 * constructor calls.
 */
package net.rim.ippp.pap.handler;

import net.rim.web.server.service.pap.PapErrorException;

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
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.ippp.push.DeliveryRecord;
import net.rim.ippp.push.PushMessageCache;
import net.rim.ippp.push.PushService2;
import net.rim.web.server.service.push.exception.InvalidPushIdException;
import net.rim.web.server.service.push.PushDeliveryException;
import net.rim.ippp.wappush.WapPushAddress;
import net.rim.ippp.xml.resolver.DtdCatalog;
import net.rim.protocol.pap.pap20.Address;
import net.rim.protocol.pap.pap20.CancelMessage;
import net.rim.protocol.pap.pap20.CcqMessage;
import net.rim.protocol.pap.pap20.Pap;
import net.rim.protocol.pap.pap20.PushMessage;
import net.rim.protocol.pap.pap20.QualityOfService;
import net.rim.protocol.pap.pap20.StatusqueryMessage;
import net.rim.protocol.pap.pap20.StatusqueryResult;
import net.rim.shared.SharedLogger;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.server.servlets.PushServlet;
import net.rim.web.utilities.multipart.MultipartElement;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PapRequestHandler extends PapHandlerBase implements EntityResolver {
    /**
     * All instances share this context. It stays null if the context cannot be built, and then
     * every constructor call fails in initMarshallers.
     */
    private static JAXBContext jaxbContext = null;
    /**
     * Built once in the static block; toXml writes it after the XML declaration of every reply.
     */
    private static final String doctypeDeclaration;

    static {
        // Construct the doctype declaration String value.
        StringBuffer declarationBuffer = new StringBuffer();
        declarationBuffer.append("<!DOCTYPE ");
        declarationBuffer.append("pap");
        declarationBuffer.append(" PUBLIC \"");
        declarationBuffer.append("-//ALNOLIO//DTD PAP 2.0//EN");
        declarationBuffer.append("\" \"");
        declarationBuffer.append("http://www.alnolio.org/DTD/pap_2.0.dtd");
        declarationBuffer.append("\" [<?");
        declarationBuffer.append("wap-pap-ver");
        declarationBuffer.append(' ');
        declarationBuffer.append("supported-versions");
        declarationBuffer.append("=\"2.0\"?>]>");
        // The result has the form of a pap doctype with a public id, a system id and an internal
        // subset holding a wap-pap-ver processing instruction that declares supported version 2.0.
        doctypeDeclaration = declarationBuffer.toString();

        try {
            // The context covers the generated classes in the pap20 package. A JAXBException is
            // swallowed so the class still loads.
            jaxbContext = JAXBContext.newInstance("net.rim.protocol.pap.pap20");
        } catch (JAXBException e) {
            // jaxbContext stays null; initMarshallers reports it
        }
    }

    /**
     * Throws ConfigException when the static JAXB context could not be created.
     */
    public PapRequestHandler() throws JAXBException, ConfigException {
        initMarshallers();
    }

    @Override
    public void initMarshallers() throws JAXBException, ConfigException {

        if (jaxbContext == null) {
            throw new ConfigException("JAXBContext null");
        }

        // Each handler gets its own unmarshaller and marshaller, stored in fields inherited from
        // PapHandlerBase, so parsePap and toXml work only after this has run.
        unmarshaller = jaxbContext.createUnmarshaller();
        // JAXB-level validation is turned off; parsePap asks the SAX parser to validate against
        // the DTD instead.
        unmarshaller.setValidating(false);
        marshaller = jaxbContext.createMarshaller();
        // toXml prints this header before every serialised reply.
        doctypeHeader = PapRequestHandler.doctypeDeclaration;
    }

    /**
     * Returns the Java object representing the PAP message body.
     */
    public Pap parsePap(byte[] content) throws JAXBException, ConfigException {
        // Guards against use before initMarshallers has set the unmarshaller.
        if (unmarshaller == null) {
            throw new ConfigException("Unmarshaller null");
        }
        try {

            // Setup SAXSource for inserting an EntityResolver.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // Validating here means DTD validation, so the parser has to load the PAP DTD, which
            // goes through resolveEntity.
            factory.setValidating(true);
            // keep external general entities out of the parsed document
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            XMLReader xmlReader = factory.newSAXParser().getXMLReader();
            // Registering this handler as resolver sends every external entity lookup, the DTD
            // included, through resolveEntity and so through DtdCatalog.
            xmlReader.setEntityResolver(this);
            // The raw bytes are passed in without a charset, so the parser works out the encoding
            // from the document itself.
            SAXSource source = new SAXSource(xmlReader, new InputSource(new ByteArrayInputStream(content)));

            // If the root element is not a pap object, the cast throws ClassCastException, which
            // the generic catch below turns into a ConfigException.
            Pap pap = (Pap) unmarshaller.unmarshal(source);
            return pap;
        }
        //unmarshal exception, which means the PAP message was invalid and content could not be generated
        catch (JAXBException e) {
            // Rethrown unchanged so that callers can tell a malformed PAP document, which they
            // answer with code 2000, from a setup failure.
            throw e;
        }
        //other fault
        catch (Exception e) {
            // Parser factory and feature setup failures, and any other non-JAXB exception, are
            // wrapped here.
            throw new ConfigException(e);
        }
    }

    /**
     * This is an implementation of EntityResolver which reads in the PAP DTD specified in the doctype line of the PAP
     * message.
     * 
     * @param publicId
     *            - XML string inside the PAP DTD declaration
     * @param systemId
     *            - URL link XML string in the PAP DTD declaration
     * @return InputSource - the InputSource to return to the resolveEntity() caller.
     */
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        // Whatever DtdCatalog returns is handed straight back to the SAX parser.
        return DtdCatalog.getInstance().resolveInput(publicId, systemId);
    }

    @Override
    public String handlePushRequest(HttpRequest request, Vector/* MultipartElement */entities) throws PapErrorException, ConfigException {
        String pushResultCode = null;
        String pushDetailMessage = null;

        // The size decides whether an RDF part is present. At least two entities are required,
        // because elementAt(1) below throws with fewer.
        int numberOfEntities = entities.size();

        // Entity 0 must hold the PAP control document.
        MultipartElement controlEntity = (MultipartElement) entities.elementAt(0);

        controlEntity.getHeaderValue("Content-Type");

        byte[] controlPart = controlEntity.getBody();
        Pap papRequest = null;
        try {
            papRequest = parsePap(controlPart);
        } catch (JAXBException jaxbex) {
            SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": " + jaxbex.toString());
            // A control part that fails to unmarshal is reported as PAP code 2000 with the raw
            // control text, and nothing is pushed.
            throw new PapErrorException("2.0", "2000", null, new String(controlPart), true);
        }

        Object papRequestPayload = papRequest.getPayload();

        // Only a push message payload is accepted here; cancel, status query and ccq arrive
        // through handleControlRequest.
        if (!(papRequestPayload instanceof PushMessage)) {
            SharedLogger.log(4, SharedLogger.getResource("PAP_INVALID_CONTROL_ENTITY"));
            throw new PapErrorException("2.0", "2000", null, new String(controlPart), true);
        }

        MultipartElement binaryContentElement;
        // Entity 1 holds the content to deliver; mapPushRequest copies its headers and body into
        // the request.
        binaryContentElement = (MultipartElement) entities.elementAt(1);

        // See if we have an RDF Multipart Element
        if (numberOfEntities == 3) {
            MultipartElement rdfElement;

            rdfElement = (MultipartElement) entities.elementAt(2);
            String rdfMultipartContentType = rdfElement.getHeaderValue("Content-Type");

            // If a third entity is present, it must declare an application/xml content type.
            // Otherwise the whole request is rejected with 2000, and the entity's headers are sent
            // back in the error.
            if ((rdfMultipartContentType == null || !rdfMultipartContentType.startsWith("application/xml"))) {
                SharedLogger.log(4, SharedLogger.getResource("PAP_INVALID_RDF"));
                throw new PapErrorException("2.0", "2000", null, rdfElement.getHeadersStr(),
                        true);
            }

            rdfElement.getBody();
        }

        PushMessage pushMessage = (PushMessage) papRequestPayload;
        // 1001 is the starting result code, and it is the reply code when every later step
        // succeeds. Each failure path below overwrites it.
        pushResultCode = "1001";
        try {
            PushService2 pushService = (PushService2) IPProxyServiceApplication.getServiceBroker().acquireService(
                    "PUSH");
            // A deferred push needs the push database. When the database is unavailable the code
            // becomes 3001 and doPush is skipped, but a push response is still returned. For
            // example, with deliver-after set and the database down, the reply carries 3001.
            if (pushMessage.getDeliverAfterTimestamp() != null) {
                if (!pushService.getDatabase().isAvailable()) {
                    pushResultCode = "3001";
                }
            }
            if ("1001".equals(pushResultCode)) {
                boolean isNotificationAddress = false;
                try {
                    // A timestamp that is absent stays 0; one that is present is parsed by
                    // parseDate into epoch milliseconds.
                    long deliverBefore = 0;
                    long deliverAfter = 0;
                    if (pushMessage.getDeliverBeforeTimestamp() != null) {
                        deliverBefore = parseDate(pushMessage.getDeliverBeforeTimestamp()).getTime();
                    }
                    if (pushMessage.getDeliverAfterTimestamp() != null) {
                        deliverAfter = parseDate(pushMessage.getDeliverAfterTimestamp()).getTime();
                    }

                    // mapPushRequest rewrites the request in place, so doPush must come after it.
                    // The returned flag records whether any destination starts with WAPPUSH=%24.
                    isNotificationAddress = mapPushRequest(request, pushMessage, binaryContentElement, deliverBefore,
                            deliverAfter);

                    PushServlet.doPush(request);
                } catch (ParseException e) {
                    //failed to parse date
                    pushResultCode = "2000";
                }

                catch (PushDeliveryException pde) {
                    // The exception carries its own PAP code, which becomes the reply code. Code
                    // 3000 is logged with the underlying cause; any other code is logged with the
                    // push id.
                    pushResultCode = pde.getErrorReason();
                    if (pushResultCode.equals("3000")) {
                        SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": "
                                + pde.getCause().toString());
                    } else {
                        SharedLogger.log(4, SharedLogger.getResource("PAP_PUSH_ID") + " " + pushMessage.getPushId() + " "
                                + SharedLogger.getResource("PAP_RETURNED") + " " + pushResultCode);
                    }
                }

                // The warning detail is added only when the push has both a WAPPUSH=%24 address
                // and a notify URL and the database is down. The result code itself is left as it
                // is.
                if (isNotificationAddress && pushMessage.getNotifyUrl() != null) {
                    if (!pushService.getDatabase().isAvailable()) {
                        pushDetailMessage = SharedLogger.getResource("PAP_GROUP_NOTIFICATION_WARNING");
                    }
                }

            }
        } catch (PushServiceException pse) {
            // A failure to acquire the push service is reported as a configuration problem, not as
            // a PAP error.
            throw new ConfigException(pse.getMessage());
        }
        Pap pap;
        try {
            // pushResponseStatus comes from PapHandlerBase. The result code and optional warning
            // become the status and message of the nested response result.
            pap = PapMessages.buildPushResponse(pushResponseStatus, ((PushMessage) papRequestPayload).getPushId(),
                    pushResultCode, pushDetailMessage);
        } catch (JAXBException jaxbex) {
            throw new ConfigException(jaxbex.getMessage());
        }

        return toXml(pap, true);
    }

    /**
     * Map the 'push' part of the PAP push request into a Http push request.
     * 
     * @param request
     * @param message
     * @param binaryContentElement
     *            the data contained by the 'push' part of the PAP request
     * @return true if a destination address starts with "WAPPUSH=%24"
     */
    private boolean mapPushRequest(HttpRequest request, PushMessage message, MultipartElement binaryContentElement,
            long earliestDeliveryDate, long latestDeliveryDate) throws PushDeliveryException {
        boolean isNotificationAddress = false;
        try {
            SharedLogger.log(4, SharedLogger.getResource("PAP_MAPPING_REQUEST") + message.getPushId());
            // The query holds one PAPDEST pair per address, then PORT, REQUESTURI and an optional
            // replace pair. For example, addresses WAPPUSH=a and WAPPUSH=%24g with no extra
            // headers give PAPDEST=WAPPUSH%3Da&PAPDEST=WAPPUSH%3D%2524g&PORT=7874&REQUESTURI=%2F,
            // and the second address sets the flag.
            StringBuffer push2query = new StringBuffer();
            for (int index = 0; index < message.getAddresses().size(); index++) {
                push2query.append("PAPDEST").append('=');
                Address destination = (Address) message.getAddresses().get(index);
                // "%24" is the URL encoded '$'
                if (destination.getValue().startsWith("WAPPUSH=%24")) {
                    isNotificationAddress = true;
                }
                push2query.append(URLEncoder.encode(destination.getValue(), "UTF-8")).append('&');
            }
            //build URI
            String port = "7874";
            // The port is 7874 unless the caller supplies an X-Rim-Push-Dest-Port header.
            HttpHeader portHeader = request.getHeader("X-Rim-Push-Dest-Port");
            if (portHeader != null) {
                port = portHeader.getValue();
            }

            push2query.append("PORT").append('=').append(URLEncoder.encode(port, "UTF-8"));

            String requestUri = "/";
            HttpHeader applicationHeader = request.getHeader("X-Wap-Application-Id");
            if (applicationHeader != null) {
                requestUri = applicationHeader.getValue();
            }
            push2query.append('&').append("REQUESTURI").append('=').append(URLEncoder.encode(requestUri, "UTF-8"));

            if (message.getReplacePushId() != null) {
                push2query.append('&');
                // Any replace method other than pending-only, including none, maps to a plain
                // REPLACE.
                if ("pending-only".equals(message.getReplaceMethod())) {
                    push2query.append("REPLACE_PENDING");
                } else {
                    push2query.append("REPLACE");
                }
                push2query.append('=').append(URLEncoder.encode(message.getReplacePushId(), "UTF-8"));
            }

            // The servlet path can be set through push.servlet.uri and defaults to /push.
            String pushServletUri = RimPublicProperties.getInstance().getProperty("push.servlet.uri",
                    "/push");
            request.setRequestURI(pushServletUri + '?' + push2query.toString());

            // Host and authorization are read before resetHeaders clears the request headers, and
            // they are put back first. Every other incoming header is dropped.
            HttpHeader hostHeader = request.getHeader("Host");
            HttpHeader authorizationHeader = request.getHeader("authorization");
            request.resetHeaders();
            if (authorizationHeader != null) {
                request.putHeader(authorizationHeader);
            }
            if (hostHeader != null) {
                request.putHeader(hostHeader);
            }
            //Copy across headers from MultipartElement to the hosting HttpRequest
            List/*HttpHeader*/headerList = binaryContentElement.getHeaders();
            Iterator headerIterator = headerList.iterator();
            while (headerIterator.hasNext()) {
                HttpHeader currentHeader = (HttpHeader) headerIterator.next();
                request.putHeader(currentHeader);
            }

            // Only the first address goes into X-RIM-Push-PAP-Address. An empty address list
            // throws here and surfaces as a PushDeliveryException from the catch below.
            String destinationAddress = ((Address) message.getAddresses().get(0)).getValue();
            request.putHeader(new HttpHeader("X-RIM-Push-PAP-Address", destinationAddress));
            request.putHeader(new HttpHeader("X-Wap-Push-OTA-Version", "0"));
            request.putHeader(new HttpHeader("X-RIM-Push-ID", message.getPushId()));

            //default is no confirmation
            String reliabilityMode = "TRANSPORT";
            // A QoS retry of confirmed maps to APPLICATION and preferconfirmed maps to
            // APPLICATION-PREFERRED. Any other value, or no QoS at all, keeps TRANSPORT.
            QualityOfService qos = message.getQualityOfService();
            if (qos != null) {
                String reliability = qos.getRetry();
                if (reliability != null) {
                    if ("confirmed".equals(reliability)) {
                        reliabilityMode = "APPLICATION";
                    } else if ("preferconfirmed".equals(reliability)) {
                        reliabilityMode = "APPLICATION-PREFERRED";
                    }
                }
            }
            request.putHeader(new HttpHeader("X-RIM-Push-Reliability-Mode", reliabilityMode));

            if (message.getNotifyUrl() != null) {
                request.putHeader(new HttpHeader("X-RIM-Push-NotifyURL", message.getNotifyUrl()));
            }
            // handlePushRequest passes the deliver-before time as the first long and the
            // deliver-after time as the second. Each header therefore gets its matching time in
            // epoch milliseconds, or 0 when the PAP message had none.
            request.putHeader(new HttpHeader("X-RIM-Push-Deliver-Before", earliestDeliveryDate + ""));
            request.putHeader(new HttpHeader("X-RIM-Push-Deliver-After", latestDeliveryDate + ""));

            // The content part's body becomes the request body that doPush forwards.
            request.setContent(binaryContentElement.getBody());

            return isNotificationAddress;
        } catch (Exception e) {
            // Every failure, including encoding errors and an empty address list, is wrapped here,
            // so handlePushRequest reports it through the exception's error reason.
            throw new PushDeliveryException(e);
        }
    }

    /**
     * Returns the response String representing the PAP message body, headers are not included.
     */
    @Override
    public String handleControlRequest(HttpRequest request) throws PapErrorException, ConfigException {
        // Unlike a push, the whole body is the PAP control document, with no multipart split.
        byte[] controlPart = request.getContent();
        Pap papRequest = null;
        try {
            papRequest = parsePap(controlPart);
        } catch (JAXBException jaxbex) {
            SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": " + jaxbex.toString());
            throw new PapErrorException("2.0", "2000", null, new String(controlPart), true);
        }

        Pap pap;
        try {
            Object papRequestPayload = papRequest.getPayload();
            // The payload class selects the operation, and each branch builds its reply through
            // PapMessages.
            if (papRequestPayload instanceof CancelMessage) {
                CancelMessage cancelMessage = (CancelMessage) papRequestPayload;
                SharedLogger.log(4, SharedLogger.getResource("PAP_CANCEL_PUSH") + " " + cancelMessage.getPushId());
                // cancelPushes rewrites this request into a GET for the push servlet, so
                // afterwards it no longer holds the original PAP request.
                List cancelResult = cancelPushes(cancelMessage, request);
                pap = PapMessages.buildCancelResponse(cancelMessage.getPushId(), cancelResult);
            } else if (papRequestPayload instanceof StatusqueryMessage) {
                StatusqueryMessage statusQueryMessage = (StatusqueryMessage) papRequestPayload;
                SharedLogger.log(4, SharedLogger.getResource("PAP_STATUS_QUERY") + " " + statusQueryMessage.getPushId());
                List statusQueryResult = queryStatus(statusQueryMessage);
                pap = PapMessages.buildStatusQueryResponse(statusQueryMessage.getPushId(), statusQueryResult);
            }

            else if (papRequestPayload instanceof CcqMessage) {
                CcqMessage ccqRequest = (CcqMessage) papRequestPayload;
                // A ccq is answered at once without consulting the push service. The request id is
                // passed as the detail, and 3001 goes into the slot that buildCancelResponse
                // stores as the message.
                pap = PapMessages.buildCcqResponse(ccqRequest.getAddress(), ccqRequest.getRequestId(), "3001", null);
            } else {
                SharedLogger.log(4, SharedLogger.getResource("PAP_INVALID_CONTROL_ENTITY"));
                throw new PapErrorException("2.0", "2000", null, new String(controlPart),
                        true);
            }
        } catch (PapErrorException e) {
            // Rethrown before the generic catch so that an unsupported payload stays a PAP error
            // rather than becoming a ConfigException.
            throw e;
        } catch (Exception e) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new ConfigException(e.getMessage());
        }

        return toXml(pap, true);
    }

    /**
     * Cancel a push request.
     * 
     * @param cancelMessage
     * @param request
     *            the request that is turned into a push servlet cancel request
     * @return a List of CancelResults
     */
    private List/* CancelResult */cancelPushes(CancelMessage cancelMessage, HttpRequest request) throws Exception {
        // On success this holds one CancelResult per destination the servlet reported. On failure
        // it holds a single result covering all addresses.
        List cancelResults = new LinkedList();

        // Successful results take their status per destination from the servlet; this value is
        // used only on the failure path, after the catch sets it.
        String cancelResultStatus = "1000";

        try {
            prepareCancelRequest(cancelMessage, request);

            // cancelPush receives the request as prepareCancelRequest rewrote it: a GET carrying
            // the cancel query and no body.
            CommandResult cancelResult = PushServlet.cancelPush(request);

            // The destinations come from the servlet's result, not from the cancel message, so the
            // reply lists what the servlet reported.
            Iterator destinationIterator = cancelResult.getDestinationStatuses().keySet().iterator();

            while (destinationIterator.hasNext()) {
                String iteratedDestination = (String) destinationIterator.next();
                String iteratedStatus = (String) cancelResult.getDestinationStatus(iteratedDestination);
                if (iteratedStatus != "1000") {
                    SharedLogger.log(4,
                            SharedLogger.getResource("PAP_PUSH_ID") + " " + cancelMessage.getPushId() + " (" + iteratedDestination
                                    + ") " + SharedLogger.getResource("PAP_CANCEL_RETURNED") + " " + iteratedStatus);
                }
                // Each destination gets its own CancelResult around a one-element address list.
                List destinationsToReturn = new ArrayList(1);
                destinationsToReturn.add(PapMessages.buildAddress(iteratedDestination));

                cancelResults.add(PapMessages.buildCancelResult(destinationsToReturn, iteratedStatus, null));

            }
        }

        catch (PushDeliveryException pde) {
            cancelResultStatus = pde.getErrorReason();
            if (cancelResultStatus.equals("3000")) {
                SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": " + pde.toString());
            } else {
                SharedLogger.log(4, SharedLogger.getResource("PAP_PUSH_ID") + " " + cancelMessage.getPushId() + " "
                        + SharedLogger.getResource("PAP_CANCEL_RETURNED") + " " + cancelResultStatus);
            }
            // Partial results are dropped, so a failure yields one CancelResult that covers every
            // address of the cancel message with the failure code.
            cancelResults.clear();
            cancelResults.add(PapMessages.buildCancelResult(cancelMessage.getAddresses(), cancelResultStatus, null));
        }
        return cancelResults;
    }

    /**
     * Build a push servlet cancel request.
     * The push id and the destinations are put into the request uri, the payload is removed and the request method
     * is changed to GET.
     * 
     * @param cancelMessage
     * @param request
     */
    private void prepareCancelRequest(CancelMessage cancelMessage, HttpRequest request) throws PushDeliveryException {
        try {
            //Build the request uri.
            StringBuffer cancelServletQueryString = new StringBuffer("CANCEL");
            // For example, push id p1 and address WAPPUSH=x give CANCEL=p1&PAPDEST=WAPPUSH%3Dx,
            // which is then appended to the push servlet path.
            cancelServletQueryString.append('=').append(URLEncoder.encode(cancelMessage.getPushId(), "UTF-8"));
            for (int i = 0; i < cancelMessage.getAddresses().size(); i++) {
                Address currentDestination = (Address) cancelMessage.getAddresses().get(i);
                cancelServletQueryString.append('&').append("PAPDEST");
                String encodedDestination = URLEncoder.encode(currentDestination.getValue(), "UTF-8");
                cancelServletQueryString.append('=').append(encodedDestination);
            }

            String pushServletUri = RimPublicProperties.getInstance().getProperty("push.servlet.uri",
                    "/push");
            request.setRequestURI(pushServletUri + '?' + cancelServletQueryString.toString());
            //Clear the payload.
            request.setContent(null);
            // Only authorization is kept across resetHeaders; unlike mapPushRequest, Host is not
            // restored.
            HttpHeader authorizationHeader = request.getHeader("authorization");
            request.resetHeaders();
            if (authorizationHeader != null) {
                request.putHeader(authorizationHeader);
            }

            //change method to GET for the push servlet.
            request.setMethod("GET");
        } catch (Exception e) {
            throw new PushDeliveryException(e);
        }
    }

    private List/* StatusQueryResult */queryStatus(StatusqueryMessage statusQueryMessage) throws Exception {
        // Status comes only from the push service's message cache; the push servlet is not
        // involved.
        PushService2 pushService = (PushService2) IPProxyServiceApplication.getServiceBroker().acquireService(
                "PUSH");
        PushMessageCache cache = pushService.getCache();
        List statusQueryResults = null;
        // A query without addresses asks for every delivery record of the push id, while a query
        // with addresses is answered address by address.
        if (statusQueryMessage.getAddresses().size() == 0) {
            statusQueryResults = queryStatusSingle(cache, statusQueryMessage);
        } else {
            statusQueryResults = queryStatusPerAddress(cache, statusQueryMessage);
        }
        return statusQueryResults;
    }

    private List queryStatusSingle(PushMessageCache cache, StatusqueryMessage statusQueryMessage) throws Exception {
        List statusQueryResults = new LinkedList();
        DeliveryRecord[] deliveryRecords = null;
        try {
            // The push id is passed to findByDestination, and each returned record becomes one
            // result, whose address statusResult takes from the record. An unknown push id instead
            // yields one result with status unknown and message 2004, carrying the message's
            // address list, which is empty on this path.
            deliveryRecords = cache.findByDestination(statusQueryMessage.getPushId());
            StatusqueryResult statusQueryResult = null;
            for (int i = 0; i < deliveryRecords.length; i++) {
                statusQueryResult = statusResult(deliveryRecords[i]);
                statusQueryResults.add(statusQueryResult);
            }
        } catch (InvalidPushIdException pmie) {
            /* Compose the error status query result */
            statusQueryResults.add(PapMessages.buildStatusQueryResult(statusQueryMessage.getAddresses(), null, null,
                    "unknown", "2004", null));
        }

        return statusQueryResults;
    }

    private List queryStatusPerAddress(PushMessageCache cache, StatusqueryMessage statusQueryMessage) throws Exception {
        List statusQueryResults = new LinkedList();
        StatusqueryResult statusQueryResult = null;
        DeliveryRecord record = null;
        for (int i = 0; i < statusQueryMessage.getAddresses().size(); i++) {
            Address destination = (Address) statusQueryMessage.getAddresses().get(i);
            try {
                // WapPushAddress parses the PAP address string, and its address part is the key
                // for the cache lookup.
                WapPushAddress wapPushAddress = new WapPushAddress(destination.getValue());
                record = cache.getByPushIdAndDestination(statusQueryMessage.getPushId(), wapPushAddress.getAddress());
                statusQueryResult = statusResultForAddress(record, destination);
            } catch (InvalidPushIdException pmie) {
                /* Compose the error status query result */
                statusQueryResults.add(PapMessages.buildStatusQueryResult(statusQueryMessage.getAddresses(), null, null,
                        "unknown", "2004", null));
                // An unknown push id ends the loop with one 2004 result covering all addresses.
                // Results already gathered for earlier addresses stay in the list, and break skips
                // the add below, so this entry is not added twice.
                break;
            } catch (Exception e) {
                /* Compose the error status query result */
                String errorReason = new PushDeliveryException(e).getErrorReason();
                // Any other failure gives a result for this address alone, with the error reason
                // obtained by wrapping the exception in PushDeliveryException. The loop then
                // carries on with the next address.
                List singleItem = new ArrayList(1);
                singleItem.add(destination);
                statusQueryResult = PapMessages.buildStatusQueryResult(singleItem, null, null, "unknown",
                        errorReason, null);
            }
            // Reached both on success and on the per-address failure path.
            statusQueryResults.add(statusQueryResult);
        }
        return statusQueryResults;
    }

    private StatusqueryResult statusResult(DeliveryRecord record) throws Exception {
        // The address is rebuilt from the record's encoded body.
        return statusResultForAddress(record, PapMessages.buildAddress(record.getEncodedBody()));
    }

    private StatusqueryResult statusResultForAddress(DeliveryRecord record, Address address) throws Exception {
        String completionDateTime = null;
        // The completion time is formatted only when the record has one; otherwise null is passed
        // on.
        if (record.getCompletedDate() != null) {
            completionDateTime = PapHandlerBase.formatDate(record.getCompletedDate());
        }
        QualityOfService qosOverridden = null;
        // A recorded confirmation is reported back as a QoS whose only value is the reliability,
        // which buildQualityOfService stores through setRetry.
        if (record.getConfirmation() != null) {
            qosOverridden = PapMessages.buildQualityOfService(null, record.getConfirmation(), null, null, null, null);
        }
        List destinationsToReturn = new ArrayList(1);
        destinationsToReturn.add(address);
        // The formatted completion time fills the request-id argument, the record's status fills
        // the status, and 1000 fills the message.
        StatusqueryResult statusQueryResult = PapMessages.buildStatusQueryResult(destinationsToReturn, qosOverridden,
                completionDateTime, record.getStatus(), "1000", null);
        return statusQueryResult;
    }

    /**
     * Return the supplied PAP Java object as a PAP XML document string.
     * 
     * @param pap
     * @param withDoctype
     *            not used, the PAP doctype declaration is always written
     * @return String
     */
    public String toXml(Pap pap, boolean withDoctype) {
        StringWriter papContent = new StringWriter();

        PrintWriter papContentWriter = new PrintWriter(papContent);
        // The XML declaration and doctype are written by hand, which is why the marshaller is told
        // below to leave out its own declaration.
        papContentWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");

        // Print the doctype header.
        papContentWriter.println(doctypeHeader);
        // Flushed so the prolog is already in the StringWriter before the marshaller appends to
        // the same writer.
        papContentWriter.flush();

        try {
            // Generate the PAP XML content without a second xml declaration.
            marshaller.setProperty("com.sun.xml.bind.xmlDeclaration", Boolean.FALSE);
            marshaller.marshal(pap, papContent);
        } catch (JAXBException e) {
            // A marshalling failure escapes unchecked, so callers see an IllegalStateException
            // rather than a ConfigException.
            throw new IllegalStateException("Unable to marshal PAP response", e);
        }

        // The returned string is the prolog followed by the marshalled PAP body, with no HTTP
        // headers.
        return papContent.getBuffer().toString();
    }
}

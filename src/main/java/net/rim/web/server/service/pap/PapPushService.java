package net.rim.web.server.service.pap;

import java.io.ByteArrayInputStream;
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
import javax.xml.bind.Marshaller;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.command.CommandData;
import net.rim.shared.service.ServiceException2;
import net.rim.utility.xml.EntityCatalog;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.server.service.push.PushService;
import net.rim.web.server.service.push.PushMessage2;
import net.rim.web.server.service.push.PushMessageStore;
import net.rim.web.server.service.push.exception.DuplicatePushException;
import net.rim.web.server.service.push.exception.PushException;
import net.rim.web.server.servlets.PushServlet;
import net.rim.web.utilities.multipart.MultipartElement;

import net.rim.protocol.pap.pap20.Address;
import net.rim.protocol.pap.pap20.CancelMessage;
import net.rim.protocol.pap.pap20.CancelResult;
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

/**
 * The PapPushService class implements the PAP 2.0 Push Service.
 * 
 */
public class PapPushService extends PapServiceBase implements EntityResolver {
    /** The JAXContext. */
    private static JAXBContext jaxbContext = null;

    /** The DOCTYPE header */
    private static final String doctypeHeader;
    static {
        // Builds `<!DOCTYPE pap PUBLIC "-//ALNOLIO//DTD PAP 2.0//EN" "<dtd uri>" [<?wap-pap-ver
        // supported-versions="2.0"?>]>`; toXml writes it after the XML declaration of every
        // response.
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE "); //$NON-NLS-1$
        sb.append("pap"); //$NON-NLS-1$
        sb.append(" PUBLIC \"");//$NON-NLS-1$
        sb.append("-//ALNOLIO//DTD PAP 2.0//EN"); //$NON-NLS-1$
        sb.append("\" \"");//$NON-NLS-1$
        sb.append("http://www.alnolio.org/DTD/pap_2.0.dtd"); //$NON-NLS-1$
        sb.append("\" [<?"); //$NON-NLS-1$
        sb.append("wap-pap-ver"); //$NON-NLS-1$
        sb.append(' ');
        sb.append("supported-versions"); //$NON-NLS-1$
        sb.append("=\"2.0\"?>]>"); //$NON-NLS-1$
        doctypeHeader = sb.toString();
    }

    static {
        try {
            // This runs once per class load. If it fails, every later construction of
            // PapPushService throws from init().
            jaxbContext = JAXBContext.newInstance("net.rim.protocol.pap.pap20"); //$NON-NLS-1$
        } catch (JAXBException e1) {
            // The context stays null; init() reports it
        }
    }

    /**
     * Constructor.
     */
    public PapPushService() {
        // The constructor throws if the JAXB context could not be built, so no instance exists
        // without a marshaller and unmarshaller.
        init();
    }

    /**
     * Initialize objects for servicing PAP requests and responses, including
     * marshaller and unmarshaller objects.
     * 
     */
    @Override
    public void init() {
        // JAXB Marshaller and Unmarshaller instances are not thread-safe, and these are created
        // once per service instance and reused by parsePap and toXml.
        try {
            if (jaxbContext == null) {
                throw new PapException("JAXBContext null");
            }
            // Create unmarshaller
            unmarshaller = jaxbContext.createUnmarshaller();
            // Create marshaller
            marshaller = jaxbContext.createMarshaller();
            // Set the DOCTYPE
            doctype = doctypeHeader;
        } catch (Throwable tee) {
            // Rethrows the original PapException or JAXB error unchanged, without declaring it.
            throw sneakyThrow(tee);
        }
    }

    /**
     * Parse a PAP XML message.
     * 
     * @param xmlBlob
     * @return The PAP data structure
     * @throws PapException
     */
    public Pap parsePap(byte[] xmlBlob) throws JAXBException, PapException {
        Pap pap = null;

        // Guards against use before init() has set the unmarshaller.
        if (unmarshaller == null) {
            throw new PapException("Unmarshaller null");
        }

        try {
            // Create and set parser
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // Validation is on, so the DTD named in the DOCTYPE must be loadable. That lookup goes
            // through resolveEntity below.
            saxParserFactory.setNamespaceAware(true);
            saxParserFactory.setValidating(true);
            // External general entities in the document are not expanded. The DTD is still
            // requested through resolveEntity.
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // The parser asks this object for every external entity, and EntityCatalog answers the
            // request.
            xmlReader.setEntityResolver(this);

            // Create a SAXSource
            InputSource ips = new InputSource(new ByteArrayInputStream(xmlBlob));
            Source source = new SAXSource(xmlReader, ips);

            // A JAXB error is rethrown as is, so callers can turn it into a 2000 bad-message
            // response. Any other failure, including a root element that is not Pap, becomes a
            // PapException instead.
            pap = (Pap) unmarshaller.unmarshal(source);
        } catch (JAXBException je) {
            throw je;
        } catch (Exception e) {
            throw new PapException(e);
        }
        return pap;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId)
            throws SAXException {

        // Maps public and system identifiers to catalog content instead of fetching them by the
        // system identifier.
        return EntityCatalog.getInstance().getInputSource(publicId, systemId);
    }

    /**
     * Processes a push request.
     * 
     * @param request
     * @param multiparts
     * @return the PAP push response document
     */
    @Override
    public String handlePush(HttpRequest request, Vector multiparts) {
        try {
            // Part layout: 0 is the PAP control document, 1 is the push content, and 2, if
            // present, is the human-readable information.
            int infoOffset = 0;

            int partCount = multiparts.size();
            // Fewer than two parts makes elementAt throw ArrayIndexOutOfBoundsException, which
            // leaves through sneakyThrow at the end of this method.
            MultipartElement contentElement = (MultipartElement) multiparts
                    .elementAt(infoOffset);
            contentElement.getHeaderValue("Content-Type"); //$NON-NLS-1$

            byte[] contentBlob = contentElement.getBody();

            Pap pap;
            try {
                pap = parsePap(contentBlob);
            } catch (JAXBException je) {
                // Log the parsing error
                SharedLogger.log(LogService.LEVEL_DEBUG,
                        SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": " + je.toString()); //$NON-NLS-1$ //$NON-NLS-2$

                // Throw a bad message pap response exception
                throw new PapErrorException("2.0", //$NON-NLS-1$
                        "2000", null, new String(contentBlob), true); //$NON-NLS-1$
            }

            // Get PAP machine readable control information.
            Object control = getControlEntity(pap);
            // This also catches a PAP document with no entities, since getControlEntity then
            // returns null.
            if (!(control instanceof PushMessage)) {
                // Log the parsing error
                SharedLogger.log(LogService.LEVEL_DEBUG,
                        SharedLogger.getResource("PAP_INVALID_CONTROL_ENTITY")); //$NON-NLS-1$

                throw new PapErrorException("2.0", //$NON-NLS-1$
                        "2000", null, new String(contentBlob), true); //$NON-NLS-1$
            }

            // Content
            MultipartElement contentBodyElement = (MultipartElement) multiparts
                    .elementAt(infoOffset + 1);

            // Optional human readable information
            if (partCount == 3) {
                MultipartElement ppgHumanReadableInfoElement = (MultipartElement) multiparts
                        .elementAt(infoOffset + 2);

                // Check the content type of this part (RDF)
                String ppgHumanReadableContentType = ppgHumanReadableInfoElement
                        .getHeaderValue("Content-Type"); //$NON-NLS-1$
                // A prefix match, so a value such as "application/xml; charset=UTF-8" passes.
                if (ppgHumanReadableContentType == null
                        || !ppgHumanReadableContentType
                                .startsWith("application/xml")) { //$NON-NLS-1$
                    // Log the parsing error
                    SharedLogger.log(LogService.LEVEL_DEBUG,
                            SharedLogger.getResource("PAP_INVALID_RDF")); //$NON-NLS-1$

                    // The bad fragment reported here is the part's header text, not its body.
                    throw new PapErrorException("2.0", //$NON-NLS-1$
                            "2000", null, ppgHumanReadableInfoElement.getHeadersStr(), true); //$NON-NLS-1$
                }
                ppgHumanReadableInfoElement.getBody();
            }

            PushMessage pushMessage = (PushMessage) control;
            // This is the status reported when the push is handed to PushServlet without error.
            String statusCode = "1001"; //$NON-NLS-1$
            String statusDesc = null;
            try {
                PushService pushService = (PushService) IPProxyServiceApplication
                        .getServiceBroker().acquireService("PUSH"); //$NON-NLS-1$
                // Deferred delivery is only possible when the data access
                // layer supports it
                if (pushMessage.getDeliverAfterTimestamp() != null
                        && !pushService.getDataAccess().isDatabaseAvailable()) {
                    statusCode = "3001"; //$NON-NLS-1$
                } else {
                    boolean addressesContainSignature = false;
                    try {
                        // 0 means no bound. The same 0 is sent on in the deliver-before and
                        // deliver-after headers.
                        long deliverBefore = 0, deliverAfter = 0;

                        // Note: if we don't have a time, use long 0
                        if (pushMessage.getDeliverBeforeTimestamp() != null) {
                            deliverBefore = parseTimestamp(
                                    pushMessage.getDeliverBeforeTimestamp())
                                    .getTime();
                        }

                        // Note: if we don't have a time, use long 0
                        if (pushMessage.getDeliverAfterTimestamp() != null) {
                            deliverAfter = parseTimestamp(
                                    pushMessage.getDeliverAfterTimestamp())
                                    .getTime();
                        }

                        // Rewrites the request in place (URI, headers, body), so it must run
                        // before doPush reads it.
                        addressesContainSignature = mapPushRequest(request,
                                pushMessage, contentBodyElement, deliverBefore,
                                deliverAfter);
                        CommandData results = PushServlet.doPush(request);
                        // The push status code is kept; only the description flags that the
                        // message was not persisted.
                        if ("error".equals(results.getExtra("persisted"))) { //$NON-NLS-1$ //$NON-NLS-2$
                            statusDesc = SharedLogger
                                    .getResource("PUSH_NOT_PERSISTED"); //$NON-NLS-1$
                        }
                    } catch (ParseException parseException) {
                        // An unparseable timestamp is thrown before mapping, so nothing is pushed.
                        statusCode = "2000"; //$NON-NLS-1$
                    } catch (PushException pe) {
                        // The exception's code becomes the PAP response status as is.
                        statusCode = pe.getCode2();
                        if (statusCode.equals("3000")) { //$NON-NLS-1$
                            SharedLogger
                                    .log(LogService.LEVEL_DEBUG,
                                            SharedLogger
                                                    .getResource("PAP_PROCESSING_FAILED") //$NON-NLS-1$
                                                    + ": " + pe.getCause().toString()); //$NON-NLS-1$
                        } else {
                            SharedLogger
                                    .log(LogService.LEVEL_DEBUG,
                                            SharedLogger
                                                    .getResource("PAP_PUSH_ID") + " " + pushMessage.getPushId() + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                            SharedLogger
                                                                    .getResource("PAP_RETURNED") + " " + statusCode); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                    // Warn when a group push asks for notification and we don't
                    // support deferred delivery
                    if (addressesContainSignature
                            && pushMessage.getPpgNotifyRequestedTo() != null
                            && !pushService.getDataAccess()
                                    .isDatabaseAvailable()) {
                        statusDesc = SharedLogger
                                .getResource("PAP_GROUP_NOTIFICATION_WARNING"); //$NON-NLS-1$
                    }
                }
            } catch (Exception se) {
                if (se instanceof PapErrorException) {
                    throw se;
                }
                // acquireService passes on its ServiceException2 undeclared
                throw new PapException(se.getMessage());
            }

            Pap responsePap = PushMessageFactory.buildPushResponse(senderAddress,
                    ((PushMessage) control).getPushId(), statusCode,
                    statusDesc);

            // The response goes through toXml, which prepends the declaration and the PAP 2.0
            // DOCTYPE.
            return toXml(responsePap, true);
        } catch (Throwable tee) {
            throw sneakyThrow(tee);
        }
    }

    /**
     * Map a PAP push message onto the request, including address element(s),
     * push-id, and content.
     * 
     * @param request
     * @param pushMessage
     * @param contentBodyElement
     * @return true if any address belongs to a signature group
     * 
     * @throws PushException
     */
    private boolean mapPushRequest(HttpRequest request,
            PushMessage pushMessage, MultipartElement contentBodyElement,
            long deliverBefore, long deliverAfter) {

        try {
            boolean addressesContainSignature = false;
            try {
                // Map PAP address elements and push-id to connection servlet
                // request headers
                SharedLogger.log(
                        LogService.LEVEL_DEBUG,
                        SharedLogger.getResource("PAP_MAPPING_REQUEST") + pushMessage.getPushId()); //$NON-NLS-1$

                // An address list that is empty or null is rejected before the request is touched,
                // and the response code is 2000.
                List addresses = pushMessage.getAddress();
                if (addresses == null || addresses.isEmpty()) {
                    throw new PapErrorException("2.0", //$NON-NLS-1$
                            "2000", null, null, true); //$NON-NLS-1$
                }
                // Example: addresses "a" and "b" with no extra headers give
                // "PAPDEST=a&PAPDEST=b&PORT=7874&REQUESTURI=/". Each PAPDEST entry ends in '&', so
                // PORT follows it directly.
                StringBuilder addressBuffer = new StringBuilder();
                Address address;
                for (Iterator i = addresses.iterator(); i.hasNext();) {
                    address = (Address) i.next();
                    addressBuffer.append("PAPDEST").append('='); //$NON-NLS-1$

                    // Check whether this address belongs to a signature group
                    if (address.getAddressValue().startsWith(
                            "WAPPUSH=%24")) { //$NON-NLS-1$
                        addressesContainSignature = true;
                    }

                    addressBuffer.append(
                            URLEncoder.encode(address.getAddressValue(),
                                    "UTF-8")).append('&'); //$NON-NLS-1$
                }

                // Destination port.
                String destPort = "7874"; //$NON-NLS-1$
                // This and X-Wap-Application-Id must be read before resetHeaders() below clears
                // them.
                HttpHeader destPortHeader = request
                        .getHeader("X-Rim-Push-Dest-Port"); //$NON-NLS-1$
                if (destPortHeader != null) {
                    destPort = destPortHeader.getValue();
                }
                addressBuffer.append("PORT"); //$NON-NLS-1$
                addressBuffer.append('=').append(destPort);

                // Application ID
                String applicationId = "/"; //$NON-NLS-1$
                HttpHeader applIdHeader = request
                        .getHeader("X-Wap-Application-Id"); //$NON-NLS-1$
                if (applIdHeader != null) {
                    applicationId = applIdHeader.getValue();
                }

                addressBuffer.append('&').append("REQUESTURI"); //$NON-NLS-1$
                addressBuffer.append('=').append(applicationId);

                // PUSH ID (to be replaced)
                if (pushMessage.getReplacePushId() != null) {
                    addressBuffer.append('&');
                    // Only "pending-only" selects REPLACE_PENDING. Any other replace method,
                    // including none, gives REPLACE.
                    if ("pending-only".equals(pushMessage //$NON-NLS-1$
                            .getReplaceMethod())) {
                        addressBuffer.append("REPLACE_PENDING"); //$NON-NLS-1$
                    } else {
                        addressBuffer.append("REPLACE"); //$NON-NLS-1$
                    }
                    addressBuffer.append('=').append(
                            URLEncoder.encode(pushMessage.getReplacePushId(),
                                    "UTF-8")); //$NON-NLS-1$
                }

                // The servlet path is configurable and defaults to "/push".
                String pushServletURI = RimPublicProperties
                        .getInstance().getProperty(
                                "push.servlet.uri", //$NON-NLS-1$
                                "/push"); //$NON-NLS-1$

                // The addresses further qualify the URL
                request.setRequestURI(pushServletURI + "?" //$NON-NLS-1$
                        + addressBuffer.toString());

                // Cache the host header
                HttpHeader hostHeader = request.getHeader("Host"); //$NON-NLS-1$

                // Cache any authorization
                HttpHeader authHeader = request
                        .getHeader("authorization"); //$NON-NLS-1$

                // Clear all headers, then restore the cached ones
                request.resetHeaders();

                if (authHeader != null) {
                    request.putHeader(authHeader);
                }

                if (hostHeader != null) {
                    request.putHeader(hostHeader);
                }

                List headers = contentBodyElement.getHeaders();
                HttpHeader headerValue;
                for (Iterator i = headers.iterator(); i.hasNext();) {
                    headerValue = (HttpHeader) i.next();
                    request.putHeader(headerValue);
                }

                // Add the first PAP address as header
                String senderAddress = ((Address) pushMessage.getAddress().get(0))
                        .getAddressValue();
                // The PAP-derived headers are put after the content part's headers.
                request.putHeader(new HttpHeader("X-RIM-Push-PAP-Address", //$NON-NLS-1$
                        senderAddress));

                // Add the push OTA version
                request.putHeader(new HttpHeader("X-Wap-Push-OTA-Version", //$NON-NLS-1$
                        "0")); //$NON-NLS-1$

                // Add the push-id header
                request.putHeader(new HttpHeader("X-RIM-Push-ID", pushMessage //$NON-NLS-1$
                        .getPushId()));

                // Add the reliability mode header
                String reliabilityMode = "TRANSPORT"; //$NON-NLS-1$
                // Delivery method "confirmed" maps to APPLICATION and "preferconfirmed" to
                // APPLICATION-PREFERRED. Anything else, or no quality-of-service element, keeps
                // TRANSPORT.
                QualityOfService qof = pushMessage.getQualityOfService();
                if (qof != null) {
                    String deliveryMethod = qof.getDeliveryMethod();
                    if ("confirmed".equals(deliveryMethod)) { //$NON-NLS-1$
                        reliabilityMode = "APPLICATION"; //$NON-NLS-1$
                    } else if ("preferconfirmed" //$NON-NLS-1$
                            .equals(deliveryMethod)) {
                        reliabilityMode = "APPLICATION-PREFERRED"; //$NON-NLS-1$
                    }
                }

                request.putHeader(new HttpHeader("X-RIM-Push-Reliability-Mode", //$NON-NLS-1$
                        reliabilityMode));

                // Add the notify URL header ONLY if the PG-NOTIFY field has a
                // value
                if (pushMessage.getPpgNotifyRequestedTo() != null) {
                    request.putHeader(new HttpHeader("X-RIM-Push-NotifyURL", //$NON-NLS-1$
                            pushMessage.getPpgNotifyRequestedTo()));
                }

                // Add the time window headers
                request.putHeader(new HttpHeader(
                        "X-RIM-Push-Deliver-Before", "" //$NON-NLS-1$ //$NON-NLS-2$
                                + (deliverBefore)));
                request.putHeader(new HttpHeader(
                        "X-RIM-Push-Deliver-After", "" //$NON-NLS-1$ //$NON-NLS-2$
                                + (deliverAfter)));

                // Set the push content
                request.setContent(contentBodyElement.getBody());
            } catch (PapErrorException pe) {
                // Rethrown unwrapped, so the bad-message response is not turned into a
                // PushException.
                throw pe;
            } catch (Exception e) {
                // Other failures become a PushException, whose code handlePush returns as the
                // status.
                throw new PushException(e);
            }

            return addressesContainSignature;
        } catch (Throwable tee) {
            throw sneakyThrow(tee);
        }
    }

    /**
     * Process a PAP control document and return the appropriate response
     * document.
     * 
     * @param request The HttpRequest object for the PAP request to be handled.
     * @return xml that represents a PAP of a control message response Message.
     * 
     */
    @Override
    public String handleControlRequest(HttpRequest request) {
        try {
            byte[] requestContent = request.getContent();
            Pap requestPap = null;
            try {
                // Parse the request document
                requestPap = parsePap(requestContent);
            } catch (JAXBException je) {
                // Log the parsing error
                SharedLogger.log(LogService.LEVEL_DEBUG,
                        SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": " + je.toString()); //$NON-NLS-1$ //$NON-NLS-2$
                // Throw a bad message pap response exception
                throw new PapErrorException("2.0", //$NON-NLS-1$
                        "2000", null, new String(requestContent), true); //$NON-NLS-1$
            }

            // Return object for a response
            Pap responsePap = null;
            try {
                // Process a request
                Object control = getControlEntity(requestPap);
                // Dispatch depends only on the first entity of the document.
                if (control instanceof CancelMessage) { // Cancel
                    CancelMessage cm = (CancelMessage) control;
                    SharedLogger.log(LogService.LEVEL_DEBUG,
                            SharedLogger.getResource("PAP_CANCEL_PUSH") + " " + cm.getPushId()); //$NON-NLS-1$ //$NON-NLS-2$

                    // This rewrites the request into a cancel GET before the push servlet handles
                    // it.
                    List cancelResults = buildCancelResults(cm, request);

                    // Create the response
                    responsePap = PushMessageFactory.buildCancelResponse(cm
                            .getPushId(), cancelResults);

                } else if (control instanceof StatusqueryMessage) { // Status query
                    StatusqueryMessage sm = (StatusqueryMessage) control;
                    SharedLogger.log(LogService.LEVEL_DEBUG,
                            SharedLogger.getResource("PAP_STATUS_QUERY") + " " + sm.getPushId()); //$NON-NLS-1$ //$NON-NLS-2$
                    List statusResults = buildStatusResults(sm);

                    responsePap = PushMessageFactory
                            .buildStatusQueryResponse(sm.getPushId(), statusResults);

                } else if (control instanceof CcqMessage) { // Client capabilities query
                    CcqMessage ccqm = (CcqMessage) control;

                    // Create the response
                    responsePap = PushMessageFactory.buildCcqResponse(ccqm
                            .getAddress(), ccqm.getQueryId(),
                            "3001", null); //$NON-NLS-1$

                } else {
                    SharedLogger.log(LogService.LEVEL_DEBUG,
                            SharedLogger.getResource("PAP_INVALID_CONTROL_ENTITY")); //$NON-NLS-1$
                    throw new PapErrorException("2.0", //$NON-NLS-1$
                            "2000", null, new String(requestContent), true); //$NON-NLS-1$
                }
            } catch (PapErrorException e) {
                throw e;
            } catch (Exception e) {
                throw new PapException(e.getMessage());
            }

            return toXml(responsePap, true);
        } catch (Throwable tee) {
            throw sneakyThrow(tee);
        }
    }

    /**
     * Build the list of CancelResult objects for the given cancel message
     * 
     * @param cancelMessage The cancel message being processed
     * @param originalRequest The original PAP request
     * @return a list of cancel result objects
     */
    private List buildCancelResults(CancelMessage cancelMessage,
            HttpRequest originalRequest) {
        // "1000" is the status against which per-address results are compared. It changes only
        // when a PushException is caught.
        String status = "1000"; //$NON-NLS-1$
        List results = new LinkedList();

        try {
            // Must run before cancelPush, which reads the rewritten URI.
            forwardCancel(cancelMessage, originalRequest);

            CommandData command = PushServlet.cancelPush(originalRequest);
            // The command's extras map each address to its cancel status, and each becomes one
            // CancelResult.
            Iterator entryIter = command.getExtras().keySet().iterator();
            while (entryIter.hasNext()) {
                String address = (String) entryIter.next();
                CancelResult cancelResult;
                String curStatus = (String) command.getExtra(address);
                if (!status.equals(curStatus)) {
                    SharedLogger
                            .log(LogService.LEVEL_DEBUG,
                                    SharedLogger
                                            .getResource("PAP_PUSH_ID") + " " + cancelMessage.getPushId() + " (" + address + ") " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                                                    SharedLogger
                                                            .getResource("PAP_CANCEL_RETURNED") + " " + curStatus); //$NON-NLS-1$ //$NON-NLS-2$
                }

                List addressList = new ArrayList(1);
                addressList.add(PushMessageFactory.buildAddress(address));

                cancelResult = PushMessageFactory.buildCancelResult(
                        addressList, curStatus, null);
                results.add(cancelResult);
            }

        } catch (PushException pe) {
            status = pe.getCode2();

            if (status.equals("3000")) { //$NON-NLS-1$
                // Log the processing failure
                SharedLogger.log(LogService.LEVEL_DEBUG,
                        SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": " + pe.toString()); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                SharedLogger
                        .log(LogService.LEVEL_DEBUG,
                                SharedLogger
                                        .getResource("PAP_PUSH_ID") + " " + cancelMessage.getPushId() + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                SharedLogger
                                                        .getResource("PAP_CANCEL_RETURNED") + " " + status); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Any results built before the failure are dropped. A single result covers all
            // requested addresses with the exception's code.
            results.clear();
            CancelResult cr = PushMessageFactory
                    .buildCancelResult(cancelMessage.getAddress(), status,
                            null);
            results.add(cr);
        }

        return results;
    }

    /**
     * Forwards the cancel message data into the URL and header of the incoming
     * request.
     * 
     * @param cancelMessage the cancel message being processed
     * @param originalRequest the request being forwarded
     */
    private void forwardCancel(CancelMessage cancelMessage,
            HttpRequest originalRequest) {
        try {
            try {
                // Example: push id "p1" and addresses "a" and "b" give
                // "CANCEL=p1&PAPDEST=a&PAPDEST=b".
                StringBuilder sb = new StringBuilder("CANCEL"); //$NON-NLS-1$
                sb.append('=').append(
                        URLEncoder.encode(cancelMessage.getPushId(),
                                "UTF-8")); //$NON-NLS-1$

                for (int i = 0; i < cancelMessage.getAddress().size(); i++) {
                    Address curAddress = (Address) cancelMessage.getAddress()
                            .get(i);
                    sb.append('&').append("PAPDEST"); //$NON-NLS-1$

                    String value = URLEncoder.encode(curAddress.getAddressValue(),
                            "UTF-8"); //$NON-NLS-1$

                    sb.append('=').append(value);
                }

                String pushServletURI = RimPublicProperties
                        .getInstance().getProperty("push.servlet.uri", //$NON-NLS-1$
                                "/push"); //$NON-NLS-1$

                originalRequest.setRequestURI(pushServletURI + '?' + sb.toString());
                // The cancel is sent as a body-less GET that keeps only the authorization header.
                // Unlike the push path, Host is not kept.
                originalRequest.setContent(null);

                // Cache any authorization
                HttpHeader authHeader = originalRequest
                        .getHeader("authorization"); //$NON-NLS-1$
                originalRequest.resetHeaders();
                if (authHeader != null) {
                    originalRequest.putHeader(authHeader);
                }

                originalRequest.setMethod("GET"); //$NON-NLS-1$
            } catch (Exception e1) {
                throw new PushException(e1);
            }
        } catch (Throwable tee) {
            throw sneakyThrow(tee);
        }
    }

    /**
     * Build the list of StatusqueryResult objects for the given status query
     * message
     * 
     * @param m StatusqueryMessage
     * @return A list of PAP status query response StatusqueryResult objects
     */
    private List buildStatusResults(StatusqueryMessage m) {
        PushService pushService = (PushService) IPProxyServiceApplication
                .getServiceBroker().acquireService("PUSH"); //$NON-NLS-1$
        PushMessageStore messageStore = pushService.getMessageStore();

        // With no addresses, every stored message with this push id is reported. Otherwise only
        // the listed addresses are reported.
        if (m.getAddress().size() == 0) {
            return statusFromEntries(messageStore, m);
        }

        return statusFromAddresses(messageStore, m);

    }

    /**
     * Build a list of StatusqueryResult objects for the given status query
     * message with no addresses. This method uses all the entries in the store
     * that have the same PAP push id
     * 
     * @param messageStore A messageStore filled with push messages
     * @param m StatusqueryMessage
     * @return A list of StatusqueryResult objects
     */
    private List statusFromEntries(PushMessageStore messageStore,
            StatusqueryMessage m) {
        List statusList = new LinkedList();
        PushMessage2 entries[] = null;

        try {
            entries = messageStore.getMessagesForSrpId(m.getPushId());

            PushMessage2 curEntry = null;

            for (int i = 0; i < entries.length; i++) {
                curEntry = entries[i];

                statusList.add(entryToResult(curEntry));
            }

        } catch (ServiceException2 de) {
            // The address list of the query is echoed back, and it is empty on this path.
            StatusqueryResult sqr = PushMessageFactory.buildStatusQueryResult(
                    m.getAddress(), null, null, "unknown", //$NON-NLS-1$
                    "2004", null); //$NON-NLS-1$

            statusList.add(sqr);
        }

        return statusList;
    }

    private List statusFromAddresses(PushMessageStore messageStore,
            StatusqueryMessage m) {

        List statusList = new LinkedList();
        PushMessage2 curEntry = null;
        StatusqueryResult sqr = null;
        AddressParser addressParser = null;

        for (int i = 0; i < m.getAddress().size(); i++) {
            Address curAddress = (Address) m.getAddress().get(i);

            try {
                // The store is keyed by push id plus the parsed destination, not the raw address
                // text.
                addressParser = new AddressParser(curAddress.getAddressValue());

                curEntry = messageStore.getMessage(m.getPushId(), addressParser
                        .getDestination());

                sqr = buildStatusResult(curEntry, curAddress);
            } catch (DuplicatePushException de) {
                // send back the error message and return
                sqr = PushMessageFactory.buildStatusQueryResult(m.getAddress(),
                        null, null, "unknown", "2004", null); //$NON-NLS-1$ //$NON-NLS-2$

                statusList.add(sqr);

                return statusList;
            } catch (Exception e2) {
                // Any other failure, including a null store entry reaching buildStatusResult,
                // yields a per-address result, and the loop goes on.
                String status = new PushException(e2).getCode2();
                List addrList = new ArrayList(1);
                addrList.add(curAddress);

                sqr = PushMessageFactory.buildStatusQueryResult(addrList, null,
                        null, "unknown", status, null); //$NON-NLS-1$
            }

            statusList.add(sqr);

        }

        return statusList;
    }

    private StatusqueryResult entryToResult(PushMessage2 pm) {
        StatusqueryResult retval = null;

        Address address = PushMessageFactory.buildAddress(pm.getPushAddress());

        retval = buildStatusResult(pm, address);

        return retval;
    }

    private StatusqueryResult buildStatusResult(PushMessage2 message,
            Address address) {
        String sentTime = null;
        // The sent time is reported only once the message has been delivered.
        if (message.getDeliveredTime() != null) {
            sentTime = formatTimestamp(message.getDeliveredTime());
        }

        QualityOfService qos = null;
        if (message.getDeliveryMethod() != null) {
            qos = PushMessageFactory.buildQualityOfService(null, message
                    .getDeliveryMethod(), null, null, null, null);
        }

        List addressList = new ArrayList(1);
        addressList.add(address);
        String state = message.getMessageState();

        // Only the "expired" state gives 4000. Every other state, including null, gives 1000.
        String statusCode = "expired".equals(state) ? "4000" : "1000"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        return PushMessageFactory.buildStatusQueryResult(addressList, qos,
                sentTime, state, statusCode, null);

    }

    /**
     * Marshal the pap response document.
     * 
     * @param pap The pap document object.
     * @param removeHeader not used.
     * @return xml The xml response document.
     */
    public String toXml(Pap pap, boolean removeHeader) {
        StringWriter sw = new StringWriter();
        PrintWriter printWriter = new PrintWriter(sw);

        // The declaration and DOCTYPE are written by hand. JAXB_FRAGMENT below keeps the
        // marshaller from adding a second declaration. removeHeader is ignored.
        printWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"); //$NON-NLS-1$
        printWriter.println(doctype);
        printWriter.flush();

        try {
            // Set property to suppress the xml document header
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
            // The marshaller writes into the same StringWriter after the flushed header text.
            marshaller.marshal(pap, sw);
        } catch (JAXBException je) {
            throw new IllegalStateException("Unable to marshal PAP response", je);
        }
        return sw.getBuffer().toString();
    }

    /**
     * Get the pap document control entity object.
     * 
     * @param pap The pap document object.
     * @return the first entity of the PAP element, or null if there is none
     */
    public static Object getControlEntity(Pap pap) {
        // The first entity is treated as the control entity, and any later entities are ignored.
        List entities = pap
                .getPushMessageOrPushResponseOrCancelMessageOrCancelResponseOrResultnotificationMessageOrResultnotificationResponseOrStatusqueryMessageOrStatusqueryResponseOrCcqMessageOrCcqResponseOrBadmessageResponse();
        if (entities != null && entities.size() > 0) {
            return entities.get(0);
        }
        return null;
    }

    /**
     * Add a pap control obect to the PAP element.
     * 
     * @param pap The pap document object.
     * @param obj An object of one of the types supported in the PAP element.
     */
    public static void addEntity(Pap pap, Object obj) {
        // Adds to the document's live entity list.
        pap.getPushMessageOrPushResponseOrCancelMessageOrCancelResponseOrResultnotificationMessageOrResultnotificationResponseOrStatusqueryMessageOrStatusqueryResponseOrCcqMessageOrCcqResponseOrBadmessageResponse()
                .add(obj);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

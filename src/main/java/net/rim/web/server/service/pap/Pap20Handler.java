/*
 * Turns PAP 2.0 XML submissions into calls on the push servlet and push service, and renders PAP
 * 2.0 XML replies. The JAXB context and doctype are built once at class load. init, run by the
 * constructor, fails without the context and otherwise prepares the unmarshaller, marshaller and
 * doctype. Multipart pushes go through process(request, entities), which unmarshals the control
 * part, rewrites the same HttpRequest in mapPushRequest and passes it to PushServlet.doPush.
 * Single-part cancel, status and capability queries go through process(request). Pap20Message
 * builds every reply and getResponse serializes it. Malformed control XML becomes a
 * BadmessageException carrying the raw body.
 */
package net.rim.web.server.service.pap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.pap.MDSPAPAddress;
import net.rim.protocol.pap.pap20.Address;
import net.rim.protocol.pap.pap20.CancelMessage;
import net.rim.protocol.pap.pap20.CcqMessage;
import net.rim.protocol.pap.pap20.Pap;
import net.rim.protocol.pap.pap20.PushMessage;
import net.rim.protocol.pap.pap20.QualityOfService;
import net.rim.protocol.pap.pap20.StatusqueryMessage;
import net.rim.protocol.pap.pap20.StatusqueryResult;
import net.rim.shared.SharedLogger;
import net.rim.shared.command.CommandResult;
import net.rim.shared.service.ServiceException;
import net.rim.utility.xml.EntityCache;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.server.service.push.PushMessageCache;
import net.rim.web.server.service.push.PushMessageInfo;
import net.rim.web.server.service.push.PushService;
import net.rim.web.server.service.push.exception.InvalidPushIdException;
import net.rim.web.server.service.push.exception.PushException;
import net.rim.web.server.servlets.PushServlet;
import net.rim.web.utilities.multipart.MultipartElement;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Implements EntityResolver so that the parser built in unmarshalPap asks this handler, and
 * through it EntityCache, for each external entity it needs to resolve.
 */
public class Pap20Handler extends PapHandler implements EntityResolver
{
    // JAXBContext...
    private static JAXBContext jaxbContext  = null;

    // private static Strings...
    private static final String pap20Doctype;

    // static init block...
    static
    {
        // static init block #1...
        StringBuffer buffer = new StringBuffer();
        // The result is the PAP 2.0 doctype with an internal subset whose wap-pap-ver processing
        // instruction lists 2.0 as a supported version. It is the only doctype this handler
        // writes.
        buffer.append("<!DOCTYPE ");
        buffer.append("pap");
        buffer.append(" PUBLIC \"");
        buffer.append("-//ALNOLIO//DTD PAP 2.0//EN");
        buffer.append("\" \"");
        buffer.append("http://www.alnolio.org/DTD/pap_2.0.dtd");
        buffer.append("\" [<?");
        buffer.append("wap-pap-ver");
        buffer.append(' ');
        buffer.append("supported-versions");
        buffer.append("=\"2.0\"?>]>");

        // save...
        pap20Doctype = buffer.toString();

        // public JAXBContext...
        try
        {
            // create it...
            jaxbContext  = JAXBContext.newInstance("net.rim.protocol.pap.pap20");
        }
        catch(JAXBException caught)
        {
            // context stays null; init() reports it
        }
    }

    /**
     * Construction fails with PapException when the static JAXB context is missing, so every
     * instance that exists holds a marshaller and unmarshaller.
     */
    public Pap20Handler()
        throws JAXBException, PapException
    {
        // initialize...
        init();
    }

    /**
     * Initializes this object.
     */
    public void init()
        throws JAXBException, PapException
    {
        // validate...
        if (jaxbContext == null)
          throw new PapException("JAXBContext null");

        // create unmarshaller...
        u = jaxbContext.createUnmarshaller();

        // set...
        u.setValidating(false);

        // create marshaller...
        m = jaxbContext.createMarshaller();

        // save...
        doctype = pap20Doctype;
    }

    // Unmarshals with our own validating XMLReader so entities are resolved through this handler
    public Pap unmarshalPap(byte[] content)
        throws JAXBException, PapException
    {
        // validate...
        if (u == null)
            throw new PapException("Unmarshaller null");

        // try...
        try
        {
            // A new parser is built on every call, so no parser state carries over between
            // requests. DTD validation happens in this parser, while init leaves the JAXB
            // unmarshaller itself non-validating.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            spf.setValidating(true);
            // external general entities are never expanded
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);

            SAXParser saxParser = spf.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // Registering the handler sends every external entity lookup, including the DTD named
            // in the doctype, to resolveEntity.
            xmlReader.setEntityResolver(this);
            SAXSource src = new SAXSource(xmlReader, new InputSource(new ByteArrayInputStream(content)));
            // The cast assumes the root maps to Pap. Any other root type fails with
            // ClassCastException, which the generic catch below wraps.
            return (Pap) u.unmarshal(src);
        }
        catch(JAXBException caught)
        {
            // JAXB failures are rethrown unchanged because both process methods turn them into a
            // BadmessageException with the raw body. Any other failure, such as parser setup,
            // becomes a PapException instead.
            throw caught;
        }
        catch(Exception caught)
        {
            throw new PapException(caught);
        }
    }

    public InputSource resolveEntity(String publicID, String systemID)
        throws SAXException, IOException
    {
        return EntityCache.getInstance().getEntityAsInputSource(publicID, systemID);
    }

    /**
     * Handles a multipart PAP push submission.
     * 
     * @param request
     * @param entities
     * @return the string response destined for the client.
     * @throws BadmessageException
     * @throws PapException
    */
    public String process(HttpRequest request, Vector entities)
        throws BadmessageException, PapException
    {
        Pap pap = null;
        String failureReason = null;
        // This code is reported when nothing below replaces it, which happens when doPush returns
        // normally. The values 3001 and 2000, or a PushException's own code, overwrite it.
        String papCode = "1001";

        byte[] buff = null;
        String contentType = null;
        // The parts are read by position: first the control XML, then the content, then an
        // optional third part. With fewer than two parts, elementAt throws.
        int numParts = entities.size();
    
        MultipartElement element = (MultipartElement) entities.elementAt(0);
        contentType = element.getHeaderValue("Content-Type");
        buff = element.getBody();
        try
        {
            pap = unmarshalPap(buff);
        }
        catch(JAXBException e)
        {
            SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": " + e.toString());        
            // The raw control bytes become the badmessage fragment. Every rejection in this
            // handler uses the same version, code, null description and true flag.
            throw new BadmessageException("2.0", "2000", null, new String(buff), true);
        }

        // validate...
        Object body = pap.getContent();
        // A multipart submission accepts only a push message. Cancel and query messages are
        // handled by the single-part process method.
        if (!(body instanceof PushMessage))
        {
            SharedLogger.log(4, SharedLogger.getResource("PAP_INVALID_CONTROL_ENTITY"));
            throw new BadmessageException("2.0", "2000", null, new String(buff), true);
        }

        // look for data...
        element = (MultipartElement) entities.elementAt(1);

        // Check for an RDF partition
        if (numParts == 3)
        {
            // When a third part is present, its Content-Type must start with application/xml.
            // Otherwise the whole request is rejected, with that part's headers as the fragment.
            MultipartElement rdfElement = (MultipartElement) entities.elementAt(2);
            String mime_type = rdfElement.getHeaderValue("Content-Type");

            if (mime_type == null || !mime_type.startsWith("application/xml"))
            {
                SharedLogger.log(4, SharedLogger.getResource("PAP_INVALID_RDF"));            
                throw new BadmessageException("2.0", "2000", null, rdfElement.getHeadersStr(), true);
            }

            buff = rdfElement.getBody();
        }

        PushMessage push_message = (PushMessage) body;

        PushService pushService;
        // A failed push service lookup throws ServiceException, which is turned into a
        // PapException here, so no response document is built at all.
        try
        {
            // [1] Get a reference to the Push Service
            pushService = (PushService)IPProxyServiceApplication.getServiceBroker().acquireService("PUSH");

            // [2] A deliver_after time cannot be honoured without the persistent store
            if ( push_message.getDeliverAfterTimestamp() != null && !pushService.getMessageStore().isUsingDb() )
            {
                // A deliver-after time needs the database-backed message store. Without that store
                // the push is never attempted and 3001 is reported.
                papCode = "3001";
            }
            else
            {
                boolean isPushGroup = false;

                try
                {
                    // Zero stands for an absent timestamp and is passed unchanged into the
                    // deliver-before and deliver-after headers.
                    long deliverBefore = 0;
                    long deliverAfter  = 0;

                    if (push_message.getDeliverBeforeTimestamp() != null)
                    {
                        // A ParseException from either timestamp skips both the mapping and the
                        // push and reports 2000.
                        Date d = PapHandler.parsePAPDate(push_message.getDeliverBeforeTimestamp());
                        deliverBefore = d.getTime();
                    }

                    if (push_message.getDeliverAfterTimestamp() != null)
                    {
                        Date d = PapHandler.parsePAPDate(push_message.getDeliverAfterTimestamp());
                        deliverAfter = d.getTime();
                    }

                    // mapPushRequest rewrites this same request object in place, so it must run
                    // before doPush, which sends the rewritten request. If mapping throws,
                    // isPushGroup stays false.
                    isPushGroup = mapPushRequest(request, push_message, element, deliverBefore, deliverAfter);

                    // Do push
                    PushServlet.doPush(request);
                }
                catch(ParseException parseError)
                {
                    papCode = "2000";
                }
                catch(PushException pe)
                {
                    // The PushException supplies the reply code. For code 3000 its cause is
                    // logged; for any other code, the push id and the code are logged.
                    papCode = pe.getPAPCode();
                    if (papCode.equals("3000"))
                    {
                        SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": " + pe.getCause().toString());
                    }
                    else
                    {
                        SharedLogger.log(4, SharedLogger.getResource("PAP_PUSH_ID") + " " + push_message.getPushId() + " " + SharedLogger.getResource("PAP_RETURNED") + " " + papCode);
                    }
                }

                // If a group push requested notification but there is no persistent store, warn the user
                if (isPushGroup && push_message.getPpgNotifyRequestedTo() != null && !pushService.getMessageStore().isUsingDb())
                {
                    // The warning travels as the failure reason of an otherwise normal result. It
                    // is set only when a group address was seen, a notify URL was requested and
                    // the store is not database-backed.
                    failureReason = SharedLogger.getResource("PAP_GROUP_NOTIFICATION_WARNING");
                }
            }
        }
        catch(ServiceException se)
        {
            throw new PapException(se.getMessage());
        }

        Pap response = null;
        try
        {
            // The result echoes the push id with the chosen code and any warning, so a failed push
            // still yields a result document rather than an exception.
            response = Pap20Message.createResponseResult(senderAddress, ((PushMessage) body).getPushId(), papCode, failureReason);
        }
        catch(JAXBException jaxbe)
        {
            throw new PapException(jaxbe.getMessage());
        }
            
        // true is passed for consistency with the 1.0 handler; this handler's getResponse always
        // prints the doctype set in init.
        return getResponse(response, true);
    }

    /**
     * Map a PAP push request to a push request understandable by the service controller.
     * 
     * @param request HttpRequest object.
     * @param push_message PushMessage object.
     * @param element MultipartElement object.
     * @param deliverBefore Deliver before timestamp in milliseconds.
     * @param deliverAfter Deliver after timestamp in milliseconds.
     * 
     * @return   true if push was to a group.
     *
     * @throws   PushException   reason(s) why the push request could not be mapped.
    */
    private boolean mapPushRequest(HttpRequest request, PushMessage push_message, MultipartElement element, long deliverBefore, long deliverAfter) throws PushException
    {
        boolean isPushGroup = false;

        try
        {
            // log...
            SharedLogger.log(4, SharedLogger.getResource("PAP_MAPPING_REQUEST") + push_message.getPushId());

            // Builds the query string for the push servlet URI. For a single address WAPPUSH=123,
            // with no port or application-id header and no replace, it ends as
            // PAPDEST=WAPPUSH%3D123&PORT=7874&REQUESTURI=%2F, with every value URL-encoded as
            // UTF-8.
            StringBuffer buff = new StringBuffer();

            for (int i = 0; i < push_message.getAddress().size(); ++i)
            {
                buff.append("PAPDEST").append('=');

                Address a = (Address) push_message.getAddress().get(i);

                // The group test checks the raw address before encoding. One matching address is
                // enough to mark the whole push as a group push.
                if (a.getAddressValue().startsWith("WAPPUSH=%24"))
                    isPushGroup = true;

                buff.append(URLEncoder.encode(a.getAddressValue(), "UTF-8")).append('&');
            }

            // [1] Add the port (1st hop). Use default port 7874 if not specified
            String destPort = "7874";
            // These header reads must happen before resetHeaders below, which clears the original
            // headers. A missing header keeps the default.
            HttpHeader xHdr = request.getHeader("X-Rim-Push-Dest-Port");
            if (xHdr != null) destPort = xHdr.getValue();
            buff.append("PORT").append('=').append(URLEncoder.encode(destPort, "UTF-8"));

            // [2] Add the URI (2nd hop) from the application id, "/" if not specified
            String requestUri = "/";
            // The application id header, when present, becomes the second-hop URI as given.
            // Otherwise the URI is "/".
            xHdr = request.getHeader("X-Wap-Application-Id");

            if (xHdr != null) requestUri = xHdr.getValue(); 

            buff.append('&').append("REQUESTURI").append('=').append(URLEncoder.encode(requestUri, "UTF-8"));

            // [3] Was there a replaces?
            if (push_message.getReplacePushId() != null)
            {
                buff.append('&');

                // Only the exact replace method pending-only selects REPLACE_PENDING. Any other
                // value, including none, selects REPLACE.
                if ("pending-only".equals(push_message.getReplaceMethod()))
                    buff.append("REPLACE_PENDING");
                else
                    buff.append("REPLACE");

                buff.append('=').append(URLEncoder.encode(push_message.getReplacePushId(), "UTF-8"));
            }

            // [4] Modify request line
            String pushServlet = RimPublicProperties.getInstance().getProperty("push.servlet.uri", "/push");

            // [5] Write the new request line
            request.setRequestURI(pushServlet + "?" + buff.toString());

            // [6] Save the host and authorization headers so we can add them back after clearing all headers
            HttpHeader hostHdr = request.getHeader("Host");
            // Host and authorization are captured now because resetHeaders empties the set they
            // are read from.
            HttpHeader authHdr = request.getHeader("authorization");

            // [7] Clear all headers from the original request and add them back in from the MultipartElement
            request.resetHeaders();
            // Authorization and Host are the only headers kept from the outer request. All others
            // come from the content part, followed by the push headers added below.
            if (authHdr != null) request.putHeader(authHdr);
            if (hostHdr != null) request.putHeader(hostHdr);

            // Content-part headers are added in their list order, after the two restored headers.
            for (Iterator iterator = element.getHeaders().iterator(); iterator.hasNext(); )
            {
                request.putHeader((HttpHeader) iterator.next());
            }

            // [9] Add pap address as a custom header
            String papAddress = ((Address) push_message.getAddress().get(0)).getAddressValue();
            // Only the first address goes into this header. An empty address list makes get(0)
            // throw, and the catch turns that into a PushException.
            request.putHeader(new HttpHeader("X-RIM-Push-PAP-Address", papAddress));

            // [10] Add ota version as a custom header
            request.putHeader(new HttpHeader("X-Wap-Push-OTA-Version", "0"));

            // [11] Add push id as a custom header
            request.putHeader(new HttpHeader("X-RIM-Push-ID", push_message.getPushId()));

            // [12] Calculate the reliability mode
            String reliabilityMode = "TRANSPORT";

            // Without a quality-of-service element, or with any delivery method other than
            // confirmed or preferconfirmed, the mode stays TRANSPORT.
            QualityOfService qos = push_message.getQualityOfService();

            if (qos != null)
            {
                String deliveryMode = qos.getDeliveryMethod();

                if ("confirmed".equals(deliveryMode))
                    reliabilityMode = "APPLICATION";
                else if ("preferconfirmed".equals(deliveryMode))
                    reliabilityMode = "APPLICATION-PREFERRED";
            }

            // [13] Add reliability mode as a custom header
            request.putHeader(new HttpHeader("X-RIM-Push-Reliability-Mode", reliabilityMode));

            // [14] Optional
            if (push_message.getPpgNotifyRequestedTo() != null)
            {
                // [15] Add notify url as a custom header
                request.putHeader(new HttpHeader("X-RIM-Push-NotifyURL", push_message.getPpgNotifyRequestedTo()));
            }

            // [16] Add deliver before as a custom header
            request.putHeader(new HttpHeader("X-RIM-Push-Deliver-Before", deliverBefore + ""));

            // [17] Add deliver after as a custom header
            request.putHeader(new HttpHeader("X-RIM-Push-Deliver-After", deliverAfter + ""));

            // [18] Set the content
            request.setContent(element.getBody());
        }
        catch(Exception e)
        {
            // Every failure, including encoding and header errors, leaves as a PushException, and
            // the caller reports that exception's PAP code.
            throw new PushException(e);
        }

        return isPushGroup;
    }
    
    /**
     * Handles a single-part PAP cancel, status query or client capabilities query.
     * 
     * @param request
     * @return the string response destined for the client.
     * @throws BadmessageException
     * @throws PapException
     */
    public String process(HttpRequest request)
        throws BadmessageException, PapException
    {
        // get content...
        byte[] buff = request.getContent();
        
        // jaxb...
        Pap pap     = null;
        // Here the whole request body is the control XML. An unmarshal failure rejects it with the
        // body as the fragment, just as in the multipart path.
        try
        {
            // unmarshall...
            pap    = unmarshalPap(buff);
        }
        catch(JAXBException e)
        {
            // log...
            SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": " + e.toString());        

            // throw...
            throw new BadmessageException("2.0", "2000", null, new String(buff), true);
        }

        // try...
        try
        {
            // components...
            Pap response   = null;
            // The reply type follows the message type. Cancel, status query and capability query
            // each get their own response, and any other type is rejected.
            Object body    = pap.getContent();
   
            // switch on type...
            if (body instanceof CancelMessage)
            {
                // cancel...
                CancelMessage message = (CancelMessage) body;

                // log...
                SharedLogger.log(4, SharedLogger.getResource("PAP_CANCEL_PUSH") + " " + message.getPushId());

                // cancel rewrites the request into a GET to the push servlet before calling it, so
                // afterwards the request is no longer the original PAP submission.
                List results  = cancel(message , request);
                response = Pap20Message.createCancelResponse(message.getPushId(), results);
            }
            else if (body instanceof StatusqueryMessage)
            {
                // status...
                StatusqueryMessage message = (StatusqueryMessage) body;

                // log...
                SharedLogger.log(4, SharedLogger.getResource("PAP_STATUS_QUERY") + " " + message.getPushId());

                // Now check the status
                List results = queryStatus(message);
                response      = Pap20Message.createStatusqueryResponse(message.getPushId(), results);
            }
            else if (body instanceof CcqMessage)
            {
                // ccq...
                CcqMessage message = (CcqMessage) body;
                // Capability queries are not looked up. The reply always echoes the addresses and
                // query id with code 3001 and no description.
                response = Pap20Message.createCcqResponse(message.getAddress(), message.getQueryId(), "3001", null);
            }
            else
            {
                // log...
                SharedLogger.log(4, SharedLogger.getResource("PAP_INVALID_CONTROL_ENTITY"));            

                // exception...
                throw new BadmessageException("2.0", "2000", null, new String(buff), true);
            }

            // reply...
            return getResponse(response, true);
        }
        catch(Exception caught)
        {
            // exception...
            throw new PapException(caught.getMessage());
        }
    }
    
    private List cancel(CancelMessage req, HttpRequest request) throws Exception
    {
        List results        = new LinkedList();
        // The initial 1000 is never reported as such. Each result's code is read from the cancel
        // command or from the exception.
        String returnedCode = "1000";
        
        try
        {
            // Map the request to the cancel request in the format that the push controller understands
            mapCancelRequest(req, request);

            // Cancel the push
            CommandResult cmdRes = PushServlet.cancelPush(request);

            // One result is made per destination key in the command's return values, each with
            // that destination's own code. An empty map yields an empty list.
            for (Iterator iterator=cmdRes.getReturnValues().keySet().iterator(); iterator.hasNext(); )
            {
                // log?...
                String destName  = (String)iterator.next();
                returnedCode = (String) cmdRes.getReturnValue(destName);
                if (!"1000".equals(returnedCode)) 
                    SharedLogger.log(4, SharedLogger.getResource("PAP_PUSH_ID") + " " + req.getPushId() +" (" + destName + ") " +SharedLogger.getResource("PAP_CANCEL_RETURNED") + " " + returnedCode);
                // append results...
                List dests = new ArrayList(1);
                dests.add(Pap20Message.createAddress(destName));
                results.add(Pap20Message.createCancelResult(dests, returnedCode, null));
            }
        }
        catch(PushException pe)
        {
            // A failure discards any per-destination results gathered so far and answers with one
            // result covering every address named in the request.
            returnedCode = pe.getPAPCode();

            // log...
            if (returnedCode.equals("3000"))
                SharedLogger.log(4, SharedLogger.getResource("PAP_PROCESSING_FAILED") + ": " + pe.toString());            
            else
                SharedLogger.log(4, SharedLogger.getResource("PAP_PUSH_ID") + " " + req.getPushId() +" " + SharedLogger.getResource("PAP_CANCEL_RETURNED") + " " + returnedCode);
            
            // clear...
            results.clear();
            
            // append...
            results.add(Pap20Message.createCancelResult(req.getAddress(), returnedCode, null));
        }
        
        // return...
        return results;
    }

    /**
     * Map a PAP cancel request to the map that the push controller understands.
     * 
     * @param req CancelMessage object.
     * @param request HttpRequest object.
     *
     * @throws PushException Reason(s) why the push request could not be mapped.
     */
    private void mapCancelRequest(CancelMessage req, HttpRequest request) throws PushException
    {
        // For push id p1 and address WAPPUSH=123, the rewritten URI ends in
        // ?CANCEL=p1&PAPDEST=WAPPUSH%3D123.
        try
        {
            // Build the query string to pass values
            StringBuffer buff = new StringBuffer("CANCEL");

            // Append push id
            buff.append('=').append(URLEncoder.encode(req.getPushId(), "UTF-8"));

            // Append destinations
            for (int i = 0; i < req.getAddress().size(); ++i)
            {
                Address a = (Address) req.getAddress().get(i);
                buff.append('&').append("PAPDEST");
                String dest = URLEncoder.encode(a.getAddressValue(), "UTF-8");
                buff.append('=').append(dest);
            }

            // Modify request line
            String pushServlet = RimPublicProperties.getInstance().getProperty("push.servlet.uri", "/push");
            request.setRequestURI(pushServlet + "?" + buff.toString());
            // The content is cleared, only the authorization header survives and the method
            // becomes GET, so the push servlet receives a bare query-string cancel.
            request.setContent(null);

            // Read before resetHeaders, because that call discards it along with all other
            // headers.
            HttpHeader authHdr = request.getHeader("authorization");

            // Clear headers
            request.resetHeaders();
            if (authHdr != null) request.putHeader(authHdr);

            request.setMethod("GET");
        }
        catch(Exception e)
        {
            // exception...
            throw new PushException(e);
        }
    }
    
    /**
     * Answers a status query from the push message cache.
     * 
     * @param message
     * @return a list of StatusqueryResult
     * @throws Exception
    */
    private List queryStatus(StatusqueryMessage message) throws Exception
    {
        // The message cache is fetched from the PUSH service on every query. A lookup failure
        // propagates out of process, which wraps it in a PapException.
        PushMessageCache cache = ((PushService)IPProxyServiceApplication.getServiceBroker()
                .acquireService("PUSH")).getMessageCache();

        // An empty address list asks for every destination of the push id. Otherwise only the
        // named addresses are queried.
        if ( message.getAddress().size() == 0 ) // The statusquery is for all destinations
            return queryAllStatuses(cache, message);
        else
            return querySpecifiedStatuses(cache, message);
    }


    /**
     * Query all the destinations for a certain push_id against the store persistence.
     * 
     * @param cache PushMessageCache object.
     * @param message StatusqueryMessage object.
     * 
     * @return a list of statusQueryResult
     */
    private List queryAllStatuses(PushMessageCache cache, StatusqueryMessage message) throws Exception
    {
        List statusQueryResults = new LinkedList();
        PushMessageInfo psi[]   = null;

        try
        {
            // Each stored status becomes one result addressed to its own PAP address. An unknown
            // push id yields a single unknown-state result with code 2004.
            psi = cache.getPushStatuses(message.getPushId());

            for (int i = 0; i < psi.length; i++)
                statusQueryResults.add(getStatusQueryResult(psi[i]));
        }
        catch(InvalidPushIdException ipie)
        {
            // The address list passed here comes from the message, and it is empty on this path,
            // so the result names no destination.
            statusQueryResults.add(Pap20Message.createStatusqueryResult(message.getAddress(),
                                                                 null, null, "unknown", "2004", null));
        }

        return statusQueryResults;
    }


    /**
     * Query the destinations named in the message.
     * 
     * @param cache PushMessageCache object.
     * @param message StatusqueryMessage object.
     * @return a list of statusQueryResult
    */
    private List querySpecifiedStatuses(PushMessageCache cache, StatusqueryMessage message) throws Exception
    {
        PushMessageInfo push_status;
        StatusqueryResult statusQueryResult;
        List statusQueryResults = new LinkedList();

        // Results keep the order of the requested addresses, one result per address, unless the
        // loop stops early.
        for (int i = 0; i < message.getAddress().size(); ++i)
        {
            Address a = (Address) message.getAddress().get(i);

            try
            {
                // MDSPAPAddress parses the PAP address into the destination key used to query the
                // cache.
                MDSPAPAddress address = new MDSPAPAddress(a.getAddressValue());
                push_status = cache.getPushStatus(message.getPushId(), address.getDestination());

                statusQueryResult = getStatusQueryResult(push_status, a);
            }
            catch(InvalidPushIdException ipie)
            {
                // An unknown push id stops the loop. The results gathered so far are returned,
                // plus one result covering all requested addresses.
                statusQueryResults.add(Pap20Message.createStatusqueryResult(message.getAddress(),
                                                                     null, null, "unknown", "2004", null));
                // Invalid push id is a fatal error, return
                return statusQueryResults;
            }
            // catch push exceptions and continue processing other addresses
            catch(Exception e)
            {
                // Wrapping the failure in a PushException gives the PAP code for this address. The
                // address gets an unknown-state result and the loop continues with the next one.
                PushException pe = new PushException(e);
                String pap_code = pe.getPAPCode();
                List tempList = new ArrayList(1);
                tempList.add(a);

                statusQueryResult = Pap20Message.createStatusqueryResult(tempList, null, null,
                                                                  "unknown", pap_code, null);
            }

            statusQueryResults.add(statusQueryResult);
        }

        return statusQueryResults;
    }


    /**
     * Builds a status query result addressed to the push status's own PAP address.
     * 
     * @param push_status
     * @return the StatusqueryResult
    */
    private StatusqueryResult getStatusQueryResult(PushMessageInfo push_status) throws Exception
    {
        // This form addresses the result to the PAP address stored in the status, as used when the
        // query named no addresses.
        return getStatusQueryResult(push_status, Pap20Message.createAddress(push_status.getPapAddress()));
    }



    /**
     * Every result built here carries code 1000. A missing processed time or delivery method
     * leaves the matching element empty, and a present processed time is formatted by
     * PapHandler.getPAPDate.
     */
    private StatusqueryResult getStatusQueryResult(PushMessageInfo push_status, Address destination) throws Exception
    {
        // prepare to create result...
        String processedTime     = null;
        QualityOfService service = null;
        
        // set...
        if (push_status.getProcessedTime() != null)
            processedTime = PapHandler.getPAPDate(push_status.getProcessedTime());

        // set...
        if (push_status.getDeliveryMethod() != null)
            service = Pap20Message.createQualityOfService(null, push_status.getDeliveryMethod(), null, null, null, null);

        // results...
        List dests = new ArrayList(1);
        dests.add(destination);
        
        // return new...
        return Pap20Message.createStatusqueryResult(dests, service, processedTime,  push_status.getMessageState(), 
                                             "1000", null);
    }



    /**
     * Writes the XML declaration and doctype followed by the marshalled PAP message.
     * 
     * @param pap
     * @param useSupportedVersions
     * @return the XML response
    */
    public String getResponse(Pap pap, boolean useSupportedVersions)
    {
        // The declaration and doctype are printed by hand, and the marshaller is told to omit its
        // own declaration, so the output has exactly one declaration followed by the doctype set
        // in init.
        StringWriter writer;
        PrintWriter  wrapper;
        
        // create it...
        writer  = new StringWriter();
        // The PrintWriter wraps the StringWriter the marshaller writes to directly, so the flush
        // below must come first or the header lines could land after the body.
        wrapper = new PrintWriter(writer);
        
        // print it...
        wrapper.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");

        wrapper.println(doctype);
        
        // flush...
        wrapper.flush();
        
        // try...
        try
        {
            // set...
            m.setProperty("com.sun.xml.bind.xmlDeclaration", Boolean.FALSE);

            // marshall...
            m.marshal(pap, writer);
        }
        catch(JAXBException caught)
        {
            // The failure leaves as an unchecked exception. process(request) still wraps it in a
            // PapException because its call sits inside a catch of Exception, while the multipart
            // process lets it propagate.
            throw new RuntimeException("unable to marshal PAP response", caught);
        }
        
        // return request...
        return writer.getBuffer().toString();
    }
}

/*
 * Accepts push-endpoint HTTP requests of any method and routes each one either to a cancellation
 * or to a new delivery through the broker's "PUSH" service. genericRequest wraps the servlet
 * request in a size-limited HttpRequest. It then calls cancelPush when a CANCEL parameter is
 * present and doPush otherwise, and turns the results into response headers and status codes.
 * Before pushing, doPush handles REPLACE or REPLACE_PENDING: cancelReplacedPush builds an internal
 * cancel request, runs it through cancelPush, and rewrites the incoming request's URI. Every
 * failure reaches genericRequest as a PushResultException, so one catch block maps errors to HTTP
 * responses.
 */
package net.rim.web.server.servlets;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.Version;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushServiceUnavailableException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushRejectedException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushNotAcceptableException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushCancellationException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushNotAuthorizedException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushResultException;
import net.rim.ippp.core.engine.services.protocol.push.request.task.UnsupportedMdsNotification;
import net.rim.ippp.core.engine.services.protocol.push.request.task.PushRequestHandler;
import net.rim.ippp.proxy.core.server.broker.mds.push.PushService;
import net.rim.ippp.proxy.core.server.broker.mds.push.MessageRecord;
import net.rim.ippp.server.core.common.results.PushCancelResult;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.shared.SharedLogger;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.MaximumReadSizeExceededException;

public class PushServlet extends BaseServlet
{
    /**
     * Used as the base of rebuilt cancel and push URIs whenever the push.servlet.uri property is
     * not set.
     */
    public static final String PUSH_PATH = "/push";
    /**
     * Query parameter names read from push and cancel requests and written back when
     * cancelReplacedPush rebuilds a URI.
     */
    public static final String PORT_PARAM = "PORT";
    public static final String DESTINATION_PARAM = "DESTINATION";
    public static final String REQUEST_URI_PARAM = "REQUESTURI";
    public static final String PAP_DEST_PARAM = "PAPDEST";
    public static final String CANCEL_PARAM = "CANCEL";
    public static final String REPLACE_PARAM = "REPLACE";
    public static final String REPLACE_PENDING_PARAM = "REPLACE_PENDING";
    public static String pushServletUrl;
    public static int activePushCount;
	
    /**
     * Every HTTP method goes to genericRequest, so the method never changes the routing; only the
     * CANCEL parameter decides between cancel and push.
     */
    public void doDelete(HttpServletRequest req, HttpServletResponse res)
        throws IOException, ServletException
    {
        genericRequest(req, res);
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws IOException, ServletException
    {
        genericRequest(req, res);
    }
    
    public void doHead(HttpServletRequest req, HttpServletResponse res)
        throws IOException, ServletException
    {
        genericRequest(req, res);
    }
    
    public void doOptions(HttpServletRequest req, HttpServletResponse res)
        throws IOException, ServletException
    {
        genericRequest(req, res);
    }
    
    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        genericRequest(req, res);
    }
    
    public void doPut(HttpServletRequest req, HttpServletResponse res)
        throws IOException, ServletException
    {
        genericRequest(req, res);
    }
    
    public void doTrace(HttpServletRequest req, HttpServletResponse res)
        throws IOException, ServletException
    {
        genericRequest(req, res);
    }
    
    /**
     * Cancels the push whose id is in CANCEL, for the DESTINATION and PAPDEST values of the same
     * request. It is called both for client cancel requests and for the synthetic requests that
     * cancelReplacedPush builds.
     */
    public static PushCancelResult cancelPush(HttpRequest request)
        throws PushResultException
    {
        try
        {
            String id = request.getParameter(CANCEL_PARAM);
            // The MDS suffix is stripped first so that the id matches the form used by the message
            // store for lookup and cancellation.
            id = MessageRecord.stripMdsSuffix(id);
            
            PushService pushService = (PushService) IPProxyServiceApplication.getServiceBroker().acquireService("PUSH");
            
            // see whether or not this user is allowed to cancel this push
            String remoteUser = request.getRemoteUser();
            // The ownership check runs only for authenticated requests. The stored record's
            // description must equal the remote user name, and an unknown id is refused the same
            // way as someone else's push.
            if (remoteUser != null)
            {
                MessageRecord record = pushService.getMessageStore().findRecord(id);
                if (record == null || !remoteUser.equals(record.getDescription()))
                {
                    String msg = remoteUser + " " + SharedLogger.getResource("PUSH_CANCEL_NOT_AUTHORIZED") + id;
                    SharedLogger.log(4, msg);
                    throw new PushNotAuthorizedException(msg);
                }
            }
            
            String destination = request.getParameter(DESTINATION_PARAM);
            String[] papDestinations = request.getParameterValues(PAP_DEST_PARAM);
            
            SharedLogger.log(4, SharedLogger.getResource("PUSH_CANCEL") + id);
            return (pushService.cancel(id, destination, papDestinations, request));
        }
        catch(Exception e)
        {
            // Every failure is wrapped, including PushNotAuthorizedException, so callers must
            // inspect getCause to tell an authorization failure from other errors.
            throw new PushResultException(e);
        }
    }
    
    /**
     * Cancels pushId for this request's PAPDEST values, then rewrites req's URI to carry PAPDEST,
     * PORT and REQUESTURI for the push that follows. With replacePending, only destinations whose
     * cancel returned code "1000" are kept, and the push fails if none were.
     */
    private static void cancelReplacedPush(HttpRequest req, String pushId, boolean replacePending)
        throws PushResultException
    {
        try
        {
            // construct cancel push request from push request and the original push id supplied
            // must cancel for the subset of destinations which were supplied in this request
            RimPublicProperties prop = RimPublicProperties.getInstance();
            String uri = prop.getProperty("push.servlet.uri", PUSH_PATH);
            
            StringBuffer requestUri = new StringBuffer(uri);
            // For pushId "a b" and PAPDEST values x and y, this builds
            // "/push?CANCEL=a+b&PAPDEST=x&PAPDEST=y" when the property is unset.
            requestUri.append('?').append(CANCEL_PARAM);                                   
            requestUri.append('=').append(URLEncoder.encode(pushId, "UTF-8"));
            
            String[] paps = req.getParameterValues(PAP_DEST_PARAM);
            for (int i = 0; i < paps.length; i++)
            {
                requestUri.append('&').append(PAP_DEST_PARAM);
                requestUri.append('=').append(URLEncoder.encode(paps[i], "UTF-8"));
            }
        
            HttpRequest cancelReq = new HttpRequest();
            cancelReq.setRequestURI(requestUri.toString());
            cancelReq.setMethod("GET");
            // The original remote user is copied so that cancelPush applies its ownership check to
            // the same user who sent the replacing push.
            cancelReq.setRemoteUser(req.getRemoteUser());
            
            // pass the authorization header on, if it was supplied
            HttpHeader header = req.getHeader("authorization");
            if (header != null)
                cancelReq.putHeader(header);
            
            PushCancelResult cancelResult = null;
            try
            {
                cancelResult = cancelPush(cancelReq);
            } catch (Exception e)
            {
                // For plain REPLACE a failed cancel is ignored and the push still proceeds; for
                // REPLACE_PENDING the error propagates and stops the push.
                if (replacePending)
                    // a pending replacement needs the cancellation result
                    throw e;
            }            
            
            // Second URI that will replace the request's URI for the push itself.
            StringBuffer requestUri2 = new StringBuffer(uri);
            requestUri2.append('?');
                                    
            // if replace pending, need to check the cancel result code
            req.removeParameter(PAP_DEST_PARAM);
            if (replacePending)
            {
                // keep only the papDestinations whose cancellation was successful
                boolean validRequest = false;
                for (int i = 0; i < paps.length; i++)
                {
                    // With PAPDEST x and y, where x returns "1000" and y another code, the rebuilt
                    // URI keeps only PAPDEST=x.
                    Object cancelStatus = cancelResult.getResultCode(paps[i]);
                    if ("1000".equals(cancelStatus))
                    {
                        requestUri2.append(PAP_DEST_PARAM).append('='); 
                        requestUri2.append(URLEncoder.encode(paps[i], "UTF-8")).append('&');
                        validRequest = true;
                    }
                }
                if (!validRequest)
                {
                    // PushCancellationException is not a PushResultException, so it reaches the
                    // generic catch below and is wrapped.
                    throw new PushCancellationException();
                }
            }        
            else
            {
                for (int i = 0; i < paps.length; i++)
                {
                    requestUri2.append(PAP_DEST_PARAM).append('=');
                    requestUri2.append(URLEncoder.encode(paps[i], "UTF-8")).append('&');
                }
            }
            // PORT is appended without URL encoding, while REQUESTURI is encoded, giving for
            // example "...&PORT=p&REQUESTURI=%2Fpath".
            requestUri2.append(PORT_PARAM).append('=');
            requestUri2.append(req.getParameter(PORT_PARAM)).append('&');
            requestUri2.append(REQUEST_URI_PARAM).append('=');
            requestUri2.append(URLEncoder.encode(req.getParameter(REQUEST_URI_PARAM), "UTF-8"));
            req.setRequestURI(requestUri2.toString());
        }
        catch(PushResultException e){
            throw e;
        }
        catch(Exception e){
            throw new PushResultException(e);
        }
    }
    
    /**
     * Checks the content type and service availability, performs any replacement cancel, parses
     * the request into a PushRequestHandler, logs the sender and target, and hands the handler to
     * the push service. Its result holds the push id and the delivery details.
     */
    public static UnsupportedMdsNotification doPush(HttpRequest request)
        throws PushResultException
    {
        try
        {
            HttpHeader header = request.getHeader("Content-Type");
            // The content-type check comes first, so a disallowed type is refused with a reason
            // that genericRequest maps to 406 before any cancel or service work happens.
            if (header != null && IPLayerSharedData.disallowType(header.getValue()))
            {
            	throw new PushNotAcceptableException();
            }
    
            PushService pushService = (PushService) IPProxyServiceApplication.getServiceBroker().acquireService("PUSH");
            if (!pushService.isAvailable())
            {
            	throw new PushServiceUnavailableException();
            }
    
            // check to see if the request is to replace any existing push messages
            String replace = request.getParameter(REPLACE_PARAM);
            // REPLACE takes precedence; REPLACE_PENDING is read only when REPLACE is absent, so at
            // most one replacement cancel runs.
            if (replace != null)
            {
                cancelReplacedPush(request, replace, false);
            } else
            {
                replace = request.getParameter(REPLACE_PENDING_PARAM);
                if (replace != null)
                {
                    cancelReplacedPush(request, replace, true);
                }
            }
    
            // Parsing happens after cancelReplacedPush has rewritten the URI, so the handler sees
            // the retained destinations, PORT and REQUESTURI.
            PushRequestHandler context = new PushRequestHandler();
            context.parseRequest(request);
    
            // log the best possible information
            javax.servlet.http.HttpServletRequest req = request.getServletRequest();
            String user = null;
            String host = null;
            // A missing servlet request means the HttpRequest was built in-process, so both user
            // and host are logged as the internal marker.
            if (req != null)
            {
                user = req.getRemoteUser();
                host = req.getRemoteAddr();
            } else
            {
                user = host = SharedLogger.getResource("PUSH_INTERNAL");
            }
            if (user == null)
            {
                user = SharedLogger.getResource("PUSH_UNKNOWN");
            }
            if (host == null)
            {
                host = SharedLogger.getResource("PUSH_UNKNOWN");
            }
            StringBuffer logMsg = new StringBuffer();
            logMsg.append(SharedLogger.getResource("PUSH_ACTION")).append(' ');
            logMsg.append(request.getMethod()).append(' ');
            logMsg.append(SharedLogger.getResource("REQUEST_FROM")).append(' ');
            logMsg.append('[').append(user).append(" @ ").append(host).append("] ");
            logMsg.append(SharedLogger.getResource("PUSH_TO")).append(' ');
            logMsg.append('[').append(context.getContextPath()).append("] : ");
    
            logMsg.append(request.getContentLength()).append(' ');
            logMsg.append(SharedLogger.getResource("BYTES"));        
            SharedLogger.log(4, logMsg.toString());
    
            return pushService.push(context);
        }
        catch(PushResultException e)
        {
        	throw e;
        }
        catch(Exception e)
        {
        	throw new PushResultException(e);
        }
    }
    
    /**
     * Shared entry point for all HTTP methods. It sets the Via and multidest headers, enforces the
     * body size limit, and then either cancels a push or performs one, writing the outcome into
     * headers and status.
     */
    public void genericRequest(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        try
        {
            response.setHeader("Via", "MDS_" + Version.getVersionString());	
            response.setHeader("x-rim-multidest-push-supported", "true");
		   
            HttpRequest reqWrapper = null;
            try
            {
                RimPublicProperties props = RimPublicProperties.getInstance();
                // The property is in kilobytes; the default of 128 gives a limit of 131072 bytes.
                int maxBody = 1024 * props.getIntProperty("IPPP.connection.MaxNumberOfKBytesToSend", 128);
                
                reqWrapper = new HttpRequest(request, maxBody);                
            }            
            catch(MaximumReadSizeExceededException e)
            {
                // request body too large
                response.setStatus(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE);
                return;
            }
            
            // Routing reads CANCEL from the raw servlet request, not from the wrapper.
            if (request.getParameter(CANCEL_PARAM) != null)
            {
                PushCancelResult cancelResult = cancelPush(reqWrapper);
          
                // Each result entry whose key is not the DESTINATION value becomes a numbered
                // header such as "cancel-result-0: x 1000". The counter advances only for those
                // entries, so the numbering has no gaps.
                Iterator it = cancelResult.getResultCodes().keySet().iterator();                
                int i = 0;
                int status = HttpServletResponse.SC_OK;
                while (it.hasNext())
                {
                    String key = (String)it.next();
                    String cancelCode = (String)cancelResult.getResultCode(key);
                    
                    // The entry for the requested DESTINATION is not echoed as a numbered header.
                    // If its code is not "1000", the code goes into X-RIM-PAP-CODE and the
                    // response status becomes 400.
                    if (key.equals(request.getParameter(DESTINATION_PARAM)))
                    {
                        if (!cancelCode.equals("1000"))
                        {
                            // the destination that was specified was invalid, so not only send the cancel result code in the headers, 
                            // but indicate a failure to the user
                            response.setHeader("X-RIM-PAP-CODE", cancelCode);
                            status = HttpServletResponse.SC_BAD_REQUEST;
                        }
                    }
                    else
                    {
                        // send back the cancellation results in the response headers
                        response.setHeader("cancel-result-" + i, (key + ' ' + cancelCode));                    
                        i++;                        
                    }
                }
                
                response.setStatus(status);           
            } 
            else
            {
                // perform the push
                UnsupportedMdsNotification notif = doPush(reqWrapper);
                        
                // create the return header
                response.setHeader("X-RIM-Push-ID", notif.getDestination());
                        
                // add the information concerning the device coverage
                if (notif.getDeviceCovered() != null)
                {
                    response.setHeader("x-rim-device-state", "" + notif.getDeviceCovered().booleanValue());
                }
                
                //add persistence information
                String persisted = (String)notif.getParameter("persisted");
                if (persisted != null)
                    response.setHeader("x-rim-push-persisted", notif.getParameter("persisted").toString());
                
                // A "persisted" value of "error" is reported through sendError, but with status
                // 200 and the not-persisted message.
                if ("error".equals(persisted))
                {
                    response.sendError(HttpServletResponse.SC_OK, SharedLogger.getResource("PUSH_NOT_PERSISTED"));
                }
                else
                {
                    response.setStatus(HttpServletResponse.SC_OK);
                }            
            }
        } catch (PushResultException e)
        {
            // The cause may be absent, in which case the logged and returned message is empty.
            Throwable cause = e.getCause();
            String msg = "";
            if (cause != null)
               msg = cause.getMessage();
            
            int msgLevel = 4;
            // Authorization and rejection failures answer 403 with the cause's message; the other
            // causes are handled by their reason code.
            if ((cause instanceof PushNotAuthorizedException) || (cause instanceof PushRejectedException))
            {
                response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getCause().getMessage());
            } else
            {
                // Reason "4001" answers 503 and "2006" answers 406, both without a body message.
                // Any other reason is echoed in X-RIM-PAP-CODE and answered with 400 and a
                // message.
                String errorCode = e.getReason();
                if ("4001".equals(errorCode))
                {
                    response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
                }
                else if ("2006".equals(errorCode))
                {
                    response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
                }
                else
                {                
                    response.setHeader("X-RIM-PAP-CODE", errorCode);
                    if ("3000".equals(errorCode))
                    {                        
                        msgLevel = 4;  
                    }
                    
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, SharedLogger.getResource("EV_PUSHSERVLET_FAILED") + " " + msg);
                }
            }
            // Every failure is logged here at level 4, after the response status has been set.
            SharedLogger.log(msgLevel, SharedLogger.getResource("EV_PUSHSERVLET_FAILED") + 
            				" " + msg);
        }
    }   
}

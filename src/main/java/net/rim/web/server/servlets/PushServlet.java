/*
 * Serves the HTTP push endpoint. Every servlet method funnels into genericRequest, which sets
 * capability and gateway headers, reads the body into an HttpRequest under a size cap, and then
 * calls cancelPush when a CANCEL parameter is present or doPush otherwise. doPush checks the
 * content type and that the push service is ready, may cancel an earlier push through
 * cancelReplacedPush, builds a PushCommand, logs who sent it and hands it to the push service to
 * open a session. cancelReplacedPush builds an in-process GET cancel request that reuses
 * cancelPush, then rewrites the new push's URI so its PAP destinations match the replace mode.
 * Failures surface as PushException, which genericRequest maps to HTTP status codes and headers.
 */
package net.rim.web.server.servlets;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.Version;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.command.CommandData;
import net.rim.shared.service.admin.MdsConnection;
import net.rim.shared.service.admin.MdsConnectionRegistry;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.MaximumReadSizeExceededException;
import net.rim.web.server.service.push.exception.ContentTypeException;
import net.rim.web.server.service.push.exception.DeviceNotCoveredException;
import net.rim.web.server.service.push.exception.ForbiddenException;
import net.rim.web.server.service.push.exception.PushCancelFailedException;
import net.rim.web.server.service.push.exception.PushException;
import net.rim.web.server.service.push.exception.PushNotReadyException;
import net.rim.web.server.service.push.PushService;
import net.rim.web.server.service.push.PushMessage2;
import net.rim.web.server.service.push2.PushCommand;
import net.rim.web.server.service.push2.PushStatusCommand;
import net.rim.utility.mime.MimeTypes;

/**
 * Servlet that handles push requests and push cancel requests.<br>
 * Every HTTP method is handled by <b>genericRequest</b>.
 */
public class PushServlet extends BaseServlet
{
	/**
	 * Default for the push.servlet.uri property, which starts both the internal cancel URI and the
	 * rewritten push URI in cancelReplacedPush.
	 */
	public static final String PUSH_PATH = "/push";
	/**
	 * PORT and REQUESTURI are the only parameters besides PAPDEST that cancelReplacedPush writes
	 * into the rewritten URI of a replacement push.
	 */
	public static final String PORT_PARAM = "PORT";
	public static final String DESTINATION_PARAM  = "DESTINATION";
	public static final String REQUEST_URI_PARAM  = "REQUESTURI";
	/**
	 * May repeat; each value names one PAP destination and is read with getParameterValues in both
	 * the cancel and the replace paths.
	 */
	public static final String PAP_DEST_PARAM = "PAPDEST";
	/**
	 * Its presence on the servlet request sends genericRequest down the cancel path, whatever the
	 * HTTP method.
	 */
	public static final String CANCEL_PARAM = "CANCEL";
	/** In the case of a replacement push, the param <b>REPLACE</b> holds the id of the push to cancel.
	A failed cancel is ignored and the new Push is sent anyway */
	public static final String REPLACE_PARAM = "REPLACE";
	/** In the case of a replacement push, the param <b>REPLACE_PENDING</b> holds the id of the push to cancel.
	The new Push is only sent to the PAP destinations where the cancel succeeded */
	public static final String REPLACE_PENDING_PARAM = "REPLACE_PENDING";

	protected static String pushUrl;
	protected static int _port;

	/**
	 * doDelete
	 * @param req HttpServletRequest
	 * @param resp HttpServletResponse
	 */
	public void doDelete(final HttpServletRequest req, final HttpServletResponse resp) throws IOException
	{
		genericRequest(req, resp);
	}

	/**
	 * doGet
	 * @param req HttpServletRequest
	 * @param resp HttpServletResponse
	 */
	public void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws IOException
	{
		// A GET without CANCEL is handled as a new push, just like a POST.
		genericRequest(req, resp);
	}

	/**
	 * doHead
	 * @param req HttpServletRequest
	 * @param resp HttpServletResponse
	 */
	public void doHead(final HttpServletRequest req, final HttpServletResponse resp) throws IOException
	{
		genericRequest(req, resp);
	}

	/**
	 * doOptions
	 * @param req HttpServletRequest
	 * @param resp HttpServletResponse
	 */
	public void doOptions(final HttpServletRequest req, final HttpServletResponse resp) throws IOException
	{
		genericRequest(req, resp);
	}

	/**
	 * doPost
	 * @param req HttpServletRequest
	 * @param resp HttpServletResponse
	 */
	public void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws IOException
	{
		genericRequest(req, resp);
	}

	/**
	 * doPut
	 * @param req HttpServletRequest
	 * @param resp HttpServletResponse
	 */
	public void doPut(final HttpServletRequest req, final HttpServletResponse resp) throws IOException
	{
		genericRequest(req, resp);
	}

	/**
	 * doTrace
	 * @param req HttpServletRequest
	 * @param resp HttpServletResponse
	 */
	public void doTrace(final HttpServletRequest req, final HttpServletResponse resp) throws IOException
	{
		genericRequest(req, resp);
	}

	/**
	 * Handles a cancel request.
	 * @param cancelReq HttpRequest
	 * @return CommandData command data
	 * @throws PushException push exception
	 */
	public static CommandData cancelPush(final HttpRequest cancelReq) throws PushException
	{
		try
		{
			// The id passes through stripDomain first, so the store lookup, the log lines and the
			// service request all use the same stripped id.
			final String pushId = PushMessage2.stripDomain(cancelReq.getParameter(CANCEL_PARAM));
			final PushService pushService = (PushService)IPProxyServiceApplication.getServiceBroker().acquireService("PUSH");
			final String authorizedUser = cancelReq.getRemoteUser();

			// The sender check runs only when the request carries a remote user; with none, the
			// cancel goes straight to the push service.
			if(authorizedUser != null)
			{
				// The record is looked up only to compare sender ids, so a missing record is
				// refused in the same way as a push from another sender.
				PushMessage2 pushRecord = pushService.getMessageStore().findMessage(pushId);

				// only the sender of the push may cancel it
				if(pushRecord == null || !authorizedUser.equals(pushRecord.getSenderId()))
				{
					final String message = authorizedUser + " " + SharedLogger.getResource("PUSH_CANCEL_NOT_AUTHORIZED") +
						pushId;

					SharedLogger.log(LogService.LEVEL_DEBUG, message);
					// The catch below wraps this in a PushException, and genericRequest finds it
					// through getCause and answers 403.
					throw new ForbiddenException(message);
				}
			}

			final String destination = cancelReq.getParameter(DESTINATION_PARAM);
			final String[] papDestinations = cancelReq.getParameterValues(PAP_DEST_PARAM);

			SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PUSH_CANCEL") + pushId);
			// Both callers read the returned extras as result codes keyed by destination:
			// genericRequest by DESTINATION, and cancelReplacedPush by each PAP destination.
			return pushService.sendRequest(pushId, destination, papDestinations, cancelReq);
		}
		catch(final Exception e)
		{
			// Every failure, ForbiddenException included, leaves as a PushException whose cause is
			// the original exception.
			throw new PushException(e);
		}
	}


	/**
	* Handles a new push request.
	* Request: POST /push?DESTINATION=<PAC URL>&PAPDEST=<GATEWAY PPG PIN>
	* Request: POST /push?REPLACE=<push id>&DESTINATION=<PAC URL>&PAPDEST=<GATEWAY PPG PIN>(&PAPDEST=<GATEWAY PPG PIN>)*
	* Request: POST /push?REPLACE_PENDING=<push id>&DESTINATION=<PAC URL>&PAPDEST=<GATEWAY PPG PIN>(&PAPDEST=<GATEWAY PPG PIN>)*
	* @param request HttpRequest
	* @return PushStatusCommand status of the push
	* @throws PushException push exception
	*/
	public static PushStatusCommand doPush(final HttpRequest request) throws PushException
	{
		try
		{
			final HttpHeader h = request.getHeader("Content-Type");
			// A missing Content-Type header is allowed; only a value that MimeTypes rejects stops
			// the push.
			if(h != null && MimeTypes.isUnacceptable(h.getValue()))
			{
				throw new ContentTypeException();
			}

			final PushService pushService = (PushService)IPProxyServiceApplication.getServiceBroker().acquireService("PUSH");

			// Readiness is checked before any replacement cancel, so a service that is not ready
			// cancels nothing.
			if(!pushService.isReady())
			{
				throw new PushNotReadyException();
			}

			// REPLACE wins when both parameters are given; REPLACE_PENDING is read only when
			// REPLACE is absent.
			String replaceParam = request.getParameter(REPLACE_PARAM);

			if(replaceParam != null)
			{
				// Runs before the PushCommand parses the request, so parsing sees the request
				// after its PAP destinations have been removed and its URI rewritten.
				cancelReplacedPush(request, replaceParam, false);
			}
			else
			{
				replaceParam = request.getParameter(REPLACE_PENDING_PARAM);
				if(replaceParam != null)
				{
					// Passing true makes a failed cancel, or one that succeeds for no PAP
					// destination, abort this push with an exception.
					cancelReplacedPush(request, replaceParam, true);
				}
			}
			final PushCommand newPushCommand = new PushCommand();

			newPushCommand.parseRequest(request);

			// An internal request has no servlet request; user and address then get a default string
			final HttpServletRequest servletRequest = request.getServletRequest();

			String user = null;
			String address = null;

			if(servletRequest != null)
			{
				user = servletRequest.getRemoteUser();
				address = servletRequest.getRemoteAddr();
			}
			else
			{
				// Both fields get the same resource string.
				user = address = SharedLogger.getResource("PUSH_INTERNAL");
			}

			// If either the user or the address are still null, set a default
			if(user == null)
			{
				// getRemoteUser returns null for an unauthenticated servlet request, which lands
				// here.
				user = SharedLogger.getResource("PUSH_UNKNOWN");
			}
			if(address == null)
			{
				address = SharedLogger.getResource("PUSH_UNKNOWN");
			}

			// Builds one debug entry: action, method, [user @ address], the push target, and then
			// the push id on its own line.
			final StringBuilder mdeTraceMessage = new StringBuilder();
			mdeTraceMessage.append(SharedLogger.getResource("PUSH_ACTION"));
			mdeTraceMessage.append(' ');
			mdeTraceMessage.append(request.getMethod());
			mdeTraceMessage.append(' ');
			mdeTraceMessage.append(SharedLogger.getResource("REQUEST_FROM"));
			mdeTraceMessage.append(" [");
			mdeTraceMessage.append(user);
			mdeTraceMessage.append(" @ ");
			mdeTraceMessage.append(address);
			mdeTraceMessage.append("] ");
			mdeTraceMessage.append(SharedLogger.getResource("PUSH_TO"));
			mdeTraceMessage.append(" [");
			/* the full command is only logged when debug logging is enabled, otherwise only the query string */
			mdeTraceMessage.append(SharedLogger.isLoggingEnabled(LogService.LEVEL_TRACE) ? newPushCommand.toString()
				: newPushCommand.getQueryString());
			mdeTraceMessage.append("]");
			mdeTraceMessage.append("\r\n");
			mdeTraceMessage.append(SharedLogger.getResource("PUSH_ID"));
			mdeTraceMessage.append(": ");
			// The push id comes from the parsed command's record, so parseRequest must already
			// have run.
			mdeTraceMessage.append(newPushCommand.getPushRecord().getPushId());
			mdeTraceMessage.append("\r\n");
			SharedLogger.log(LogService.LEVEL_DEBUG, mdeTraceMessage.toString());

			// The returned status command supplies the X-RIM-Push-ID, device-state and persisted
			// headers in genericRequest.
			return pushService.createSession(newPushCommand);
		}
		catch(final PushException pe)
		{
			// PushExceptions pass through untouched so their cause and code reach genericRequest;
			// any other exception is wrapped below.
			throw pe;
		}
		catch(final Exception e)
		{
			throw new PushException(e);
		}
	}

	/**
	 * generic request.
	 * Handles both cancel requests (CANCEL param) and new Push requests
	 * @param req HttpServletRequest
	 * @param resp HttpServletResponse
	 * @throws IOException if an error response cannot be sent
	 */
	public void genericRequest(final HttpServletRequest req, final HttpServletResponse resp) throws IOException
	{
		try
		{

			// These headers are set before the body is read, so they also go out with the 413
			// status set further down.
			resp.setHeader("Via", viaProtocolPrefix + transportPrefix + Version.getVersionString());

			/*
			* The server always returns this header, so that the client can tell that the server supports "multidestination" push
			*/
			resp.setHeader("x-rim-multidest-push-supported", "true");

			/*
			* Return the list of gateway connections for multi-destination push.
			* Controlled by the property push.send.gateway.header:
			* 0 for disabled, 1 for always send on response and 2 to send the list only if the requester asks (default)
			*/
			switch(RimPublicProperties.getInstance().getIntProperty("push.send.gateway.header", 2))
			{
				// A value of 0 leaves the gateway header off entirely.
				case 0:
					break;

				// A value of 1 sends the connection URL list on every response.
				case 1:
					resp.setHeader("x-rim-push-gateways", MdsConnectionRegistry.getInstance().getConnectionUrls());
					break;

				// Any other value, including the default 2, sends the list only when the request
				// carries x-rim-push-gateways-req.
				default:
					/* only send if the client asks */
                    if(req.getHeader("x-rim-push-gateways-req") != null)
                    {
                        resp.setHeader("x-rim-push-gateways", MdsConnectionRegistry.getInstance()
                                .getConnectionUrls());
                    }
					break;
			}

			/*
			* if this is a BES and the client asks, we also add a header listing the active MDS connections
			*/
            if(MDSMode.isBES() && (req.getHeader("X-RIM-Push-Active-req") != null))
            {
                // Example: active connections {"a" → [c1, c2], "b" → [c3]} give "a:c1,a:c2,b:c3,"
                // before the trailing comma is trimmed; a key repeats once per connection.
                final StringBuilder buff = new StringBuilder();
                for(final Map.Entry entry : (Set<Map.Entry>)MdsConnectionRegistry.getInstance().getActiveConnections().entrySet())
                {
                    for(final MdsConnection conn : (List<MdsConnection>)entry.getValue())
                    {
                        buff.append((String)entry.getKey());
                        buff.append(':');
                        buff.append(conn.getConnectionId());
                        buff.append(',');
                    }
                }
                // The trim happens only when something was appended, so no active connections
                // yields an empty header value.
                final int buffLen = buff.length();
                if(buffLen > 0)
                {
                    buff.deleteCharAt(buffLen - 1);
                }

                resp.setHeader("X-RIM-Push-Active", buff.toString());
            }

			final HttpRequest realReq;

			try
			{
				/* Convert the servlet request into an HttpRequest. */
				final int maxSize = 1024 * MimeTypes.getMaxSendKBytes(false);
				// The cap is in bytes: getMaxSendKBytes(false) returning 64 gives 65536. A larger
				// body ends the request with 413, and nothing is pushed or cancelled.
				realReq = new HttpRequest(req, maxSize);
			}
			catch(final MaximumReadSizeExceededException ex)
			{
				resp.setStatus(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE);
				return;
			}
            // The CANCEL test reads the raw servlet request, while cancelPush reads the same
            // parameter from the converted HttpRequest.
            if(null != req.getParameter(CANCEL_PARAM))
            {
                // A ForbiddenException inside cancelPush comes back as a PushException and is
                // answered with 403 by the catch at the end.
                final CommandData res = cancelPush(realReq);
                final Iterator resKeys = res.getExtras().keySet().iterator();
                String key;
                String value;
                /* we send OK and change the status to 400 should the destination report a failure code */
                int status = HttpServletResponse.SC_OK;
                // Numbers the cancel-result-N headers and counts only keys other than DESTINATION;
                // the order follows the key set's iteration.
                int i = 0;
                while(resKeys.hasNext())
                {
                    key = (String)resKeys.next();
                    value = (String)res.getExtra(key);
                    // Example with DESTINATION=d and extras {d → "1000", g → "x"}: d leaves the
                    // status at 200 and g becomes header cancel-result-0 "g x". If d held "x",
                    // X-RIM-PAP-CODE x and status 400 would be set.
                    if(key.equals(req.getParameter(DESTINATION_PARAM)))
                    {
                        if(!value.equals("1000"))
                        {
                            // set the PAP code header so the client can log it
                            resp.setHeader("X-RIM-PAP-CODE", value);
                            status = HttpServletResponse.SC_BAD_REQUEST;
                        }
                    }
                    // the other destinations are reported in their own headers
                    else
                    {
                        resp.setHeader("cancel-result-" + i, key + ' ' + value);
                        i++;
                    }

                }
                resp.setStatus(status);
            }
            else
            {
                // By the time doPush returns or throws, it may already have cancelled a replaced
                // push.
                final PushStatusCommand res = doPush(realReq);
                /* answer the push issuer with the push id */
                resp.setHeader("X-RIM-Push-ID", res.getStatus());
                if(res.getAccepted() != null)
                {
                    // Concatenating with "" turns any non-null accepted value into its string
                    // form.
                    resp.setHeader("x-rim-device-state", res.getAccepted() + "");
                }
                String persisted = (String)res.getExtra("persisted");
                if(persisted != null)
                {
                    resp.setHeader("x-rim-push-persisted", res.getExtra("persisted").toString());
                }
                // A persisted value of "error" goes through sendError, still with status 200 and a
                // not-persisted message, after the persisted header has been set.
                if("error".equals(persisted))
                {
                    resp.sendError(HttpServletResponse.SC_OK, SharedLogger.getResource("PUSH_NOT_PERSISTED"));
                }
                else
                {
                    resp.setStatus(HttpServletResponse.SC_OK);
                }
            }

        }
        catch(final PushException pe)
        {
           // The cause may be null; causeMessage then stays empty in both the error response and
           // the log line.
           final Throwable cause = pe.getCause();
            String causeMessage = "";
            // The level passed to SharedLogger.log for the failure line at the end.
            int logLevel = 4;
            if(cause != null)
            {
                causeMessage = cause.getMessage();
            }

            // Only the direct cause is tested, and the 403 carries the cause's own message.
            if((cause instanceof ForbiddenException) || (cause instanceof DeviceNotCoveredException))
            {
                resp.sendError(HttpServletResponse.SC_FORBIDDEN, pe.getCause().getMessage());
            }
            else
            {
                // Code mapping: 4001 gives 503 and 2006 gives 406, with no message or PAP header.
                // Any other code gives 400, with X-RIM-PAP-CODE set to the code and a failure
                // message.
                final String code = pe.getCode2();

                if("4001".equals(code))
                {
                    resp.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
                }
                else if("2006".equals(code))
                {
                    resp.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
                }
                else
                {
                    resp.setHeader("X-RIM-PAP-CODE", code);
                    if("3000".equals(code))
                    {
                        logLevel = 4;
                    }

                    resp.sendError(HttpServletResponse.SC_BAD_REQUEST, SharedLogger.getResource("EV_PUSHSERVLET_FAILED")
                        + ' ' + causeMessage);
                }
            }
            // Logged for every PushException, whichever status was sent.
            SharedLogger.log(logLevel, SharedLogger.getResource("EV_PUSHSERVLET_FAILED") + ' ' + causeMessage);
        }
    }

	/**
	* Cancels the push to be replaced and rewrites the request URI of the new push.
	* o if REPLACE request: a failed cancel is ignored and the new push keeps all its PAP destinations
	* o if REPLACE_PENDING request: a failed cancel fails the new push, and the new push only keeps
	*   the PAP destinations where the cancel succeeded
	* @param r HttpRequest of the new push
	* @param cancelId push ID to replace
	* @param throwPPGex whether a failed cancel is propagated
	* @throws PushException push exception
	*/
	private static void cancelReplacedPush(final HttpRequest r, final String cancelId, final boolean throwPPGex) throws PushException
	{

		try
		{
			// The same base path starts both the cancel URI and the rewritten push URI built
			// below.
			final String url = RimPublicProperties.getInstance().getProperty("push.servlet.uri", PushServlet.PUSH_PATH);
			final StringBuilder cancelURI = new StringBuilder(url);
			// Example: cancelId "a b" with PAPDEST p1 and p2 gives
			// /push?CANCEL=a+b&PAPDEST=p1&PAPDEST=p2, since URLEncoder turns a space into '+'.
			cancelURI.append('?').append(CANCEL_PARAM);
			cancelURI.append('=').append(URLEncoder.encode(cancelId, "UTF-8"));

			final String[] oldPpgParam = r.getParameterValues(PAP_DEST_PARAM);
			for(int i = 0; i < oldPpgParam.length; i++)
			{
				cancelURI.append('&').append(PAP_DEST_PARAM);
				cancelURI.append('=').append(URLEncoder.encode(oldPpgParam[i], "UTF-8"));
			}

			// The cancel runs in-process through cancelPush rather than over HTTP. It has no
			// servlet request but carries the new push's remote user and any authorization header,
			// so the sender check compares against that user.
			final HttpRequest cancelReq = new HttpRequest();
			cancelReq.setSecure(false);
			cancelReq.setRequestURI(cancelURI.toString());
			cancelReq.setMethod("GET");
			cancelReq.setRemoteUser(r.getRemoteUser());
			final HttpHeader baHeader = r.getHeader("authorization");
			if(baHeader != null)
			{
				cancelReq.putHeader(baHeader);
			}
			CommandData result = null;
			try
			{
				result = cancelPush(cancelReq);
			}
			catch(final Exception ppgEx)
			{
				// Under REPLACE the failure is dropped and result stays null; the REPLACE branch
				// below never reads result.
				if(throwPPGex)
				{
					throw ppgEx;
				}
			}
			final StringBuilder pushURI = new StringBuilder(url);
			pushURI.append('?');
			// The old PAP destinations are removed before the URI is rewritten, so only the ones
			// written below remain.
			r.removeParameter(PAP_DEST_PARAM);
			if(throwPPGex)
			{

				boolean hasOneSuccess = false;
				// A destination is kept only when its extra in the cancel result equals "1000".
				// Example: p1 → "1000" and p2 → "x" give /push?PAPDEST=p1&PORT=...
				for(int i = 0; i < oldPpgParam.length; i++)
				{
					if("1000".equals(result.getExtra(oldPpgParam[i])))
					{
						hasOneSuccess = true;
						pushURI.append(PAP_DEST_PARAM).append('=');
						pushURI.append(URLEncoder.encode(oldPpgParam[i], "UTF-8")).append('&');
					}
				}
				// When no destination is kept, the new push fails here instead of being sent.
				if(!hasOneSuccess)
				{
					throw new PushCancelFailedException();
				}
			}
			else
			{
				for(int i = 0; i < oldPpgParam.length; i++)
				{
					pushURI.append(PAP_DEST_PARAM).append('=');
					pushURI.append(URLEncoder.encode(oldPpgParam[i], "UTF-8")).append('&');
				}
			}
			// Each PAPDEST entry already ends in '&', so PORT follows directly; PORT is appended
			// without URL encoding, unlike REQUESTURI.
			pushURI.append(PORT_PARAM).append('=');
			pushURI.append(r.getParameter(PORT_PARAM)).append('&');
			pushURI.append(REQUEST_URI_PARAM).append('=');
			pushURI.append(URLEncoder.encode(r.getParameter(REQUEST_URI_PARAM), "UTF-8"));
			// The request carries this rewritten URI when doPush goes on to build the PushCommand.
			r.setRequestURI(pushURI.toString());
		}
		catch(final PushException pe)
		{
			// PushExceptions, including one rethrown from cancelPush under REPLACE_PENDING, pass
			// through unwrapped so genericRequest still sees the original cause.
			throw pe;
		}
		catch(final Exception e)
		{
			throw new PushException(e);
		}
	}

}

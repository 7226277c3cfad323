/*
 * Runs a push delivery service: it accepts push submissions, resolves each destination to devices
 * or groups, cancels pending pushes on request, and records how each delivery finished. setup
 * builds a message database, a message cache and two worker threads, all given this object.
 * initialize starts the threads, and start reloads pending messages, so setup must run before
 * either of them or before process. process turns a submission into per-destination delivery
 * records and executes it. sendRequest cancels records handled by this server and forwards the
 * rest over HTTP or HTTPS to the servers that own them. The onMessage and onError callbacks
 * complete records found in the cache, persist them and queue notifications through reportFailure
 * and schedule.
 */
package net.rim.ippp.push;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.proxy.server.common.config.ConfigurationException;
import net.rim.ippp.proxy.server.common.infra.ServiceException;
import net.rim.ippp.proxy.server.common.infra.routing.GroupMapping;
import net.rim.ippp.proxy.server.common.infra.routing.MobileDevice;
import net.rim.ippp.proxy.server.common.infra.routing.RoutingTable;
import net.rim.ippp.proxy.server.common.infra.routing.ServerMapping;
import net.rim.ippp.wappush.WapPushAddress;
import net.rim.ippp.a.b.g.m.push.PushCallback;
import net.rim.ippp.a.b.g.m.push.PushConnectionManager;
import net.rim.web.server.service.push.exception.PushServiceUnavailableException;
import net.rim.ippp.server.core.service.handler.protocol.push.exception.PushSubscriptionException;
import net.rim.ippp.server.core.service.handler.protocol.push.exception.PushSenderNotAllowedException;
import net.rim.ippp.server.core.service.handler.protocol.push.exception.PushAddressInvalidException;
import net.rim.web.server.service.push.PushDeliveryMethodException;
import net.rim.web.server.service.push.exception.InvalidPushIdException;
import net.rim.web.server.service.push.PushDeliveryException;
import net.rim.ippp.push.submit.PushStatusMerger;
import net.rim.ippp.push.submit.PushProtocolBase;
import net.rim.ippp.push.submit.CoverageNotificationFlusher;
import net.rim.ippp.core.engine.services.protocol.push.request.task.PushNotifier;
import net.rim.ippp.push.submit.PushSubmission;
import net.rim.shared.SharedLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.ServiceBroker;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;

/**
 * The PushCallback side is onMessage and onError, both keyed by a cookie that is looked up in the
 * message cache.
 */
public class PushService implements PushService2, PushCallback {
	
	private ServiceBroker serviceBroker;

	private Properties properties;

	/**
	 * Set by initialize and cleared by shutdown, so a second shutdown does nothing until
	 * initialize runs again.
	 */
	private boolean started = false;

	/**
	 * Taken from bit 0x40 of ACL.Mask in setup and reconfigure, and read through isRunning2 to
	 * choose https in openConnection2.
	 */
	private boolean httpsEnabled = false;

	/**
	 * Backing store for inserts, updates, pending-message reloads and the group lookups in
	 * findGroupRecord.
	 */
	private PushMessageDatabase repository;

	private PushMessageCache store;

	private DelayedDeliveryThread deliveryWorker;

	/**
	 * Also used as a monitor: handleConnectionStatus calls notifyAll on it after each completed
	 * delivery.
	 */
	private SuspendedDeliveryThread pollerQueue;

	private HostnameVerifier hostnameVerifier;

	/**
	 * Becomes true only once, in start, after pending messages have been loaded or the load has
	 * failed.
	 */
	private boolean ready = false;

	/**
	 * Number of slots reserved by stop and not yet released by flush.
	 */
	private int queuedCount;

	public PushService()
	{
		// Checks host names with the platform default when redirecting to another server over HTTPS
		hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	}

	public boolean isActive()
	{
		return ready;
	}

	// Reserves a queue slot; fails once the configured limit is reached
	public void stop() throws PushServiceUnavailableException
	{
		RimPublicProperties config = RimPublicProperties.getInstance();
		// With the default limit of 100000 and a count of 99999, the call takes the last slot and
		// the count becomes 100000, so the next call throws without changing the count.
		int max = config.getIntProperty("push.max.QueuedConnections", 100000);
		boolean result = queuedCount < max;
		if (result)
			queuedCount += 1;

		// The count is logged whether or not a slot was reserved.
		SharedLogger.log(4, SharedLogger.getResource("PUSH_QUEUED_COUNT") + queuedCount);
		if (!result)
		{
			throw new PushServiceUnavailableException();
		}
	}

	// Releases a queue slot
	public void flush()
	{
		// No lower bound is checked, so the count stays correct only if each call matches one
		// successful stop.
		queuedCount -= 1;
		SharedLogger.log(4, SharedLogger.getResource("PUSH_QUEUED_COUNT") + queuedCount);
	}

	public String getName()
	{
		return "PUSH";
	}

	public void attach(ServiceBroker broker)
	{
		serviceBroker = broker;
	}

	public ServiceBroker getBroker()
	{
		return serviceBroker;
	}

	public Properties getProperties()
	{
		return properties;
	}

	public void setup(Properties properties) throws ConfigurationException
	{
		this.properties = properties;
		// ACL.Mask is parsed as a decimal long: "64" enables https and "63" does not. A
		// non-numeric value throws NumberFormatException.
		httpsEnabled = ((Long.parseLong(properties.getProperty("ACL.Mask", "0")) & 0x40L) != 0L);

		// The cache and both threads receive this service as well, and the threads are only
		// created here; they run once initialize starts them.
		repository = new PushMessageDatabase(this);

		store = new PushMessageCache(this);
		deliveryWorker = new DelayedDeliveryThread(this);
		pollerQueue = new SuspendedDeliveryThread(this);
	}

	public void reconfigure(Properties properties) throws ConfigurationException
	{
		// Only the properties and the https flag change here; the database, cache and threads
		// built in setup are kept as they are.
		this.properties = properties;
		httpsEnabled = ((Long.parseLong(properties.getProperty("ACL.Mask", "0")) & 0x40L) != 0L);
	}

	public void initialize() throws ServiceException
	{
		deliveryWorker.start();
		pollerQueue.start();
		// started is set only after both threads have been started, and shutdown relies on it to
		// decide whether to stop them.
		started = true;
	}

	public synchronized void start()
	{
		if (!ready)
		{
			try
			{
				// A load failure is logged, and the service is still marked ready below, so start
				// never throws and never retries the load.
				repository.loadPendingMessages();
			}
			catch (Exception e)
			{
				SharedLogger.log(1, SharedLogger.getResource("PUSHSERVICE_PENDING_FAILED") + ": " + e.toString());
			}

			ready = true;
			SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_READY"));
		}
	}

	public void submitSafely(PushSubmission submission)
	{
		try
		{
			// Any exception from process is logged and dropped, and the protocol result is
			// discarded, so callers learn nothing of the outcome.
			process(submission);
		}
		catch (Exception e)
		{
			SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_FAILED") + ": " + e.toString());
		}
	}

	public void shutdown() throws ServiceException
	{
		if (started)
		{
			started = false;
			// Only stop flags are set and nothing waits for the threads to end, so work already in
			// progress may still finish after shutdown returns.
			deliveryWorker.setStopped(true);
			pollerQueue.setStopped(true);
			PushNotificationWorker.setStopRequested(true);
		}
	}

	public boolean isRunning()
	{
		return started;
	}

	public void destroy() throws ConfigurationException
	{
	}

	private void resolveDestinations(PushSubmission submission) throws Throwable
	{
		// Destinations are resolved only once per submission, so later calls keep the records
		// built on the first call.
		if (submission.getMessages() == null)
		{
			submission.setMessages(new DeliveryRecord[submission.getDestinationCount()]);
			if (!submission.isMultiDestination())
			{
				// With a single destination, slot 0 holds the submission's own message, so
				// addDestination updates that record instead of copying it.
				submission.getMessages()[0] = submission.getMessage();
			}

			// Slots follow destination order, and PAP destinations are appended after them. For
			// example, two destinations and one PAP destination fill slots 0, 1 and 2. If the
			// message is expedited, slot 0 gets the PAP address, destinations[0] is skipped, slot
			// 1 gets destinations[1] and the PAP destination goes to slot 2.
			int nextWriteSlot = 0;
			String[] destinations = submission.getDestinations();
			// For an expedited message the PAP address takes the place of the first destination
			if ((submission.getMessage().isExpedited()) && (destinations.length > 0))
			{
				addDestination(submission, submission.getPapAddress(), nextWriteSlot++);
			}
			for (; nextWriteSlot < destinations.length; ++nextWriteSlot)
			{
				addDestination(submission, destinations[nextWriteSlot], nextWriteSlot);
			}

			String[] papDestinations = submission.getPapDestinations();
			for (int index = 0; index < papDestinations.length; ++index)
			{
				addDestination(submission, papDestinations[index], nextWriteSlot++);
			}
		}
	}

	private void addDestination(PushSubmission submission, String address, int slot) throws Throwable
	{
		DeliveryRecord[] messages = submission.getMessages();

		// A null address leaves its slot empty, so callers must handle null entries in the
		// messages array.
		if (address != null)
		{
			DeliveryRecord recipient = messages[slot];
			try
			{
				if (recipient == null)
				{
					// Each new slot gets its own record, copied field by field from the
					// submission's message, so each destination can hold its own status,
					// recipients and aliases.
					DeliveryRecord message = submission.getMessage();
					recipient = new DeliveryRecord();
					recipient.setEmailAddress(message.getEmailAddress());
					recipient.setMessageId(message.getMessageId());
					recipient.setReady(message.isReady());
					recipient.setSubmitDate(message.getSubmitDate());
					recipient.setSubject(message.getSubject());
					recipient.setExpedited(message.isExpedited());
					recipient.setSender(message.getSender());
					recipient.setSuppressed(message.isSuppressed());

					messages[slot] = recipient;
				}

				// Reset for every call, so a record reused from slot 0 starts again as pending and
				// not completed.
				recipient.setStatus("pending");
				recipient.setCompletedDate(null);
				recipient.setRecipient(address);

				if (recipient.isExpedited())
				{
					recipient.setEncodedBody(address);
					recipient.decodeBody();
				}

				if (!recipient.isValidAddress())
				{
					throw new PushSubscriptionException(SharedLogger.getResource("INVALID_PUSH_DESTINATION") + " " + recipient.getRecipient());
				}

				// The authorization check applies only to ready records, and a failure is logged
				// with the submitter's remote address before the exception is thrown.
				if (recipient.isReady())
				{
					if (!submission.isAuthorized(recipient))
					{
						StringBuffer buffer = new StringBuffer();
						buffer.append(SharedLogger.getResource("PUSH_ACTION"));
						buffer.append(" [");
						buffer.append(recipient.getMessageId());
						buffer.append(" @ ");
						buffer.append(submission.getRequest().getServletRequest().getRemoteAddr());
						buffer.append("] ");
						buffer.append(SharedLogger.getResource("PUSH_NOT_AUTHORIZED"));
						buffer.append(" [");
						buffer.append(recipient.getRecipient());
						buffer.append(']');

						String errorMessage = buffer.toString();
						SharedLogger.log(2, errorMessage);
						throw new PushAddressInvalidException(errorMessage);
					}
				}
				if (!recipient.isGroupAddress())
				{
					// Lookup uses the lowercased address, and the device PIN becomes an alias
					// while its MDS name becomes a recipient.
					MobileDevice mobileDevice = resolveDestination(recipient.getRecipient().toLowerCase());
					recipient.addAlias(mobileDevice.getPin());
					recipient.addRecipient(mobileDevice.getMdsName());
				}
				else
				{
					// A group expands to the MDS names and PINs of all its members, and an unknown
					// group (null names) fails the destination.
					recipient.setRecipients(GroupMapping.getInstance().getMdsNames(recipient.getRecipient()));
					if (recipient.getRecipients() == null)
					{
						throw new PushSubscriptionException(SharedLogger.getResource("COULD_NOT_MAP_GROUP") + address);
					}
					recipient.setAliases(GroupMapping.getInstance().getPins(recipient.getRecipient()));
				}
			}
			catch (Throwable e)
			{
				// A failed slot is emptied. A single-destination submission, or a failure before
				// any record exists, aborts by rethrowing, while a multi-destination record is
				// completed with the error and a notification is scheduled, so the other
				// destinations continue.
				messages[slot] = null;
				if ((!submission.isMultiDestination()) || (recipient == null))
				{
					throw e;
				}
				recipient.setCompletedDate(new Date());
				recipient.setError(e);
				schedule(recipient);
			}
		}
		else
		{
			messages[slot] = null;
		}
	}

	public PushProtocolBase process(PushSubmission submission) throws ServiceException
	{
		CommandResult result = null;
		DeliveryRecord message = submission.getMessage();

		SharedLogger.log(4, SharedLogger.getResource("PUSH_SUBMIT") + message.getBareAddress());

		try
		{

			HttpRequest request = submission.getRequest();
			if (message.isReady())
			{

				// Without X-RIM-PushMDS the message is first checked against the cache and given
				// this server's BESName as sender. With the header, the sender comes from
				// X-RIM-PushReceivingMDS.
				HttpHeader header = request.getHeader("X-RIM-PushMDS");
				if (header == null)
				{
					store.ensureNotStored(message.getEmailAddress());
					String beid = RimPublicProperties.getInstance().getProperty("BESName");
					message.setSender(beid);
					if (submission.isMultiDestination())
					{
						// Multi-destination messages list this server as a recipient and are
						// persisted and cached before their destinations are resolved.
						message.addRecipient(beid);

						repository.insertMessage(submission.getRequest(), message, submission.getDeliverBefore(), submission.getDeliverAfter(),
								submission.isMultiDestination());
						store.put(message, true);
					}

				}
				else
				{

					message.setSender(request.getHeader("X-RIM-PushReceivingMDS").getValue());
				}
			}
			resolveDestinations(submission);

			try
			{
				result = submission.execute();
			}
			catch (CommandException x)
			{
				// Unwrapping the cause lets a ServiceException raised inside the command reach the
				// caller unchanged, while any other cause is wrapped below.
				if (x.getCause() != null)
					throw x.getCause();
				else
					throw x;
			}
		}
		catch (ServiceException e)
		{
			throw e;
		}
		catch (Throwable otherError)
		{
			throw new ServiceException(otherError.getMessage(), otherError);
		}

		PushProtocolBase protocol = new PushProtocolBase();
		// The caller gets back the message's email address as subscriber id, and the inCoverage
		// option from the command result when there is one.
		protocol.setSubscriberId(message.getEmailAddress());
		if (result != null)
		{
			protocol.setCoverageFlag((Boolean) result.getOption("inCoverage"));
		}

		return protocol;
	}

	public CommandResult sendRequest(String submitter, String pin, String[] papDestinations, HttpRequest request) throws ServiceException
	{
		PushStatusMerger result = new PushStatusMerger();
		try
		{
			DeliveryRecord[] all;

			// With neither a PIN nor PAP destinations, every cached record for the submitter is
			// cancelled.
			if ((pin == null) && (papDestinations.length == 0))
			{
				all = store.findByDestination(submitter);
			}
			else
			{
				// One slot per PAP destination plus one for the PIN. For example, a PIN and two
				// PAP destinations give three slots, with the PIN in slot 0.
				int infoRequests = papDestinations.length;
				if (pin != null)
				{
					infoRequests++;
				}

				all = new DeliveryRecord[infoRequests];
				int nextFreeSlot = 0;

				if (pin != null)
				{
					try
					{
						all[nextFreeSlot] = store.getByPushIdAndDestination(submitter, pin);
					}
					catch (InvalidPushIdException iie)
					{
						// An invalid push id aborts the whole request. Any other lookup error
						// leaves the slot null and records an error reason keyed by the PIN or PAP
						// string.
						throw iie;
					}
					catch (Exception e)
					{
						all[nextFreeSlot] = null;
						String errorCode = new PushDeliveryException(e).getErrorReason();
						result.setOption(pin, errorCode);
					}
					nextFreeSlot++;
				}

				for (int index = 0; index < papDestinations.length; ++index)
				{
					try
					{
						WapPushAddress papAddress = new WapPushAddress(papDestinations[index]);
						all[nextFreeSlot] = store.getByPushIdAndDestination(submitter, papAddress.getAddress());
					}
					catch (InvalidPushIdException iie)
					{
						throw iie;
					}
					catch (Exception e)
					{
						all[nextFreeSlot] = null;
						String errorCode = new PushDeliveryException(e).getErrorReason();
						result.setOption(papDestinations[index], errorCode);
					}
					nextFreeSlot++;
				}
			}

			String besName = RimPublicProperties.getInstance().getProperty("BESName");
			HashMap redirectsForGroupRecords = null;
			// Forwarding to other servers is enabled only when the incoming request lacks this
			// header. The header is then set to this server's name, and openConnection2 copies it,
			// so the forwarded request carries it and does not forward again.
			if (request.getHeader("X-RIM-PushReceivingMDS") == null)
			{

				redirectsForGroupRecords = new HashMap();
			}
			request.setHeader(new HttpHeader("X-RIM-PushReceivingMDS", besName));
			for (int recordIndex = 0; recordIndex < all.length; ++recordIndex)
			{
				DeliveryRecord group = all[recordIndex];
				if (group != null)
				{

					// When forwarding is enabled, a record that is no longer pending gets code
					// 2008 and its recipients are not examined.
					if ((redirectsForGroupRecords != null) && (!"pending".equals(group.getStatus())))
					{
						result.setOption(group.getEncodedBody(), "2008");
					}
					else
					{
						// Recipients on other servers are grouped by server address for
						// forwarding. A recipient equal to this server is cancelled locally, using
						// the cache's copy of the record when there is one.
						for (String potentialAddress : (List<String>) group.getRecipients())
						{
							if (!besName.equals(potentialAddress))
							{
								if (redirectsForGroupRecords != null)
								{
									ArrayList knownGroupRecords = (ArrayList) redirectsForGroupRecords.get(potentialAddress);
									if (knownGroupRecords == null)
									{
										knownGroupRecords = new ArrayList();
										redirectsForGroupRecords.put(potentialAddress, knownGroupRecords);
									}
									knownGroupRecords.add(group);
								}
							}
							else
							{

								DeliveryRecord message = store.lookup(group.getEmailAddress(), true);
								if (message != null)
								{
									group = message;
								}
								if ((message != null) && ("pending".equals(message.getStatus())))
								{
									synchronized (message)
									{
										message.setAcknowledged(true);
										// The acknowledgement is set under the record's lock. If
										// the record has a tag and delivery to that connection
										// returns false, the record gets 2008 and the loop moves
										// to the next recipient without cancelling.
										if ((message.getTag() != null) && (!PushConnectionManager.deliverToConnection(message.getTag(), message.getFirstAlias())))
										{
											result.setOption(message.getEncodedBody(), "2008");
											continue;
										}
									}
									message.setStatus("cancelled");
									reportFailure(message, null, true);
									// The status is read again after reportFailure: 1000 is
									// reported only if it is still cancelled, otherwise 2008.
									if (!"cancelled".equals(message.getStatus()))
									{
										result.setOption(message.getEncodedBody(), "2008");
									}
									else
									{
										result.setOption(message.getEncodedBody(), "1000");
									}
								}
								else
								{
									result.setOption(group.getEncodedBody(), "2008");
								}
							}
						}
					}
				}
			}
			if (redirectsForGroupRecords != null)
			{
				sendCancelRedirects(request, redirectsForGroupRecords, result);
			}
		}
		catch (ServiceException pxe)
		{
			throw pxe;
		}
		catch (Throwable e)
		{
			throw new ServiceException(e.getMessage(), e);
		}

		return result;
	}

	private void sendCancelRedirects(HttpRequest request, HashMap redirectsForGroupRecords, CommandResult result) throws Exception
	{
		for (Object addressKey : redirectsForGroupRecords.keySet())
		{
			String address = (String) addressKey;
			ArrayList groupRecords = (ArrayList) redirectsForGroupRecords.get(address);

			boolean redirectSuccess = sendCancelRedirect(groupRecords, request, address, result);
			// A batch is retried only when the server gave no multi-destination support and more
			// than one record was sent. Records from index 1 are then resent one per request,
			// since the first record already has its result from the batch call.
			if ((!redirectSuccess) && (groupRecords.size() > 1))
			{
				ArrayList singleItemList = new ArrayList(1);

				for (int groupIndex = 1; groupIndex < groupRecords.size(); ++groupIndex)
				{
					singleItemList.add(groupRecords.get(groupIndex));
					sendCancelRedirect(singleItemList, request, address, result);
					singleItemList.clear();
				}
			}
		}
	}

	private boolean sendCancelRedirect(ArrayList groupRecords, HttpRequest request, String address, CommandResult result) throws Exception
	{
		boolean success = false;

		String servlet = RimPublicProperties.getInstance().getProperty("push.servlet.uri", "/push");
		StringBuffer buffer = new StringBuffer(servlet);
		DeliveryRecord groupRecord = (DeliveryRecord) groupRecords.get(0);
		// Builds servlet?CANCEL=id&DESTINATION=recipient from the first record, then one PAPDEST
		// per further record. Three records give one CANCEL, one DESTINATION and two PAPDEST
		// parameters.
		buffer.append('?').append("CANCEL").append('=');
		buffer.append(URLEncoder.encode(groupRecord.getEmailAddress(), "UTF-8"));
		buffer.append('&');
		buffer.append("DESTINATION").append('=');
		buffer.append(URLEncoder.encode(groupRecord.getRecipient(), "UTF-8"));

		for (int index = 1; index < groupRecords.size(); ++index)
		{
			DeliveryRecord message = (DeliveryRecord) groupRecords.get(index);
			buffer.append('&');
			buffer.append("PAPDEST").append('=');
			buffer.append(URLEncoder.encode(message.getEncodedBody(), "UTF-8"));
		}

		// The shared request's URI is overwritten on every call, so each forwarded request carries
		// only its own query.
		request.setRequestURI(buffer.toString());
		ServerMapping mapping = RoutingTable.getInstance().getServerMapping(address);
		SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_REDIRECTING_MESSAGE") + mapping.getHost() + ":" + mapping.getPort());

		try
		{
			HttpURLConnection urlConnection = openConnection2(request, mapping.getHost(), mapping.getPort());
			// Success means only that the response has the x-rim-multidest-push-supported header,
			// whatever its status code.
			success = urlConnection.getHeaderField("x-rim-multidest-push-supported") != null;
			String code = "1000";

			String papAddress = ((DeliveryRecord) groupRecords.get(0)).getEncodedBody();
			int status = urlConnection.getResponseCode();
			if (status != 200)
			{
				// A non-200 status takes its code from X-RIM-PAP-CODE. If that header is missing,
				// the exception thrown here is handled by the catch below like any other failure.
				code = urlConnection.getHeaderField("X-RIM-PAP-CODE");
				if (code == null)
					throw new ServiceException(SharedLogger.getResource("PUSHSERVICE_REDIRECT_FAILED") + status);
			}
			result.setOption(papAddress, code);

			int index = 0;
			String resultString;
			// Per-record results arrive as headers cancel-result-0, cancel-result-1 and so on,
			// each split at the last space. For example, "a b 1000" sets key "a b" to code "1000".
			while ((resultString = urlConnection.getHeaderField("cancel-result-" + index)) != null)
			{
				int responseCodeOffset = resultString.lastIndexOf(' ');
				result.setOption(resultString.substring(0, responseCodeOffset), resultString.substring(responseCodeOffset + 1));

				++index;
			}
		}
		catch (Exception e)
		{
			// After a failure, every record gets the error reason only if the server had signalled
			// multi-destination support. Otherwise only the first record gets it, and
			// sendCancelRedirects resends the rest.
			for (int i = 0; i < groupRecords.size(); ++i)
			{
				DeliveryRecord message = (DeliveryRecord) groupRecords.get(i);
				String errorCode = new PushDeliveryException(e).getErrorReason();
				result.setOption(message.getEncodedBody(), errorCode);

				if (!success)
				{
					break;
				}
			}
		}
		return success;
	}

	public HttpURLConnection openConnection2(HttpRequest request, String host, int port) throws ServiceException
	{
		try
		{
			String protocol = "http";
			// The scheme is https only when isRunning2 reports the ACL bit, and only then is the
			// hostname verifier installed.
			if (isRunning2())
				protocol += 's';
			URL url = new URL(protocol, host, port, request.getRequestURI());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			if (isRunning2())
			{
				((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
			}

			Enumeration headers = request.getHeaders();
			while (headers.hasMoreElements())
			{
				HttpHeader header = (HttpHeader) headers.nextElement();
				String name = header.getName();
				// Host, Connection and Keep-Alive describe the incoming hop, so they are not
				// copied. HttpURLConnection supplies its own.
				if ((!"host".equalsIgnoreCase(name)) && (!"connection".equalsIgnoreCase(name)) && (!"keep-alive".equalsIgnoreCase(name)))
				{
					connection.setRequestProperty(name, header.getValue());
				}
			}
			connection.setRequestMethod(request.getMethod());
			connection.setAllowUserInteraction(false);
			connection.setDoInput(true);

			byte[] content = request.getContent();
			// A body is written only when the content is non-empty. The caller reads the response
			// status and headers from the returned connection.
			if ((content != null) && (content.length > 0))
			{
				connection.setDoOutput(true);
				DataOutputStream requestOutputStream = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
				requestOutputStream.write(content);
				requestOutputStream.flush();
			}
			else
			{
				connection.setDoOutput(false);
			}
			connection.connect();

			return connection;
		}
		catch (Exception e)
		{
			throw new ServiceException(e.getMessage(), e);
		}
	}

	public void deliver(PushSubmission submission, DeliveryRecord message) throws PushDeliveryMethodException
	{
		String method = submission.getReliabilityMode();
		// TRANSPORT mode never checks the device and always ends unconfirmed.
		if ("TRANSPORT".equals(method))
		{
			message.setConfirmation("unconfirmed");
			return;
		}

		boolean reliable = false;
		// Every alias must prove reliable, and the loop stops at the first one that does not. With
		// no aliases, reliable stays false.
		for (String address : (List<String>) message.getAliases())
		{
			reliable = false;

			DeviceStorage storage = DeviceStorage.getDeviceStorageFor(address);

			boolean rpFound = false;
			try
			{
				// Look for an rp=... parameter in the parenthesised part of the RimVia record
				DeviceStorageRecord record = storage.get("RimVia");
				if (record != null)
				{
					String line = (String) record.getData();
					StringTokenizer tokenizer = new StringTokenizer(line);
					while (tokenizer.hasMoreTokens())
					{
						String token = tokenizer.nextToken();
						// Only the first parenthesised token is examined. For example,
						// "(a=1;rp=1)" sets rpFound and makes the alias reliable, while rp=0 sets
						// rpFound but not reliable, so the user agent check below is skipped.
						if ((token.charAt(0) == '(') && (token.charAt(token.length() - 1) == ')'))
						{
							token = token.substring(1, token.length() - 1);
							tokenizer = new StringTokenizer(token, ";");
							while (tokenizer.hasMoreTokens())
							{
								token = tokenizer.nextToken();
								// 61 is the character code of '='. A part without '=' makes
								// substring throw, which the empty catch absorbs, leaving rpFound
								// false.
								int pos = token.indexOf(61);
								if (token.substring(0, pos).trim().equalsIgnoreCase("rp"))
								{
									token = token.substring(pos + 1).trim();
									rpFound = true;
									reliable = token.equals("1");
									break;
								}
							}
							break;
						}
					}

				}

			}
			catch (Exception e)
			{
			}

			try
			{
				// Without an rp parameter, decide by the BlackBerry version in the user agent
				if (!rpFound)
				{
					DeviceStorageRecord record = storage.get("UserAgent");
					if (record != null)
					{
						String line = (String) record.getData();
						if (line != null)
						{
							StringTokenizer tokenizer = new StringTokenizer(line);
							while ((!reliable) && (tokenizer.hasMoreTokens()))
							{
								String token = tokenizer.nextToken();
								if (token.startsWith("BlackBerry"))
								{
									// 47 is the character code of '/', so "BlackBerry8100/4.2.1"
									// yields major 4 and counts as reliable, "2.7.0" also
									// qualifies, and "3.8" does not.
									String versionData = token.substring(token.lastIndexOf(47) + 1);
									StringTokenizer versionTokenizer = new StringTokenizer(versionData, ".");
									int major = Integer.parseInt(versionTokenizer.nextToken());
									int minor = Integer.parseInt(versionTokenizer.nextToken());
									if ((major >= 4) || ((major == 2) && (minor >= 7)))
									{
										reliable = true;
									}
								}
							}
						}
					}
				}
				if (reliable)
				{
					// A device that looks reliable still needs a submission port listed in
					// push.application.reliable.ports.
					reliable = isReliablePort(submission.getPort());
				}
			}
			catch (Exception e)
			{
			}

			if (!reliable)
			{
				break;
			}
		}
		if (reliable)
		{
			message.setConfirmation("confirmed");
		}
		else
		{
			// A device that is not reliable ends unconfirmed in APPLICATION-PREFERRED mode, and
			// any other mode rejects the push.
			if ("APPLICATION-PREFERRED".equals(method))
			{
				message.setConfirmation("unconfirmed");
			}
			else
			{
				throw new PushDeliveryMethodException();
			}
		}
	}

	private boolean isReliablePort(int port)
	{
		RimPublicProperties config = RimPublicProperties.getInstance();
		// A comma-separated list with default "7874". With "7874,8080", port 8080 matches. Tokens
		// are not trimmed, so "7874, 8080" makes parseInt throw on " 8080".
		String source = config.getProperty("push.application.reliable.ports", "7874");

		StringTokenizer tokenizer = new StringTokenizer(source, ",");
		while (tokenizer.hasMoreTokens())
		{
			if (port == Integer.parseInt(tokenizer.nextToken()))
			{
				return true;
			}
		}
		return false;
	}

	private MobileDevice resolveDestination(String destination)
			throws ServiceException
	{
		MobileDevice device = RoutingTable.getInstance().getDevice(destination);
		if (device == null)
		{
			// An unknown device is an error whenever ACL.Mask is non-zero. Only with a zero mask
			// is a MobileDevice built locally from the BESName property and the destination
			// itself.
			if (Long.parseLong(RimPublicProperties.getInstance().getProperty("ACL.Mask", "0")) != 0L)
			{
				throw new PushSubscriptionException(SharedLogger.getResource("COULD_NOT_MAP_DEVICE") + " " + destination + " " + SharedLogger.getResource("TO_IPPP_HOST"));
			}

			String beid = RimPublicProperties.getInstance().getProperty("BESName");
			device = new MobileDevice(beid, "", -1, destination, null, null);
		}
		return device;
	}

	public void onMessage(String cookie)
	{
		// The cookie is the cache key of the record. A null cause completes the record without an
		// error.
		handleConnectionStatus(cookie, null, true);
	}

	public void onError(String cookie, Throwable cause)
	{
		handleConnectionStatus(cookie, cause, true);
	}

	private void handleConnectionStatus(String cookie, Throwable cause, boolean resolveOnFailure)
	{
		DeliveryRecord record = null;

		try
		{
			// A lookup error is logged and treated like a missing record, so callbacks for unknown
			// cookies are ignored.
			record = store.lookup(cookie, true);
		}
		catch (ServiceException e)
		{
			SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_FAILED") + ": (handleConnectionStatus) " + e.toString());
		}

		if (record == null)
		{
			return;
		}

		// Status becomes delivered on both success and error callbacks, and the cause is kept on
		// the record by reportFailure.
		record.setStatus("delivered");
		reportFailure(record, cause, resolveOnFailure);

		synchronized (pollerQueue)
		{
			pollerQueue.notifyAll();
		}
	}

	public void reportFailure(DeliveryRecord message, Throwable cause, boolean resolveOnFailure)
	{
		if (message != null)
		{
			// Completion happens at most once: under the record's lock, a record that already has
			// a completed date is left alone.
			synchronized (message)
			{
				if (message.getCompletedDate() == null)
				{
					message.setExpanded(false);
					message.setError(cause);
					message.setCompletedDate(new Date());

					try
					{
						// A database failure is only logged, so the notification below is still
						// scheduled with the completion kept in memory.
						repository.updateMessage(message);
					}
					catch (ServiceException e)
					{
						SharedLogger.log(4, SharedLogger.getResource("PUSH_UPDATE_DB_FAILED") + ": " + e.toString());
					}
					if (resolveOnFailure)
					{

						schedule(message);
					}
				}
			}
		}
	}

	public void schedule(DeliveryRecord message)
	{
		// Records without a subject produce no notification.
		if (message.getSubject() == null)
		{
			return;
		}

		if (message.isGroupAddress())
		{
			// For group records, findGroupRecord decides whether a notification is due; a null
			// result suppresses it.
			message = findGroupRecord(message);
		}

		if (message != null)
			PushNotificationWorker.enqueue(new PushNotifier(message));
	}

	private DeliveryRecord findGroupRecord(DeliveryRecord message)
	{
		PushDeliveryException pde = message.getError();

		// A single-recipient record, or one refused with PushSenderNotAllowedException, is
		// notified directly.
		if ((message.getRecipients().size() == 1) || ((pde != null) && ((pde.getCause() instanceof PushSenderNotAllowedException))))
		{

			return message;
		}
		try
		{
			if (!repository.isEnabled())
			{
				SharedLogger.log(2, SharedLogger.getResource("PUSHSERVICE_NO_DB_FOR_GROUP_NOTIFICATION"));
				return null;
			}
			DeliveryRecord record = repository.findByPushId(message.getEmailAddress());
			List beidsSoFar = record.getRecipients();
			String besName = RimPublicProperties.getInstance().getProperty("BESName");

			// Notification goes ahead only when the stored record is completed and not rejected,
			// has as many recipients as this message, and lists this server last. For example,
			// recipients [A, B] with B equal to BESName qualify.
			if ((record.getCompletedDate() == null) || (beidsSoFar.size() != message.getRecipients().size()) || (!((String) beidsSoFar.get(beidsSoFar.size() - 1)).equals(besName))
					|| (record.getStatus().equals("rejected")))
			{

				return null;
			}

			return record;
		}
		catch (ServiceException e)
		{
			SharedLogger.log(1, SharedLogger.getResource("PUSHSERVICE_FAILED") + " (shouldSendGroupNotification): " + e.toString());
		}
		return null;
	}

	public void setEnabled(String address, boolean isEnabled)
	{
		// Only enabling an address queues a coverage flush; disabling does nothing.
		if (isEnabled)
		{
			PushNotificationWorker.enqueue(new CoverageNotificationFlusher(address));
		}
	}

	public boolean isRunning2()
	{
		// Returns the https flag from ACL.Mask, which decides the scheme in openConnection2.
		return httpsEnabled;
	}

	public PushMessageDatabase getDatabase()
	{
		return repository;
	}

	public PushMessageCache getCache()
	{
		return store;
	}

	/**
	 * Returns the thread created in setup, or null if setup has not run.
	 */
	public DelayedDeliveryThread getScheduler()
	{
		return deliveryWorker;
	}

	public SuspendedDeliveryThread getQueue()
	{
		return pollerQueue;
	}
}

/*
 * Receives push requests from a JMS broker and passes each one to the push service. The
 * constructor reads the broker URL and host identity, builds a queue source and a topic receiver,
 * and creates worker threads without starting them; start opens both sources and then starts the
 * threads. Each worker repeatedly takes a message from its source and calls the inherited handle,
 * which calls parseRequest here to turn the BytesMessage headers and body into a PushMessage2
 * before the target service sees it. stop interrupts the shared thread group, waits for it to
 * drain, then closes both sources; pause and resume act on the queue source only.
 */
package net.rim.server.service.push.handler.jms;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.server.service.push.handler.PushException;
import net.rim.server.service.push.handler.SynchronousPushHandler;
import net.rim.server.service.push.model.CmimePushContent;
import net.rim.server.service.push.model.DataPushService;
import net.rim.server.service.push.model.PayloadType;
import net.rim.server.service.push.model.PushHttpRequest;
import net.rim.server.service.push.model.PushMessage2;
import net.rim.server.service.push.model.PushRequestType;
import net.rim.server.service.push.model.PushResponseCode;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.mime.MimeTypes;
import net.rim.web.retrieval.protocol.MaximumReadSizeExceededException;

/**
 * Push transport receiver through JMS. One set of threads reads messages from a queue and another from a topic.
 *
 */
public class JmsTransportReceiver extends SynchronousPushHandler implements ExceptionListener
{
    /**
     * Shared by every queue worker; its receive is synchronized, so those threads take messages
     * one at a time.
     */
    private QueueMessageSource queueSource;
    /**
     * Shared by the topic worker threads.
     */
    private JmsTopicReceiver topicSource;
    private static String threadNamePrefix = "TransportReceiverThread";
    /**
     * Holds every worker so stop can interrupt and count them as one unit.
     */
    protected ThreadGroup threadGroup = null;
    /**
     * Queue workers fill the low indexes and topic workers the rest; filled by createThreads.
     */
    private Thread[] threads = null;
    /**
     * Broker URL, read by QueueMessageSource.start when it opens its connection.
     */
    String url = null;
    String hostId = null;
    
    public JmsTransportReceiver(DataPushService target) throws PushException
    {
        super(target);
        
        // A missing URL aborts construction before any source or thread is created.
        url = RimPublicProperties.getInstance().getProperty(
                "datapush.jms.request.dest.url");
        if (url == null)
        {
            throw new PushException("JMSTransportReceiver Error: JMS Destination URL is NULL");
        }
        SharedLogger.log(LogService.LEVEL_DEBUG, "JMSTransportReceiver URL: " + url);

        String localhostname;
        try
        {
            // The local host name is used only when the CurrentHostName property is absent.
            localhostname = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            throw new PushException("JMSTransportReceiver Unknown Host", e);
        }

        // The host id joins the current host name with the MDS name.
        String host = RimPublicProperties.getInstance().getProperty(
                "CurrentHostName", localhostname);
        
        // Example: CurrentHostName hostA and MDSName mds1 give the host id hostA-mds1.
        hostId = host + "-" + RimPublicProperties.getInstance().getProperty("MDSName");
        
        // Both sources must exist before createThreads, which hands them to the workers.
        queueSource = new QueueMessageSource(this);
        topicSource = new JmsTopicReceiver(this);
        // Threads are only created here; nothing reads messages until start is called.
        createThreads();
    }
    
    @Override
    public void start()
    {
        // Sources are opened before the threads start, because a queue worker calls receive at
        // once and needs the receiver that start creates.
        queueSource.start();
        topicSource.start();
        // Thread.start throws if called twice on the same thread, so start can succeed only once
        // per receiver.
        startThreads();
    }
    
    @Override
    public void stop()
    {
        // Sets each worker's interrupt flag, which ends its loop at the next check after the
        // current receive or handle returns.
        threadGroup.interrupt();
        synchronized (threadGroup)
        {
            // Waits on the group's monitor for as long as any worker is still counted as active.
            while(threadGroup.activeCount() > 0)
            {
                try
                {
                    threadGroup.wait();
                }
                catch (InterruptedException e)
                {
                    SharedLogger.log(LogService.LEVEL_DEBUG, "Error encountered while" +
                            " stopping the server: " + e.getMessage());
                    // If the stopping thread is itself interrupted, it logs, stops waiting and
                    // closes the sources anyway.
                    break;
                }
            }
        }

        // Sources are closed after the wait so that, unless the wait was cut short, no worker is
        // still using them.
        queueSource.stop();
        topicSource.stop();
    }
    
    public synchronized void onException(JMSException jmsException)
    {
        // Registered as the queue connection's exception listener; it only logs and does nothing
        // to the connection.
        SharedLogger.log(LogService.LEVEL_DEBUG, 
                "JMS Transport Receiver JMSException: " + jmsException.getMessage());
    }
    
    /**
     * Reads the push headers off the BytesMessage into a PushMessage2 and,
     * for a push request, attaches the message body as its content.
     */
    @Override
    public PushMessage2 parseRequest(Object messageObject)
    {
        // Errors are recorded on this header instead of thrown; handle checks hasError afterwards
        // and reports the push as failed.
        PushMessage2 pushHeader = new PushMessage2();

        // Stamped first so the age offset below can be measured from it.
        pushHeader.setEnqueuedTime(new Date(System.currentTimeMillis()));

        // Any other message type throws ClassCastException here; ReceiverThread lets it propagate,
        // which ends that worker.
        BytesMessage msg = (BytesMessage) messageObject;

        // Collects every property not recognised below, to become the headers of the delivered
        // content.
        Map httpHeaders = new HashMap();
        // Without an X-RIM-PUSH-TRANSPORT property the request takes the IPPP path.
        boolean ippp = true;

        try
        {
            Enumeration headerNames = msg.getPropertyNames();

            while (headerNames.hasMoreElements())
            {
                String key = (String) headerNames.nextElement();

                // Names are matched ignoring case, so x-rim-push-id and X-RIM-Push-ID select the
                // same branch.
                if (key.equalsIgnoreCase("X-RIM-Push-ID"))
                {
                    try
                    {
                        pushHeader.setId(msg.getStringProperty(key));
                    }
                    catch (Exception e)
                    {
                        // A failed push ID read ends parsing at once with SERVICE_FAILURE, before
                        // the body is read.
                        logRequestError(pushHeader, e);
                        pushHeader.setError(PushResponseCode.SERVICE_FAILURE);
                        return pushHeader;
                    }
                }
                else if (key.equalsIgnoreCase("X-RIM-PUSH-PORT"))
                {
                    // Integer reads throw JMSException when the value cannot be converted; the
                    // outer catch then returns with SERVICE_FAILURE.
                    pushHeader.setDestPort(msg.getIntProperty(key));
                }
                else if (key.equalsIgnoreCase("X-RIM-Push-Reliability-Mode"))
                {
                    pushHeader.setReliabilityModeId(msg.getIntProperty(key));
                }
                else if (key.equalsIgnoreCase("X-RIM-Push-NotifyURL"))
                {
                    int notify = msg.getIntProperty(key);
                    // Any positive value turns notification on: 1 means notify, while 0 or -1
                    // means none.
                    pushHeader.setNotify(notify > 0);
                }
                else if (key.equalsIgnoreCase("X-RIM-Push-Deliver-After"))
                {
                    try
                    {
                        // parseDate returns null when the property has no string value, leaving no
                        // scheduled time.
                        pushHeader.setScheduledTime(parseDate(msg.getStringProperty(
                                key)));
                    }
                    catch (ParseException e)
                    {
                        logRequestError(pushHeader, e);
                        // A malformed date sets BAD_REQUEST, but the loop goes on reading the
                        // remaining properties and the body.
                        pushHeader.setError(PushResponseCode.BAD_REQUEST);
                    }
                }
                else if (key.equalsIgnoreCase("X-RIM-Push-Deliver-Before"))
                {
                    try
                    {
                        pushHeader.setDeliverBefore(parseDate(msg.getStringProperty(key)));
                    }
                    catch (ParseException e)
                    {
                        logRequestError(pushHeader, e);
                        pushHeader.setError(PushResponseCode.BAD_REQUEST);
                    }
                }
                else if (key.equalsIgnoreCase("X-RIM-Push-Destination"))
                {
                    // An absent or empty resulting destination list marks the request
                    // PINS_MISSING; parsing continues.
                    pushHeader.setDestinationList(msg.getStringProperty(key));
                    if (pushHeader.getDestinations() != null && 
                            pushHeader.getDestinations().size() != 0)
                    {    
                       // good
                    }
                    else
                    {
                        pushHeader.setError(PushResponseCode.PINS_MISSING);
                    }
                }
                else if (key.equalsIgnoreCase("X-RIM-PUSH-DESTINATION-MULTI-PACKET"))
                {
                    // Adds destinations with the multi-packet flag set, then applies the same
                    // empty-list check.
                    pushHeader.addDestinationList(msg.getStringProperty(key), true);
                    if (pushHeader.getDestinations() != null && 
                            pushHeader.getDestinations().size() != 0)
                    {    
                       // good
                    }
                    else
                    {
                        pushHeader.setError(PushResponseCode.PINS_MISSING);
                    }
                }

                else if (key.equalsIgnoreCase("X-RIM-PUSH-REQUEST-TYPE"))
                {
                     pushHeader.setType(msg.getIntProperty(key));
                }
                else if (key.equalsIgnoreCase("X-RIM-PUSH-TRANSPORT"))
                {
                    int type = msg.getIntProperty(key);
                    // Only the IPPP code selects the IPPP path; any other code selects the CMIME
                    // path below.
                    if(type == PayloadType.IPPP.intValue())
                    {
                        ippp = true;
                    }
                    else
                    {
                        ippp = false;
                    }
                }
                else
                {
                    // Unrecognised properties are kept as strings under their original names.
                    httpHeaders.put(key, msg.getStringProperty(key));
                }
            }

            pushHeader.setPriority(msg.getJMSPriority());
            
            // Example: enqueued at 10,000 ms with a JMS timestamp of 9,250 ms gives an age offset
            // of 750 ms.
            pushHeader.setAgeOffset(pushHeader.getEnqueuedTime().getTime() - msg.getJMSTimestamp());

        }
        catch (JMSException e)
        {
            logRequestError(pushHeader, e);
            pushHeader.setError(PushResponseCode.SERVICE_FAILURE);
            return pushHeader;
        }
        
        byte [] buffer;
        try
        {
            // Sized to the whole body so one readBytes call reads all of it; the long length is
            // cast to int.
            buffer = new byte[(int) msg.getBodyLength()];
            msg.readBytes(buffer);
        }
        catch (JMSException e)
        {
            logRequestError(pushHeader, e);
            pushHeader.setError(PushResponseCode.SERVICE_FAILURE);
            return pushHeader;
        }

        // Header errors recorded above do not stop the payload being built; only failures from
        // here on return early.
        if (ippp)
        {
            // Every IPPP request gets Connection: close, but only push requests get Content-Length
            // and a payload.
            httpHeaders.put("Connection", "close");
            if (pushHeader.getMessageType().equals(PushRequestType.PUSH))
            {
                // Content-Length is the real body size; a 2,048-byte body gives 2048.
                httpHeaders.put("Content-Length", String.valueOf(buffer.length));

                try
                {
                    // The limit is in kilobytes, so a setting of 128 allows 131,072 bytes.
                    int maxSize = 1024 * MimeTypes.getMaxSendKBytes(false);
                    
                    pushHeader.setPayload(new PushHttpRequest(
				    	httpHeaders, new ByteArrayInputStream(buffer), maxSize)
				    );
                }
                catch (MaximumReadSizeExceededException e)
                {
                    // A body over the limit counts as the sender's error, hence BAD_REQUEST rather
                    // than SERVICE_FAILURE.
                    logRequestError(pushHeader, e);
                    pushHeader.setError(PushResponseCode.BAD_REQUEST);
                    return pushHeader;
                }
                catch (IOException e)
                {
                    logRequestError(pushHeader, e);
                    pushHeader.setError(PushResponseCode.SERVICE_FAILURE);
                    return pushHeader;
                }
            }
        }
        else
        {
            // The CMIME path adds no Connection or Content-Length header; the raw bytes and
            // collected headers are wrapped as they are.
            if (pushHeader.getMessageType().equals(PushRequestType.PUSH))
            {
                try
                {
                    pushHeader.setPayload(
                            new CmimePushContent(httpHeaders, buffer));
                }
                catch (Exception ex)
                {
                    logRequestError(pushHeader, ex);
                    pushHeader.setError(PushResponseCode.SERVICE_FAILURE);
                    return pushHeader;
                }
            }
        }

        // Returned whether or not an error was recorded; the caller decides by hasError.
        return pushHeader;
    }
    
    private void logRequestError(PushMessage2 header, Exception ex)
    {
        // Logs at debug level; the push ID appears only if its property was read before the
        // failure.
        PaneLogAttribute pla = new PaneLogAttribute();
        pla.appendPair("JMSTransportReceiver.unmarshallRequestMessage encountered JMSException",
                ex.getMessage());
        if (header.getId() != null)
        {
            pla.appendPair("Push ID", header.getId());
        }
        SharedLogger.log(LogService.LEVEL_DEBUG, pla.toString());
    }
    
    /**
     * Create two sets of threads. One set for reading from the queue and one for reading from the topic
     */
    private void createThreads()
    {
        // Defaults are 64 queue threads and 4 topic threads.
        int queueThreadCount = RimPublicProperties.getInstance().getIntProperty("datapush.queue.receiver.threads", 
                64);
        int topicThreadCount = RimPublicProperties.getInstance().getIntProperty("datapush.topic.receiver.threads", 
                4);
        threadGroup = new ThreadGroup(threadNamePrefix + "Group");
        
        // With the defaults, indexes 0 to 63 hold queue workers and 64 to 67 topic workers.
        threads = new Thread[queueThreadCount + topicThreadCount];

        for(int i = 0; i < queueThreadCount; i++)
        {
            threads[i] = new ReceiverThread(threadGroup, "Queue" 
                    + threadNamePrefix + "-" + i, queueSource, this);
        }
        for (int i = queueThreadCount; i < topicThreadCount + queueThreadCount; i++) 
        {
            // Topic thread numbers continue from the queue count, so with defaults the first is
            // TopicTransportReceiverThread-64.
            threads[i] = new ReceiverThread(threadGroup, "Topic"
                    + threadNamePrefix + "-" + i, topicSource, this);
        }
    }
    
    /**
     * Start all of the worker threads
     */
    private void startThreads()
    {
        for(Thread thread: threads)
        {
            thread.start();
        }
    }
    
    public String getUrl()
    {
        return url;
    }

    /**
     * @return the hostId
     */
    public String getHostId()
    {
        return hostId;
    }
    
    @Override
    public void pause()
    {
        // Only the queue connection is paused; topic workers keep receiving.
        queueSource.pause();
    }

    @Override
    public void resume()
    {
        // Restarts delivery on the queue connection stopped by pause.
        queueSource.resume();
    }
    
}

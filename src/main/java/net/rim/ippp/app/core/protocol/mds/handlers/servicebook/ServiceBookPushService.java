/*
 * Pushes service book records to a PIN on behalf of upstream commands. A ServiceBookConfig command
 * builds one record from a CID and properties. A PushRequest command turns each prebuilt response
 * byte array into a record. Each record gets a fresh id and is named with the PIN. The id is
 * mapped to the PIN in the inherited service book table and registered with the notifier. The
 * record is then written to the connection's writer and logged as hex. Calling writeResponse with
 * an id removes that mapping again. The lifecycle methods mostly do nothing except store
 * properties.
 */
package net.rim.ippp.app.core.protocol.mds.handlers.servicebook;

import java.util.Properties;
import java.util.Vector;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.internal.core.services.sbpusher.logging.Log;
import net.rim.ippp.servicebook.push.DatagramStatusReader;
import net.rim.ippp.servicebook.push.ServiceBookFactory;
import net.rim.ippp.servicebook2.ServiceBookRecord;
import net.rim.ippp.app.core.management.command.Command;
import net.rim.ippp.command.CommandProcessor;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.pool.ManagementException;
import net.rim.ippp.servicebook.PushRequest;
import net.rim.ippp.servicebook.ServiceBookConfig;
import net.rim.ippp.util.IdGenerator;
import net.rim.ippp.app.common.util.format.ByteFormat;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceBroker;

/**
 *  This service sends service book records to a specified pin on request of
 *  upstream services and logs each record that is written to the bridge.
 *
 */
public class ServiceBookPushService extends ServiceBookFactory
    implements ServiceBookService, CommandProcessor
{
    /** Reference to ServiceBroker. */
    private ServiceBroker serviceBroker;
    
    /**
     * Configuration properties
     */
    private Properties properties;

    /**
     * Default Constructor
     * 
     * @param context  service connection
     * @param notifier
     */
    public ServiceBookPushService(ServiceConnection context, DatagramStatusReader notifier)
    {
        super(context, notifier);
    }

 
    
    /**
     * Removes the id's PIN mapping and ignores the status byte. An id that was never added leaves
     * the table as it was.
     */
    @Override
    public void writeResponse(Integer id, Byte status) 
    {
        getServiceBooks().remove(id);
    }
    
     
    
    /**
     * Synchronized, so ids, table entries and writes from concurrent callers do not interleave
     * within this instance. An unrecognised message type returns null. In every other case the
     * method returns a new CommandResult, even after a failure, because any Throwable is only
     * logged. Records written before a failure stay sent.
     */
    public synchronized CommandResult process(Command message, boolean response)
    {
        try
        {
            ServiceBookRecord sbr = null;
            Integer srn = null;
            String pin = null;
            ServiceOutputFilter filter = getContext().getWriter();
            byte[] data = null;

            if (message instanceof ServiceBookConfig)
            {
                // from SRV
                ServiceBookConfig config = (ServiceBookConfig) message;

                // When buildServiceBook returns null, nothing is registered, written or logged,
                // but a CommandResult is still returned.
                sbr = buildServiceBook(config.getCid(), config.getProperties());
                if (sbr != null)
                {
                    // The boxed id is the key both in the service book table and in the notifier
                    // registration.
                    srn = new Integer(IdGenerator.nextId());
                    pin = config.getPin();

                    sbr.setName(pin);
                    sbr.setRecordId(srn);

                    // add the correlation
                    getServiceBooks().put(srn, pin);

                    // this is here since we don't send even a notify back
                    getNotifier().register(srn, this);
                    // Registration comes before the write, so the notifier already knows the id
                    // when the record goes out.
                    filter.write(sbr);

                    StringBuffer sb = new StringBuffer();
                    sb.append(SharedLogger.getResource("SBPUSH_ACTION"));
                    sb.append(' ');
                    sb.append(SharedLogger.getResource("SERVICE_RECORD_SENT_TO_PIN"));
                    sb.append(' ');
                    sb.append(pin);
                    sb.append(' ');
                    sb.append(SharedLogger.getResource("GMETAG"));
                    sb.append(' ');
                    sb.append(srn);
                    sb.append(" [");
                    // This branch logs the bytes of the built record, including the name and id
                    // set above.
                    sb.append(ByteFormat.toHexSpaced(sbr.toByteArray()));
                    sb.append(']');
                    // Level 4 is used for both record-sent log lines.
                    SharedLogger.log(4, sb.toString());
                }
            }
            else if (message instanceof PushRequest)
            {
                PushRequest ppr = (PushRequest) message;
                Vector responses = ppr.getResponses();

                // Each response becomes its own record with its own id. An empty vector sends
                // nothing and still returns a CommandResult.
                for (int x = 0; x < responses.size(); x++)
                {
                    // get the response
                    data = (byte[]) responses.elementAt(x);
                    // The constructor parses the raw response bytes. If it throws, the loop stops
                    // and the remaining responses are not sent.
                    sbr = new ServiceBookRecord(data);
                    srn = new Integer(IdGenerator.nextId());
                    pin = ppr.getPin();

                    sbr.setName(pin);
                    sbr.setRecordId(srn);

                    // add the correlation
                    getServiceBooks().put(srn, pin);

                    // save off info to notify if necessary
                    String notify = ppr.getNotifyUrl();

                    if (notify != null)
                    {
                        ServiceRecordInfo info = new ServiceRecordInfo();
                        info.setSubject(notify);
                        info.setRecipient(pin);
                        info.setEmailAddress(ppr.getPushId());
                        // Pending entries are keyed by PIN. For several responses, or a later push
                        // to the same PIN, each put replaces the earlier entry.
                        getPendingResponses().put(pin, info);
                    }

                    // listen for an ack on the wire
                    getNotifier().register(srn, this);
                    filter.write(sbr);

                    StringBuffer sb = new StringBuffer();
                    sb.append(SharedLogger.getResource("SBPUSH_ACTION"));
                    sb.append(' ');
                    sb.append(SharedLogger.getResource("SERVICE_RECORD_SENT_TO_PIN"));
                    sb.append(' ');
                    sb.append(pin);
                    sb.append(' ');
                    sb.append(SharedLogger.getResource("GMETAG"));
                    sb.append(' ');
                    sb.append(srn);
                    sb.append(" [");
                    // Unlike the config branch, this logs the received bytes and not
                    // sbr.toByteArray().
                    sb.append(ByteFormat.toHexSpaced(data));
                    sb.append(']');
                    SharedLogger.log(4, sb.toString());
                }
            }
            else
            {
                // Returning null here, and not a CommandResult, is how callers can tell that the
                // message type was not handled.
                return null;
            }
        }
        catch (Throwable e)
        {
            Log.logException(e);
        }
        return new CommandResult();
    }

    public void attach(ServiceBroker broker)
    {
        serviceBroker = broker;
    }

    /**
     * Gets IP Proxy Service broker for this service.
     *
     * @return broker for this service.
     */
    public ServiceBroker getBroker()
    {
        return serviceBroker;
    }

    

    public void setup(Properties startupProperties)
    {
        // setup and updateProperties both just replace the stored reference. Neither copies or
        // reads the values.
        properties = startupProperties;
    }
    
    /**
     * The body is empty, so the stored properties do not change. updateProperties is the method
     * that replaces them.
     */
    public void reconfigure(Properties newProperties) throws ManagementException
    {
    }

    public void initialize()
    {
    }

    public boolean isRunning()
    {
        // Returns true regardless of whether shutdown or destroy has been called, since neither
        // changes any state.
        return true;
    }

    public void shutdown()
    {
    }

    /**
     * Returns the name of this service.
     *
     * @return name of this service.
     */
    public String getName()
    {
        // The name is the SERVICE_BOOK_NAME constant inherited from ServiceBookService.
        return SERVICE_BOOK_NAME;
    }

    public void destroy()
    {

    }

    public void updateProperties(Properties properties)
    {
        this.properties = properties;
    }

    public Properties getProperties()
    {
        return properties;
    }

}

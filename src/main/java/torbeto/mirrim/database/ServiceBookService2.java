package torbeto.mirrim.database;

import java.util.Properties;
import java.util.Vector;

import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.shared.SharedLogger;
import net.rim.shared.command.Command;
import net.rim.shared.command.CommandProxy;
import net.rim.shared.command.CommandResult;
import net.rim.shared.management.ManagementException;
import net.rim.shared.service.ServiceBroker;
import net.rim.utility.formatting.ByteFormatter;
import net.rim.ippp.util.IdGenerator;

/**
 * The Service Book (SB) service sends service records through the
 * service-to-service pipe.
 */
class ServiceBookService2 extends DatagramHandler implements PendingMessageHandler, CommandProxy
{
    private ServiceBroker serviceBroker;
    private Properties properties;

 
    /**
     * Default SB constructor.
     */
    ServiceBookService2(ServicePipes pipes, PipeRouter pipeRouter)
    {
        super(pipes, pipeRouter);
    }

    /**
     * Removes a message from the pending table.
     *
     * @param messageID the ID of the message to remove from the pending
     * table.
     * @param finalStatus the final status for this message.
     */
    public void removePending(Integer messageID, Byte finalStatus)
    {
        // The pending table maps a message ID to a correlation ID; removal is by message ID only.
        getPending().remove(messageID);        
    }

    /**
     * Sends the service records described by the given command.
     *
     * @param cmd the command object to process
     * @return the CommandResult of the command executed, or null if the
     * command is not supported
     */
    public synchronized CommandResult execute(Command cmd, boolean g2gUI)
    {
        try
        {
            ServiceToServiceFilterOutputStream s2sOS = 
               getServicePipes().getServiceToServiceFilterOutputStream();
            OutgoingMessage networkMsg = null;
            byte[] theBytes = null;
            ServiceRecordRequest srr;
            ServiceConfigBase scb;
            Vector        bytes;
            if(cmd instanceof ServiceConfigBase) 
            {
                scb = (ServiceConfigBase)cmd;
                networkMsg = createMessage(scb.getTarget(),
                                               scb.getContent());
                // When createMessage gives null, nothing is sent or registered, but a result is
                // still returned.
                if (networkMsg != null) {
                    Integer messageID = new Integer(IdGenerator.nextId());

                    networkMsg.setPin(scb.getPin());
                    networkMsg.setMessageId(messageID);
                    // Pending entry and router registration are made before the write, so both are
                    // in place before any response for this message ID can arrive.
                    getPending().put(messageID, networkMsg.getCorrelationId());

                    // register the messageID with the PipeRouter
                    getPipeRouter().registerHandler(messageID, this);
                    
                    // send the datagram 
                    s2sOS.writePacket(networkMsg);                
                }
            } 
            else if (cmd instanceof ServiceRecordRequest)
            {
                srr = (ServiceRecordRequest)cmd;
                bytes = srr.getRecords();
                // Each element must be a byte[]. Any failure ends the loop; records already sent
                // stay sent and registered.
                int len = bytes.size();

                for(int i=0; i < len; i++)
                {
                    theBytes = (byte[])bytes.elementAt(i);
                    // Every record gets its own message ID, pending entry and registration.
                    networkMsg = new OutgoingMessage(theBytes);

                    Integer messageID = new Integer(IdGenerator.nextId());

                    networkMsg.setPin(srr.getPin());
                    networkMsg.setMessageId(messageID);
                    String correlationId = networkMsg.getCorrelationId();
                    
                    getPending().put(messageID, correlationId);

                    // when a CID is given, keep the push details by
                    // correlation ID
                    String cid = srr.getCid();
                    // Push details are kept only when a CID is given, one entry per record keyed
                    // by its correlation ID.
                    if (cid != null)
                    {
                        PushMessage pushMessage = new PushMessage();
                        pushMessage.setCid(cid);
                        pushMessage.setCorrelationId(correlationId);
                        pushMessage.setSource(srr.getSource());
                        getPushMessages().put(correlationId, pushMessage);
                    }
                    // register the messageID with the PipeRouter
                    getPipeRouter().registerHandler(messageID, this);
                    
                    // send the service record
                    s2sOS.writePacket(networkMsg);                
                    
                    // Produces "<SBPUSH_ACTION> <SERVICE_RECORD_SENT_TO_PIN> <pin> [<formatted
                    // record bytes>]", logged at level 4.
                    StringBuffer sb = new StringBuffer();
                    sb.append(SharedLogger.getResource("SBPUSH_ACTION"));
                    sb.append(' ');
                    sb.append(SharedLogger.getResource(
                            "SERVICE_RECORD_SENT_TO_PIN"));            
                    sb.append(' ');
                    sb.append(srr.getPin());
                    sb.append(" [");
                    sb.append(ByteFormatter.format(theBytes));
                    sb.append(']');
                    SharedLogger.log(4, sb.toString());
                }
            }
            else
            {
                return null;
            }
        }
        catch(Throwable ex)
        {
            // Catches Errors as well as exceptions, so no failure escapes execute.
            ErrorLogger.log(ex);
        }
        
        return new CommandResult();
    }    

    /**
     * Accessor to set ServiceBroker service.
     *
     * @param serviceBroker ServiceBroker to set
     */
    public void setServiceBroker(ServiceBroker serviceBroker)
    {
        this.serviceBroker = serviceBroker;
    }

    /**
     * Accessor to return ServiceBroker service.
     *
     * @return ServiceBroker service
     */
    public ServiceBroker getServiceBroker()
    {
        return serviceBroker;
    }
 
    /**
     * Stores the configuration properties of this service.
     *
     * @param props  properties of this Service.
     */
    public void init(Properties props)
    {
        // Same field as setProperties; whichever is called last wins.
        this.properties = props;
    } 

    /**
     * Property updates are ignored.
     *
     * @param p the updated properties
     */
    public void update(Properties p) throws ManagementException
    {
    }

    /**
     * Starting needs no work.
     */
    public void start()
    {
    }

    /**
     * Always reports this service as started.
     *
     * @return True.
     */
    public boolean started()
    {
        // Reports true whether or not start or stop has been called.
        return true;
    }

    /**
     * Stopping needs no work.
     */
    public void stop()
    {
    } 
   
    /**
     * Get the name of this Service.
     */
    public String getServiceName()
    {
        return "SERVICE_BOOK";
    }

    /**
     * Cleanup needs no work.
     */
    public void finalizeObject()
    {
    }

    public void setProperties(Properties props)
    {
        this.properties = props;
    }

    public Properties getProperties()
    {
        return this.properties;
    }
}

package torbeto.mirrim.protocol;

import java.util.Properties;

import net.rim.shared.management.ManagementException;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.ServiceException;

/**
 * Lifecycle is only a flag: start and stop set it, started reports it, and the broker is stored
 * but never called here.
 */
public class PushService implements PushService2{

	private ServiceBroker serviceBroker;
	private Properties properties;
	private boolean running = false;

	/**
	 * Property names for the push host and port; this class does not read them.
	 */
	public static final String PUSH_HOST_PROPERTY = "WebServer.servlet.push.host";
	public static final String PUSH_PORT_PROPERTY = "WebServer.servlet.push.port";

	/**
	 * <p>
	 * Returns the properties held by this service.
	 *
	 * @return the properties
	 */
	public Properties getProperties(){
		return this.properties;
	}	

	/**
	 * <p>
	 * Returns the Service Broker which currently interacts with this service.
	 *
	 * @return the Service Broker
	 */
	public ServiceBroker getServiceBroker(){
		return this.serviceBroker;
	}	

	/**
	 * <p>
	 * Returns the assigned name of the managed object.
	 *
	 * @return the managed object's name
	 */
	public String getServiceName(){
		// A fixed name, the same for every instance.
		return "PUSH";
	}	

	/**
	 * <p>
	 * Called by the Manager after a successful creation by the Factory.
	 * Nothing is initialized here.
	 *
	 * @param properties a set of initialization properties
	 *
	 *	@exception ManagementException this is thrown if the methods needs
	 *	 to indicate that the initialization could not be performed
	 *	 successfully.
	 */
	public void init(Properties properties) throws ManagementException{
	}

	/**
	 * <p>
	 * Returns true if the Service has been started, false if not.
	 *
	 * @return true if the Service has already been started
	 */
	public boolean started(){
		return this.running;
	}

	/**
	 * <p>
	 * Sets the Service Broker which maintains this service.
	 *
	 * @param serviceBroker the Service Broker
	 */
	public void setServiceBroker(ServiceBroker serviceBroker){
		this.serviceBroker = serviceBroker;
	}

	/**
	 * <p>
	 * Marks the service as started.
	 *
	 * @exception ServiceException
	 * this is thrown if the service fails for any reason.
	 */
	public void start() throws ServiceException{
		this.running = true;
	}

	/**
	 * <p>
	 * Marks the service as stopped.
	 *
	 * @exception ServiceException
	 * if the service fails to stop successfully.
	 */
	public void stop() throws ServiceException{
		this.running = false;
	}

	/**
	 * <p>
	 * Called by the Manager to notify the managed object to clean itself
	 * up for garbage collection. Nothing is done here.
	 *
	 * @exception ManagementException this is thrown if the methods needs
	 *	 to indicate that the finalization could not be performed
	 *	 successfully.
	 */
	public void finalizeObject() throws ManagementException{
	}

	/** 
	 * Default constructor.
	 */
	PushService(){
	}

	/**
	 * All three factory methods return null, so callers must check the result before use.
	 */
	public PushCommandResult createConnection(PushMarker marker) throws ServiceException{
		return null;
	}
	public UnsupportedMdsProtocol createSessionHandler(MdsProtocolCommand command){
		return null;
	}
	public ListenerResult createListener(PortCommand command){
		return null;
	}
}

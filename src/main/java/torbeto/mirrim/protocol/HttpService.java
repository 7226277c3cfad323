/*
 * Holds the state of a service whose name is reported as "HTTP". It keeps the broker given at
 * construction or set later, the properties passed to init, and a running flag that start and stop
 * set and started reads. Commands passed to execute run at once on the caller's thread.
 */
package torbeto.mirrim.protocol;

import java.util.Properties;

import net.rim.shared.command.Command;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandProxy;
import net.rim.shared.command.CommandResult;
import net.rim.shared.management.ManagementException;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.ServiceException;

public class HttpService implements ProtocolService, CommandProxy {
    private ServiceBroker   broker;
    private Properties      properties;
    private boolean         running;

    /**
     * Package-private, so only code in this package can create the service. It always begins
     * stopped, and properties stay null until init runs.
     */
    HttpService(ServiceBroker broker) {
        this.running = false;
        this.broker = broker;
    }

    /**
     * Returns null until init has been called. Afterwards it returns the same Properties object
     * given to init, so a change made through either reference is seen through both.
     */
    public Properties getProperties() {
        try {
            return properties;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    public String getServiceName() {
        try {
            return "HTTP";
        }
        catch (IndexOutOfBoundsException | IllegalArgumentException  e) {
            throw (e);
        }
    }

    /**
     * Replaces any earlier properties with the given reference, null included; nothing is read or
     * checked here.
     */
    public void init(Properties properties) throws ManagementException {
        try {
            try {
                this.properties = properties;
            }
            catch (Exception  e) {
                throw new ManagementException(e.getMessage());
            }
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
    }

    /**
     * Only sets the flag, so calling start twice changes nothing, and start after stop makes
     * started() true again.
     */
    public void start() throws ServiceException {
        try {
            running = true;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    public boolean started() {
        try {
            return running;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    /**
     * The async flag is ignored. The command runs synchronously on the calling thread and its
     * result, possibly null, is returned as is; a null command throws NullPointerException.
     */
    public CommandResult execute(Command command, boolean async) throws CommandException {
        try {
            return command.execute();
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    public void stop() throws ServiceException {
        try {
            running = false;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    /**
     * Does nothing and leaves the running flag and broker as they are, so a service finalized
     * while started still reports started() as true.
     */
    public void finalizeObject() throws ManagementException {
        try {
            ;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
    }

    public ServiceBroker getServiceBroker() {
        try {
            return broker;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    /**
     * Replaces the broker with no check; a null is stored and later returned by getServiceBroker.
     */
    public void setServiceBroker(ServiceBroker broker) {
        try {
            this.broker = broker;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }
}

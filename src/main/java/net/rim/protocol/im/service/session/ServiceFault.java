package net.rim.protocol.im.service.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.contacts.ContactError;
import net.rim.protocol.im.service.conversation.MessagingFault;
import net.rim.protocol.im.service.sync.SyncResponse;
import net.rim.shared.service.log.LogService;

/**
 * Base class for faults. Classes should extend this and call the protected super class constructor 
 * and expose an instance they own via a *static final* field, to let callers know what faults can occur.
 */
public abstract class ServiceFault
{
    /**
     * Keyed by fault name. It is declared before the static block so it already exists when
     * subclass constants register during that block.
     */
    private static final Map faultMap = new ConcurrentHashMap();

    // Load the fault classes so that their instances register themselves in the fault map
    static
    {
        try
        {
            // Initializing each subclass creates its constants, whose constructors add them to
            // faultMap. A failure here is only logged.
            Class.forName(SyncServiceFault.class.getName());
            Class.forName(MessagingFault.class.getName());
            Class.forName(ContactError.class.getName());
        }
        catch (final ClassNotFoundException e)
        {
            if (MspLogger.isEnabled(LogService.LEVEL_ERROR))
            {
                MspLogger.log(LogService.LEVEL_ERROR, "ServiceFault.init", "Failed to initialize service fault map");
                MspLogger.log(LogService.LEVEL_ERROR, e);
            }
        }
    }

    /**
     * Returns null when the response has no details or no fault is registered under that name.
     */
    public static ServiceFault fromResponse(final SyncResponse response)
    {
        ServiceFault fault = null;
        final String details = response.getDetails();
        if(details != null)
        {
            fault = (ServiceFault) faultMap.get(details);
        }
        return fault;
    }

    private final String name;
    private final int code;

    /**
     * Gets the code associated with this fault.
     * @return The code as an integer value
     */
    public int getCode()
    {
        return code;
    }

    public String getNamespace()
    {
        return SessionConfig.defaultNullD;
    }

    public String getName()
    {
        return name;
    }

    public boolean matches(final SyncResponse response)
    {
        // False when the response carries no details.
        return name.equals(response.getDetails());
    }

    public abstract ServiceDescriptor getDescriptor();

    /**
     * Protected constructor, which must be called by subclasses, so that
     * they are added to the fault lookup map.
     * @param name The name
     * @param code The code
     */
    protected ServiceFault(final String name, final int code)
    {
        this.name = name;
        this.code = code;

        // ConcurrentHashMap rejects null keys, so a null name throws here. A repeated name
        // replaces the earlier fault, even across subclasses.
        faultMap.put(this.name, this);
    }
}

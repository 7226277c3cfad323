package net.rim.protocol.im.service.session;

import java.util.HashMap;
import java.util.Map;

/**
 * The Descriptor for a given service, registered by name.
 */
public class ServiceDescriptor
{
    private final static String NAMESPACE_BASE = "http://schemas.live.com/mws/2006/10/";
    private final static String RESPONSE_SUFFIX = "Response";

    /**
     * Keyed by service name; a later descriptor with the same name replaces the earlier one.
     */
    private static final Map registry = new HashMap();

    private static void register(final ServiceDescriptor descriptor)
    {
        registry.put(descriptor.getName(), descriptor);
    }

    /**
     * Only descriptors already constructed can be found; an unknown name throws
     * IllegalArgumentException.
     */
    public static ServiceDescriptor forName(final String name)
    {
        final ServiceDescriptor descriptor = (ServiceDescriptor) registry.get(name);
        if(descriptor == null)
        {
            throw new IllegalArgumentException("Invalid service name: " + name);
        }

        return descriptor;
    }

    private final String _name;
    private final String _uri;
    private final String _prefix;

    /**
     * Get the name of the service.
     * 
     * @return The name
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Get the URI for this service, which is the namespace base followed by the service name.
     * 
     * @return The URI
     */
    public String getUri()
    {
        return _uri;
    }

    /**
     * @return Same as {@link #getUri()}
     */
    public String getNamespace()
    {
        return _uri;
    }

    /**
     * Convenience method for returning the prefix to use w/ namespace.
     * @return The prefix
     */
    public String getPrefix()
    {
        return _prefix;
    }

    public ServiceDescriptor(final String name, final String prefix)
    {
        _name = name;
        // For the name "core" this equals CoreConstants.NAMESPACE.
        _uri = NAMESPACE_BASE + name;
        _prefix = prefix;

        // Every construction registers, so creating a descriptor is enough for forName to find it.
        register(this);
    }
}

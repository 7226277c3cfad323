/*
 * One shared descriptor for the spaces service, carrying its name, prefix and the POST container.
 * INSTANCE is declared first so POST can use it, and NAME and PREFIX are constants inlined into
 * the constructor call.
 */
package net.rim.protocol.im.service.spaces;

import net.rim.protocol.im.service.session.ContainerType;
import net.rim.protocol.im.service.session.ServiceDescriptor;

/**
 * The spaces namespace.
 */
public class SpacesNamespace extends ServiceDescriptor
{
    //Singleton
    private final static SpacesNamespace INSTANCE = new SpacesNamespace();


    private final static String NAME = "spaces";
    private final static String PREFIX = "sp";


    public static final ContainerType POST = new ContainerType(INSTANCE, "Post");

    /**
     * Get singleton instance.
     * @return instance of Spaces namespace.
     */
    public static SpacesNamespace getInstance()
    {
        return INSTANCE;
    }

    private SpacesNamespace()
    {
        super(NAME, PREFIX);
    }


}

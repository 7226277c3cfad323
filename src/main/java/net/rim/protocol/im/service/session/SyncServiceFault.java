/*
 * Declares generic synchronization faults, which register in the ServiceFault map by name when
 * this class loads. All four share code 100, so only their names tell them apart. getDescriptor
 * returns null, so these faults belong to no service descriptor.
 */
package net.rim.protocol.im.service.session;

public class SyncServiceFault extends ServiceFault
{
    public static final SyncServiceFault NOT_SYNCHRONIZED = new SyncServiceFault("NotSynchronized", 100);
    public static final SyncServiceFault BAD_REQUEST = new SyncServiceFault("BadRequest", 100);
    public static final SyncServiceFault FILE_TOO_LARGE = new SyncServiceFault("FileTooLarge", 100);
    public static final SyncServiceFault SYNCHRONIZE_FAULT = new SyncServiceFault("SynchronizeFault", 100);

    private SyncServiceFault(final String name, final int code)
    {
        super(name, code);
    }

    public ServiceDescriptor getDescriptor()
    {
        return null;
    }
}

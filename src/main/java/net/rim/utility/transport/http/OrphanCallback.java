/*
 * Forwards each reference the tracker's cleanup thread reports to the manager, which closes that
 * connection and frees its slot.
 */
package net.rim.utility.transport.http;

import java.lang.ref.Reference;

class OrphanCallback
    implements ReferenceHandler
{
    final PooledConnectionManager manager;

    OrphanCallback(PooledConnectionManager manager)
    {
        this.manager = manager;
    }

    public void handleReference(Reference reference)
    {
        manager.reclaimOrphan(reference);
    }
}

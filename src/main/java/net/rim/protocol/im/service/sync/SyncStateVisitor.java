/*
 * Callback applied once per entry while walking a sync state.
 */
package net.rim.protocol.im.service.sync;

/**
 * Visits the entries of a sync state in order.
 */
public interface SyncStateVisitor {
    void visit(SyncEntry entry);
}

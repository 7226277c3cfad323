/*
 * Copies each visited entry into the target via putEntry; a new key adds the same entry object,
 * which keeps its source identity.
 */
package net.rim.protocol.im.service.sync;

class SyncStateCopier implements SyncStateVisitor {

    final SyncState targetState;

    SyncStateCopier(SyncState targetState) {
        this.targetState = targetState;
    }

    @Override
    public void visit(SyncEntry entry) {
        targetState.putEntry(entry);
    }

}

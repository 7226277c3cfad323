package net.rim.protocol.im.service.groupwise;

import net.rim.utility.jobpool.KeyedTask;

/**
 * Hands a received packet to the session that is this task's key.
 */
class PacketArrivedTask extends KeyedTask {
    final Object payload;
    final GroupwiseImSession owner;

    PacketArrivedTask(GroupwiseImSession owner, Object key, Object payload) {
        super(key);
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void run() {
        // The session comes from the task key, not owner, so the key must be a GroupwiseImSession.
        GroupwiseImSession session = (GroupwiseImSession) getKey();
        session.packetArrived(null, payload);
    }
}

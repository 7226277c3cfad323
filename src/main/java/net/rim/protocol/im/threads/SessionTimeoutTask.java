/*
 * A session action that asks one session to drop its expired file transfers. Any failure is logged
 * and not rethrown.
 */
package net.rim.protocol.im.threads;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ImServiceSession;
import net.rim.protocol.im.service.SessionAction;
import net.rim.shared.service.log.LogService;

/**
 * Has each session drop its file transfers that have expired.
 */
final class SessionTimeoutTask implements SessionAction {
    @Override
    public void execute(ImServiceSession session) {
        // One failing session does not stop the pass over the others.
        try {
            session.purgeOldFileTransfers();
        } catch (Throwable throwable) {
            Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, throwable);
        }
    }
}

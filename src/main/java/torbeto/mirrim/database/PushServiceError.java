/*
 * Service exception that carries only a detail message.
 */
package torbeto.mirrim.database;

import net.rim.service.exception.ServiceException;

public class PushServiceError extends ServiceException {
    public PushServiceError(String detailMsg) {
        super(detailMsg);
    }
}

/*
 * ServiceException subtype built from a detail message alone.
 */
package torbeto.mirrim.database;

import net.rim.service.exception.ServiceException;

public class PushServiceException extends ServiceException {
    public PushServiceException(String detailMsg) {
        super(detailMsg);
    }
}

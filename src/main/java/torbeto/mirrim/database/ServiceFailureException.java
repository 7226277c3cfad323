package torbeto.mirrim.database;

import net.rim.service.exception.ServiceException;

public class ServiceFailureException extends ServiceException {

    /**
     * Constructs a ServiceFailureException exception with the specified
     * reason.
     *
     * @param reason The reason for the exception.
     */
    public ServiceFailureException(String reason) {
        super(reason);
    }

}

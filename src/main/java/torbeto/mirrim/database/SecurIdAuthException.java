package torbeto.mirrim.database;

import net.rim.service.exception.ServiceException;

/**
 * The message is fixed; no constructor accepts other text or a cause.
 */
public class SecurIdAuthException extends ServiceException
{
    public SecurIdAuthException() {
        super("SecurID authentication required");
    }
}

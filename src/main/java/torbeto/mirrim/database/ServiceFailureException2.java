/*
 * Service exception that passes its message straight to its superclass.
 */
package torbeto.mirrim.database;

import net.rim.service.exception.ServiceException;

public class ServiceFailureException2 extends ServiceException
{
  public ServiceFailureException2(String message)
  {
    super(message);
  }
}

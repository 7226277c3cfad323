/*
 * Contract for authorization commands: the service first hands itself over through bindService,
 * then calls execute, which returns a result or throws PushException.
 */
package net.rim.shared.service.authorization;

import net.rim.ippp.internal.base.core.command.PushCancelResult;
import net.rim.ippp.internal.base.core.command.PushException;
import net.rim.ippp.internal.base.core.command.PushHandler;

public interface AuthorizationCommandBase extends PushHandler
{
  PushCancelResult
    execute()
    throws PushException;
  
  void
    bindService(
      final AuthorizationService service);
}

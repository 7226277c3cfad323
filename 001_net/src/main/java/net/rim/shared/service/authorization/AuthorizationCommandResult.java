/*
 * Stores a boolean outcome under the "result" key of the inherited value map; getResult expects
 * setResult to have stored a Boolean there first.
 */
package net.rim.shared.service.authorization;

import net.rim.ippp.internal.base.core.command.PushCancelResult;

public class AuthorizationCommandResult extends PushCancelResult 
{
  public boolean getResult()
  {
    return ((Boolean) getValue("result")).booleanValue();
  }

  public void setResult(final boolean result)
  {
    setValue("result", new Boolean(result));
  }
}

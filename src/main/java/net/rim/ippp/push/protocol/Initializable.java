/*
 * Contract for a single init call that may throw SecurityException.
 */
package net.rim.ippp.push.protocol;

public abstract interface Initializable
{
  public abstract void init()
    throws SecurityException;
}

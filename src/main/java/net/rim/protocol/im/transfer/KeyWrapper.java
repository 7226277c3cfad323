/*
 * Wraps an object so that equality and hash code delegate to it, letting it serve as a map key.
 */
package net.rim.protocol.im.transfer;

final class KeyWrapper
{
  private final Object key;

  public KeyWrapper(Object key)
  {
    this.key = key;
  }

  public boolean equals(Object object)
  {
    if (object == null || !(object instanceof KeyWrapper))
      return false;
    return key.equals(((KeyWrapper)object).key);
  }

  public int hashCode()
  {
    return key.hashCode();
  }
}

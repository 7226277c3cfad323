package net.rim.http;

/**
 * Told when a message has been handled completely.
 */
public interface CompletionListener
{
   public void complete();
}

/*
 * Checked exception raised by statistics storage; countSince rethrows it as a
 * PushServiceException.
 */
package net.rim.ippp.monitor.stats;

public class StoreException extends Exception {
  public StoreException( String message ) {
    super( message );
  }

  public StoreException(String message, Exception e) {
    super( message, e );
  }

  public StoreException(Exception e) {
    super( e );
  }
}

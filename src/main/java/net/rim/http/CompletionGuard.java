/*
 * Makes sure a server connection whose socket was suspended is resumed exactly once, when the
 * message completes. Both methods synchronize on the guard, so a suspend that races with a
 * completion still sees a consistent pair of flags.
 */
package net.rim.http;

import net.rim.transport2.TransportException;

class CompletionGuard implements CompletionListener {

  final HttpServerConnection request;
  private boolean completed;
  private boolean suspended;

  CompletionGuard(HttpServerConnection request) {
    this.request = request;
  }

  /**
   * Returns false when completion has already happened, which tells the caller that no later
   * resume will come for this suspension.
   */
  public synchronized boolean suspend() {
    suspended = true;
    return !completed;
  }

  @Override
  public synchronized void complete() {
    // Only the first call does anything, so repeated completions never resume the socket twice.
    if (!completed) {
      completed = true;
      // Without an earlier suspend there is nothing to resume. A failed resume is reported to the
      // connection's error handler instead of being thrown to the caller.
      if (suspended) {
        try {
          request.socket.resume();
        } catch (TransportException ex) {
          request.onError(ex);
        }
      }
    }
  }

}

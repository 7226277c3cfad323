/*
 * Background consumer of the client's request queue. Each ProxyConnection taken from the queue
 * must pass throttleAcquire, and an admitted connection is handed to the owner's buffer pool as a
 * NotifyTask.
 */
package net.rim.http;

import net.rim.transport.InterruptedTransportException;

class ThrottleThread extends Thread {

  final HttpClient2 owner;

  ThrottleThread(HttpClient2 owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    while (true) {
      try {
        while (true) {
          ProxyConnection connection = (ProxyConnection) owner.requestQueue.take();
          // A refused admission reports an InterruptedTransportException to that connection and
          // ends this thread.
          if (!owner.throttleAcquire(connection)) {
            connection.onError(new InterruptedTransportException());
            break;
          }
          owner.bufferPool.execute(new NotifyTask(this, connection));
        }
        break;
      } catch (InterruptedException ex) {
        // An interrupt, such as the one sent by stop, ends the thread. Any other failure restarts
        // the loop, and the thread keeps running.
        break;
      } catch (Throwable ex) {
        continue;
      }
    }
  }

}

/*
 * Task that the throttle thread submits after admitting a request. It puts the connection into the
 * NORMAL state so that the connection can proceed.
 */
package net.rim.http;

class NotifyTask implements Runnable {

  final ThrottleThread thread;
  final ProxyConnection connection;

  NotifyTask(ThrottleThread thread, ProxyConnection connection) {
    this.thread = thread;
    this.connection = connection;
  }

  @Override
  public void run() {
    connection.applyState(ConnectionState.NORMAL);
  }

}

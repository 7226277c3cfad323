/*
 * Relays each acknowledged value to the pump's context as a request, then calls pump() on that
 * same pump.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.ValueCallback;

class AckForwarder implements ValueCallback {

  final TransferPump owner;

  AckForwarder(TransferPump owner) {
    this.owner = owner;
  }

  @Override
  public void onValue(int value) {
    owner.getContext().onRequest(value);
    owner.pump();
  }
}

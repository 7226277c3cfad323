/*
 * Passes each resize value from the capacity listener to the owning pump's context as credit.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.CapacityListener;

class CreditForwarder implements CapacityListener {

  final TransferPump owner;

  CreditForwarder(TransferPump owner) {
    this.owner = owner;

  }

  @Override
  public void resize(int value) {
    owner.getContext().onCredit(value);
  }
}

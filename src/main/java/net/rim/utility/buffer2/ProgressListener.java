/*
 * Adds credited bytes to the owner's consumed total and, once it reaches the limit, pauses the
 * owner and suspends reading on its source.
 */
package net.rim.utility.buffer2;

class ProgressListener extends TransferListenerAdapter {

	final BoundedReader owner;

	ProgressListener(BoundedReader owner) {
		this.owner = owner;
	}

	@Override
	public void onCredit(int count) {
		owner.consumed += count;
		if (owner.consumed >= owner.limit) {
			owner.paused = true;
			owner.requireSource().suspendRead();
		}
	}
}

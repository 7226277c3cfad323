/*
 * Sets the owner's progressed flag whenever credit arrives, whatever the amount.
 */
package net.rim.utility.buffer2;

class ReadyFlagListener extends TransferListenerAdapter {
	
	final AbstractTransfer owner;
	
	ReadyFlagListener(AbstractTransfer owner){
		this.owner = owner;
	}

	@Override
	public void onCredit(int creditSize) {
		owner.progressed = true;
	}
}

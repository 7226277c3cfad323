/*
 * On a transfer error, it fails every source still queued in the owner's buffer stage.
 */
package net.rim.utility.buffer2;

class ErrorForwarder extends TransferListenerAdapter{

	final BufferedTransfer owner;
	
	ErrorForwarder(BufferedTransfer owner){
		this.owner = owner;
	}

	@Override
	public void onError(Throwable e) {
		owner.bufferStage.failAll(e);
	}
	
}

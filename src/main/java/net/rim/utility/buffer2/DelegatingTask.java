/*
 * A stage that forwards process, flush and both size queries to the reader and reader policy
 * reached through owner.owner. It looks them up again on every call.
 */
package net.rim.utility.buffer2;

class DelegatingTask extends AbstractStage {

	final ReceiverListenerAdapter owner;

	DelegatingTask(ReceiverListenerAdapter owner) {
		this.owner = owner;

	}

	@Override
	public void process() {
		owner.owner.getReader().process();
	}

	@Override
	public void flush() {
		owner.owner.getReader().flush();
	}

	@Override
	public int maxSize() {
		return owner.owner.getReaderPolicy().maxSize();
	}

	@Override
	public int availableSize() {
		return owner.owner.getReaderPolicy().availableSize();
	}
}

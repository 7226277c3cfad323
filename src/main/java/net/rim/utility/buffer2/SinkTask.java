/*
 * On attach it listens to its source through ForwardEvents. On process it hands that source to the
 * owner's buffer stage to drain, and its maxSize is that stage's size.
 */
package net.rim.utility.buffer2;

final class SinkTask extends AbstractStage {

	final BufferedTransfer owner;

	SinkTask(BufferedTransfer owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onAttach() {
		requireSource().addListener(new ForwardEvents(this));
	}

	@Override
	public void process() {
		owner.bufferStage.drainSource(requireSource());
	}
	
	@Override
	public int maxSize() {
		return owner.bufferStage.size();
	}

}

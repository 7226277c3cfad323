/*
 * Base class for a pipeline stage bound to one Source2. attach stores the source once and then
 * calls onAttach, and requireSource throws until that has happened. flush defaults to a plain
 * process call. The stage acts as its own SizeProvider, and availableSize falls back to maxSize.
 */
package net.rim.utility.buffer2;

public abstract class AbstractStage implements Stage, SizeProvider {
	private Source2 source;

	@Override
	public final void attach(Source2 source) {
		if (this.source != null) {
			throw new IllegalStateException("Source is already initialized");
		}
		if (source == null) {
			throw new NullPointerException("Source cannot be null");
		}
		this.source = source;
		onAttach();
	}

	@Override
	public void flush() {
		process();
	}

	@Override
	public SizeProvider asSizeProvider() {
		return this;
	}

	@Override
	public int availableSize() {
		// Unless a subclass overrides it, a stage reports all of maxSize as available.
		return maxSize();
	}
	
	public final Source2 requireSource() {
		Source2 source = this.source;
		if (source == null) {
			throw new IllegalStateException("Source was not initialized");
		}
		return source;
	}
	
	protected void onAttach() {}
	
	protected void reset() {
		this.source = null;
	}
}

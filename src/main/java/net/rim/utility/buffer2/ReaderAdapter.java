/*
 * Stage that drives a PlainSourceReader. process decodes and then pumps onward. flush marks the
 * last chunk, decodes, and flushes what is pending. Both size values come from the inner reader's
 * available size.
 */
package net.rim.utility.buffer2;

final class ReaderAdapter extends AbstractStage {
	
	final PlainSourceReader reader;
	
	ReaderAdapter(PlainSourceReader reader) {
		this.reader = reader;
	}
	
	@Override
	public void process() {
		reader.pump2();
		reader.pump();
	}
	
	@Override
	public void flush() {
		reader.lastChunk = true;
		reader.pump2();
		reader.flushPending();
	}
	
	@Override
	public int availableSize() {
		return reader.innerReader().asSizeProvider().availableSize();
	}
	
	@Override
	public int maxSize() {
		return reader.innerReader().asSizeProvider().availableSize();
	}
}

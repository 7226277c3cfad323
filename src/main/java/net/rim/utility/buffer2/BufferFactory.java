/*
 * Buffer policy that builds DualBufferPipe channels sized from the sink's Capacity and passes
 * getCapacity() to them. Its own computeCapacity contributes 0.
 */
package net.rim.utility.buffer2;

public class BufferFactory extends SizeLimitedPolicy {
	
	private int bufferSize = -1;
	
	@Override
	public BufferChannel createBuffer(Capacity target) {
		return new DualBufferPipe(target.size(), getCapacity());
	}
	
	@Override
	public BufferChannel createBuffer(Capacity sink, SizeProvider source) {
		// A negative bufferSize, including the default -1, means the sink's size is used;
		// setBufferSize with 0 or more overrides it.
		int typeSize = bufferSize < 0 ? sink.size() : bufferSize;
		return new DualBufferPipe(source.availableSize(), sink.size(), getCapacity(), typeSize);
	}
	
	public void setBufferSize(int size) {
		this.bufferSize = size;
	}
	
	@Override
	protected int computeCapacity() {
		return 0;
	}
}

package net.rim.utility.buffer2;

public class ExpandableBufferFactory implements ChannelPolicy {

	private final int maxCapacity;

	/**
	 * Constructs a buffer factory where the created buffers may expand up to
	 * Integer.MAX_VALUE as data is added into the buffer.
	 */
	public ExpandableBufferFactory() {
		this(Integer.MAX_VALUE);
	}

	/**
	 * Constructs a buffer factory where the created buffers start with the
	 * credit size and expand as data is added into the buffer, up to the
	 * maxCapacity argument.
	 * 
	 * @param maxCapacity
	 *            The maximum capacity up to which this buffer will grow
	 */
	public ExpandableBufferFactory(int maxCapacity) {
		this.maxCapacity = maxCapacity;
	}

	/**
	 * Creates an expandable buffer that grows in size as more data is added
	 * into the buffer up to a limit.
	 */
	@Override
	public BufferChannel createBuffer(Capacity creditProvider) {
		// An initial size equal to maxCapacity gives a fixed buffer that does not expand.
		int size = creditProvider.size();
		return new ExpandableBuffer(size, maxCapacity);
	}

	@Override
	public BufferChannel createBuffer(Capacity creditProvider,
			SizeProvider sizeProvider) {
		// Starts at the larger of the credit and the size hint, which must not exceed maxCapacity.
		// Example: credit 4096, hint 16384 and maximum 8192 throw IllegalArgumentException.
		int size = Math.max(creditProvider.size(), sizeProvider.maxSize());
		return new ExpandableBuffer(size, maxCapacity);
	}
}
